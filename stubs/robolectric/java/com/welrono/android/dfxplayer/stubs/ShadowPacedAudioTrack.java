/*
 * Stand-in for the device's audio output under Robolectric: a blocking write of 16-bit PCM takes
 * as long as the samples play, as on a device, and the frames written are counted.
 */
package com.welrono.android.dfxplayer.stubs;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowPacedAudioTrack extends ShadowAudioTrack
{
    @RealObject
    AudioTrack track;

    /** Frames written to any track so far. */
    public static volatile long framesWritten;

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking)
    {
        int frames = sizeInShorts / track.getChannelCount();
        framesWritten += frames;
        if (isBlocking)
        {
            try
            {
                // Sleeps each write's play time; AudioTrack blocks only on a full buffer.
                Thread.sleep(frames * 1000L / track.getSampleRate());
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
        }
        return sizeInShorts;
    }
}
