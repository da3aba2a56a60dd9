/*
 * Stand-in for the device's MediaExtractor timing under Robolectric: Robolectric's extractor
 * hands out the registered PCM but reports no sample times and ignores seeks. This shadow gives
 * each sample the time of its first byte and seeks to the byte of the asked time (the start for a time before it).
 */
package com.welrono.android.dfxplayer.stubs;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.util.ReflectionHelpers;

@Implements(MediaExtractor.class)
public class ShadowTimedMediaExtractor extends ShadowMediaExtractor
{
    private long bytesPerSecond()
    {
        MediaFormat format = getTrackFormat(selectedTrack());
        return (long) format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 2;
    }

    private int selectedTrack()
    {
        int selected = ReflectionHelpers.getField(this, "selectedTrackIndex");
        return Math.max(selected, 0);
    }

    private int[] readPositions()
    {
        return ReflectionHelpers.getField(this, "trackSampleReadPositions");
    }

    @Implementation
    protected long getSampleTime()
    {
        return readPositions()[selectedTrack()] * 1000000L / bytesPerSecond();
    }

    /**
     * Ignores mode, which MediaExtractor uses to choose the sync sample.
     */
    @Implementation
    protected void seekTo(long timeUs, int mode)
    {
        long bytes = Math.max(timeUs, 0) * bytesPerSecond() / 1000000L;
        readPositions()[selectedTrack()] = (int) (bytes - bytes % 4);
    }
}
