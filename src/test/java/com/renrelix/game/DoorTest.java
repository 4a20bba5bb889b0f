package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 26: the door at the right end of map 2 takes the hero to map 4 (whose cut-scene plays on the
 * first visit only), the door there back to map 2; the return scroll (回归之翼), used from the items
 * menu, takes it to the town (map 3), whose door leads back to map 2. Map 2 shows its stage image
 * behind the ground, the town its own above y 224; the town bans the scroll (variable 10, kind 2,
 * cleared again on leaving it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class DoorTest {
    @Test
    public void doorsAndTheReturnScroll() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().frames(3);
            assertTrue("map 2's stage image", game.shows("mocheng", 0, 0, 8, 8, 100, 120));
            game.walkTo(616, 300);
            arrive(game, 4, 80);
            // the first visit plays the cut-scene; it ends in play, with a clock that the door stops
            for (int i = 0; i < 400 && (game.sceneId() != 4 || GameHarness.read(GameState.class, null, "script") != null);
                    i++) {
                if (game.sceneId() == 15) {
                    game.tap("FIRE");
                }
                game.frames(2);
            }
            game.frames(10).walkTo(24, 150);
            arrive(game, 2, 560);
            assertFalse(GameCanvas.fadingOut);

            // a return scroll (bought in the shop, ShopTest; given here), used from 物品
            Player hero = GameCanvas.hero;
            hero.addToBag(Item.create((short) 1, (short) 6));
            game.tapUntil("SR", () -> game.sceneId() == 20, 10).tapUntil("RIGHT", () -> ForgeScreen.menuCursor == 2, 10);
            game.tapUntil("FIRE", () -> ForgeScreen.selectedTab == 3, 10);
            game.tapUntil("DOWN", () -> ForgeScreen.phase.getSelected().getName().equals("回归之翼"), 10);
            game.tapUntil("FIRE", () -> (Boolean) GameHarness.read(ForgeScreen.class, null, "actionMenuOpen"), 10);
            game.tapUntil("FIRE", () -> (Boolean) GameHarness.read(ForgeScreen.class, null, "confirmPending"), 10);
            game.tapUntil("FIRE", () -> game.sceneId() == 3, 10);
            arrive(game, 3, 136);
            assertTrue(GameCanvas.inCityMap);
            assertEquals("it snows", 1, ScreenEffects.getEventFlags()[6]);
            // between the snowflakes
            for (int i = 0; i < 20 && !game.shows("chengzheng", 0, 0, 8, 8, 100, 150); i++) {
                game.frames(1);
            }
            assertTrue("the town's stage image", game.shows("chengzheng", 0, 0, 8, 8, 100, 150));
            assertFalse("above y 224 only", game.shows("chengzheng", 0, 0, 8, 8, 100, 240));
            assertEquals("no return scroll in town", 1, GameState.stateValues[10]);
            assertEquals("the scroll is used up", 0, hero.countItems(6, 1));
            game.walkTo(600, 200);
            arrive(game, 2, 560);
            assertEquals(0, GameState.stateValues[10]);

            // map 4 again: its cut-scene does not play twice
            game.walkTo(616, 50);
            arrive(game, 4, 80);
            for (int i = 0; i < 30; i++) {
                game.frames(1);
                assertEquals(4, game.sceneId());
            }
        } finally {
            game.stop();
        }
    }

    /** Waits for the loading screen to give way to play on map, the hero's feet near x. */
    private static void arrive(GameHarness game, int map, int x) {
        game.untilScene(3, 20).untilScene(4, 400).frames(5);
        assertEquals(map, GameCanvas.mapId);
        assertTrue("hero at x " + (GameCanvas.hero.posX >> 8), Math.abs((GameCanvas.hero.posX >> 8) - x) <= 8);
    }
}
