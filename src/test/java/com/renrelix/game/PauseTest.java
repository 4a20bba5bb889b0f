/*
 * Sends the app to the background and back through the harness, and checks that GameCanvas.paused
 * and the music follow each other. On return both stay stopped on the pause screen in scene 2
 * until 返回 is touched. The pause screen is matched against a redraw of its image and label.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ui.TextFont;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 5: in the background the game pauses and its music stops; back in front, 返回 resumes both. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class PauseTest {
    @Test
    public void backgroundPausesAndReturnResumes() {
        GameHarness game = new GameHarness().start();
        try {
            game.toStartMenu().frames(3);
            assertTrue(GameHarness.musicPlaying());
            game.background().frames(10);
            assertTrue(GameCanvas.paused);
            assertFalse(GameHarness.musicPlaying());

            // Coming back to the front does not resume anything by itself; the game waits on the
            // pause screen.
            game.foreground();
            game.frames(5);
            assertTrue(GameCanvas.paused);
            assertFalse(GameHarness.musicPlaying());
            // The start menu's scene is kept through the pause, so resuming returns to the same
            // place.
            assertEquals(2, GameCanvas.sceneId);
            // the pause screen: black, the pause image in the middle, 返回 at the lower right
            assertTrue(game.showsDrawn(null, 0, 0, 239, 319, g -> {
                // The redraw sets the font before drawing 返回 so that the expected label renders
                // the same way as the game's.
                g.setFont(TextFont.create(0, 0, 0));
                g.drawImage(Utils.loadImage("pause"), 120, 160, 3);
                g.setColor(39679);
                g.drawString("返回", 240, 320, 40);
            }));

            // The soft key is touched and then released in separate frames, as a tap on the
            // on-screen control.
            game.touchControl("SR").frames(1);
            game.release().frames(3);
            assertFalse(GameCanvas.paused);
            // Music coming back together with the unpaused flag shows that both are tied to 返回.
            assertTrue(GameHarness.musicPlaying());
            assertTrue(game.shows("fengmian", 0, 0, 240, 260, 0, 0));
        } finally {
            game.stop();
        }
    }
}
