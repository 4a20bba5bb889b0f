/*
 * Drives the real start menu into the 设置 scene (21) and back to scene 2, checking
 * SoundPlayer.soundEnabled and which entry is lit. By these checks, entry 0 is sound on and entry
 * 1 is sound off, and the lit entry follows the current setting each time the scene opens.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 10: 设置 shows 音乐开/音乐关 with the current one lit; 取消 keeps it, 确定 applies the one chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class SoundSettingTest {
    @Test
    public void soundSettingShowsAndChangesTheSetting() {
        GameHarness game = new GameHarness().start();
        try {
            // Two DOWN presses and FIRE reach 设置 at menu index 2.
            game.toStartMenu().play("DOWN w2 DOWN w2 FIRE w2");
            game.untilScene(21, 10).frames(2);
            assertLit(game, 0);
            game.play("DOWN w2");
            assertLit(game, 1);
            // SR backs out after the cursor moved to entry 1, and sound stays on.
            game.play("SR w2");
            game.untilScene(2, 10);
            assertTrue(SoundPlayer.soundEnabled);

            game.play("DOWN w2 DOWN w2 FIRE w2");
            // DOWN then FIRE picks entry 1, which turns sound off.
            game.untilScene(21, 10).play("DOWN w2 FIRE w2");
            game.untilScene(2, 10);
            assertFalse(SoundPlayer.soundEnabled);
            game.play("DOWN w2 DOWN w2 FIRE w2");
            game.untilScene(21, 10).frames(2);
            assertLit(game, 1);
        } finally {
            game.stop();
        }
    }

    /** Both entries are drawn yellow, the lit one white over it. */
    private static void assertLit(GameHarness game, int lit) {
        assertEquals(lit, GameCanvas.menuIndex);
        // Entry i is drawn at y 106 + 21 × i, so the two rows sit at 106 and 127, inside the
        // compared area from 104 to 143.
        assertTrue("entry " + lit, game.showsDrawn(null, 60, 104, 180, 143, g -> {
            for (int i = 0; i < 2; i++) {
                Utils.drawOutlinedText(g, UiText.musicToggleLabels[i], 120, 106 + 21 * i, 17, 16764672, -1);
            }
            Utils.drawOutlinedText(g, UiText.musicToggleLabels[lit], 120, 106 + 21 * lit, 17, 16777215, -1);
        }));
    }
}
