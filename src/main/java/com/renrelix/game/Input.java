/*
 * Turns key input into per-frame bit masks. Input comes either from a 6-slot ring queue that
 * setKeys fills and dequeue drains, or from a script of four-value entries added by loadScript.
 * Once per frame, poll picks one of those sources and derives keyState (held), pressedKeys (newly
 * down this frame) and doubleTapKeys; isHeld, isPressed and isDoubleTap read them. consume clears
 * all of this state and empties the queue. toMask maps device key codes to the same bits.
 */
package com.renrelix.game;

import java.util.Vector;

public class Input {
    public static int keyState = 0;
    public static int pressedKeys = 0;
    public static int doubleTapKeys = 0;
    public static int lastPressedKeys = 0;
    public static int tapTimer = 0;
   
    /**
     * One slot is always left empty to tell a full queue from an empty one, so the queue holds at
     * most 5 key sets.
     */
    private static int[] keyQueue = new int[6];
    private static int writeIndex;
    private static int readIndex;
    public static int lastKey = 0;
    public static boolean scripted = false;
    public static Vector script = new Vector();

    public final static void consume() {
        keyState = 0;
        pressedKeys = 0;
        doubleTapKeys = 0;
        lastPressedKeys = 0;
        tapTimer = 0;
       
        lastKey = 0;

        int index;
        for(index = 0; index < 6; ++index) {
            keyQueue[index] = 0;
        }

        readIndex = 0;
        writeIndex = 0;
       
    }

    /**
     * Values are stored as strings and appended after any script already queued; poll reads the
     * front four as one entry.
     */
    public final static void loadScript(int[] entries) {
        scripted = true;

        for(int index = 0; index < entries.length; ++index) {
            script.addElement(String.valueOf(entries[index]));
        }

    }

    public final static boolean setKeys(int keys) {
        // The queue is full when advancing writeIndex would land on readIndex; the key set is then
        // dropped and false is returned.
        if((writeIndex + 1) % 6 == readIndex) {
            return false;
        } else {
            keyQueue[writeIndex] = keys;
            writeIndex = (writeIndex + 1) % 6;
            return true;
        }
    }

    public final static int dequeue() {
        // With nothing queued, lastKey is returned instead.
        if(writeIndex == readIndex) {
            return lastKey;
        } else {
            int keys = keyQueue[readIndex];
            readIndex = (readIndex + 1) % 6;
            return keys;
        }
    }

    /**
     * Maps a script key index to its bit; any index outside 0 to 11 gives -1, which has every bit
     * set.
     */
    public final static int indexToMask(int index) {
        int mask = -1;
        switch(index) {
     case 0:
            mask = 16;
            break;
        case 1:
            mask = 32;
            break;
        case 2:
            mask = 1;
            break;
        case 3:
            mask = 64;
            break;
        case 4:
            mask = 4;
            break;
        case 5:
            mask = 16384;
            break;
        case 6:
            mask = 8;
            break;
        case 7:
            mask = 256;
            break;
        case 8:
            mask = 2;
            break;
        case 9:
            mask = 512;
            break;
        case 10:
            mask = 1024;
            break;
        case 11:
            mask = 2048;
            break;
        default:
            break;
		}

        return mask;
    }

    public final static void poll() {
        int duration;
        int mask;
        int repeats;
        int mode;
        if(scripted) {
            if(script.size() == 0) {
                scripted = false;
                // Once the script runs out, input returns to the queue, and scene 16 also gets
                // GameCanvas.mapKeyCode.
                if(GameCanvas.lastSceneId == 16) {
                    GameCanvas.mapKeyCode(GameCanvas.lastSceneId);
                }

                return;
            }

            // each script entry is four values: key index, mode, remaining frames, repeat count
            duration = Integer.parseInt((String)script.elementAt(2));
            // Mode 2 clears the key from keyState first, so below it counts as newly pressed on
            // every frame rather than only the first.
            mode = Integer.parseInt((String)script.elementAt(1));
            repeats = Integer.parseInt((String)script.elementAt(3));
            mask = indexToMask(Integer.parseInt((String)script.elementAt(0)));
            if(mode == 2) {
                keyState &= ~mask;
            }

            // When the entry's frames are used up, the mask becomes 0 and the key is released. An
            // entry of 0, 1, 2, 0 holds bit 16 for two frames, then releases it and is removed on
            // the third frame.
            if(duration == 0) {
                mask &= ~mask;
                int remaining;
                if(repeats > 0) {
                    // consume wipes all input state and returns early. The entry stays, with its
                    // repeat count one lower and its duration still 0, so it spends that many
                    // extra frames idle before it is removed.
                    consume();
                    script.removeElementAt(3);
                    remaining = repeats - 1;
                    script.insertElementAt(String.valueOf(remaining), 3);
                    return;
                }

                script.removeElementAt(3);
                script.removeElementAt(2);
                script.removeElementAt(1);
                script.removeElementAt(0);
            } else if(duration > 0) {
                --duration;
                script.removeElementAt(2);
                script.insertElementAt(String.valueOf(duration), 2);
            }

            // A bit counts as pressed only if it is in the new mask but was not held the frame
            // before.
            pressedKeys = ~keyState & mask;
            keyState = mask;
        } else {
            duration = dequeue();
            pressedKeys = ~keyState & duration;
            keyState = duration;
        }

        ++tapTimer;
        if(pressedKeys != 0) {
            // The same key set pressed again within 3 frames of the previous press counts as a
            // double tap. lastPressedKeys is then cleared, so a third quick press starts a new
            // pair instead of tapping again.
            if(lastPressedKeys != 0 && tapTimer < 4 && lastPressedKeys == pressedKeys) {
                doubleTapKeys = pressedKeys;
                lastPressedKeys = 0;
            } else {
                tapTimer = 0;
                doubleTapKeys = 0;
                lastPressedKeys = pressedKeys;
            }

            
        } else {
            // A double tap lasts only until the next frame with no new press.
            if(doubleTapKeys != 0) {
                doubleTapKeys = 0;
            }

        }
    }

    public final static boolean isHeld(int mask) {
        return (keyState & mask) != 0;
    }

    public final static boolean anyPressed() {
        return pressedKeys != 0;
    }

    public final static boolean isDoubleTap(int mask) {
        return (doubleTapKeys & mask) != 0;
    }

    public final static boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public final static int toMask(int keyCode) {
        int mask = 0;
        // Negative codes are matched by their absolute value. Codes 48 to 57 are the characters
        // '0' to '9', 35 is '#' and 42 is '*'; digits 2, 8, 4, 6 and 5 share bits with codes 1 to
        // 5.
        switch(keyCode < 0?-keyCode:keyCode) {
        case -1:
            mask = 32768;
            break;
        case 1:
        case 50:
            mask = 1;
            break;
        case 2:
        case 56:
            mask = 2;
            break;
        case 3:
        case 52:
            mask = 4;
            break;
        case 4:
        case 54:
            mask = 8;
            break;
        case 5:
        case 53:
            mask = 16384;
            break;
        case 6:
            mask = 4096;
            break;
        case 7:
            mask = 8192;
            break;
        case 35:
            mask = 2048;
            break;
        case 42:
            mask = 1024;
            break;
        case 48:
            mask = 16;
            break;
        case 49:
            mask = 32;
            break;
        case 51:
            mask = 64;
            break;
        case 55:
            mask = 256;
            break;
        case 57:
            mask = 512;
        }

        return mask;
    }
}
