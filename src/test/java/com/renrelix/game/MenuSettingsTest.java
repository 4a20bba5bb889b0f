package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 34: the menu's 设置 turns the music off and on (it plays again on the way back to the
 * game), opens the help and returns, and goes back to the main menu after "确定返回主菜单?".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class MenuSettingsTest {
    @Test
    public void musicHelpAndBackToTheMainMenu() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            assertTrue(GameHarness.musicPlaying());
            // 设置 is the last entry: LEFT wraps to it
            game.play("SR w3 LEFT w2 FIRE w3");
            assertEquals(7, ForgeScreen.selectedTab);
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawText(g, "开", 7, 12, 17, 0xFFFFFF, -1, 0)));
            game.play("FIRE w3");
            assertFalse(SoundPlayer.soundEnabled);
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawText(g, "关", 7, 12, 17, 0xFFFFFF, -1, 0)));
            game.play("SR w3 SR w10");
            assertEquals(4, game.sceneId());
            assertFalse(GameHarness.musicPlaying());
            game.play("SR w3 LEFT w2 FIRE w3 FIRE w3 SR w3 SR w10");
            assertTrue(SoundPlayer.soundEnabled);
            assertTrue(GameHarness.musicPlaying());
            // 游戏帮助, and back to the settings
            game.play("SR w3 LEFT w2 FIRE w3 DOWN w3 FIRE w5");
            assertEquals(9, game.sceneId());
            game.play("SR w5");
            assertEquals(20, game.sceneId());
            assertEquals(7, ForgeScreen.selectedTab);
            // 回主菜单: the right soft key keeps the game, FIRE leaves it
            game.play("DOWN w3 FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, MenuSettingsTest::prompt));
            game.play("SR w3");
            assertFalse(game.showsText(GameHarness.MENU_TEXT, MenuSettingsTest::prompt));
            game.play("FIRE w3 FIRE w3");
            game.untilScene(2, 50);
            assertEquals(null, GameData.actorData);
        } finally {
            game.stop();
        }
    }

    static void prompt(app.ui.Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString("确定返回主菜单?", 120, 160, 33);
    }
}
