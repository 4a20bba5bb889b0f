package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.WindowManager;
import app.core.GameContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 1: the app starts full screen, with the 240x320 frame centred and the touch controls around it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class LaunchTest {
    @Test
    public void launchShowsTheCentredFrameWithTheControls() {
        GameHarness game = new GameHarness().start();
        try {
            game.frames(5);
            assertTrue((game.activity().getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals(0, GameCanvas.sceneId);
            // the first logo fills exactly the frame at x 120..359; the margins stay black
            assertTrue(game.shows("logo_1", 0, 0, 240, 320, 0, 0));
            assertEquals(0xFF000000, game.pixel(100, 100));
            assertEquals(0xFF000000, game.pixel(380, 100));
            // d-pad, centre button, soft keys and side keys, all at rest
            int[] up = game.control("UP");
            int[] down = game.control("DOWN");
            Bitmap pad = GameContext.padImage;
            assertEquals(pad.getPixel(pad.getWidth() / 2, pad.getHeight() / 2), game.pixel(up[0], (up[1] + down[1]) / 2));
            int[] five = game.control("5");
            Bitmap round = GameContext.centerKeyImage;
            assertEquals(round.getPixel(round.getWidth() / 2 - 20, round.getHeight() / 2), game.pixel(five[0] - 20, five[1]));
            Bitmap key = GameContext.keyImage;
            for (String k : new String[] {"SL", "SR", "1", "7", "*", "3", "9", "#", "0"}) {
                int[] p = game.control(k);
                assertEquals(k, key.getPixel(3, 3), game.pixel(p[0] - key.getWidth() / 2 + 3, p[1] - key.getHeight() / 2 + 3));
            }
            // the side keys stand in the margins, the soft keys at the frame's lower corners
            assertTrue(game.control("1")[0] < 120 && game.control("3")[0] > 360);
            assertTrue(game.control("SL")[0] < 120 && game.control("SR")[0] > 360 && game.control("SL")[1] > 280);
        } finally {
            game.stop();
        }
    }
}
