package com.renrelix.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 6: the music (bin/1.mid through MediaPlayer) plays, looping, when sound is on, and stops when it is turned off. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameHarness.CanvasSurface.class, qualifiers = GameHarness.SCREEN)
public class MusicTest {
    @Test
    public void musicFollowsTheSoundSetting() {
        GameHarness game = new GameHarness().start();
        try {
            // 否 at the sound prompt: silence
            game.untilScene(22, 200).tap("SR");
            game.untilScene(2, 20).frames(5);
            assertFalse(GameHarness.musicPlaying());
            // 设置 -> 音乐开 -> 确定
            game.play("DOWN w2 DOWN w2 FIRE w2");
            game.untilScene(21, 10).play("UP w2 FIRE w2");
            game.untilScene(2, 10).frames(20);
            assertTrue(GameHarness.musicPlaying());
            assertTrue(((MediaPlayer) GameHarness.read(GameHarness.musicTrack().getClass(), GameHarness.musicTrack(),
                    "player")).isLooping());
            // 设置 -> 音乐关 -> 确定
            game.play("DOWN w2 DOWN w2 FIRE w2");
            game.untilScene(21, 10).play("DOWN w2 FIRE w2");
            game.untilScene(2, 10).frames(5);
            assertFalse(GameHarness.musicPlaying());
        } finally {
            game.stop();
        }
    }
}
