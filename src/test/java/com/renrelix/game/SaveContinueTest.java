package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 25: the NPC's 保存进度 writes the save ("进度已保存。"). The game lives in statics for the
 * whole JVM, so the restart is the game's own way back: menu 设置 -> 返回主菜单, then 继续游戏 on
 * the start menu, which reads the save from the record store files. What changed after the save
 * (the quest done, a potion drunk, more gold, the hero elsewhere) is undone: the hero is back on
 * map 2 where it saved, with the items, gold and quest state of the save, and the things it picked
 * up before the save stay picked up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class SaveContinueTest {
    @Test
    public void saveThenContinueFromTheStartMenu() {
        GameHarness game = new GameHarness().start();
        try {
            SpriteInfo quest = SpriteInfo.byId[0];
            game.newGame().walkTo(365, 120).walkTo(160, 120);
            game.tapUntil("FIRE", () -> game.sceneId() == 18, 10).choose(0).untilScene(14, 20).frames(10);
            game.tapUntil("FIRE", () -> GameCanvas.questAccepting, 10).tapUntil("FIRE", () -> quest.flags == 1, 10);
            game.tapUntil("FIRE", () -> !(Boolean) GameHarness.read(GameCanvas.class, null, "questAcceptNotice"), 10);
            game.tapUntil("SR", () -> game.sceneId() == 4, 10);
            assertTrue(!SaveManager.hasSave());
            game.tapUntil("FIRE", () -> game.sceneId() == 18, 10).choose(1).untilScene(15, 20);
            assertEquals("进度已保存。", GameHarness.read(GameCanvas.class, null, "dialogText"));
            assertTrue(SaveManager.hasSave());
            game.tapUntil("FIRE", () -> game.sceneId() == 4, 10);
            Player hero = GameCanvas.hero;
            int savedX = hero.posX >> 8;
            assertEquals(100, hero.experience);
            assertEquals(1, hero.countItems(0, 1));

            // after the save: kill a monster (quest done), drink the HP potion ('*'), gold given
            game.walkTo(370, 100);
            for (int i = 0; i < 100 && quest.flags != 99; i++) {
                game.tap("FIRE").frames(2);
            }
            assertEquals(99, quest.flags);
            game.tapUntil("*", () -> GameCanvas.hero.countItems(0, 1) == 0, 10);
            hero.addGold(50);

            // menu -> 设置 -> 回主菜单 -> 确定, then 继续游戏
            game.backToStartMenu().frames(20);
            assertEquals("the cursor starts on 继续游戏", 1, GameCanvas.menuIndex);
            game.tapUntil("FIRE", () -> game.sceneId() == 3, 10).untilScene(4, 400).frames(5);

            hero = GameCanvas.hero;
            assertEquals(2, GameCanvas.mapId);
            assertTrue("hero at x " + (hero.posX >> 8) + ", saved at " + savedX, Math.abs((hero.posX >> 8) - savedX) <= 4);
            assertEquals(100, hero.experience);
            assertEquals(1, hero.countItems(0, 1));
            assertEquals(1, quest.flags);
            assertEquals(1, GameState.getQuestIds().length);
            // play goes on: the hero walks where the pickups and the coin lay, taken before the save
            game.walkTo(365, 120);
            assertTrue(hero.posX >> 8 > 355);
            assertEquals(100, hero.experience);
            assertEquals(1, hero.countItems(0, 1));
        } finally {
            game.stop();
        }
    }
}
