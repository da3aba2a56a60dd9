package com.welrono.android.dfxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest
{
    @Test
    public void playsFileToCompletion() throws Exception
    {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/a.wav"), format, new byte[176400]);
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        IMediaPlaybackService binder = MediaPlaybackServiceStub.asInterface(service.onBind(null));
        binder.openPath("/sdcard/a.wav");
        binder.applyEffect(8, 3f);
        binder.play();
        assertTrue(binder.isPlaying());
        for (int i = 0; i < 100 && binder.isPlaying(); i++)
        {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binder.isPlaying());
        assertEquals(1000, binder.getDuration());
        assertEquals(3f, binder.getBandGain(8), 0f);
        assertEquals(0, binder.getErrorCode());
    }
}
