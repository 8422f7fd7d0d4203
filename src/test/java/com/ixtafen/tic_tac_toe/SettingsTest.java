/*
 * Checks the settings dialog, opened from the header's setting button, against the sound the app
 * makes. Tap effects play through the activity's SoundPool and the background music through a
 * MediaPlayer. Both choices must be saved as "has_sound_effect" and "is_play_music" so that the
 * next start keeps them. setUp gives every MediaPlayer a playable media length and records each
 * player as it is made, so a test can hold the music player and count how many exist. Volume keys
 * must move the music stream, and the next tap sound must play at the new level.
 */
package com.ixtafen.tic_tac_toe;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;

import com.ixtafen.tic_tac_toe.activity.MainActivity;
import com.ixtafen.tic_tac_toe.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings dialog, the background music and the tap sounds.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The Robolectric application, used for the saved preferences and for the audio service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /** Every MediaPlayer the app makes, in order. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        PreferenceUtils.putBoolean(app, "acceptPolicy", true);
        // Any data source is given a duration of 4000 ms and no preparation delay, so the app's
        // players can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        // The listener keeps filling players for the whole test, across both starts, and this is
        // what the size checks count.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Taps the header's settings button and returns the dialog it opens. */
    private static Dialog openSettings(MainActivity activity) {
        activity.findViewById(R.id.setting).performClick();
        return AppDriver.latestDialog();
    }

    private static SwitchCompat switchIn(Dialog dialog, int id) {
        return (SwitchCompat) dialog.findViewById(id);
    }

    /** The activity's SoundPool, which nothing else exposes. */
    private static ShadowSoundPool sounds(MainActivity activity) {
        // The SoundPool is read by its field name, so renaming soundPool in MainActivity breaks
        // these tests.
        return shadowOf((SoundPool) ReflectionHelpers.getField(activity, "soundPool"));
    }

    @Test
    public void soundOffIsSavedAndSilencesTapsNowAndAtTheNextStart() {
        ActivityController<MainActivity> controller = AppDriver.start();
        MainActivity activity = controller.get();
        Dialog dialog = openSettings(activity);
        // On a fresh install both switches start checked, and opening the dialog plays effect2 for
        // the button tap.
        assertTrue(switchIn(dialog, R.id.music_switch).isChecked());
        assertTrue(switchIn(dialog, R.id.sound_switch).isChecked());
        assertTrue("the settings button taps", sounds(activity).wasResourcePlayed(R.raw.effect2));

        // The switch's new state must reach the preferences at once, before the dialog is closed.
        switchIn(dialog, R.id.sound_switch).performClick();
        assertFalse(PreferenceUtils.getBoolean(app, "has_sound_effect", true));
        dialog.findViewById(R.id.close).performClick();
        // The played record is cleared after the close tap, so the check below sees only the
        // mission and back taps, for both effect resources.
        sounds(activity).clearPlayed();
        activity.findViewById(R.id.mission).performClick();
        activity.findViewById(R.id.back).performClick();
        assertFalse("no menu or tap sound", sounds(activity).wasResourcePlayed(R.raw.effect1)
                || sounds(activity).wasResourcePlayed(R.raw.effect2));
        controller.pause().stop().destroy();

        // The new start must read "has_sound_effect" back: the switch shows off, and opening
        // settings plays no effect2.
        activity = AppDriver.start().get();
        dialog = openSettings(activity);
        assertFalse("the choice holds", switchIn(dialog, R.id.sound_switch).isChecked());
        assertTrue(switchIn(dialog, R.id.music_switch).isChecked());
        assertFalse(sounds(activity).wasResourcePlayed(R.raw.effect2));
    }

    @Test
    public void musicStartsPausesResumesStopsAndStaysOffAtTheNextStart() {
        ActivityController<MainActivity> controller = AppDriver.start();
        AppDriver.run(2000);
        // Exactly one player must exist after the start, started and looping.
        assertEquals(1, players.size());
        MediaPlayer music = players.get(0);
        assertEquals(State.STARTED, shadowOf(music).getState());
        assertTrue(music.isLooping());

        // Pausing the activity must pause the same player, and resuming must start it again.
        controller.pause();
        assertEquals("paused in the background", State.PAUSED, shadowOf(music).getState());
        controller.resume();
        assertEquals("resumed on return", State.STARTED, shadowOf(music).getState());

        Dialog dialog = openSettings(controller.get());
        // Switching off stops the player and saves false. Switching on again must restart that
        // same player, since the count at the end still allows only one. The last click leaves
        // music off before the activity is destroyed.
        switchIn(dialog, R.id.music_switch).performClick();
        assertEquals(State.STOPPED, shadowOf(music).getState());
        assertFalse(PreferenceUtils.getBoolean(app, "is_play_music", true));
        switchIn(dialog, R.id.music_switch).performClick();
        AppDriver.run(100);
        assertEquals("on starts it again", State.STARTED, shadowOf(music).getState());
        switchIn(dialog, R.id.music_switch).performClick();
        controller.pause().stop().destroy();

        // With "is_play_music" saved as false, the second start must make no new player, even
        // after run(3000).
        controller = AppDriver.start();
        AppDriver.run(3000);
        assertEquals("no music at the next start", 1, players.size());
        assertFalse(switchIn(openSettings(controller.get()), R.id.music_switch).isChecked());
    }

    @Test
    public void volumeKeysSetTheMusicStreamAndTheTapVolumeAlsoInADialog() {
        MainActivity activity = AppDriver.start().get();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream is set to half its maximum by integer division, so one step down and one step
        // up both stay in range. With a maximum of 15, level is 7.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int level = max / 2;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, level, 0);

        // onKeyDown must consume the volume-down key and lower the music stream by exactly one
        // step.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(level - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Dialog dialog = openSettings(activity);
        List<ShadowSoundPool.Playback> taps = sounds(activity).getResourcePlaybacks(R.raw.effect2);
        // The tap sound's left volume must be the stream volume over its maximum. With level 7 and
        // a maximum of 15, this is 6 / 15 = 0.4.
        assertEquals((float) (level - 1) / max, taps.get(taps.size() - 1).leftVolume, 0.001f);

        // With the dialog open, the key reaches the dialog's dispatchKeyEvent, which must also
        // consume it and raise the stream. The close tap that follows must then play at 7 / 15 ≈
        // 0.467.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(level, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        dialog.findViewById(R.id.close).performClick();
        taps = sounds(activity).getResourcePlaybacks(R.raw.effect2);
        assertEquals((float) level / max, taps.get(taps.size() - 1).leftVolume, 0.001f);
    }
}
