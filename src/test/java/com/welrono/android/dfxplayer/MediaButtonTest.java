/*
 * Sends media button intents straight to DfxPlayerMediaButtonIntentReceiver and checks the command
 * it sends on to MediaPlaybackService. It also checks the headset hook's timing: two presses close
 * together skip to the next track, and holding the key starts auto shuffle once.
 */
package com.welrono.android.dfxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import org.junit.Test;

public class MediaButtonTest extends PlayerTestBase
{
    private final DfxPlayerMediaButtonIntentReceiver receiver = new DfxPlayerMediaButtonIntentReceiver();

    private void key(int action, int code, long time, int repeat)
    {
        // Down time and event time are both the given time, so each test sets the gaps between
        // presses itself.
        KeyEvent event = new KeyEvent(time, time, action, code, repeat);
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
    }

    private void press(int code, long time)
    {
        key(KeyEvent.ACTION_DOWN, code, time, 0);
        // The up follows 50 ms after the down, which makes a short press.
        key(KeyEvent.ACTION_UP, code, time + 50, 0);
    }

    /** The command the receiver sent to the service, after the service has acted on it. */
    private String sentCommand()
    {
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, MediaPlaybackService.class), sent.getComponent());
        // Running the sent intent through the service lets the test check the playback state that
        // the command leaves.
        service.onStartCommand(sent, 0, 1);
        return sent.getStringExtra(Analytics.commandExtra);
    }

    @Test
    public void keysBecomeServiceCommands() throws Exception
    {
        binder.enqueue(ids, MediaPlaybackService.LAST);
        press(KeyEvent.KEYCODE_MEDIA_PLAY, 10000);
        assertEquals("play", sentCommand());
        assertTrue(binder.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_NEXT, 20000);
        assertEquals("next", sentCommand());
        assertEquals(ids[1], binder.getAudioId());
        press(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 30000);
        assertEquals("previous", sentCommand());
        assertEquals(ids[0], binder.getAudioId());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 40000);
        assertEquals("togglepause", sentCommand());
        assertFalse(binder.isPlaying());
        press(KeyEvent.KEYCODE_MEDIA_STOP, 50000);
        assertEquals("stop", sentCommand());
        // The becoming-noisy broadcast, as when headphones are unplugged, becomes a pause.
        receiver.onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals("pause", sentCommand());
    }

    @Test
    public void headsetDoubleClickSkipsToTheNextTrack()
    {
        press(KeyEvent.KEYCODE_HEADSETHOOK, 100000);
        assertEquals("togglepause", shadowOf(app).getNextStartedService().getStringExtra(Analytics.commandExtra));
        // Coming 200 ms after the first press, the second becomes "next" instead of a second
        // toggle.
        press(KeyEvent.KEYCODE_HEADSETHOOK, 100200);
        assertEquals("next", shadowOf(app).getNextStartedService().getStringExtra(Analytics.commandExtra));
        // the pair is used up: a third press soon after is a plain toggle again
        press(KeyEvent.KEYCODE_HEADSETHOOK, 100400);
        assertEquals("togglepause", shadowOf(app).getNextStartedService().getStringExtra(Analytics.commandExtra));
    }

    @Test
    public void longPressStartsAutoShuffleOnce()
    {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 200000, 0);
        // A repeat 500 ms into the hold starts nothing, while one at 1200 ms starts auto shuffle,
        // so the long-press point lies between the two.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 200500, 1);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 201200, 2);
        idle();
        Intent shuffle = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, AutoShuffleActivity.class), shuffle.getComponent());
        assertEquals("true", shuffle.getStringExtra("autoshuffle"));
        // A further repeat in the same hold starts nothing more.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, 202500, 3);
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The up ends the hold.
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, 202600, 0);
    }
}
