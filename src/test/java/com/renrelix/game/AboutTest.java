/*
 * Drives the game from the start menu into the about scene. It checks that page turns move
 * GameCanvas.listPage and the page marks, and that going back clears GameCanvas.lines.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 12: 关于 shows the about text in pages that RIGHT/LEFT turn; 返回 goes back to the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class AboutTest {
    @Test
    public void aboutPagesTurn() {
        GameHarness game = new GameHarness().start();
        try {
            game.toStartMenu().play("DOWN w2 DOWN w2 DOWN w2 DOWN w2 FIRE w2");
            game.untilScene(10, 10).frames(2);
            HelpTest.assertMarks(game, false, true);
            game.play("RIGHT w2");
            assertEquals(1, GameCanvas.listPage);
            HelpTest.assertMarks(game, true, false);
            game.play("LEFT w2");
            assertEquals(0, GameCanvas.listPage);
            game.play("SR w2");
            assertEquals(2, GameCanvas.sceneId);
            // lines is a static field read by name, so the instance argument is null.
            assertNull(GameHarness.read(GameCanvas.class, null, "lines"));
        } finally {
            // stop is in finally, so the harness is stopped even when an assertion fails.
            game.stop();
        }
    }
}
