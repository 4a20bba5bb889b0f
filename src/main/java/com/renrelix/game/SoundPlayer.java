/*
 * Plays a fixed list of bundled audio tracks, one platform player per track file, and creates the
 * players on the first init or playTrack call. playTrack keeps at most one track current: it stops
 * the previous track before switching and records the index in currentTrack. The shared instance
 * is registered as a listener on each player it starts. When a player reports a stop or end of
 * media, the listener sets currentTrack back to -1. soundEnabled only gates starting playback, and
 * the stop methods work whatever its value.
 */
package com.renrelix.game;

import app.core.media.AudioListener;
import app.core.media.AudioPlayer;
import app.core.media.MediaManager;
import app.core.PlatformBridge;
import java.io.IOException;

public class SoundPlayer implements AudioListener {
    private static AudioPlayer[] players = null;
    private static final String[] trackFiles = {"1.mid"};
    
    private static SoundPlayer instance = null;
    
    private static final String[][] mimeTypes = {
        {"mid", "audio/midi"},
        {"amr", "audio/amr"},
        {"wav", "audio/x-wav"},
        {"3gp", "audio/3gp"}
    };
    
    /**
     * Index of the track currently playing, or -1
     */
    public static int currentTrack;
    
    public static boolean soundEnabled = false;
    
    /**
     * Match the extension name to MIME
     */
    private static String mimeTypeFor(String filename) {
        String mime = null;
        int i = mimeTypes.length;
        
        while (--i >= 0) {
            if (filename.endsWith(mimeTypes[i][0])) {
                mime = mimeTypes[i][1];
                break;
            }
        }
        return mime;
    }
    
    /**
     * Initializes all tracks
     */
    public static final void init() {
        instance = new SoundPlayer();
        // Players are built only once. Later calls just create a new listener instance, and its
        // constructor resets currentTrack.
        if (players == null) {
            players = new AudioPlayer[trackFiles.length];
            for (int I = 0; I < players.length; I++) {
                try {
                    // A track that fails to load leaves a null slot. playTrack then hits a
                    // NullPointerException for that slot, and its catch prints it.
                    players[I] = createPlayer(I);
                } catch (Exception e) {
                }
            }
        }
    }
    
    /**
     * There is no null or range check, so calling this before init, or with a bad index, throws.
     */
    public static final void stopTrack(int index) {
        stopPlayer(players[index]);
    }
    
    /**
     * Plays a track
     */
    public static final void playTrack(int index, int loopCount) {
        if (players == null) {
            init();
        }
        if (soundEnabled) {
            if (index >= 0 && index < players.length) {
                // Switching to another track stops the old one first. Replaying the current index
                // does not stop it.
                if (currentTrack != -1 && currentTrack != index) {
                    stopTrack(currentTrack);
                }
                currentTrack = index;
                
                try {
                    // A track that is already playing is rewound to 0 only when its media time is
                    // past 500, so a replay request just after it started is ignored.
                    if (players[currentTrack].getState() == AudioPlayer.STARTED) {
                        if (players[currentTrack].getMediaTime() > 500L) {
                            players[currentTrack].setMediaTime(0L);
                        }
                    } else if (players[currentTrack].getState() == AudioPlayer.PREFETCHED) {
                        players[currentTrack].addListener(instance);
                        players[currentTrack].setLoopCount(loopCount);
                        players[currentTrack].setMediaTime(4000L);
                        players[currentTrack].start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * A null player is ignored, and errors from stop are printed rather than thrown.
     */
    public static final void stopPlayer(AudioPlayer player) {
        if (player != null) {
            try {
                player.stop();
                player.removeListener(instance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private static AudioPlayer createPlayer(int index) throws IOException {
        // The track is opened from "/bin/" plus its file name. Realizing and prefetching it leaves
        // it in the PREFETCHED state that playTrack needs before it can start the player.
        AudioPlayer player = MediaManager.createPlayer(PlatformBridge.openResource("".getClass(), "/bin/" + trackFiles[index]), mimeTypeFor(trackFiles[index]));
        player.realize();
        player.prefetch();
        return player;
    }
    
    /**
     * Stops all tracks
     */
    public static final void stopAll() {
        // Null and closed players are skipped. An exception ends the loop, so any later players
        // are not stopped.
        if (players != null) {
            try {
                for (int index = 0; index < players.length; index++) {
                    if (players[index] != null && players[index].getState() != AudioPlayer.CLOSED) {
                        players[index].stop();
                        players[index].removeListener(instance);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    private SoundPlayer() {
        currentTrack = -1;
    }
    
    @Override
    public final void playerUpdate(AudioPlayer player, String event, Object data) {
        // The event is not checked against the current player, so a stop from any registered
        // player clears currentTrack.
        if (event.equals("stopped") || event.equals("endOfMedia")) {
            currentTrack = -1;
        }
    }
}
