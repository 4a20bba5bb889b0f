package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 29: the equipment page lists the worn items; a slot lists the owned items with a preview
 * of the figures after the change (升 green, 降 red); an item above the hero's level is refused
 * with "等级不够，无法装备", and equipping another takes the worn one off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class EquipmentTest {
    @Test
    public void equipWithPreviewAndLevelCheck() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            Player hero = GameCanvas.hero;
            Item wood = (Item) hero.inventory.get(String.valueOf(hero.stats[20]));
            assertEquals("木剑1级", wood.getName());
            // an iron sword (needs level 3) given through the game's own Player method
            Item iron = Item.create((short) 0, (short) 2);
            hero.addItem(iron);
            String preview = hero.stats[4] + 7 + "";
            game.play("SR w3 RIGHT w2 FIRE w3");
            assertEquals(2, ForgeScreen.selectedTab);
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawText(g, "木剑1级", 2, 20, 0, 0xFFFFFF, -1, -1)));
            // the weapon slot: 返回, then the swords
            game.play("FIRE w3");
            pick(game, iron);
            assertTrue(game.showsText(0x00FF00, g -> {
                Layout.drawText(g, preview, 2, 10, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "升", 2, 30, 0, 0xFFFFFF, -1, -1);
            }));
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "等级不够，无法装备", null, null, 0xFFFFFF, 0)));
            assertEquals(wood.getId(), hero.stats[20]);
            game.play("SR w3 SR w3");
            // at level 3 (given) the iron sword goes on and the wooden one comes off
            hero.levelUp(3);
            int attack = hero.stats[4];
            game.play("UP w2 UP w2 FIRE w3");
            pick(game, iron);
            game.play("FIRE w3");
            assertEquals(iron.getId(), hero.stats[20]);
            assertEquals(attack + 7, hero.stats[4]);
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawText(g, "铁剑1级", 2, 20, 0, 0xFFFFFF, -1, -1)));
            // the wooden sword now previews a loss
            int now = hero.stats[4];
            game.play("UP w2 UP w2 FIRE w3");
            pick(game, wood);
            assertTrue(game.showsText(0xFF0000, g -> {
                Layout.drawText(g, now - 7 + "", 2, 10, 0, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "降", 2, 30, 0, 0xFFFFFF, -1, -1);
            }));
        } finally {
            game.stop();
        }
    }

    /** DOWN in the open slot list until item is selected. */
    static void pick(GameHarness game, Item item) {
        for (int i = 0; i < 4 && ForgeScreen.phase.getSelected() != item; i++) {
            game.play("DOWN w3");
        }
        assertSame(item, ForgeScreen.phase.getSelected());
    }
}
