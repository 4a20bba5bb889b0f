package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 21: FIRE next to the NPC of map 2 opens its talk: the NPC is the speaker, its portrait stands
 * at the left above the box, FIRE pages through the text, and after the last page the script goes
 * on (to its choice).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class TalkTest {
    @Test
    public void talkToTheNpc() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().walkTo(160, 100);
            int sky = game.pixel(152, 225);
            game.tapUntil("FIRE", () -> game.sceneId() == 15, 10).frames(10);
            Actor npc = GameState.findActor((short) 1);
            assertEquals(2, npc.classId);
            assertSame(npc, GameCanvas.dialogActor);
            String text = (String) GameHarness.read(GameCanvas.class, null, "dialogText");
            assertTrue(text, text.startsWith("欢迎来到观星道"));
            // the portrait (the NPC's animation) at x 32 of the game frame, feet at y 247
            assertTrue(GameCanvas.itemMenu != null);
            assertNotEquals(sky, game.pixel(152, 225));
            int firstPage = whiteTextPixels(game);
            assertTrue("no text in the box", firstPage > 100);

            int pages = 1;
            int[] shown = {firstPage};
            while (game.sceneId() == 15 && pages < 6) {
                int start = textStart();
                game.tapUntil("FIRE", () -> textStart() != start || game.sceneId() != 15, 10).frames(5);
                if (game.sceneId() == 15) {
                    pages++;
                    assertNotEquals("the next page shows other text", shown[0], whiteTextPixels(game));
                    shown[0] = whiteTextPixels(game);
                }
            }
            assertEquals("the greeting fills three pages", 3, pages);
            // the talk closed and the script went on with its choice
            game.untilScene(18, 50);
            assertNull(GameCanvas.dialogActor);
            assertNull(GameCanvas.itemMenu);
        } finally {
            game.stop();
        }
    }

    private static int textStart() {
        return (Integer) GameHarness.read(GameCanvas.class, null, "textStart");
    }

    /** White pixels in the talk box (game frame y 250 to 310). */
    private static int whiteTextPixels(GameHarness game) {
        int n = 0;
        for (int y = 250; y < 310; y++) {
            for (int x = 128; x < 352; x++) {
                n += game.pixel(x, y) == 0xFFFFFFFF ? 1 : 0;
            }
        }
        return n;
    }
}
