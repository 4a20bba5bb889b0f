package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 32: the skills page spends skill points; a skill at full points becomes its next tier
 * ("恭喜，技能已升级！"), the last tier takes no more ("技能已达最高等级"), and without points
 * "没有技能点了".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class SkillUpgradeTest {
    @Test
    public void spendSkillPoints() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            Player hero = GameCanvas.hero;
            // three skill points, as killing monsters gives them, set on the hero's own stats
            hero.stats[36] = 3;
            game.play("SR w3 RIGHT w2 RIGHT w2 RIGHT w2 RIGHT w2 FIRE w3");
            assertEquals(5, ForgeScreen.selectedTab);
            assertTrue(showsRow(game, 0, "火球术 0/2"));
            game.play("FIRE w3");
            assertEquals(2, hero.stats[36]);
            assertTrue(showsRow(game, 0, "火球术 1/2"));
            // the second point fills 火球术: it becomes 火球术II
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "恭喜，技能已升级！", null, "返回", 0xFFFFFF, 0)));
            assertEquals("火球术II", hero.spellBooks[0].getName());
            game.play("SR w3");
            assertTrue(showsRow(game, 0, "火球术II 0/4"));
            // the last tier takes no points
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "技能已达最高等级", null, "返回", 0xFFFFFF, 0)));
            assertEquals(1, hero.stats[36]);
            // 冰锥术 takes the last point, then there are none
            game.play("SR w3 DOWN w3 FIRE w3");
            assertTrue(showsRow(game, 1, "冰锥术 1/2"));
            assertEquals(0, hero.stats[36]);
            game.play("FIRE w3");
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Utils.drawDialogBox(g, "没有技能点了", null, "返回", 0xFFFFFF, 0)));
            assertEquals(1, hero.spellBooks[1].data[4]);
        } finally {
            game.stop();
        }
    }

    /** Whether skill row row shows text. */
    static boolean showsRow(GameHarness game, int row, String text) {
        short[] r = Layout.getRect(5, row + 9);
        return game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawTextIn(g, text,
                new Region(r[0] - Layout.originX, r[1] - Layout.originY, r[2], r[3]), 0xFFFFFF, -1, -1));
    }
}
