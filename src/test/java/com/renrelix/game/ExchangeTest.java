package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 36: the NPC's 兑换金币 opens the exchange page; 10 of a material buy its row's gold, fewer
 * give "兑换失败，素材不够".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class ExchangeTest {
    @Test
    public void exchangeMaterialsForGold() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            Player hero = GameCanvas.hero;
            // one hide, as the pickup on this map gives, through the game's own Player method
            hero.addToBag(Item.create((short) 1, (short) 7));
            // to the NPC: talk until the choice, then the 4th option, 兑换金币
            game.play("RIGHT*28 w5");
            for (int i = 0; i < 6 && game.sceneId() != 18; i++) {
                game.play("FIRE w10");
            }
            game.play("DOWN w3 DOWN w3 DOWN w3 FIRE w3");
            game.untilScene(20, 20).frames(2);
            assertEquals(13, ForgeScreen.selectedTab);
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> {
                Layout.drawText(g, "兽皮x10", 13, 24, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "500", 13, 31, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "1", 13, 39, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "0", 13, 38, 0, 0xFFFFFF, -1, -1);
            }));
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "兑换失败，素材不够", null, "返回", 0xFFFFFF, 0)));
            assertEquals(0, hero.experience);
            // nine more hides make ten
            for (int i = 0; i < 9; i++) {
                hero.addToBag(Item.create((short) 1, (short) 7));
            }
            game.play("SR w3 FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "兑换成功", null, "返回", 0xFFFFFF, 0)));
            assertEquals(500, hero.experience);
            assertNull(hero.bag.get(String.valueOf(0x1007)));
            game.play("SR w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawText(g, "500", 13, 38, 0, 0xFFFFFF, -1, -1)));
            // the right soft key leaves, back to play
            game.play("SR w10");
            for (int i = 0; i < 5 && game.sceneId() != 4; i++) {
                game.play("FIRE w10");
            }
            assertEquals(4, game.sceneId());
        } finally {
            game.stop();
        }
    }
}
