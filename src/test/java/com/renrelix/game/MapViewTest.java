package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.Graphics;
import java.util.function.Consumer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 20: the minimap (top right, a pixel per tile of map 2: the one-way platform yellow, the
 * ground white) shows the hero's blinking marker where he is; '0' shows the full map in the middle
 * of the screen with his marker, and '0' again hides it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class MapViewTest {
    @Test
    public void theMinimapShowsTheHeroAndZeroTogglesTheFullMap() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().frames(2);
            Player hero = GameCanvas.hero;
            assertEquals("the minimap", 1.0, game.painted(g -> map(g, 182, 8)), 0);
            assertTrue("the hero's marker at tile 3", blinks(game, g -> g.fillRect(182 + 3, 8 + 19 - 2, 1, 3)));
            assertFalse(GameCanvas.showFullMap);
            assertTrue(game.painted(g -> map(g, 100, 148)) < 0.5);

            game.tapUntil("0", () -> GameCanvas.showFullMap, 3);
            assertEquals("the full map, framed", 1.0, game.painted(g -> {
                map(g, 100, 148);
                g.setColor(4081246);
                g.drawRect(100, 148, 40, 24);
            }), 0);
            assertTrue("the hero on it", blinks(game, g -> g.fillRect(100 + 3, 148 + 19 - 3, 2, 4)));
            game.walkTo(200, 100);
            assertEquals(12, hero.posX >> 12);
            assertTrue("both markers move with him to tile 12", blinks(game, g -> {
                g.fillRect(182 + 12, 8 + 19 - 2, 1, 3);
                g.fillRect(100 + 12, 148 + 19 - 3, 2, 4);
            }));

            game.tapUntil("0", () -> !GameCanvas.showFullMap, 3);
            assertTrue("hidden again", game.painted(g -> map(g, 100, 148)) < 0.5);
            assertEquals(1.0, game.painted(g -> map(g, 182, 8)), 0);
        } finally {
            game.stop();
        }
    }

    /** Map 2 at a pixel per tile from x, y: the platform (row 16, columns 10-15), the ground (rows 20-23). */
    private static void map(Graphics g, int x, int y) {
        g.setColor(0xFFFF00);
        g.fillRect(x + 10, y + 16, 6, 1);
        g.setColor(0xFFFFFF);
        g.fillRect(x, y + 20, 40, 4);
    }

    /** Whether one of the next two frames shows the hero's marker (it blinks) as marker draws it. */
    private static boolean blinks(GameHarness game, Consumer<Graphics> marker) {
        Consumer<Graphics> draw = g -> {
            g.setColor(16754688);
            marker.accept(g);
        };
        return game.frames(1).painted(draw) == 1 || game.frames(1).painted(draw) == 1;
    }
}
