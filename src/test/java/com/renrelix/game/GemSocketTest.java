package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 31: the socketing page shows the gems held, the sockets and the success rate; a try takes
 * a gem whether it succeeds or fails; "宝石不够" without gems and "装备插槽已满" when full.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class GemSocketTest {
    @Test
    public void socketGemsIntoTheWeapon() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        Random random = Utils.random;
        try {
            Player hero = GameCanvas.hero;
            Item sword = (Item) hero.inventory.get(String.valueOf(hero.stats[20]));
            game.play("SR w3 RIGHT w2 RIGHT w2 RIGHT w2 FIRE w3");
            assertEquals(4, ForgeScreen.selectedTab);
            assertTrue(shows(game, "有红琥珀0&已镶嵌宝石0/9&成功率：90%"));
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "宝石不够", null, "返回", 0xFFFFFF, 0)));
            // two red ambers (the weapon's gem) given through the game's own Player method
            hero.addToBag(Item.create((short) 1, (short) 17));
            hero.addToBag(Item.create((short) 1, (short) 17));
            game.play("SR w3 SR w3 FIRE w3");
            assertTrue(shows(game, "有红琥珀2&已镶嵌宝石0/9&成功率：90%"));
            // the roll (1..100 against the rate) made to pass, then to fail
            int attack = hero.stats[4];
            Utils.random = fixed(0);
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "恭喜，镶嵌成功！", null, "返回", 0xFFFFFF, 0)));
            assertEquals(2, sword.getSocketLevel());
            assertEquals(attack + 2, hero.stats[4]);
            assertEquals(1, hero.countGems(sword));
            Utils.random = fixed(99);
            game.play("SR w3 FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "很遗憾，打造失败！", null, "返回", 0xFFFFFF, 0)));
            assertEquals(2, sword.getSocketLevel());
            assertEquals(0, hero.countGems(sword));
            Utils.random = random;
            // a sword with every socket filled (level given through Item's own method)
            sword.setLevel((short) 10);
            game.play("SR w3 SR w3 FIRE w3");
            assertTrue(shows(game, "装备插槽已满！"));
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "装备插槽已满", null, "返回", 0xFFFFFF, 0)));
        } finally {
            Utils.random = random;
            game.stop();
        }
    }

    /** Whether the status box of the page shows text. */
    static boolean shows(GameHarness game, String text) {
        short[] r = Layout.getRect(4, 12);
        return game.showsText(GameHarness.MENU_TEXT, g -> TextRenderer.drawWrappedText(g, text, 0, r[0] - Layout.originX,
                r[1] - Layout.originY, r[2], r[3], 17, 0xFFFFFF, -1));
    }

    /** A Random whose nextInt() is always n. */
    static Random fixed(int n) {
        return new Random() {
            @Override
            public int nextInt() {
                return n;
            }
        };
    }
}
