/*
 * Tests the music layers directly, with no game loop running: SoundPlayer over AudioPlayer over a
 * Robolectric-shadowed MediaPlayer. Setup gives the shadow media and an activity, the test drives
 * SoundPlayer's static calls, and the states of both players are checked after each call.
 */
package com.renrelix.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import app.core.GameContext;
import app.core.media.AudioPlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Rules under the music: SoundPlayer over the J2ME player over android.media.MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class SoundPlayerTest {
    @Before
    public void setUp() {
        // Every data source gets a 60-second clip with no prepare delay, so any track the player
        // opens can prepare and play under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        GameContext.activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameContext.assets = GameContext.activity.getAssets();
    }

    /**
     * Reads AudioPlayer's private "player" field through the harness, so the Android player's own
     * playing and looping flags can be checked.
     */
    private static MediaPlayer android(AudioPlayer p) {
        return (MediaPlayer) GameHarness.read(AudioPlayer.class, p, "player");
    }

    @Test
    public void trackPlaysLoopingOnlyWithSoundOnAndStopsForTheNextStart() {
        // With sound off, playTrack only prefetches: the state is PREFETCHED and nothing plays.
        SoundPlayer.soundEnabled = false;
        SoundPlayer.playTrack(0, -1);
        AudioPlayer track = GameHarness.musicTrack();
        assertEquals(AudioPlayer.PREFETCHED, track.getState());
        assertFalse(android(track).isPlaying());

        SoundPlayer.soundEnabled = true;
        SoundPlayer.playTrack(0, -1);
        assertEquals(AudioPlayer.STARTED, track.getState());
        assertTrue(android(track).isPlaying());
        assertTrue(android(track).isLooping());
        assertEquals(0, SoundPlayer.currentTrack);

        // stopAll takes the track back to PREFETCHED and resets currentTrack to -1, so the next
        // playTrack of the same track starts it again.
        SoundPlayer.stopAll();
        assertEquals(AudioPlayer.PREFETCHED, track.getState());
        assertFalse(android(track).isPlaying());
        assertEquals(-1, SoundPlayer.currentTrack);
        SoundPlayer.playTrack(0, -1);
        assertTrue(android(track).isPlaying());
        SoundPlayer.stopAll();
    }
}
