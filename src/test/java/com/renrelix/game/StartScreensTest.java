package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 7: three logos, the sound prompt with 是/否, then the start menu, whose label moves with the keys. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class StartScreensTest {
    @Test
    public void logosSoundPromptAndStartMenu() throws Exception {
        GameHarness game = new GameHarness();
        List<Integer> logo = new ArrayList<>();
        game.onFrame(n -> {
            if (GameCanvas.sceneId == 0) {
                logo.add(game.pixel(240, 160));
            }
        });
        game.start();
        try {
            showsTheStartScreens(game, logo);
        } finally {
            game.stop();
        }
    }

    private static void showsTheStartScreens(GameHarness game, List<Integer> logo) throws Exception {
        game.untilScene(22, 200).frames(2);
        game.onFrame(null);
        // 25 frames of logo 1, then 27 of logo 2 and 27 of logo 3
        String expected = "";
        int[] lengths = {25, 27, 27};
        for (int i = 0; i < 3; i++) {
            try (InputStream in = game.activity().getAssets().open("bin/logo_" + (i + 1) + ".png")) {
                expected += Integer.toHexString(BitmapFactory.decodeStream(in).getPixel(120, 160)) + "*" + lengths[i] + " ";
            }
        }
        String seen = "";
        for (int i = 0, n = 1; i < logo.size(); i++, n++) {
            if (i + 1 == logo.size() || !logo.get(i + 1).equals(logo.get(i))) {
                seen += Integer.toHexString(logo.get(i)) + "*" + n + " ";
                n = 0;
            }
        }
        assertEquals(expected, seen);
        // the prompt: 是否开启声音? with 是 at the lower left and 否 at the lower right
        assertTrue(game.shows("needSound", 0, 0, 200, 40, 20, 110));
        assertTrue(game.shows("yes", 0, 0, 40, 24, 0, 296));
        assertTrue(game.shows("no", 0, 0, 40, 24, 200, 296));

        game.tap("FIRE").untilScene(2, 10).frames(2);
        assertTrue(SoundPlayer.soundEnabled);
        assertTrue(game.shows("fengmian", 0, 0, 240, 260, 0, 0));
        // each move shows the entry's row of the label strip; entry 2 is hidden, UP from 0 wraps to 退出
        String[] moves = {null, "DOWN", "DOWN", "UP", "UP", "UP"};
        int[] index = {0, 1, 3, 1, 0, 6};
        for (int i = 0; i < moves.length; i++) {
            if (moves[i] != null) {
                game.play(moves[i] + " w2");
            }
            assertEquals(index[i], GameCanvas.menuIndex);
            int w = GameCanvas.menuItems[index[i]].length() * 21;
            assertTrue(moves[i], game.shows("MMchar", 6, index[i] * 23, w - 12, 23, 120 - w / 2 + 6, 279));
        }
    }
}
