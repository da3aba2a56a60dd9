/*
 * Runs AudioDecoder against Robolectric shadows of the media extractor, the DSP and the audio
 * track, with decoding on its own thread, and waits on a latch that the completion or the error
 * listener releases. The error listener records the error code, so a test can tell an error ending
 * from a normal end. Tests cover a full play through the DSP to the track, pause, seek and resume
 * from the seek point, and rejection of a video source and of a raw audio format the decoder
 * reports as an error.
 */
package com.welrono.android.dfxplayer.packages.decoder;

import static org.junit.Assert.*;

import android.media.MediaFormat;

import com.welrono.android.dfxplayer.stubs.MediaStoreStub;
import com.welrono.android.dfxplayer.stubs.ShadowDbmod;
import com.welrono.android.dfxplayer.stubs.ShadowPacedAudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DecoderTest
{
    private final AudioDecoder decoder = new AudioDecoder();
    /**
     * Released once, by whichever listener fires first; tests wait on it for at most five seconds.
     */
    private final CountDownLatch completed = new CountDownLatch(1);
    /**
     * A one-element array so the anonymous error listener can write to it; 0 means no error was
     * reported.
     */
    private final int[] error = {0};

    private void listen()
    {
        decoder.setCompletionListener(new CompletionListener()
        {
            public void onCompleted(AudioDecoder decoder)
            {
                completed.countDown();
            }
        });
        decoder.setErrorListener(new ErrorListener()
        {
            public boolean onError(AudioDecoder decoder, int what, int extra)
            {
                error[0] = what;
                completed.countDown();
                return true;
            }
        });
    }

    /**
     * Adds a media-store track at a fixed path with the given duration, then sets the source,
     * hooks up both listeners and prepares.
     */
    private void open(int durationMs) throws IOException
    {
        MediaStoreStub.addTrack("/music/d.wav", "D", "Fi", "Sixth", 12, durationMs);
        decoder.setDataSource("/music/d.wav");
        listen();
        decoder.prepare();
    }

    @Test
    public void playsTheFileThroughTheDspToTheAudioTrackAndCompletes() throws Exception
    {
        open(500);
        ShadowDbmod dsp = Shadow.extract(decoder.dsp);
        // The frame count is a static running total, so this baseline isolates the frames written
        // by this play.
        long written = ShadowPacedAudioTrack.framesWritten;
        // The band is set before start, while the output format is not yet known, and is read back
        // after playback.
        decoder.setBandLevel(8, 5f);
        decoder.start();
        assertTrue(decoder.isPlaying());
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        assertFalse(decoder.isPlaying());
        // every frame of the half second goes through the DSP and on to the track
        assertTrue(dsp.framesProcessed >= 22050);
        // Every frame the DSP processed must also have been written to the track, counted from the
        // baseline.
        assertEquals(dsp.framesProcessed, ShadowPacedAudioTrack.framesWritten - written);
        // the band set before playing is applied again once the output format is known
        assertEquals(5f, decoder.getBandLevel(8), 0f);
        assertEquals(500, decoder.getDuration());
        // the end of the stream leaves the position at the last sample
        assertTrue(decoder.getCurrentPosition() > 400);
        decoder.release();
    }

    @Test
    public void pauseStopsAndStartGoesOnFromTheSeekPosition() throws Exception
    {
        open(3000);
        decoder.start();
        decoder.pause();
        assertFalse(decoder.isPlaying());
        // While paused, seekTo moves the position at once.
        decoder.seekTo(2000);
        assertEquals(2000, decoder.getCurrentPosition());
        // seeks at or past the end are ignored
        decoder.seekTo(3000);
        assertEquals(2000, decoder.getCurrentPosition());
        decoder.start();
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        // Resuming from 2000 in a 3000 ms track needs about 1000 ms of play, so under 1500 shows
        // playback resumed at the seek point, with no error reported.
        assertTrue(decoder.getPlayedTime() < 1500);
        assertEquals(0, error[0]);
        decoder.release();
    }

    @Test
    public void unsupportedFilesAndOutputFormatsAreErrors() throws Exception
    {
        // A source holding only a video track makes prepare throw IOException.
        MediaFormat video = new MediaFormat();
        video.setString(MediaFormat.KEY_MIME, "video/avc");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/music/v.mp4"), video, new byte[16]);
        decoder.setDataSource("/music/v.mp4");
        try
        {
            decoder.prepare();
            fail("video is not audio");
        }
        catch (IOException expected)
        {
        }

        // A raw mono track at 8000 Hz with a one-second duration prepares and starts, but fails
        // while playing: the error listener reports code 7 and playback stops.
        MediaFormat lowRate = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, 8000, 1);
        lowRate.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/music/low.wav"), lowRate, new byte[16000]);
        decoder.setDataSource("/music/low.wav");
        listen();
        decoder.prepare();
        decoder.start();
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        assertEquals(7, error[0]);
        assertFalse(decoder.isPlaying());
        decoder.release();
    }
}
