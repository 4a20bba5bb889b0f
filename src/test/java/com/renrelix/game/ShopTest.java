package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 24: the NPC's 随身商店 opens the shop menu (继续游戏, 随身商店, 购买金币, 双倍经验); its 随身商店
 * opens the buy page, where buying a 小红药水 takes its 20 gold and puts it in the bag; backing out
 * returns to play and the NPC's script ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class ShopTest {
    @Test
    public void theShopMenuOpensTheBuyPageAndBuyingTakesGold() {
        GameHarness game = new GameHarness().start();
        try {
            // the coin at x 360 gives the gold (and an HP potion on the way)
            game.newGame().walkTo(365, 120).walkTo(160, 120);
            Player hero = GameCanvas.hero;
            assertEquals(100, hero.experience);
            int potions = hero.countItems(0, 1);
            game.tapUntil("FIRE", () -> game.sceneId() == 18, 10).choose(2).untilScene(7, 20).frames(10);
            int menuY = (Integer) GameHarness.read(GameCanvas.class, null, "shopMenuY");
            for (int i = 0; i < GameCanvas.shopItems.length; i++) {
                assertTrue(GameCanvas.shopItems[i], showsLabel(game, i, menuY, i == 0 ? 0x00FF0C : 0xFFCC00));
            }
            assertEquals("随身商店", GameCanvas.shopItems[1]);
            game.tapUntil("DOWN", () -> GameCanvas.menuIndex == 1, 10).frames(1);
            assertTrue("the lit item moved", showsLabel(game, 1, menuY, 0x00FF0C));
            game.tapUntil("FIRE", () -> game.sceneId() == 20, 10).frames(5);
            assertEquals(11, ForgeScreen.selectedTab);

            // the page opens on equipment; RIGHT shows the props, 小红药水 first
            game.tapUntil("RIGHT", () -> ForgeScreen.phase.getSelected().data[0] == 1, 10);
            Item potion = ForgeScreen.phase.getSelected();
            assertEquals("小红药水", potion.getName());
            assertEquals(20, potion.getPrice(false));
            game.tapUntil("FIRE", () -> (Boolean) GameHarness.read(ForgeScreen.class, null, "craftingActive"), 10);
            game.tapUntil("FIRE", () -> (Boolean) GameHarness.read(ForgeScreen.class, null, "craftDone"), 10);
            assertEquals(80, hero.experience);
            assertEquals(potions + 1, hero.countItems(0, 1));

            game.tapUntil("SR", () -> !(Boolean) GameHarness.read(ForgeScreen.class, null, "craftDone"), 10);
            game.tapUntil("SR", () -> game.sceneId() != 20, 10).frames(10);
            assertEquals(4, game.sceneId());
            assertNull("the NPC's script ran to its end", GameHarness.read(GameState.class, null, "script"));
        } finally {
            game.stop();
        }
    }

    /**
     * Whether item row of the shop menu shows its label in colour rgb (each channel within 4: the
     * frame keeps 6 bits of green).
     */
    private static boolean showsLabel(GameHarness game, int row, int menuY, int rgb) {
        Bitmap ref = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        app.ui.Graphics g = new app.ui.Graphics(new Canvas(ref));
        g.setFont(ScreenMetrics.defaultFont);
        Utils.drawOutlinedText(g, GameCanvas.shopItems[row], 120, (ScreenMetrics.lineHeight + 5) * row + menuY + 6, 17, 0xFFFFFF, 0);
        int n = 0;
        for (int y = 0; y < 320; y++) {
            for (int x = 0; x < 240; x++) {
                if (ref.getPixel(x, y) == 0xFFFFFFFF) {
                    int p = game.pixel(120 + x, y);
                    for (int shift = 0; shift < 24; shift += 8) {
                        if (Math.abs((p >> shift & 255) - (rgb >> shift & 255)) > 4) {
                            return false;
                        }
                    }
                    n++;
                }
            }
        }
        return n > 0;
    }
}
