/*
 * Checks the input rules without running the game. Key codes map to bit masks, and taps and held
 * keys are split into the pressed and held states per poll. The start menu cursor reads
 * Input.pressedKeys to move. Input's statics are shared, so the tests clear them before and after.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules under the start screens: the key path from the layer's codes to the game's presses, and the start menu's cursor. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    @Test
    public void layerKeyCodesGiveTheGameMasks() {
        // d-pad sectors, centre, soft keys, side keys; hardware d-pad -1..-5
        int[] codes = {'2', '8', '4', '6', '5', -6, -7, '1', '3', '7', '9', '*', '#', '0', -1, -2, -3, -4, -5};
        // Each mask matches the code at the same index. The hardware codes -1 to -5 give the same
        // masks as '2', '8', '4', '6' and '5'.
        int[] masks = {1, 2, 4, 8, 16384, 4096, 8192, 32, 64, 256, 512, 1024, 2048, 16, 1, 2, 4, 8, 16384};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("code " + codes[i], masks[i], Input.toMask(codes[i]));
        }
    }

    @Test
    public void aTapInsideOneFrameIsSeenAndAHeldKeyPressesOnce() {
        // Start from a cleared input state.
        Input.consume();
        GameCanvas.pressKeyMask(16384);
        GameCanvas.releaseKeyMask(16384);
        // The press and release both come before this poll, yet it still reports the key as
        // pressed.
        Input.poll();
        assertTrue(Input.isPressed(16384));
        Input.poll();
        assertEquals(0, Input.keyState);

        // A key still down is pressed only on the first poll and held after that.
        GameCanvas.pressKeyMask(8);
        Input.poll();
        assertTrue(Input.isPressed(8));
        Input.poll();
        assertFalse(Input.isPressed(8));
        assertTrue(Input.isHeld(8));
        // another key joins the held one and is pressed alone
        GameCanvas.pressKeyMask(2);
        Input.poll();
        assertEquals(2, Input.pressedKeys);
        // Here keyState is 10, that is 8 | 2, while pressedKeys holds only the new key.
        assertEquals(10, Input.keyState);
        Input.consume();
    }

    @Test
    public void theMenuCursorSkipsTheHiddenEntryAndWraps() {
        // Index 2 is never landed on: down from 1 goes to 3, and up from 3 goes to 1. The cursor
        // wraps from 6 to 0 going down and from 0 to 6 going up.
        int[] down = {1, 3, 3, 4, 5, 6, 0};
        int[] up = {6, 0, 1, 1, 3, 4, 5};
        for (int i = 0; i < 7; i++) {
            Input.pressedKeys = 2;
            assertEquals("down from " + i, down[i], GameCanvas.nextValidIndex(GameCanvas.menuItems, i));
            Input.pressedKeys = 1;
            assertEquals("up from " + i, up[i], GameCanvas.nextValidIndex(GameCanvas.menuItems, i));
            // With only FIRE pressed, the index stays where it is.
            Input.pressedKeys = 16384;
            assertEquals("fire at " + i, i, GameCanvas.nextValidIndex(GameCanvas.menuItems, i));
        }
        Input.pressedKeys = 0;
    }
}
