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
 * Job 17: walking over the items on the ground (HP potion 240, gem 280, material 300, MP potion
 * 320, revive medal 340) puts one of each into the bag and takes them off the ground; past the
 * first monster, the coin at 360 adds 100 gold (金钱+100, and the HUD's gold).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class PickupTest {
    @Test
    public void itemsGoIntoTheBagAndCoinsIntoTheGold() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().walkTo(200, 100).frames(10);
            Player hero = GameCanvas.hero;
            assertTrue(hero.bag.isEmpty());
            assertTrue("the HP potion lies at 240", onGround(game, 240, 14));
            Set<String> messages = new HashSet<>();
            game.onFrame(n -> {
                for (Object m : hero.messages) {
                    messages.add(((String[]) m)[0]);
                }
            });
            game.walkTo(330, 100).frames(10);
            for (String key : new String[] {"4096", "4113", "4103", "4099", "4126"}) {
                assertTrue("bag key " + key + " in " + hero.bag.keySet(), hero.bag.containsKey(key));
                assertEquals(1, ((Item) hero.bag.get(key)).getCount());
            }
            assertEquals("小红药水", ((Item) hero.bag.get("4096")).getName());
            assertFalse("and no longer on the ground", onGround(game, 240, 14) || onGround(game, 280, 18));

            Monster monster = (Monster) GameCanvas.actors[GameCanvas.actorSlots[2]];
            for (int i = 0; i < 100 && monster.stats[0] > 0; i++) {
                CombatTest.face(game, hero, monster);
                game.tap("FIRE");
            }
            assertEquals(0, hero.experience);
            game.frames(20).walkTo(350, 100).frames(3);
            assertEquals("the coin's gold", 100, hero.experience);
            assertTrue(messages.contains("金钱+100"));
            assertEquals(1.0, MoveTest.hud(game, hero.stats[0], hero.stats[1], hero.stats[2], hero.stats[3], hero.stats[19], 100), 0);
        } finally {
            game.stop();
        }
    }

    /** Whether the frame shows item icon i lying on the ground at x (feet on the ground, y 319). */
    private static boolean onGround(GameHarness game, int x, int i) {
        return game.shows("icons", i % 16 * 16, i / 16 * 16, 16, 16, x - 8 - Camera.curX, 319 - 16 - Camera.curY);
    }
}
