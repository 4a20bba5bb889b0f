package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 30: the items page uses a potion and the return scroll (after "确定使用回归之翼?", off to
 * the town), sells through the quantity box, and refuses what has no price with "无法出售！".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class ItemsMenuTest {
    @Test
    public void useAndSellItems() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            Player hero = GameCanvas.hero;
            // the bag filled through the game's own Player method: 2 HP potions, the return
            // scroll, 5 hides and the revive cross; and the hero hurt
            int[] props = {0, 0, 6, 7, 7, 7, 7, 7, 30};
            for (int p : props) {
                hero.addToBag(Item.create((short) 1, (short) p));
            }
            hero.stats[0] = 40;
            game.play("SR w3 RIGHT w2 RIGHT w2 FIRE w3");
            assertEquals(3, ForgeScreen.selectedTab);
            // tab 道具: 使用 a potion
            pick(game, "小红药水");
            game.play("FIRE w3 FIRE w3");
            assertEquals(90, hero.stats[0]);
            assertEquals(1, ForgeScreen.phase.getSelected().getCount());
            int row = ForgeScreen.phase.cursor;
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> {
                Layout.drawText(g, "小红药水", 3, row * 3 + 24, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "1", 3, row * 3 + 25, 0, 0xFFFFFF, -1, -1);
            }));
            // tab 材料: sell 2 of the 5 hides at half price
            game.play("RIGHT w2 RIGHT w2 FIRE w3 RIGHT w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> {
                Layout.drawText(g, "兽皮", 12, 7, 17, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "2", 12, 4, 17, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "10", 12, 6, 17, 0xFFFFFF, -1, -1);
            }));
            game.play("FIRE w3");
            assertEquals(10, hero.experience);
            assertEquals(3, ((Item) hero.bag.get(String.valueOf(0x1007))).getCount());
            // tab 其他: the revive cross has no price
            game.play("RIGHT w2");
            pick(game, "十字章");
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "无法出售！", null, "返回", 0xFFFFFF, 0)));
            assertEquals(1, ((Item) hero.bag.get(String.valueOf(0x101E))).getCount());
            // back to 道具: the return scroll asks, then takes the hero to the town (map 3)
            game.play("SR w3 RIGHT w2");
            pick(game, "回归之翼");
            game.play("FIRE w3 FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "确定使用回归之翼?", "确定", "取消", 0xFFFFFF, 0)));
            game.play("FIRE w3");
            game.untilScene(4, 300);
            assertEquals(3, GameCanvas.mapId);
            assertNull(hero.bag.get(String.valueOf(0x1006)));
        } finally {
            game.stop();
        }
    }

    /** DOWN in the item list until the item named name is selected. */
    static void pick(GameHarness game, String name) {
        for (int i = 0; i < 4 && !name.equals(ForgeScreen.phase.getSelected().getName()); i++) {
            game.play("DOWN w3");
        }
        assertEquals(name, ForgeScreen.phase.getSelected().getName());
    }
}
