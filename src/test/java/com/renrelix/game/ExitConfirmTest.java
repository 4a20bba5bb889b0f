/*
 * Drives the start menu's exit entry through the harness: opening it shows the confirmation scene
 * 8, whose prompt and two soft-key labels are compared pixel by pixel. The right soft key returns
 * to the start menu with the game still running; opening it again and pressing the left soft key
 * must stop the game loop, set the exiting flag, finish the Activity and leave the music player in
 * state 0.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.GameContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 13: 退出 asks 确认退出？; 否 returns to the menu, 是 ends the game and the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class ExitConfirmTest {
    @Test
    public void exitAsksAndQuits() {
        GameHarness game = new GameHarness().start();
        try {
            game.toStartMenu().play("UP w2");
            assertEquals(6, GameCanvas.menuIndex);
            game.play("FIRE w2");
            game.untilScene(8, 10).frames(1);
            // The compared box covers the whole 240x320 game frame, drawn over black, so any pixel
            // besides these three labels makes it fail.
            assertTrue(game.showsDrawn(null, 0, 0, 239, 319, g -> {
                Utils.drawOutlinedText(g, "确认退出？", 120, 160, 33, 0, 16777215);
                Utils.drawOutlinedText(g, "否", 235, 315, 40, 0, 16777215);
                Utils.drawOutlinedText(g, "是", 5, 315, 36, 0, 16777215);
            }));
            game.play("SR w2");
            assertEquals(2, GameCanvas.sceneId);
            assertTrue(GameCanvas.running);

            game.play("UP w2 FIRE w2");
            game.untilScene(8, 10).play("SL");
            // Finishing happens over later looper turns, so it is polled; once exiting is set,
            // frames(1) just idles 50 ms instead of waiting for a frame.
            for (int i = 0; i < 40 && !game.activity().isFinishing(); i++) {
                game.frames(1);
            }
            assertFalse(GameCanvas.running);
            assertTrue(GameContext.exiting);
            assertTrue(game.activity().isFinishing());
            assertEquals(0, GameHarness.musicTrack().getState());
        } finally {
            // Once exiting is set, stop() skips destroy.
            game.stop();
        }
    }
}
