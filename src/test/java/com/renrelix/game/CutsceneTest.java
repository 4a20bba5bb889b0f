package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 27: entering map 4 the first time, the hero says "前面好像有人影……", the camera pans to the
 * middle of the map while the hero stands still, a cut-scene shows a figure walking off to the
 * left, the hero asks where it went, and then control comes back: the camera returns to the hero,
 * which walks again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class CutsceneTest {
    @Test
    public void aCameraPanAndACutSceneGiveControlBack() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().walkTo(616, 300).untilScene(3, 20).untilScene(15, 450).frames(5);
            assertEquals(4, GameCanvas.mapId);
            assertEquals("前面好像有人影……", GameHarness.read(GameCanvas.class, null, "dialogText"));
            int heroX = GameCanvas.hero.posX;
            int camera = Camera.curX;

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
            // where the figure will stand (x 560, 20 px above its feet at y 319), still empty
            int x = 120 + 560 - Camera.curX;
            int y = 319 - 20 - Camera.curY;
            int empty = game.pixel(x, y);

            // the cut-scene: the figure (actor 2) shows at x 560 and walks left
            game.untilScene(19, 10).frames(1);
            Actor figure = GameState.findActor((short) 2);
            int start = figure.posX >> 8;
            assertEquals(560, start, 8);
            assertNotEquals("the figure is drawn", empty, game.pixel(x, y));
            game.untilScene(15, 100).frames(5);
            assertTrue("walked from " + start + " to " + (figure.posX >> 8), (figure.posX >> 8) < start - 100);
            assertEquals("那个人跑到哪里去了？", GameHarness.read(GameCanvas.class, null, "dialogText"));
            assertNull("the figure has left", GameState.findActor((short) 2));

            // control comes back: play, the camera on the hero again, the hero walks
            game.tapUntil("FIRE", () -> game.sceneId() == 4, 10).frames(30);
            assertTrue("the camera is back on the hero", Camera.curX <= camera + 40);
            game.walkTo((heroX >> 8) + 60, 40);
            assertTrue(GameCanvas.hero.posX > heroX + (40 << 8));
            assertEquals(4, game.sceneId());
        } finally {
            game.stop();
        }
    }
}
