package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 28: the right soft key opens the in-game menu, whose first entry shows the hero's figures. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class MenuStatsTest {
    @Test
    public void statsPageShowsTheHerosFigures() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            Player hero = GameCanvas.hero;
            // gold given through the game's own Player method, so that the page has a figure to show
            hero.addGold(250);
            game.play("SR w3");
            assertEquals(20, game.sceneId());
            assertEquals(0, ForgeScreen.selectedTab);
            assertTrue(game.showsText(0xFFFFFF, g -> Layout.drawElement(g, 0, 2)));
            game.play("FIRE w3");
            assertEquals(1, ForgeScreen.selectedTab);
            // 生命 100/100, 攻击 15 (木剑 +5), 等级 1, 金钱 250
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> {
                Layout.drawText(g, hero.stats[0] + "/" + hero.stats[1], 1, 17, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "15", 1, 15, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "1", 1, 19, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "250", 1, 13, 0, 0xFFFFFF, -1, -1);
            }));
            // the page follows the hero: a level up shows at once
            hero.levelUp(2);
            game.frames(2);
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawText(g, "2", 1, 19, 0, 0xFFFFFF, -1, -1)));
            // FIRE goes back to the menu, the right soft key back to play
            game.play("FIRE w3");
            assertEquals(0, ForgeScreen.selectedTab);
            game.play("SR w3");
            assertEquals(4, game.sceneId());
        } finally {
            game.stop();
        }
    }
}
