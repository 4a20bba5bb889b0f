/*
 * Copies an input stream into a temporary file in the cache folder and returns an AudioPlayer over
 * that file. The content type is never read. Every player is kept in a static list, so releaseAll
 * can close them all, which releases their MediaPlayers and deletes their files.
 */
package app.core.media;

import app.core.GameContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Creates players (J2ME Manager). The format is found from the data, so the content type is not
 * used.
 */
public class MediaManager
{
    private static Vector players = new Vector();

    public static AudioPlayer createPlayer(InputStream in, String contentType) throws IOException
    {
        File file = File.createTempFile("media", null, GameContext.activity.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[4096];
            int n;
            // The loop ends at -1 (end of stream). Both streams are closed in the finally block
            // even when the copy fails.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
            in.close();
        }
        AudioPlayer player = new AudioPlayer(file);
        players.addElement(player);
        return player;
    }

    public static void releaseAll()
    {
        for (int i = 0; i < players.size(); i++) {
            ((AudioPlayer) players.elementAt(i)).close();
        }
        // The list is emptied after closing, so players created later start a fresh list.
        players.removeAllElements();
    }
}
