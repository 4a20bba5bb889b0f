package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 22: after the NPC's greeting the script asks "需要什么帮助？" with five options; UP/DOWN move
 * the lit option, FIRE takes it, and the script goes on by the option taken: 离开 gives the
 * goodbye talk and nothing else (no quest list, no save, no shop).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class ChoiceTest {
    @Test
    public void theScriptGoesOnByTheOptionTaken() {
        GameHarness game = new GameHarness().start();
        try {
            game.newGame().walkTo(160, 100);
            game.tapUntil("FIRE", () -> game.sceneId() == 18, 10).frames(10);
            assertEquals("需要什么帮助？", GameHarness.read(GameCanvas.class, null, "choiceText"));
            assertTrue(showsOption(game, 0, "接受任务", 0x00FFFF));
            assertTrue(showsOption(game, 4, "离开", 0xFFFFFF));
            // UP from the first option wraps to the last one, which is lit then
            game.tapUntil("UP", () -> (Integer) GameHarness.read(GameCanvas.class, null, "optionCursor") == 4, 10)
                    .frames(2);
            assertTrue(showsOption(game, 4, "离开", 0x00FFFF));
            assertTrue(showsOption(game, 0, "接受任务", 0xFFFFFF));

            Set<Integer> scenes = new HashSet<>();
            game.onFrame(n -> scenes.add(game.sceneId()));
            game.tapUntil("FIRE", () -> game.sceneId() != 18, 10).untilScene(15, 20).frames(5);
            assertEquals(4, GameData.saveOptionIndex[0]);
            assertEquals("一路小心，勇士！", GameHarness.read(GameCanvas.class, null, "dialogText"));
            game.tapUntil("FIRE", () -> game.sceneId() == 4, 10).frames(20);
            game.onFrame(null);
            assertEquals(4, game.sceneId());
            assertFalse("quest list, shop menu or menu page opened: " + scenes,
                    scenes.contains(14) || scenes.contains(7) || scenes.contains(20));
            assertFalse("the save option ran", SaveManager.hasSave());
        } finally {
            game.stop();
        }
    }

    /** Whether option i of the choice box shows label in colour rgb. */
    private static boolean showsOption(GameHarness game, int i, String label, int rgb) {
        int[] box = (int[]) GameHarness.read(GameCanvas.class, null, "optionBox");
        return game.showsText(rgb, g -> Utils.drawOutlinedText(g, label, box[1], box[2] + 3 + i * ScreenMetrics.lineHeight,
                20, 0xFFFFFF, 0));
    }
}
