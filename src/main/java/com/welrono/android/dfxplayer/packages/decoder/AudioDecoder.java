/*
 * Plays one audio file through its own pipeline while presenting the MediaPlayer interface.
 * prepare opens the source with MediaExtractor, checks track 0, then creates and starts a
 * MediaCodec decoder and queues at most one sample. start hands playback to a DecodeLoop thread,
 * which decodes, runs the PCM through the dbmod dsp and writes it to an AudioTrack. The int state
 * field orders the calls: setDataSource sets 1, a successful prepare 2, start 3, pause 4, the
 * decode thread 5 at end or error, and reset 0. Fields are package-visible, and DecodeLoop reads
 * and writes them from its own thread without locks.
 */
package com.welrono.android.dfxplayer.packages.decoder;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

import com.welrono.android.dfxplayer.packages.md7.dbmod;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AudioDecoder extends MediaPlayer
{

    /**
     * Only 3 keeps the decode loop running, so setting 4 (pause) or 0 (reset) stops it within one
     * pass; start accepts only 2 or 4.
     */
    int state;            // state machine
    private String sourcePath;  // path to media file
    int duration;         // duration in ms
    /**
     * Milliseconds of decoded output, counted by DecodeLoop only while mode is 0; only
     * resetPlayedTime clears it.
     */
    int playedTime;          // time played
    /**
     * 0 turns the check off; otherwise going past it forces mode to 1 and raises endReached.
     */
    int endTime;          // played-time limit
    int endReached;             // set once the played-time limit is exceeded
    /**
     * prepare sets it from seekPosition, DecodeLoop advances it from input timestamps, and every
     * handled error jumps it to duration.
     */
    int position;         // current position in ms
    /**
     * Milliseconds; setDataSource clears it, seekTo sets it, and DecodeLoop applies it to the
     * extractor on the first output format change.
     */
    int seekPosition;     // requested seek position
    /**
     * 0 counts played time; 1 stops the count, and an endTime overrun forces 1.
     */
    int mode;             // processing mode

    private int preset;   // EQ preset

    dbmod dsp;

    // audio decoder
    MediaExtractor extractor;
    MediaCodec codec;
    private MediaCodecInfo codecInfo;
    private MediaFormat inputFormat;
    MediaFormat outputFormat;

    // I/O buffers
    ByteBuffer[] inputBuffers;
    ByteBuffer[] outputBuffers;
    int inputBufferIndex;
    int outputBufferIndex;
    int dequeueResult;

    // audio out
    private Context context;
    AudioTrack audioTrack;

    private AudioDecoder self;

    /**
     * Microseconds, so each dequeue waits at most 10 ms.
     */
    final long timeoutUs = 10000L;
    boolean inputEnded;
    boolean outputEnded;

    private int sampleRate;
    int outputSampleRate;

    private int channels;
    int outputChannels;

    private int timeOffset;

    private String mimeType;

    // target output bit depth
    int bitDepth;

    MediaCodec.BufferInfo bufferInfo;
    int channelConfig;
    /**
     * 8192 shorts hold 16384 bytes, exactly one of DecodeLoop's output chunks.
     */
    short[] pcmBuffer;
    private Thread decodeThread;

    private int bufferCountA;
    private int bufferCountB;
    boolean endNotified;
    /**
     * prepare computes it from the input format, assuming 2-byte samples; DecodeLoop uses it to
     * turn decoded byte counts into milliseconds.
     */
    float msPerByte;

    ErrorListener errorListener;
    CompletionListener completionListener;
    private EmptyCallback callback;


    public AudioDecoder()
    {
        super();
        endReached = 0;

        inputEnded = false;
        outputEnded = false;

        sampleRate = 44100;
        outputSampleRate = 44100;

        channels = 2;
        outputChannels = 2;

        timeOffset = 0;
        bitDepth = 16;
        channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        pcmBuffer = new short[8192];
        decodeThread = null;

        bufferCountA = 0;
        bufferCountB = 0;

        endNotified = false;
        errorListener = null;
        completionListener = null;

        state = 0;
        sourcePath = null;
        duration = 0;
        playedTime = 0;
        endTime = 0;
        position = 0;
        seekPosition = 0;
        mode = 0;
        preset = 1;

        dsp = new dbmod();

        extractor = null;
        codec = null;
        codecInfo = null;
        context = null;

        audioTrack = null;

        self = null;
        callback = null;

        // Instance DSP
        dsp.setFilter(16, 2, 44100, 8);
    }

    public int setGain(float gainDb)
    {
        return this.dsp.setPreamp(gainDb);
    }

    /**
     * Changes the playback mode.
     * @param mode Playback mode configuration enum.
     * @return Always 1.
     */
    public int setMode(int mode)
    {
        // This local shadows the field. After flag 12 takes the mode, mode 1 passes 0 to
        // getBandStatus and any other mode passes 1.
        int state = 1;
        if (mode == 1)
            state = 0;

        this.mode = mode;
        if (this.dsp == null)
            return 1;

        this.dsp.setBandFlag(12, mode);
        this.dsp.getBandStatus(state);
        return 1;
    }

    public int setBandGain(int index, float value)
    {
        // The value is also kept in dbmod's static array so DecodeLoop can apply it again after a
        // format change; index must lie within that array.
        dbmod.bandGains[index] = value;
        return this.dsp.setBandGain(index, value);
    }

    public void setCompletionListener(CompletionListener obj)
    {
        this.completionListener = obj;
    }

    public void setErrorListener(ErrorListener obj)
    {
        this.errorListener = obj;
    }

    public String[] getPresetNames()
    {
        return this.dsp.getPresetNames();
    }

    public int getPlayedTime()
    {
        return this.playedTime;
    }

    public int applyPreset(int index)
    {
        // Switch preset
        int result = 1;
        // Without a dsp the preset isn't recorded and 1 is returned.
        if (this.dsp != null)
        {
            this.preset = index;
            // After loading, gains 1, 2, 4, 5 and 6 are read back into the static array; these are
            // the indices DecodeLoop restores.
            result = this.dsp.loadPreset(index);

            // Save state
            dbmod.bandGains[1] = this.dsp.getBandGain(1);
            dbmod.bandGains[2] = this.dsp.getBandGain(2);
            dbmod.bandGains[4] = this.dsp.getBandGain(4);
            dbmod.bandGains[5] =  this.dsp.getBandGain(5);
            dbmod.bandGains[6] =  this.dsp.getBandGain(6);

            // Copies indices 2..8 inclusive, which DecodeLoop applies again on a format change.
            for (int i = 2; i <= 8; i++)
            {
                dbmod.bandLevels[i] = this.dsp.getBandLevel(i);
            }
        }
        return result;
    }

    public int setBandLevel(int index, float level)
    {
        // The level is also kept in dbmod.bandLevels, from which DecodeLoop restores indices 2 to
        // 8.
        dbmod.bandLevels[index] = level;
        return this.dsp.setBandLevel(index, level);
    }

    public int getBandState(int index)
    {
        return dsp.resetBand(index);
    }

    public void resetPlayedTime()
    {
        this.playedTime = 0;
    }

    public int getEndReached()
    {
        return this.endReached;
    }

    public int getBandValue(int index)
    {
        return this.dsp.getBandStatus(index);
    }

    public float getBandLevel(int index)
    {
        return this.dsp.getBandLevel(index);
    }

    public float getBandFrequency(int index)
    {
        return this.dsp.getBandGain(index);
    }

    /**
     * Sets the played-time limit in ms (0 turns it off) and re-arms endReached and endNotified. It
     * leaves playedTime and mode as they are, so a mode already forced to 1 stays 1.
     */
    public void setLoopEnd(int value)
    {
        this.endTime = value;
        this.endReached = 0;
        this.endNotified = false;
    }

    // MediaPlayer members
    @Override
    public int getAudioSessionId()
    {
        return super.getAudioSessionId();
    }

    @Override
    public int getCurrentPosition()
    {
        // DecodeLoop writes this value from the decode thread while callers read it.
        return this.position;
    }

    @Override
    public int getDuration()
    {
        return this.duration;
    }

    @Override
    public boolean isPlaying()
    {
        return this.state == 3;
    }

    @Override
    public void pause()
    {
        // Only a playing decoder pauses. The loop exits after its current pass and leaves the
        // codec, extractor and track in place, so start carries on from the same point.
        if (this.state == 3)
            this.state = 4;
    }

    @Override
    public void prepare() throws IOException
    {
        this.inputEnded = false;
        this.outputEnded = false;
        this.duration = 0;
        this.timeOffset = 0;
        this.self = this;

        // Close previous extractor
        if (this.extractor != null)
        {
            // Any earlier extractor is released before the source is opened again, which seekTo's
            // reset-and-prepare relies on for each seek.
            this.extractor.release();
            this.extractor = null;
        }

        // Extract audio source
        this.extractor = new MediaExtractor();
        this.extractor.setDataSource(this.sourcePath);
        if (this.extractor.getTrackCount() <= 0)
            throw new IOException();


        // Only track 0 is used; if its type isn't one of the five audio types below, prepare
        // fails.
        this.inputFormat = this.extractor.getTrackFormat(0);
        this.mimeType = this.inputFormat.getString(MediaFormat.KEY_MIME);

        if (!this.mimeType.equals(MediaFormat.MIMETYPE_AUDIO_AAC) &&
                !this.mimeType.equals(MediaFormat.MIMETYPE_AUDIO_MPEG) &&
                !this.mimeType.equals(MediaFormat.MIMETYPE_AUDIO_VORBIS) &&
                !this.mimeType.equals(MediaFormat.MIMETYPE_AUDIO_RAW) &&
                !this.mimeType.equals(MediaFormat.MIMETYPE_AUDIO_FLAC))
            throw new IOException();

        // position starts at the pending seek target; the extractor itself seeks later, in
        // DecodeLoop.
        if (this.seekPosition > 0)
            this.position = this.seekPosition;
        else
            this.position = 0;

        // Source file properties
        this.duration = (int) (this.inputFormat.getLong(MediaFormat.KEY_DURATION) / 1000L);
        this.sampleRate = this.inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        this.channels = this.inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Stereo 44100 Hz gives 1000 / 176400, about 0.00567 ms per byte, so 4096 bytes count as
        // about 23.2 ms.
        this.msPerByte = 1000.0F / (this.channels * 2 * this.sampleRate);
        // Rates above 48000 Hz and more than two channels are refused, after duration and
        // msPerByte have been set.
        if (this.sampleRate > 48000 || this.channels > 2)
            throw new IOException();

        // Instance audio codec
        try
        {
            // Any failure to create the decoder surfaces as a plain IOException.
            this.codec = MediaCodec.createDecoderByType(this.mimeType);
        }
        catch (final Exception e)
        {
            throw new IOException();
        }

        // With no surface, no crypto and flags 0, the codec is configured as a decoder.
        this.codec.configure(this.inputFormat,
                null,
                null,
                0);

        this.codec.start();
        this.inputBuffers = this.codec.getInputBuffers();
        this.outputBuffers = this.codec.getOutputBuffers();
        // The track must be selected before readSampleData returns samples from it.
        this.extractor.selectTrack(0);

        // Feed the codec buffers
        try
        {
            // Primes the codec with one sample. If no input buffer frees up within timeoutUs,
            // nothing is queued and DecodeLoop feeds the codec instead.
            this.inputBufferIndex = this.codec.dequeueInputBuffer(this.timeoutUs);
        }
        catch (final Exception e)
        {
            throw new IOException();
        }

        if (this.inputBufferIndex >= 0)
        {
            final ByteBuffer inputBuffer = this.inputBuffers[this.inputBufferIndex];
            int sampleSize = this.extractor.readSampleData(inputBuffer, 0);

            // This is the end of the file
            long presentationTimeUs = 0L;
            // A negative size means there are no more samples, so an empty buffer is queued with
            // the end-of-stream flag.
            if (sampleSize < 0)
            {
                this.inputEnded = true;
                sampleSize = 0;
            }
            else
                presentationTimeUs = this.extractor.getSampleTime();

            this.codec.queueInputBuffer(this.inputBufferIndex,
                    0,
                    sampleSize,
                    presentationTimeUs,
                    this.inputEnded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
            if (!this.inputEnded)
                this.extractor.advance();
        }

        // This line is reached only when every step above succeeded; a thrown exception leaves
        // state unchanged.
        this.state = 2;
    }

    @Override
    public void release()
    {
        // reset runs first, so the decode thread has stopped and the codec and track are released
        // before the extractor and the base player.
        this.reset();
        if (this.extractor != null)
        {
            this.extractor.release();
            this.extractor = null;
        }
        super.release();
    }

    @Override
    public void reset()
    {
        int retries = 0;

        // Stop main thread
        this.state = 0;

        // Wait for decode thread complete
        if (this.decodeThread != null)
        {
            // Busy-waits until the decode thread returns, so the codec and track aren't released
            // while that thread still uses them.
            while (this.decodeThread.isAlive())
            {
                retries += 1;
            }
        }

        // The codec is already null if DecodeLoop reached end of stream and released it.
        if (this.codec != null)
        {
            this.codec.stop();
            this.codec.release();
            this.codec = null;
        }
        if (this.audioTrack != null)
        {
            this.audioTrack.stop();
            this.audioTrack.release();
            this.audioTrack = null;
        }
    }

    @Override
    public void seekTo(int position)
    {
        boolean playing = false;

        // Seeking rebuilds the pipeline. In states 2 to 5 with a target before duration, it stores
        // the target, resets, prepares again and restarts only if it was playing, so a paused
        // decoder comes back prepared. Other states and targets are ignored. If prepare fails,
        // state stays 0 from reset and start returns without playing.
        if ((this.state == 3 || this.state == 4 || this.state == 2 || this.state == 5) &&
            position < this.duration)
        {
            // For example, seekTo(30000) while playing: prepare sets position to 30000, and the
            // new loop moves the extractor to 30,000,000 us.
            this.seekPosition = position;
            if (this.state == 3)
                playing = true;

            this.reset();
            try
            {
                this.prepare();
            }
            catch (IOException e)
            {
                // Eat exception
            }

            if (playing)
                this.start();
        }
    }

    @Override
    public void setAudioSessionId(int sessionId)
    {
        super.setAudioSessionId(sessionId);
    }

    @Override
    public void setAudioStreamType(int streamType)
    {
        super.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(Context context, Uri uri)
    {
        this.seekPosition = 0;

        // Specifies if path is a content or file uri
        if (uri != null)
        {
            // A content uri is resolved to a file path through the MediaStore DATA column; any
            // other uri contributes its path part.
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            {
                final String[] columns = new String[1];
                columns[0] = MediaStore.MediaColumns.DATA;
                final ContentResolver resolver = context.getContentResolver();
                final Cursor cursor = resolver.query(uri, columns, null, null, null);
                // A uri that matches no row leaves no path, so prepare fails.
                this.sourcePath = null;
                if (cursor != null && cursor.moveToFirst())
                    this.sourcePath = cursor.getString(0);
                if (cursor != null)
                    cursor.close();
            }
            else
                this.sourcePath = uri.getPath();
        }
        else
            this.sourcePath = null;

        this.context = context;
        // State 1 is set even when no path was found.
        this.state = 1;
    }

    @Override
    public void setDataSource(String mediaPath)
    {
        // A new source starts from the beginning.
        this.seekPosition = 0;
        this.sourcePath = mediaPath;
        this.state = 1;
    }

    @Override
    public void setVolume(float leftChannel, float rightChannel)
    {
        // Volume is applied only while the track plays and both values lie in 0..1. Otherwise the
        // call is ignored and nothing is stored for a later track.
        if (this.audioTrack != null &&
                leftChannel >= 0 && leftChannel <= 1 &&
                rightChannel >= 0 && rightChannel <= 1 &&
                this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
        {
            this.audioTrack.setStereoVolume(leftChannel, rightChannel);
        }
    }

    @Override
    public void setWakeMode(Context context, int mode)
    {
        super.setWakeMode(context, mode);
    }

    @Override
    public void start()
    {
        // Only a prepared or paused decoder starts; each start spawns a new decode thread at
        // maximum priority.
        if (this.state == 2) // prepared
        {
        }
        else if (this.state == 4) // paused
        {
        }
        else // not prepared
            return;

        // Start main thread
        this.state = 3;
        this.decodeThread = new Thread(new DecodeLoop(this));
        this.decodeThread.setPriority(Thread.MAX_PRIORITY);
        this.decodeThread.start();
    }

}
