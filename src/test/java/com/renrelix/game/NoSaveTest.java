/*
 * Checks the notice for a missing save: after 继续游戏 the scene stays on the start menu (2), with the
 * showNoSave flag set and the dialog drawn over the captured menu frame. Other keys are then
 * swallowed, and SR clears the flag.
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

/** Job 9: 继续游戏 without a save shows "没 有 存 档。" over the menu; 返回 closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class NoSaveTest {
    @Test
    public void continueWithoutASaveSaysSo() {
        GameHarness game = new GameHarness().start();
        try {
            game.toStartMenu().play("DOWN w2");
            assertEquals(1, GameCanvas.menuIndex);
            // This frame is captured before FIRE and is the backdrop against which the dialog is
            // compared.
            Bitmap menu = game.frame();
            game.play("FIRE w3");
            assertEquals(2, GameCanvas.sceneId);
            assertTrue((Boolean) GameHarness.read(GameCanvas.class, null, "showNoSave"));
            assertTrue(game.showsDrawn(menu, 0, 100, 239, 220,
                    g -> Utils.drawDialogBox(g, "没 有 存 档。", null, "返回", 13686171, 0)));
            // the notice stays until 返回; the menu does not react meanwhile
            game.play("DOWN w2 FIRE w5");
            // menuIndex still 1 and scene still 2 after DOWN and FIRE show that both keys were
            // ignored while the notice was up.
            assertEquals(1, GameCanvas.menuIndex);
            assertEquals(2, GameCanvas.sceneId);
            game.play("SR w2");
            assertFalse((Boolean) GameHarness.read(GameCanvas.class, null, "showNoSave"));
            // The cover image filling the top 240 by 260 pixels again means the notice is no
            // longer drawn over it.
            assertTrue(game.shows("fengmian", 0, 0, 240, 260, 0, 0));
        } finally {
            game.stop();
        }
    }
}
