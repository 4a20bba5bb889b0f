/*
 * Wraps an android MediaPlayer in a lifecycle that only moves forward through realize, prefetch
 * and start. Each step first calls the step before it, so calling start on an UNREALIZED player
 * reaches STARTED in one call. Both stop and the end of playback drop the player back to
 * PREFETCHED and pass the event, with the current media time, to every registered listener. close
 * releases the MediaPlayer and deletes the source file. Times are converted between microseconds
 * and MediaPlayer's milliseconds.
 */
package app.core.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * A J2ME Player over android.media.MediaPlayer. States: CLOSED 0, UNREALIZED 100, REALIZED 200,
 * PREFETCHED 300, STARTED 400. Media time is in microseconds.
 */
public class AudioPlayer implements MediaPlayer.OnCompletionListener
{
    public static final int CLOSED = 0;
    public static final int UNREALIZED = 100;
    public static final int REALIZED = 200;
    public static final int PREFETCHED = 300;
    public static final int STARTED = 400;

    private File source;
    private MediaPlayer player;
    /**
     * A new player starts UNREALIZED. After close sets CLOSED, realize, prefetch and start match
     * none of their states and do nothing.
     */
    private int state = UNREALIZED;
    /**
     * Only -1 changes anything: start turns it into MediaPlayer looping.
     */
    private int loopCount = 1;
    private Vector listeners = new Vector();

    public AudioPlayer()
    {
    }

    AudioPlayer(File source)
    {
        this.source = source;
    }

    public int getState()
    {
        return state;
    }

    public void realize() throws IOException
    {
        if (state == UNREALIZED) {
            player = new MediaPlayer();
            player.setDataSource(source.getPath());
            player.setOnCompletionListener(this);
            state = REALIZED;
        }
    }

    public void prefetch() throws IOException
    {
        realize();
        if (state == REALIZED) {
            player.prepare();
            state = PREFETCHED;
        }
    }

    /** -1 plays forever; any other count plays once. */
    public void setLoopCount(int count)
    {
        loopCount = count;
    }

    public void start() throws IOException
    {
        prefetch();
        if (state == PREFETCHED) {
            // Looping is set on every start, so a loop count changed between starts takes effect.
            player.setLooping(loopCount == -1);
            player.start();
            state = STARTED;
        }
    }

    public void stop()
    {
        if (state == STARTED) {
            player.pause();
            state = PREFETCHED;
            // The reported time is in microseconds: a stop at 2500 ms sends 2500000.
            notifyListeners("stopped", Long.valueOf(getMediaTime()));
        }
    }

    public long getMediaTime()
    {
        // Before prefetch the player is not prepared, so the time is 0. After that, 1500 ms
        // becomes 1500000.
        return state >= PREFETCHED ? player.getCurrentPosition() * 1000L : 0;
    }

    public long setMediaTime(long micros)
    {
        if (state >= PREFETCHED) {
            // Seeking truncates to whole milliseconds: 1999 microseconds seeks to 1 ms. The return
            // value is the position read back after the seek.
            player.seekTo((int) (micros / 1000));
        }
        return getMediaTime();
    }

    public void addListener(AudioListener listener)
    {
        // A listener registered twice is kept once, so it is told of each event only once.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    public void removeListener(AudioListener listener)
    {
        listeners.removeElement(listener);
    }

    void close()
    {
        if (state != CLOSED) {
            if (player != null) {
                player.release();
            }
            state = CLOSED;
            // The source file is deleted along with the MediaPlayer, so a closed player cannot be
            // realized again.
            source.delete();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Only a playing player reports endOfMedia. Dropping to PREFETCHED lets a later start pass
        // start's PREFETCHED check and play again.
        if (state != STARTED) {
            return;
        }
        state = PREFETCHED;
        notifyListeners("endOfMedia", Long.valueOf(getMediaTime()));
    }

    private void notifyListeners(String event, Object data)
    {
        for (int i = 0; i < listeners.size(); i++) {
            ((AudioListener) listeners.elementAt(i)).playerUpdate(this, event, data);
        }
    }
}
