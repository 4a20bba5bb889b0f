package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 35: a new game opens the character page (by script); RIGHT and the left soft key choose
 * 莱亚德, who then plays with his own animation and the HUD portrait "roleman", also after a game
 * played as 伊西丝. The choice (variable 23, kind 0) outlives a new game.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class CharacterChoiceTest {
    @Test
    public void chooseTheSecondHero() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            assertTrue(game.shows("rolewomen", 12, 12, 24, 24, 12, 12));
            toCharacterPage(game);
            assertEquals(10, ForgeScreen.selectedTab);
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> {
                Layout.drawText(g, "伊西丝", 10, 7, 17, 0xFFFFFF, -1, -1);
                Layout.drawText(g, "莱亚德", 10, 8, 17, 0xFFFFFF, -1, -1);
            }));
            short[] right = Layout.getRect(10, 4);
            int frame = game.pixel(120 + right[0], right[1]);
            game.play("RIGHT w3");
            assertEquals(1, ForgeScreen.choice);
            // the highlight moved onto 莱亚德's box
            assertTrue(frame != game.pixel(120 + right[0], right[1]));
            game.play("SL");
            game.untilScene(3, 50).untilScene(4, 400).frames(5);
            assertEquals(1, GameState.stateValues[23]);
            Player hero = GameCanvas.hero;
            assertEquals(11, hero.animId);
            assertSame(GameData.animations[11], hero.sprite.data);
            assertEquals(2, GameCanvas.mapId);
            // the portrait in the HUD's corner (the part inside the HUD frame)
            assertTrue(game.shows("roleman", 12, 12, 24, 24, 12, 12));
            toCharacterPage(game);
            assertEquals(1, GameState.stateValues[23]);
        } finally {
            game.stop();
        }
    }

    /** Back to the start menu, then a new game: 开始游戏, the story skipped with '#'. */
    private static void toCharacterPage(GameHarness game) {
        game.backToStartMenu().frames(3).play("FIRE w5 #");
        game.untilScene(20, 400).frames(3);
    }
}
