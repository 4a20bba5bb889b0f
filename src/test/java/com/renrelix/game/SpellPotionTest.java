package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 16: after picking up the potions, '7' and '9' cast the two spells (their effect shows, 25
 * MP each; the first spell of the first hero, '9', sends three waves of four after it; with too
 * little MP a third cast gives 魔法不足 and costs nothing); '#' drinks the MP potion (+30 MP) and,
 * when the hero is hurt, '*' the HP potion (+50 HP).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class SpellPotionTest {
    @Test
    public void spellsCostMpAndPotionsHeal() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame();
            Player hero = GameCanvas.hero;
            Set<Integer> effects = new HashSet<>();
            Set<String> messages = new HashSet<>();
            Set<Actor> waves = new HashSet<>();
            game.onFrame(n -> {
                for (int s = GameCanvas.activeHead; s >= 0; s = GameCanvas.nextActorIndex[s]) {
                    if (GameCanvas.actors[s].classId == 7 && GameCanvas.actors[s].actorId < 0) {
                        waves.add(GameCanvas.actors[s]);
                    }
                }
                int slot = (Integer) GameHarness.read(Player.class, hero, "castSlot");
                if ((Boolean) GameHarness.read(Player.class, hero, "castingMagic")
                        && game.shows("fx", slot * 48, 0, 48, 48, 96, 132)) {
                    effects.add(slot);
                }
                for (Object m : hero.messages) {
                    messages.add(((String[]) m)[0]);
                }
            });
            // the potions lie at 240 and 320; back at 100 the monsters are out of the way
            game.walkTo(300, 100).walkTo(100, 100);
            assertTrue("the potions were picked up", hero.bag.containsKey("4096") && hero.bag.containsKey("4099"));
            cast(game, hero, "7");
            assertEquals("no waves after '7'", 0, waves.size());
            cast(game, hero, "9");
            game.frames(30);
            assertEquals("three waves of four after '9'", 12, waves.size());
            assertTrue("both spells' effects show: " + effects, effects.contains(0) && effects.contains(1));
            game.tap("7").frames(5);
            assertEquals("too little MP: nothing is cast", 0, hero.aiState);
            assertTrue(hero.stats[2] < 25);
            assertTrue(messages.contains("魔法不足"));
            int mp = hero.stats[2];
            game.tapUntil("#", () -> !hero.bag.containsKey("4099"), 3);
            assertTrue("+30 MP: " + mp + " -> " + hero.stats[2], hero.stats[2] >= mp + 30 && hero.stats[2] <= mp + 31);
            assertTrue(messages.contains("精力 + 30"));

            // a hurt hero (set here: how monsters hurt him is CombatTest's job)
            hero.stats[0] = 40;
            game.tapUntil("*", () -> !hero.bag.containsKey("4096"), 3).frames(2);
            assertEquals("+50 HP", 90, hero.stats[0]);
            assertTrue(messages.contains("生命 + 50"));
            assertFalse(hero.bag.containsKey("4096"));
        } finally {
            game.stop();
        }
    }

    /** Casts with key (25 MP, or 24 if 1 MP grew back meanwhile) and waits for the cast to end. */
    private static void cast(GameHarness game, Player hero, String key) {
        int mp = hero.stats[2];
        game.tapUntil(key, () -> hero.aiState == 13, 3);
        assertTrue("25 MP: " + mp + " -> " + hero.stats[2], hero.stats[2] == mp - 25 || hero.stats[2] == mp - 24);
        assertEquals(1.0, MoveTest.hud(game, hero.stats[0], 100, hero.stats[2], 50, 1, 0), 0);
        for (int i = 0; i < 40 && hero.aiState == 13; i++) {
            game.frames(1);
        }
    }
}
