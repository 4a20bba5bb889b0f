/*
 * Drives the start menu with on-screen controls into scene 9, then holds each of fourteen controls
 * in turn. While a control is held, the test checks the key mask the game receives and compares
 * one screen pixel with the control's pressed image. After release, it checks that the mask is
 * back to 0 and the pixel matches the released image.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import app.core.GameContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 2: every on-screen control reaches the game as its key while it is held, and shows its
 * pressed image until it is let go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class TouchControlsTest {
    @Test
    public void touchControlsReachTheGameWithTheirPressedImages() {
        GameHarness game = new GameHarness().start();
        try {
            game.untilScene(22, 200).play("@5");
            // Three DOWNs move the menu from 0 to 1, to 3 (entry 2 is skipped), to 4.
            game.untilScene(2, 20).play("@DOWN @DOWN @DOWN");
            assertEquals(4, GameCanvas.menuIndex);
            game.play("@5");
            game.untilScene(9, 10).play("@RIGHT");
            assertEquals(1, GameCanvas.listPage);
            String[] keys = {"UP", "DOWN", "RIGHT", "LEFT", "5", "SL", "1", "7", "*", "3", "9", "#", "0", "SR"};
            // Masks are paired with keys by index; each is a single bit, e.g. UP is 1 and 5 is
            // 16384.
            int[] masks = {1, 2, 8, 4, 16384, 4096, 32, 256, 1024, 64, 512, 2048, 16, 8192};
            Bitmap[] pressed = {GameContext.padUpImage, GameContext.padDownImage, GameContext.padRightImage, GameContext.padLeftImage,
                    GameContext.centerKeyPressedImage};
            for (int i = 0; i < keys.length; i++) {
                int[] p = game.control(keys[i]);
                // Default sample: screen point (-27, -17) from the control's position, compared
                // with image pixel (3, 3).
                int[] at = {p[0] - 27, p[1] - 17, 3, 3};
                Bitmap down = i < 5 ? pressed[i] : GameContext.keyPressedImage;
                Bitmap up = i < 4 ? GameContext.padImage : i == 4 ? GameContext.centerKeyImage : GameContext.keyImage;
                if (i < 4) {
                    int[] u = game.control("UP");
                    int[] d = game.control("DOWN");
                    // The four d-pad keys share one pad image, sampled midway between the UP and
                    // DOWN controls.
                    at = new int[] {u[0], (u[1] + d[1]) / 2, 60, 60};
                } else if (i == 4) {
                    at = new int[] {p[0] - 20, p[1], 12, 32};
                }
                game.touchControl(keys[i]).frames(5);
                assertEquals(keys[i], masks[i], Input.lastKey);
                assertEquals(keys[i], down.getPixel(at[2], at[3]), game.pixel(at[0], at[1]));
                game.release().frames(2);
                assertEquals(keys[i], 0, Input.lastKey);
                assertEquals(keys[i], up.getPixel(at[2], at[3]), game.pixel(at[0], at[1]));
            }
            // the d-pad paged the help text back and forth; the right soft key (返回) left it
            assertEquals(0, GameCanvas.listPage);
            // RIGHT and LEFT in the loop paged forward and back, and SR left scene 9.
            assertEquals(2, GameCanvas.sceneId);
        } finally {
            game.stop();
        }
    }
}
