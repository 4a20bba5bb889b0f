/*
 * Drives one new game through GameHarness: start menu, story, loading screen, character page, then
 * play on map 2. Each check reads GameCanvas state or compares pixels against a frame redrawn with
 * the game's own drawing calls. A save then written straight through SaveManager sets up the
 * delete-save prompt, which is answered first with the right soft key and then with FIRE.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 8: 开始游戏 plays the story, which '#' skips; the loading screen shows 游戏提示 with a tip and
 * its bar; the start map's character page comes, then play on map 2. With a save, 开始游戏 first
 * asks 新游戏将删除存档!: 取消 keeps the save, 确定 deletes it and plays the story.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class NewGameTest {
    @Test
    public void storyLoadingAndPlayThenTheSaveIsDeletedOnlyWhenConfirmed() {
        GameHarness game = new GameHarness().start();
        try {
            game.toStartMenu();
            assertFalse(SaveManager.hasSave());
            assertEquals("开始游戏", 0, GameCanvas.menuIndex);
            // FIRE is tapped until the story flag is set; the ten frames after it let the story's
            // first screen be drawn before it is compared.
            game.tapUntil("FIRE", () -> GameCanvas.storyActive, 10).frames(10);
            assertTrue("the story", game.showsText(0xFFFFFF, g -> white(g).drawString("按#键跳过", 240, 320, 40)));
            game.tapUntil("#", () -> game.sceneId() == 3, 10).frames(5);
            assertFalse(GameCanvas.storyActive);
            // The tip's lines are read from the game, so the check holds for whichever tip is
            // shown; the expected frame draws those lines one lineHeight apart, the first at
            // lineHeight + 70.
            String[] tip = GameCanvas.lines;
            assertTrue(game.showsText(10180602, g -> white(g).drawString("游戏提示", 120, 60, 33)));
            assertTrue("the tip " + String.join("", tip), game.showsText(4252415, g -> {
                for (int i = 0; i < tip.length; i++) {
                    white(g).drawString(tip[i], 120, ScreenMetrics.lineHeight + 70 + i * ScreenMetrics.lineHeight, 33);
                }
            }));
            // loadProgress is read by name through GameHarness.read; a larger value ten frames
            // later shows that the loading bar advances.
            int progress = (Integer) GameHarness.read(GameCanvas.class, null, "loadProgress");
            game.frames(10);
            assertTrue("the bar moves", (Integer) GameHarness.read(GameCanvas.class, null, "loadProgress") > progress);
            game.untilScene(20, 400);
            assertEquals("the character page of the start map", 0, GameCanvas.mapId);
            // SL leaves the character page, and untilScene then waits for scene 4, with 400 as its
            // bound.
            game.tapUntil("SL", () -> game.sceneId() != 20, 10).untilScene(4, 400).frames(2);
            Player hero = GameCanvas.hero;
            assertEquals(2, GameCanvas.mapId);
            assertEquals(48, hero.posX >> 8);
            assertEquals("facing right", 1, hero.getDirection());
            assertTrue(MoveTest.heroShows(game, hero, 0));

            // These two keys are enough for SaveManager.hasSave() to report a save, as the check
            // after 取消 shows; without them no delete prompt appears.
            assertTrue(SaveManager.save("CL_GAME_TL", 1) && SaveManager.save("CL_GAME_RL", 1));
            // back to the start menu: the menu's 设置, 回主菜单, 确定
            game.backToStartMenu().frames(3);
            // With a save present the cursor starts on index 1, so UP is needed to reach 开始游戏.
            assertEquals("继续游戏 first", 1, GameCanvas.menuIndex);
            game.tapUntil("UP", () -> GameCanvas.menuIndex == 0, 5).frames(2);
            // The menu frame is captured before FIRE and serves as the backdrop for comparing the
            // dialog inside the box from (0, 100) to (239, 220).
            Bitmap menu = game.frame();
            game.tapUntil("FIRE", NewGameTest::confirming, 5);
            assertTrue(game.showsDrawn(menu, 0, 100, 239, 220,
                    g -> Utils.drawDialogBox(g, "新游戏将删除存档!", "确定", "取消", 13686171, 0)));
            // SR answers 取消: it closes the prompt and does not start the story.
            game.tapUntil("SR", () -> !confirming(), 5);
            assertTrue("取消 keeps the save", SaveManager.hasSave());
            assertFalse(GameCanvas.storyActive);
            // FIRE answers 确定; the save is gone by the time the story starts.
            game.tapUntil("FIRE", NewGameTest::confirming, 5).tapUntil("FIRE", () -> GameCanvas.storyActive, 5);
            assertFalse("确定 deletes it", SaveManager.hasSave());
        } finally {
            // stop sits in finally, so a failed assertion still shuts the harness down.
            game.stop();
        }
    }

    private static app.ui.Graphics white(app.ui.Graphics g) {
        g.setColor(0xFFFFFF);
        return g;
    }

    /**
     * The delete-save prompt is tracked by GameCanvas's showConfirmExit flag, read by name.
     */
    private static boolean confirming() {
        return (Boolean) GameHarness.read(GameCanvas.class, null, "showConfirmExit");
    }
}
