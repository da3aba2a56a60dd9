package com.welrono.android.dfxplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.welrono.android.dfxplayer.stubs.MediaStoreStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts each test as a fresh process would: no static state, a media store with three tracks,
 * and the playback service ready to be bound.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestBase
{
    Application app;
    MediaPlaybackService service;
    IMediaPlaybackService binder;
    long[] ids;

    @Before
    public void setUpPlayer()
    {
        app = RuntimeEnvironment.getApplication();
        // Robolectric can keep static fields from one test to the next, so each is reset here to
        // what a new process would have.
        EqPresets.mediaService = null;
        EqPresets.currentPreset = null;
        if (EqPresets.presetDatabase != null)
        {
            EqPresets.presetDatabase.close();
        }
        EqPresets.trialExpired = false;
        Analytics.presetDialog = null;
        // Cleared before the tracks are added, so ids start from the same state in every test.
        MediaStoreStub.clear();
        // Registered under the MediaStore authority "media", so the player's MediaStore queries
        // reach these three tracks.
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        ids = new long[] {
            MediaStoreStub.addTrack("/music/one.wav", "One", "Ann", "First", 7, 2000),
            MediaStoreStub.addTrack("/music/two.wav", "Two", "Bob", "Second", 8, 2000),
            MediaStoreStub.addTrack("/music/three.wav", "Three", "Cy", "Third", 9, 2000)};
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        binder = MediaPlaybackServiceStub.asInterface(service.onBind(null));
        // Binds that activities make get this same service, so the UI and the binder drive one
        // player.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
    }

    /**
     * A track whose tags give a long duration, with one second of samples.
     */
    static long longTrack(String title, int durationMs)
    {
        // 176400 bytes is one second: 44100 Hz × 2 channels × 2 bytes.
        return MediaStoreStub.addTrack("/music/" + title + ".wav", title, "Ed", "Long", 11, durationMs, new byte[176400], 44100, 2);
    }

    AutoShuffleActivity startPlayer(Intent intent)
    {
        AutoShuffleActivity activity = Robolectric.buildActivity(AutoShuffleActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the decode thread play on until the track ends, then runs what it handed to the main
     * thread.
     */
    void playToEnd() throws Exception
    {
        // Waits at most 800 × 10 ms = 8 s, then goes on whether or not playback stopped.
        for (int i = 0; i < 800 && binder.isPlaying(); i++)
        {
            Thread.sleep(10);
        }
        // the decode thread hands the completion on just after it stops playing
        Thread.sleep(100);
        idle();
    }
}
