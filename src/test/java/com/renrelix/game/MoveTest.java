package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ui.Image;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 14: on map 2 the hero walks and the camera follows; a jump falls back to the ground, a
 * double jump lands him on the one-way platform (row 16, y 256), where he crouches and drops
 * through it; the HUD shows HP, MP, the EXP bar with the level, and the gold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class MoveTest {
    @Test
    public void walkJumpCrouchDropThroughAndTheHud() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().frames(2);
            Player hero = GameCanvas.hero;
            assertEquals(2, GameCanvas.mapId);
            assertEquals(48, hero.posX >> 8);
            assertTrue("the hero stands at his place", heroShows(game, hero, 0));
            assertEquals("HP 100/100, MP 50/50, level 1, gold 0", 1.0, hud(game, 100, 100, 50, 50, 1, 0), 0);

            int camX = Camera.curX, camY = Camera.curY;
            game.walkTo(208, 100).frames(5);
            int onScreen = (hero.posX >> 8) - Camera.curX;
            assertTrue("the camera follows: " + Camera.curX, Camera.curX > camX && onScreen > 80 && onScreen < 160);
            assertTrue(heroShows(game, hero, 0));

            int top = jump(game, hero, false);
            assertTrue("a jump rises below the platform: " + top, top < 300 && top > 256);
            assertEquals("and falls back to the ground", 319, hero.posY >> 8);
            top = jump(game, hero, true);
            assertTrue("a double jump rises higher: " + top, top < 256);
            assertEquals("and lands on the platform", 255, hero.posY >> 8);
            assertTrue("the camera follows up", Camera.curY < camY);
            assertTrue(heroShows(game, hero, 0));

            game.hold("DOWN", 8);
            assertEquals("crouching", 9, hero.aiState);
            assertTrue(heroShows(game, hero, 5));
            game.tapUntil("DOWN", () -> !hero.hitAny, 3);
            for (int i = 0; i < 60 && !hero.hitAny; i++) {
                game.frames(1);
            }
            assertEquals("DOWN again drops him through the platform", 319, hero.posY >> 8);
        } finally {
            game.stop();
        }
    }

    /** Taps UP (twice: the second in the air) and waits for the landing; returns the highest feet y. */
    private static int jump(GameHarness game, Player hero, boolean twice) {
        int[] top = {hero.posY >> 8};
        game.onFrame(n -> top[0] = Math.min(top[0], hero.posY >> 8));
        game.tapUntil("UP", () -> !hero.hitAny, 5);
        if (twice) {
            game.frames(3).tapUntil("UP", () -> hero.actionId == 9, 5);
        }
        for (int i = 0; i < 80 && !(hero.hitAny && hero.aiState == 0); i++) {
            game.frames(1);
        }
        game.onFrame(null).frames(3);
        return top[0];
    }

    /**
     * Whether the frame shows module m of the hero's sheet (mirrored when he faces left) with his
     * feet at his place: nine tenths of it, as a monster may overlap him.
     */
    static boolean heroShows(GameHarness game, Player hero, int m) {
        Image sheet = Utils.loadImage("hero");
        int x = (hero.posX >> 8) - Camera.curX - 16, y = (hero.posY >> 8) - Camera.curY - 48;
        int mirror = hero.getDirection() < 0 ? 2 : 0;
        return game.painted(g -> g.drawRegion(sheet, m * 32, 0, 32, 48, mirror, x, y, 20)) >= 0.9;
    }

    /**
     * The share of the HUD that the frame shows as drawn for these values (with an empty EXP bar):
     * the HP and MP bars filled to their part and their numbers, the level and the gold.
     */
    static double hud(GameHarness game, int hp, int hpMax, int mp, int mpMax, int level, long gold) {
        Image digits = image("smallNumImage");
        int sky = game.pixel(120 + 45, 55);
        return game.painted(g -> {
            g.setColor(sky);
            g.fillRect(51, 3, 111, 8);
            g.fillRect(51, 17, 89, 7);
            g.fillRect(51, 28, 89, 7);
            g.fillRect(27, 68, 40, 10);
            bar(g, 0, 3, hp * 111 / hpMax);
            bar(g, 1, 17, mp * 89 / mpMax);
            Utils.drawDigitString(g, digits, hp + "/" + hpMax, 106, 3, 17, 16);
            Utils.drawDigitString(g, digits, mp + "/" + mpMax, 95, 17, 17, 16);
            Utils.drawDigitString(g, digits, level + "", 95, 27, 17, 16);
            Utils.drawDigitString(g, image("goldNumImage"), gold + "", 27, 68, 20, 10);
        });
    }

    /** HUD bar i (0 HP, 1 MP) at y, filled to w pixels. */
    static void bar(app.ui.Graphics g, int i, int y, int w) {
        g.setClip(51, y, w, 8);
        g.drawImage(((Image[]) GameHarness.read(GameCanvas.class, null, "hudIcons"))[i], 51, y, 0);
        g.setClip(0, 0, 240, 320);
    }

    static Image image(String field) {
        return (Image) GameHarness.read(GameCanvas.class, null, field);
    }
}
