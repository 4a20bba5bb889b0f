package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 3: hardware keys reach the game: digits, * and #, the d-pad, its centre and the menu key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class HardwareKeysTest {
    @Test
    public void hardwareKeysReachTheGame() {
        GameHarness game = new GameHarness().start();
        try {
            // the d-pad centre answers the sound prompt
            game.untilScene(22, 200).tap("FIRE");
            game.untilScene(2, 20);
            String[] keys = {"1", "3", "7", "9", "*", "#", "0", "MENU"};
            int[] masks = {32, 64, 256, 512, 1024, 2048, 16, 4096};
            // the start menu moves with the d-pad and with 2, 4, 6, 8; entry 2 is hidden
            String[] moves = {"DOWN", "DOWN", "UP", "8", "6", "4", "2", "DOWN", "DOWN"};
            int[] index = {1, 3, 1, 3, 4, 3, 1, 3, 4};
            for (int i = 0; i < moves.length; i++) {
                game.play(moves[i] + " w2");
                assertEquals(moves[i], index[i], GameCanvas.menuIndex);
            }
            // 5 selects 帮助; there the other keys do nothing but are seen
            game.play("5 w2");
            assertEquals(9, GameCanvas.sceneId);
            for (int i = 0; i < keys.length; i++) {
                game.press(keys[i]).frames(2);
                assertTrue(keys[i], Input.isHeld(masks[i]));
                game.release(keys[i]).frames(2);
                assertEquals(keys[i], 0, Input.keyState);
            }
            game.play("RIGHT w2");
            assertEquals(1, GameCanvas.listPage);
            assertEquals(9, GameCanvas.sceneId);
        } finally {
            game.stop();
        }
    }
}
