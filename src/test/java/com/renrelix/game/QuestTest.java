package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 23: the NPC's 接受任务 opens its quest list; the quest is accepted (接受此任务吗？ 是), killing a
 * monster sets it done, handing it in shows the finish text and the rewards, and they arrive: 200
 * gold, 30 experience, 2 小红药水 and a 皮甲.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class QuestTest {
    @Test
    public void acceptFinishHandInAndGetTheRewards() {
        GameHarness game = new GameHarness().start();
        try {
            SpriteInfo quest = SpriteInfo.byId[0];
            game.newGame().walkTo(160, 100);
            toQuestList(game);
            assertEquals("清除怪物", quest.name);
            game.tapUntil("FIRE", () -> GameCanvas.questAccepting, 10);
            assertEquals("是 is lit first", 0, GameCanvas.questChoice);
            game.tapUntil("FIRE", () -> quest.flags == 1, 10).frames(5);
            assertTrue(showsBox(game, "任务已接受！"));
            // the notice, then back out of the list: the script ends
            game.tapUntil("FIRE", () -> !(Boolean) GameHarness.read(GameCanvas.class, null, "questAcceptNotice"), 10);
            game.tapUntil("SR", () -> game.sceneId() == 4, 10);
            assertEquals(1, GameState.getQuestIds().length);

            // kill a monster: it fights back, so attack until it dies
            game.walkTo(370, 100);
            for (int i = 0; i < 100 && quest.flags != 99; i++) {
                game.tap("FIRE").frames(2);
            }
            assertEquals("the kill sets the quest done", 99, quest.flags);

            Player hero = GameCanvas.hero;
            long gold = hero.experience;
            int exp = hero.stats[35];
            int level = hero.stats[19];
            int potions = hero.countItems(0, 1);
            int equipment = hero.inventory.size();
            game.frames(10).walkTo(160, 150);
            toQuestList(game);
            game.tapUntil("FIRE", () -> quest.flags == 100, 10).frames(5);
            assertTrue(showsBox(game, "干得好！"));
            game.tapUntil("FIRE", () -> GameCanvas.questRewardView, 10).frames(5);
            assertTrue(showsBox(game, "获得奖励：金钱+200"));
            game.tapUntil("FIRE", () -> !GameCanvas.questRewardView, 10);
            assertEquals(gold + 200, hero.experience);
            assertTrue("30 experience", hero.stats[35] == exp + 30 || hero.stats[19] > level);
            assertEquals(potions + 2, hero.countItems(0, 1));
            assertEquals(equipment + 1, hero.inventory.size());
            assertEquals(1, hero.countItems(1, 0));
            assertEquals("handed in", 0, GameState.getQuestIds().length);
            game.tapUntil("SR", () -> game.sceneId() == 4, 10);
        } finally {
            game.stop();
        }
    }

    /** From the NPC: its greeting, then 接受任务 in its choice. */
    private static void toQuestList(GameHarness game) {
        game.tapUntil("FIRE", () -> game.sceneId() == 18, 10).choose(0).untilScene(14, 20).frames(10);
    }

    /** Whether the quest scene's notice box shows text starting with start (yellow, first line). */
    private static boolean showsBox(GameHarness game, String start) {
        int[] box = GameCanvas.menuBoxRect;
        return game.showsText(0xFFFF00, g -> GameCanvas.drawBoxText(g, start, box, 0xFFFFFF, 0xFFFFFF, false));
    }
}
