package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 33: the left soft key shows the quest log: accepted quests, their text and rewards. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class QuestLogTest {
    @Test
    public void questLogShowsAcceptedQuests() {
        GameHarness game = new GameHarness().start().newGame().frames(10);
        try {
            // nothing accepted yet: an empty log
            game.play("SL w3");
            assertEquals(20, game.sceneId());
            assertEquals(6, ForgeScreen.selectedTab);
            assertEquals(0, ForgeScreen.recipeRows.length);
            game.play("SR w3");
            assertEquals(4, game.sceneId());
            // accept the NPC's quest: talk, 接受任务, the quest, 是
            game.play("RIGHT*28 w5");
            for (int i = 0; i < 10 && SpriteInfo.byId[0].flags != 1; i++) {
                game.play("FIRE w10");
            }
            assertEquals(1, SpriteInfo.byId[0].flags);
            // FIRE closes "任务已接受！", the right soft key the quest list
            game.play("FIRE w10");
            for (int i = 0; i < 5 && game.sceneId() != 4; i++) {
                game.play("SR w10");
            }
            assertEquals(4, game.sceneId());
            game.play("SL w3");
            assertEquals(6, ForgeScreen.selectedTab);
            assertEquals(1, ForgeScreen.recipeRows.length);
            String reward = GameCanvas.rewardText(0);
            assertTrue(reward, reward.contains("金钱+200"));
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> {
                in(g, 14, "清除怪物(未完成)");
                in(g, 18, reward);
            }));
            assertTrue(game.showsText(GameHarness.MENU_TEXT, g -> Layout.drawText(g, SpriteInfo.byId[0].description, 6, 8,
                    Layout.getAnchor(6, 8), 0xFFFFFF, -1, -1)));
            game.play("SR w3");
            assertEquals(4, game.sceneId());
        } finally {
            game.stop();
        }
    }

    /** Draws text in white into element e of the quest log, as the log places it. */
    static void in(app.ui.Graphics g, int e, String text) {
        short[] r = Layout.getRect(6, e);
        Layout.drawTextIn(g, text, new Region(r[0] - Layout.originX, r[1] - Layout.originY, r[2], r[3]), 0xFFFFFF, -1, -1);
    }
}
