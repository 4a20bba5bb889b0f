/*
 * Walks a new game's hero to x 280 and idles until the death scene, counting HP drops as he waits,
 * then checks the death screen's text, that FIRE and key 5 leave it in place, and that the right
 * soft key reaches scene 2, which shows the cover image.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 19: the hero waits without the revive medal (x 340) until the monster's hits kill him; the
 * death screen says 你已经死亡。 with 返回主菜单 on the right soft key, which returns to the start
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class DeathTest {
    @Test
    public void theHeroDiesAndTheDeathScreenReturnsToTheMenu() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().walkTo(280, 100);
            Player hero = GameCanvas.hero;
            // hits[0] counts frames in which HP fell below the previous frame's value, kept in
            // hits[1]; for example, 100 then 65 counts one hit.
            int[] hits = {0, hero.stats[0]};
            game.onFrame(n -> {
                if (hero.stats[0] < hits[1]) {
                    hits[0]++;
                }
                hits[1] = hero.stats[0];
            });
            // Scene 23 is the death screen; 1500 frames bound the wait, and the frame hook is
            // removed before the drawing checks.
            game.untilScene(23, 1500).onFrame(null).frames(2);
            assertTrue("dead", hero.stats[0] <= 0);
            assertTrue("after some hits: " + hits[0], hits[0] >= 2);
            assertTrue(game.showsDrawn(null, 0, 0, 239, 319, g -> {
                Utils.drawOutlinedText(g, "你已经死亡。", 120, 160, 33, 16764672, 9262607);
                Utils.drawOutlinedText(g, "返回主菜单", 240, 320, 40, 16764672, 9262607);
            }));
            game.play("FIRE w2 5 w2");
            assertEquals("only the soft key leaves", 23, game.sceneId());
            game.tapUntil("SR", () -> game.sceneId() != 23, 3);
            assertEquals(2, game.sceneId());
            game.frames(3);
            assertTrue(game.shows("fengmian", 0, 0, 240, 260, 0, 0));
        } finally {
            game.stop();
        }
    }
}
