/*
 * Checks the playback service through the binder the shared setup got from onBind, using the three
 * tracks in the media store. Playback tests build a queue, let the real decode thread play with
 * playToEnd, then read the current id and playing state; queue tests check the order after each
 * edit; effect tests read back values set on the DSP. One test wraps the same IBinder in a proxy
 * and compares each call made through it with the direct binder. The last test changes the package
 * name on the application's base context to reach the trial play limit.
 */
package com.welrono.android.dfxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceTest extends PlayerTestBase
{
    /**
     * Gathers the action of each intent the application has broadcast so far.
     */
    private List<String> broadcasts()
    {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void queuePlaysOnThroughTheEndAndStopsWithoutRepeat() throws Exception
    {
        // NOW starts the first enqueued track at once, as the metadata and playing checks that
        // follow show.
        binder.enqueue(new long[] {ids[0], ids[1]}, MediaPlaybackService.NOW);
        assertEquals("One", binder.getTrackName());
        assertEquals("Ann", binder.getArtistName());
        assertEquals("First", binder.getAlbumName());
        assertEquals(7, binder.getAlbumId());
        assertEquals("/music/one.wav", binder.getPath());
        assertTrue(binder.isPlaying());
        // When the first track ends the service moves on to the second and keeps playing; when the
        // second ends it stops there, with no repeat mode set.
        playToEnd();
        assertEquals(ids[1], binder.getAudioId());
        assertTrue(binder.isPlaying());
        playToEnd();
        assertFalse(binder.isPlaying());
        assertEquals(ids[1], binder.getAudioId());
        // Only membership is checked: the meta, play-state and queue change actions must each have
        // been broadcast at least once.
        assertTrue(broadcasts().containsAll(Arrays.asList(Analytics.metaChangedAction,
                Analytics.playStateChangedAction, Analytics.queueChangedAction)));
    }

    @Test
    public void repeatCurrentReplaysAndRepeatAllWraps() throws Exception
    {
        // LAST only appends, so play() is needed to start; with REPEAT_CURRENT the end of the
        // first track replays that same track.
        binder.enqueue(new long[] {ids[0], ids[1]}, MediaPlaybackService.LAST);
        binder.setRepeatFlag(MediaPlaybackService.REPEAT_CURRENT);
        binder.play();
        playToEnd();
        assertEquals(ids[0], binder.getAudioId());
        assertTrue(binder.isPlaying());
        // With REPEAT_ALL, next() moves to the second track, and its end wraps back to the first.
        binder.setRepeatFlag(MediaPlaybackService.REPEAT_ALL);
        binder.next();
        playToEnd();
        assertEquals(ids[0], binder.getAudioId());
        assertTrue(binder.isPlaying());
        binder.stop();
    }

    @Test
    public void shuffleNeverRepicksTheCurrentTrack() throws Exception
    {
        binder.enqueue(new long[] {ids[0], ids[1]}, MediaPlaybackService.LAST);
        binder.setShuffle(MediaPlaybackService.SHUFFLE_NORMAL);
        // With two tracks, each of the four next() calls must land on the other one, so shuffle
        // alternates between them.
        for (int i = 0; i < 4; i++)
        {
            long before = binder.getAudioId();
            binder.next();
            assertNotEquals(before, binder.getAudioId());
        }
        binder.stop();
    }

    @Test
    public void queueEditsKeepTheCurrentTrack() throws Exception
    {
        binder.enqueue(new long[] {ids[0]}, MediaPlaybackService.LAST);
        binder.enqueue(new long[] {ids[2]}, MediaPlaybackService.LAST);
        // The queue is [0, 2] by id; NEXT inserts id 1 after the current track, giving [0, 1, 2].
        binder.enqueue(new long[] {ids[1]}, MediaPlaybackService.NEXT);
        assertArrayEquals(new long[] {ids[0], ids[1], ids[2]}, binder.getQueue());
        // Inserting at 0 shifts the current track to position 1 while it stays the current id;
        // getBufferedCount is then expected to report 2.
        binder.enqueueAt(new long[] {ids[2]}, 0);
        assertEquals(ids[0], binder.getAudioId());
        assertEquals(2, binder.getBufferedCount());
        // The queue before the move is [2, 0, 1, 2]; taking out item 1 and putting it at 3 gives
        // [2, 1, 2, 0], so ids[0] is found at 3.
        binder.moveItem(1, 3);
        assertArrayEquals(new long[] {ids[2], ids[1], ids[2], ids[0]}, binder.getQueue());
        assertEquals(3, binder.findTrackIndex(ids[0]));
        // ids[2] sits at 0 and at 2; with 1 as first argument findIndex is expected to return 2.
        assertEquals(2, binder.findIndex(1, (int) ids[2]));
        // Removing position 0 leaves ids [1, 2, 0], read back as the names Two, Three, One, and
        // the buffered count falls to 0.
        binder.removeAt(0);
        assertEquals(0, binder.getBufferedCount());
        assertArrayEquals(new String[] {"Two", "Three", "One"}, binder.getTrackNames());
        binder.clearQueue();
        assertEquals(0, binder.getCount());
    }

    @Test
    public void effectValuesReachTheDsp() throws Exception
    {
        // Each setter is read back through a different getter: setEffectGain through
        // getBandFrequency, applyEffect through getBandGain, and setVolume as an integer level.
        binder.setEffectGain(4, 6.5f);
        binder.applyEffect(3, -4f);
        binder.setVolume(3f);
        binder.setEnabled(false);
        assertEquals(6.5f, binder.getBandFrequency(4), 0f);
        assertEquals(-4f, binder.getBandGain(3), 0f);
        assertEquals(3, binder.getVolumeLevel());
        // With the effect disabled, getEffectType(12) reads 1, the same value the trial tests
        // expect once the effect is ended.
        assertEquals(1, binder.getEffectType(12));
        // the DSP stand-in has no presets, so one leaves the values as they are
        binder.setPreset(2);
        assertEquals(-4f, binder.getBandGain(3), 0f);
        assertEquals(0, binder.getEffectCount(0));
    }

    @Test
    public void proxyMarshalsEveryTransactionLikeTheStub() throws Exception
    {
        binder.enqueue(ids, MediaPlaybackService.LAST);
        binder.applyEffect(5, 2.5f);
        binder.setEffectGain(2, 1.5f);
        // A second object wraps the same IBinder, so each call below goes through it and is
        // compared with the direct binder call on the same service.
        IMediaPlaybackService proxy = new MediaPlaybackServiceProxy(service.onBind(null));
        assertArrayEquals(binder.getQueue(), proxy.getQueue());
        assertArrayEquals(binder.getTrackNames(), proxy.getTrackNames());
        assertEquals(binder.getTrackName(), proxy.getTrackName());
        assertEquals(binder.getArtistName(), proxy.getArtistName());
        assertEquals(binder.getAlbumName(), proxy.getAlbumName());
        assertEquals(binder.getAlbumId(), proxy.getAlbumId());
        assertEquals(binder.getAudioId(), proxy.getAudioId());
        assertEquals(binder.getPath(), proxy.getPath());
        assertEquals(binder.getDuration(), proxy.getDuration());
        assertEquals(binder.getPosition(), proxy.getPosition());
        assertEquals(binder.getCount(), proxy.getCount());
        assertEquals(binder.getBufferedCount(), proxy.getBufferedCount());
        assertEquals(binder.findTrackIndex(ids[2]), proxy.findTrackIndex(ids[2]));
        assertEquals(binder.findIndex(1, (int) ids[2]), proxy.findIndex(1, (int) ids[2]));
        assertEquals(binder.getBandGain(5), proxy.getBandGain(5), 0f);
        assertEquals(binder.getBandFrequency(2), proxy.getBandFrequency(2), 0f);
        assertEquals(binder.getSpeedIndex(6000), proxy.getSpeedIndex(6000));
        assertEquals(binder.getEffectCount(0), proxy.getEffectCount(0));
        assertEquals(binder.getStatus(), proxy.getStatus());
        assertEquals(binder.getErrorCode(), proxy.getErrorCode());
        assertEquals(binder.getSessionTime(), proxy.getSessionTime());
        proxy.setShuffle(MediaPlaybackService.SHUFFLE_NORMAL);
        assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, proxy.getShuffleMode());
        proxy.setRepeatFlag(MediaPlaybackService.REPEAT_ALL);
        assertEquals(MediaPlaybackService.REPEAT_ALL, proxy.getRepeatMode());
        assertEquals(6, proxy.getFlags(0, 7));
        // Writes through the proxy return 1 and their values are visible from the binder, so both
        // reach the same service state.
        assertEquals(1, proxy.applyEffect(6, -3f));
        assertEquals(-3f, binder.getBandGain(6), 0f);
        assertEquals(1, proxy.setEffectGain(5, 7f));
        assertEquals(7f, binder.getBandFrequency(5), 0f);
        proxy.setVolume(4f);
        assertEquals(4, proxy.getVolumeLevel());
        proxy.setEnabled(false);
        assertEquals(1, proxy.getEffectType(12));
        proxy.setPreset(1);
        proxy.setShuffle(MediaPlaybackService.SHUFFLE_NONE);
        proxy.moveItem(0, 2);
        // With shuffle off, moving item 0 to 2 turns [0, 1, 2] into [1, 2, 0].
        assertArrayEquals(new long[] {ids[1], ids[2], ids[0]}, proxy.getQueue());
        // One id inserted at 0 and one appended make five entries; removing position 4 leaves the
        // count of four checked below.
        proxy.enqueueAt(new long[] {ids[1]}, 0);
        proxy.enqueue(new long[] {ids[2]}, MediaPlaybackService.LAST);
        proxy.removeAt(4);
        assertEquals(4, proxy.getCount());
        proxy.openPath("/music/two.wav");
        assertEquals("/music/two.wav", proxy.getPath());
        proxy.play();
        assertTrue(proxy.isPlaying());
        proxy.pause();
        assertFalse(proxy.isPlaying());
        // seekTo returns the position it reached, here the requested 500.
        assertEquals(500, proxy.seekTo(500));
        proxy.stop();
        binder.enqueue(ids, MediaPlaybackService.LAST);
        // After the queue is extended, next and previous are each expected to move one step, to
        // ids[1] and back to ids[0].
        proxy.next();
        assertEquals(ids[1], proxy.getAudioId());
        proxy.previous();
        assertEquals(ids[0], proxy.getAudioId());
        proxy.stop();
        proxy.clearQueue();
        assertEquals(0, proxy.getCount());
    }

    @Test
    public void aTrialPackageEndsTheEffectAfterThePlayedTimeLimit() throws Exception
    {
        // Setting mPackageName on the base context's LoadedApk makes a service created afterwards
        // see the trial package; the shared service was built earlier, under the full package.
        Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        ReflectionHelpers.setField(loadedApk, "mPackageName", "com.welrono.android.dfxplayer.trial");
        MediaPlaybackService trial = org.robolectric.Robolectric.buildService(MediaPlaybackService.class).create().get();
        // The trial service's player starts with endTime set to TRIAL_PLAY_LIMIT_MS, read by
        // reflection.
        assertEquals(MediaPlaybackService.TRIAL_PLAY_LIMIT_MS, (int) ReflectionHelpers.getField(trial.player, "endTime"));
        // Puts the full package name back for the rest of the test.
        ReflectionHelpers.setField(loadedApk, "mPackageName", MediaPlaybackService.FULL_PACKAGE);
        // the full package has no limit; a short one shows how the limit ends the effect
        assertEquals(0, (int) ReflectionHelpers.getField(service.player, "endTime"));
        // setLoopEnd(300) gives the full-package player a 300 ms limit, so the limit is reached
        // within one short track: status becomes 1, session time passes 300 and the effect type
        // reads 1.
        service.player.setLoopEnd(300);
        binder.openPath("/music/one.wav");
        binder.play();
        playToEnd();
        assertEquals(1, binder.getStatus());
        assertTrue(binder.getSessionTime() > 300);
        assertEquals(1, binder.getEffectType(12));
    }
}
