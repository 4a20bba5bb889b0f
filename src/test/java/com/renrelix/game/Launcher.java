/*
 * Plays a key script in the app and writes each frame passed to the frame listener as a numbered
 * PNG, printing the scene and any dialog text for it. Earlier frame files are removed first, so
 * the folder holds only this run's frames.
 */
package com.renrelix.game;

import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app and plays a key script (README: "Starting the app"). Not a test: it asserts
 * nothing, and its name keeps it out of the test run.
 *
 * <p>-Dkeys="script" (GameHarness.play), -Dframes=folder for frame-NNNNN.png (default target/frames).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class Launcher {
    @Test
    public void run() {
        String keys = System.getProperty("keys", "w60");
        File dir = new File(System.getProperty("frames", "target/frames"));
        dir.mkdirs();
        // Only frame-*.png files are matched, so other files in the folder stay; listFiles gives
        // null when the folder cannot be listed.
        File[] old = dir.listFiles((d, name) -> name.startsWith("frame-") && name.endsWith(".png"));
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        GameHarness game = new GameHarness();
        game.onFrame(n -> {
            // Zero-padded to five digits, so frame 7 becomes frame-00007.png and the names sort in
            // frame order.
            File f = new File(dir, String.format("frame-%05d.png", n));
            try (OutputStream out = new FileOutputStream(f)) {
                game.frame().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // The listener cannot throw a checked exception, so write errors are rethrown
                // unchecked.
                throw new UncheckedIOException(e);
            }
            String scene = String.valueOf(game.sceneId());
            String dialog = game.dialogText();
            System.out.println("frame " + n + " scene " + scene + " " + f.getPath()
                    + (dialog == null ? "" : "  dialog: " + dialog));
        });
        System.out.println("keys: " + keys);
        game.start();
        game.play(keys);
        game.stop();
    }
}
