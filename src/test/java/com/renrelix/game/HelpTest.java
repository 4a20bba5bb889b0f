/*
 * Opens the help scene from the start menu and checks its paging: GameCanvas.listPage tracks the
 * page, the « and » marks show only where a turn is possible, and the text drawn on the next page
 * differs, then comes back on the previous one. A frame of the first page is kept so later frames
 * can be compared with it.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 11: 帮助 shows the key help in pages of ten lines; RIGHT/LEFT turn them, with » and « marks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class HelpTest {
    @Test
    public void helpPagesTurn() {
        GameHarness game = new GameHarness().start();
        try {
            game.toStartMenu().play("DOWN w2 DOWN w2 DOWN w2 FIRE w2");
            // Two extra frames let the first page finish drawing before its marks are checked and
            // the frame is captured.
            game.untilScene(9, 10).frames(2);
            assertEquals(0, GameCanvas.listPage);
            assertMarks(game, false, true);
            Bitmap first = game.frame();
            game.play("RIGHT w2");
            assertEquals(1, GameCanvas.listPage);
            assertMarks(game, true, false);
            assertFalse(game.showsDrawn(first, 0, 40, 239, 60, g -> { }));
            // A second RIGHT on the last page leaves the page at 1.
            game.play("RIGHT w2");
            assertEquals(1, GameCanvas.listPage);
            game.play("LEFT w2");
            assertEquals(0, GameCanvas.listPage);
            assertTrue(game.showsDrawn(first, 0, 40, 239, 280, g -> { }));
            game.play("SR w2");
            assertEquals(2, GameCanvas.sceneId);
        } finally {
            game.stop();
        }
    }

    /** « at 105 and » at 135, y 295, in the page colour. */
    static void assertMarks(GameHarness game, boolean back, boolean on) {
        // With null as the base, only the expected marks are drawn for the comparison in the band
        // x 80-160, y 290-314.
        assertTrue(game.showsDrawn(null, 80, 290, 160, 314, g -> {
            if (back) {
                Utils.drawOutlinedText(g, "<<", 105, 295, 17, 16764672, -1);
            }
            if (on) {
                Utils.drawOutlinedText(g, ">>", 135, 295, 17, 16764672, -1);
            }
        }));
    }
}
