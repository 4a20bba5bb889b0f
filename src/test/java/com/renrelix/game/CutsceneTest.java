package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 27 and the script ops of map 4's first visit: under letterbox bars the hero says
 * "前面好像有人影……", the camera pans to the middle of the map while the hero stands still; the
 * figure talks with its portrait on the right, walks off with the camera on it while the script
 * waits, and leaves in a cut-scene while the hero is held; the camera comes back to the hero,
 * which crouches twice and steps on by scripted keys with the input locked; a narration box tells
 * of the rocks that close the way (a tile change) and a clock counts down to the death scene.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class CutsceneTest {
    @Test
    public void theFirstVisitOfMap4PlaysItsCutSceneAndItsClock() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().walkTo(616, 300).untilScene(3, 20).untilScene(15, 450).frames(20);
            assertEquals(4, GameCanvas.mapId);
            assertEquals("前面好像有人影……", GameHarness.read(GameCanvas.class, null, "dialogText"));
            assertEquals("the letterbox bar", 0xFF000000, game.pixel(120 + 200, 45));
            int heroX = GameCanvas.hero.posX;

            // the pan: the view centre moves right to x 480 (corner 360), the hero stays put
            game.tapUntil("FIRE", () -> game.sceneId() == 17, 10).press("RIGHT");
            int last = Camera.curX;
            for (int i = 0; i < 150 && game.sceneId() == 17; i++) {
                game.frames(1);
                assertTrue("the pan goes right", Camera.curX >= last);
                last = Camera.curX;
            }
            game.release("RIGHT");
            assertEquals(360, last);
            assertEquals(heroX, GameCanvas.hero.posX);

            // the figure (actor 2) talks, its portrait mirrored on the right
            game.untilScene(15, 10).frames(10);
            assertEquals("……竟然有人跟到这里来了。", GameHarness.read(GameCanvas.class, null, "dialogText"));
            Sprite portrait = (Sprite) GameHarness.read(GameCanvas.class, null, "itemMenu");
            assertEquals(208, portrait.x);
            assertEquals(-1, portrait.mirror);

            // it walks 80 px left, the camera on it; the script goes on only once it stands
            Actor figure = GameState.findActor((short) 2);
            assertSame(figure, Camera.focus);
            game.tapUntil("FIRE", () -> game.sceneId() != 15, 10);
            boolean moving = false;
            boolean followed = false;
            for (int i = 0; i < 100 && game.sceneId() == 4; i++) {
                int x = figure.posX >> 8;
                moving |= figure.autoMoving;
                // framed as the hero is: its feet 30 px behind the view centre
                followed |= x < 530 && Math.abs(Camera.curX - (x - 30 - 120)) <= 8;
                game.frames(1);
            }
            assertTrue(moving);
            assertTrue("the camera followed it", followed);
            assertFalse(figure.autoMoving);
            assertEquals(480, figure.posX >> 8, 20);

            // the cut-scene: it walks on and is gone; the hero, held, does not walk
            game.untilScene(19, 10).frames(2).press("RIGHT").frames(10).release("RIGHT");
            assertEquals(heroX, GameCanvas.hero.posX);
            assertTrue("walked to " + (figure.posX >> 8), (figure.posX >> 8) < 460);

            // the camera back on the hero, which crouches twice, then asks where the figure went
            game.untilScene(4, 50);
            boolean crouched = false;
            for (int i = 0; i < 100 && game.sceneId() == 4; i++) {
                crouched |= GameCanvas.hero.actionId == 30;
                game.frames(1);
            }
            assertTrue(crouched);
            assertNull("the figure has left", GameState.findActor((short) 2));
            game.untilScene(15, 10).frames(5);
            assertEquals("那个人跑到哪里去了？", GameHarness.read(GameCanvas.class, null, "dialogText"));
            assertTrue("the camera is back on the hero", Camera.curX < 60);

            // scripted keys walk the hero right; the player's keys are locked out meanwhile
            game.tapUntil("FIRE", () -> game.sceneId() == 4, 10).frames(2);
            assertTrue(GameCanvas.inputLocked);
            game.press("LEFT").untilScene(15, 50).release("LEFT").frames(10);
            assertFalse(GameCanvas.inputLocked);
            assertTrue("stepped to " + (GameCanvas.hero.posX >> 8), GameCanvas.hero.posX > heroX + (20 << 8));

            // the narration box mid-screen
            assertEquals(1, GameCanvas.mapType);
            int[] box = (int[]) GameHarness.read(GameCanvas.class, null, "dialogBox");
            assertEquals(120, box[2]);
            int clockFree = white(game);

            // the rocks: two stone cells that block, drawn; the clock counts to the death scene
            game.tapUntil("FIRE", () -> game.sceneId() == 4, 10).frames(10);
            assertNotEquals("the bars are gone", 0xFF000000, game.pixel(120 + 200, 45));
            assertEquals(10, MapRenderer.level.cellData[19 * 40 + 14]);
            assertEquals(7, MapRenderer.level.overlayLayer[18 * 40 + 14]);
            int rock = 120 + 232 - Camera.curX;
            assertNotEquals(game.pixel(rock - 16, 304 - Camera.curY), game.pixel(rock, 304 - Camera.curY));
            assertTrue(GameCanvas.fadingOut);
            int left = GameCanvas.scrollTimer;
            assertTrue("the clock is drawn", white(game) > clockFree + 10);
            assertTrue(left > 15000 && left <= 20000);
            game.untilScene(23, 600).tapUntil("SR", () -> game.sceneId() == 2, 10);
            assertFalse(GameCanvas.fadingOut);
        } finally {
            game.stop();
        }
    }

    /** Near-white pixels where the clock is drawn, right-aligned at x 235, y 10. */
    private static int white(GameHarness game) {
        int n = 0;
        for (int x = 120 + 180; x < 120 + 236; x++) {
            for (int y = 10; y < 28; y++) {
                n += (game.pixel(x, y) & 0xE0E0E0) == 0xE0E0E0 ? 1 : 0;
            }
        }
        return n;
    }
}
