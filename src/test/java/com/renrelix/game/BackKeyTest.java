/*
 * Drives the app through the test harness to check the Back key's quit dialog: option 2 closes it
 * and leaves the activity running and answering keys, while option 1 sets the exit flag, finishes
 * the activity and stops any further frames from being drawn.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.GameContext;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 4: Back asks "真的要退出吗？"; 否 goes on with the game, 是 ends the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class BackKeyTest {
    @Test
    public void backAsksBeforeQuitting() {
        GameHarness game = new GameHarness().start();
        try {
            game.toStartMenu();
            game.press("BACK").release("BACK");
            assertEquals("注意 / 真的要退出吗？ [1 是] [2 否]", game.dialogText());
            game.clickDialog(2).frames(5);
            assertNull(game.dialogText());
            assertFalse(game.activity().isFinishing());
            // the game goes on and answers keys
            game.play("DOWN w2");
            // One DOWN on the start menu moves the cursor from 0 to 1 while the scene stays 2,
            // which proves input still reaches the game.
            assertEquals(2, GameCanvas.sceneId);
            assertEquals(1, GameCanvas.menuIndex);

            game.press("BACK").release("BACK").clickDialog(1);
            assertTrue(GameContext.exiting);
            assertTrue(game.activity().isFinishing());
            // The frame count taken after quitting must not change over five more frames.
            int drawn = game.frameCount();
            assertEquals(drawn, game.frames(5).frameCount());
        } finally {
            game.stop();
        }
    }
}
