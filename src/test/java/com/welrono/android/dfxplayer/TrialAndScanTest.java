/*
 * Covers what the player and EQ screens do once the trial play limit is reached, how holding the
 * next and previous controls scans through tracks, and how the time display refreshes. Trial tests
 * shorten the limit to 300 ms with setLoopEnd, poll getStatus until it changes, then idle the main
 * looper so the screens react, before pressing the splash's evaluate and buy buttons. Scan tests
 * either hold the next button or call the controller's scanForward and scanBackward with a repeat
 * count and held time, then check pendingSeekPosition and the service's position. The refresh test
 * reads the text and visibility of the time views and the delay refreshProgress returns.
 */
package com.welrono.android.dfxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrono.android.dfxplayer.full.R;
import com.welrono.android.dfxplayer.stubs.MediaStoreStub;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class TrialAndScanTest extends PlayerTestBase
{
    /** Plays until the service reports the trial limit, here 300 ms of play. */
    private void playPastTheTrialLimit() throws Exception
    {
        // Polls every 10 ms for at most 300 rounds, about three seconds, until getStatus leaves 0;
        // if it never does the loop just ends and the assertions that follow fail.
        service.player.setLoopEnd(300);
        binder.play();
        for (int i = 0; i < 300 && binder.getStatus() == 0; i++)
        {
            Thread.sleep(10);
        }
    }

    @Test
    public void expiredTrialDisablesTheEffectShowsTheSplashAndEvaluateRestoresTheUi() throws Exception
    {
        binder.enqueue(ids, MediaPlaybackService.LAST);
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        // Trial mode is set after the player starts and before the limit is reached, so the expiry
        // is handled as a trial.
        Analytics.isTrial = true;
        playPastTheTrialLimit();
        // One second of main-looper time lets the screen handle the expiry: the toggle is disabled
        // and unchecked and the splash shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.dfx_toggle);
        assertTrue(EqPresets.trialExpired);
        assertFalse(toggle.isEnabled());
        assertFalse(toggle.isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_splash).getVisibility());

        // Evaluate hides the splash and enables the toggle again, but trialExpired stays set.
        activity.findViewById(R.id.trial_splash_evaluate).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.trial_splash).getVisibility());
        assertTrue(toggle.isEnabled());
        // the trial stays expired: the toggle cannot switch the effect on
        toggle.performClick();
        assertFalse(toggle.isChecked());
        // Effect type 12 still reads 1, the value the service tests show for an ended or disabled
        // effect.
        assertEquals(1, binder.getEffectType(12));

        // Buy opens the full version's store page from the activity.
        activity.findViewById(R.id.trial_splash_buy).performClick();
        assertEquals("market://details?id=com.welrono.android.dfxplayer.full",
                shadowOf(activity).getNextStartedActivity().getDataString());
        binder.stop();
    }

    @Test
    public void expiredTrialDisablesTheEqScreenUntilEvaluateAndBuyOpensTheStore() throws Exception
    {
        binder.enqueue(ids, MediaPlaybackService.LAST);
        playPastTheTrialLimit();
        // Here the EQ screen is built after the limit has been reached, and trial mode is set
        // before the looper runs its handlers.
        DfxPlayerEQActivity activity = Robolectric.buildActivity(DfxPlayerEQActivity.class).setup().get();
        Analytics.isTrial = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.findViewById(R.id.dfx_toggle_eq).isEnabled());
        assertFalse(((ToggleButton) activity.findViewById(R.id.dfx_toggle_eq)).isChecked());
        assertFalse(activity.findViewById(R.id.seekBarFidelity).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.trial_splash_eq).getVisibility());

        activity.findViewById(R.id.trial_splash_evaluate).performClick();
        assertTrue(activity.findViewById(R.id.seekBarFidelity).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.trial_splash_eq).getVisibility());
        activity.findViewById(R.id.trial_splash_buy).performClick();
        assertEquals("market://details?id=com.welrono.android.dfxplayer.full",
                shadowOf(activity).getNextStartedActivity().getDataString());
        binder.stop();
    }

    @Test
    public void holdingNextScansAtTenTimesSpeedAndCarriesIntoTheNextTrack() throws Exception
    {
        // Two 4000 ms tracks, so a short hold near the end of the first runs on into the second.
        long first = MediaStoreStub.addTrack("/music/a.wav", "A", "Ed", "Fifth", 11, 4000);
        long second = MediaStoreStub.addTrack("/music/b.wav", "B", "Ed", "Fifth", 11, 4000);
        binder.enqueue(new long[] {first, second}, MediaPlaybackService.LAST);
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        binder.seekTo(3000);
        RepeatingImageButton next = (RepeatingImageButton) activity.findViewById(R.id.next);
        // Marking the button pressed and then long-clicking it starts a repeating scan, as holding
        // it would.
        next.setPressed(true);
        next.performLongClick();
        idle();
        // 260 ms held: 2600 ms on from 3000 passes the 4000 ms end, so the scan goes on 1600 ms into the next track
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(260));
        assertEquals(second, binder.getAudioId());
        assertEquals(1600, activity.controller.pendingSeekPosition);
        next.setPressed(false);
        // Releasing the button ends the scan: the pending position is cleared to -1 and the
        // service has sought to at least 1600 in the second track.
        next.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(-1, activity.controller.pendingSeekPosition);
        assertTrue(binder.getPosition() >= 1600);
        binder.stop();
    }

    @Test
    public void scanSpeedsUpAfterFiveSecondsAndBackwardScanMovesToThePreviousTrack() throws Exception
    {
        long first = longTrack("a", 60000);
        long second = longTrack("b", 400000);
        binder.enqueue(new long[] {first, second}, MediaPlaybackService.LAST);
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        // next moves to the second, 400000 ms, track and pause keeps playback from moving the
        // position between the checks.
        binder.next();
        binder.pause();
        binder.seekTo(100000);
        Analytics controller = activity.controller;
        // The first call, with count 0 and time 0, starts the scan; the second, with 6000 ms held,
        // computes the target from the 100000 start.
        controller.scanForward(0, 0);
        controller.scanForward(1, 6000);
        // 10x for the first 5 s (50000), 40x after that
        assertEquals(100000 + 50000 + 40000, controller.pendingSeekPosition);
        assertEquals(190000, binder.getPosition());
        // a step of under 250 ms more does not seek again
        controller.scanForward(2, 6006);
        assertEquals(190000, binder.getPosition());

        binder.seekTo(10000);
        // The backward scan starts from 10000 in the second track and uses the same two-call
        // pattern, with 3000 ms held at 10x.
        controller.scanBackward(0, 0);
        controller.scanBackward(1, 3000);
        // 30000 back from 10000 lands 20000 before the end of the previous track
        assertEquals(first, binder.getAudioId());
        assertEquals(40000, controller.pendingSeekPosition);
        binder.stop();
    }

    @Test
    public void refreshShowsTheTimeAndBlinksItWhilePaused() throws Exception
    {
        // 3723000 ms is 1 h 2 min 3 s, shown with hours as "1:02:03"; below an hour the time is
        // expected as m:ss, as "1:01" for 61250.
        long track = longTrack("a", 3723000);
        binder.enqueue(new long[] {track}, MediaPlaybackService.LAST);
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        TextView current = (TextView) activity.findViewById(R.id.currenttime);
        assertEquals("1:02:03", ((TextView) activity.findViewById(R.id.totaltime)).getText().toString());
        binder.seekTo(61250);
        // While paused, refreshProgress returns a delay of 500 and each call flips the
        // current-time view's visibility, so the time blinks.
        assertEquals(500, activity.controller.refreshProgress());
        assertEquals("1:01", current.getText().toString());
        int shown = current.getVisibility();
        activity.controller.refreshProgress();
        assertNotEquals(shown, current.getVisibility());
        binder.play();
        // While playing, the next refresh is due within a second and the time stays visible.
        long delay = activity.controller.refreshProgress();
        assertTrue(delay > 0 && delay <= 1000);
        assertEquals(View.VISIBLE, current.getVisibility());
        binder.stop();
    }
}
