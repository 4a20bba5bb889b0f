/*
 * Starts a new game, walks the hero to a monster and attacks it until it dies, then checks the
 * level-2 stats, the messages and ring seen on the way, and the HUD. Messages and the ring are
 * short-lived, so a per-frame listener records them while the fight runs.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 18: killing a monster gives 50 experience, what level 1 needs: the hero reaches
 * level 2 (max HP 120, MP 60, both refilled; 100 to the next level), shows 经验 + 50 and 升级 and
 * the level-up ring, and the HUD shows the new values.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class LevelUpTest {
    @Test
    public void aKillLevelsTheHeroUp() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().walkTo(330, 100);
            Player hero = GameCanvas.hero;
            Monster monster = CombatTest.nearest(hero);
            assertEquals(1, hero.stats[19]);
            assertEquals(50, hero.stats[11]);
            Set<String> messages = new HashSet<>();
            // A one-element array lets the lambda set the flag, and |= keeps it true once the ring
            // was seen on any frame.
            boolean[] ring = {false};
            game.onFrame(n -> {
                for (Object m : hero.messages) {
                    messages.add(((String[]) m)[0]);
                }
                // The ring counts when the 48x48 cell at x 240 of the fx image appears at 96, 132.
                ring[0] |= hero.ringShowing && game.shows("fx", 5 * 48, 0, 48, 48, 96, 132);
            });
            // Each attack first turns the hero toward the monster, which may move; the bound of
            // 100 stops a fight that never ends.
            for (int i = 0; i < 100 && monster.stats[0] > 0; i++) {
                CombatTest.face(game, hero, monster);
                game.tap("FIRE");
            }
            assertTrue("the monster died", monster.stats[0] <= 0);
            // Twelve more frames let the kill's rewards and messages show before the listener is
            // cleared.
            game.frames(12).onFrame(null);
            assertEquals("level 2", 2, hero.stats[19]);
            assertEquals("max HP", 120, hero.stats[1]);
            assertEquals("max MP", 60, hero.stats[3]);
            assertEquals("experience for level 3", 100, hero.stats[11]);
            assertTrue(messages.toString(), messages.contains("经验 + 50") && messages.contains("升级"));
            assertTrue("the level-up ring shows", ring[0]);
            // The hero's live HP is used here; the delta 0 requires an exact match of 1.0.
            assertEquals(1.0, MoveTest.hud(game, hero.stats[0], 120, 60, 60, 2, 0), 0);
        } finally {
            game.stop();
        }
    }
}
