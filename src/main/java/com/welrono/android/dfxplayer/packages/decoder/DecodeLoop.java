/*
 * Body of the decode thread that AudioDecoder.start launches; it runs while the decoder's state is
 * 3 and output hasn't ended. Each pass queues at most one compressed sample into the codec, then
 * waits up to timeoutUs for one output event. A PCM buffer goes through the dsp to the AudioTrack
 * in 16 KB chunks. A buffers-changed event refreshes the buffer array. A format change rebuilds
 * the dsp settings and the AudioTrack and, the first time, applies the pending seek. Each handled
 * error sets state 5, moves position to duration and calls errorListener.onError with 7 and 0, so
 * the listener must be set before start.
 */
package com.welrono.android.dfxplayer.packages.decoder;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.welrono.android.dfxplayer.packages.md7.dbmod;

import java.nio.ByteBuffer;

class DecodeLoop implements Runnable
{

    final AudioDecoder decoder;

    DecodeLoop(AudioDecoder decoder)
    {
        this.decoder = decoder;
    }

    @Override
    public void run()
    {
        // Decode audio stream
        this.decoder.bufferInfo = new MediaCodec.BufferInfo();
        // One BufferInfo per run is refilled by every output dequeue. Pause (4) or reset (0) ends
        // the loop at this check, at most one pass later.
        while (!this.decoder.outputEnded && this.decoder.state == 3)
        {
            // Input stream thread
            if (!this.decoder.inputEnded)
            {
                try
                {
                    // Failing to get an input buffer ends playback with an error instead of
                    // passing the exception on.
                    this.decoder.inputBufferIndex = this.decoder.codec.dequeueInputBuffer(this.decoder.timeoutUs);
                }
                catch (Exception e)
                {
                    this.decoder.state = 5;
                    this.decoder.position = this.decoder.duration;
                    this.decoder.errorListener.onError(this.decoder, 7, 0);
                    return;
                }

                // A negative index means no input buffer freed up within timeoutUs; input is
                // skipped this pass and only output is polled.
                if (this.decoder.inputBufferIndex >= 0)
                {
                    final ByteBuffer inputBuffer = this.decoder.inputBuffers[this.decoder.inputBufferIndex];
                    int sampleSize = this.decoder.extractor.readSampleData(inputBuffer, 0);
                    long presentationTimeUs = 0L;

                    // A negative size marks the end of the file: an empty buffer carries the
                    // end-of-stream flag and no more input is read.
                    if (sampleSize < 0)
                    {
                        this.decoder.inputEnded = true;
                        sampleSize = 0;
                    }
                    else
                        presentationTimeUs = this.decoder.extractor.getSampleTime();

                    this.decoder.codec.queueInputBuffer(this.decoder.inputBufferIndex,
                            0,
                            sampleSize,
                            presentationTimeUs,
                            this.decoder.inputEnded ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    // Position follows the input timestamps, which run ahead of audible output;
                    // the end-of-stream buffer has no timestamp and leaves it where it is.
                    if (!this.decoder.inputEnded)
                    {
                        this.decoder.extractor.advance();
                        this.decoder.position = (int) (presentationTimeUs / 1000L);
                    }
                }
            }

            // If no output is ready within timeoutUs, the result is INFO_TRY_AGAIN_LATER, which
            // matches no branch below, so the loop goes round again.
            this.decoder.dequeueResult = this.decoder.codec.dequeueOutputBuffer(this.decoder.bufferInfo, this.decoder.timeoutUs);

            if (this.decoder.dequeueResult >= 0)
            {
                // Decoded audio samples
                this.decoder.outputBufferIndex = this.decoder.dequeueResult;
                // outputBuffers comes from prepare or the latest buffers-changed event, and the
                // index is valid only for that array.
                final ByteBuffer outputBuffer = this.decoder.outputBuffers[this.decoder.outputBufferIndex];

                // Preprocessor send to device
                float bufferMs = this.decoder.bufferInfo.size * this.decoder.msPerByte;
                // bufferMs uses msPerByte from the input format, so at 44100 Hz stereo a 4608-byte
                // buffer counts as about 26.1 ms.
                if (this.decoder.mode == 0)
                {
                    // The int field plus a float is truncated back to int, so each buffer's
                    // fraction is dropped: 1000 + 26.1 stores 1026.
                    this.decoder.playedTime += bufferMs;
                }
                // Once playedTime passes a nonzero endTime, mode is forced to 1, which stops the
                // count, and the dsp gets the same flag 12 and getBandStatus(0) calls that
                // setMode(1) makes. Because playedTime no longer grows, this branch sets
                // endReached to 1 on every buffer until resetPlayedTime or setLoopEnd changes the
                // numbers.
                if (this.decoder.endTime != 0 && this.decoder.playedTime > this.decoder.endTime)
                {
                    this.decoder.endReached = 1;
                    this.decoder.mode = 1;

                    this.decoder.dsp.setBandFlag(12, 1);
                    this.decoder.dsp.getBandStatus(0);

                    // Target time reached
                    if (!decoder.endNotified)
                    {
                        this.decoder.endNotified = true;
                    }
                }
                else
                {
                    // endReached clears whenever playedTime is back under the limit or the limit
                    // is 0.
                    this.decoder.endReached = 0;
                }

                // Feed device in 16kb chunks
                int chunks = (this.decoder.bufferInfo.size - 2) / 16384 + 1;
                int packetSize = this.decoder.bufferInfo.size;
                int inBufferOffset = 0;
                // chunks rounds the size up to 16384-byte pieces: 4096 bytes give 1 chunk, 32768
                // give 2, and an empty end-of-stream buffer gives 1 chunk of 0 bytes.
                for (int i = 0; i < chunks; i++)
                {
                    // Read current chunk size
                    int sampleSize;
                    // A chunk is at most 16384 bytes, or 8192 shorts, which is exactly pcmBuffer's
                    // length.
                    if (packetSize > 16384)
                        sampleSize = 16384;
                    else
                        sampleSize = packetSize;

                    packetSize -= sampleSize;

                    // Read samples into direct buffer from byte input buffer
                    int pcmBufferOffset = 0;
                    // Copies 16-bit samples with absolute getShort reads, so the ByteBuffer's
                    // position doesn't move; inBufferOffset carries on across chunks.
                    for (int j = 0; j < sampleSize / 2; j++)
                    {
                        this.decoder.pcmBuffer[pcmBufferOffset] = outputBuffer.getShort(inBufferOffset);
                        inBufferOffset += 2;
                        pcmBufferOffset += 1;
                    }

                    // The dsp is given frames, not samples: 16384 bytes in stereo are 8192
                    // samples, or 4096 frames.
                    this.decoder.dsp.processSamples(this.decoder.pcmBuffer, sampleSize / 2 / this.decoder.outputChannels);
                    // A chunk is written only when the track reports one of the accepted states;
                    // otherwise it is dropped. In stream mode write blocks until the data is
                    // queued, which paces this loop to playback.
                    int audioTrackState = this.decoder.audioTrack.getState();
                    if (audioTrackState == AudioTrack.STATE_INITIALIZED || audioTrackState == 3 || audioTrackState == AudioTrack.STATE_NO_STATIC_DATA)
                        this.decoder.audioTrack.write(this.decoder.pcmBuffer, 0, sampleSize / 2);
                }

                // Last buffer in file
                if ((this.decoder.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                {
                    // State 5 and outputEnded end the loop; the codec is released here, so a later
                    // reset finds it null.
                    this.decoder.outputEnded = true;
                    this.decoder.state = 5;

                    // Release codec
                    this.decoder.codec.release();
                    this.decoder.codec = null;

                    // The completion listener runs on this decode thread.
                    if (this.decoder.completionListener != null)
                        this.decoder.completionListener.onCompleted(this.decoder);
                }
                else
                    this.decoder.codec.releaseOutputBuffer(this.decoder.outputBufferIndex, false);
            }
            else if (this.decoder.dequeueResult == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
            {
                // Update output buffer
                this.decoder.outputBuffers = this.decoder.codec.getOutputBuffers();
            }
            else if (this.decoder.dequeueResult == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
            {
                // Get format
                try
                {
                    // The AudioTrack is built only in this branch, so decoded buffers can be
                    // written only after a format change has been seen.
                    this.decoder.outputFormat = this.decoder.codec.getOutputFormat();
                }
                catch (Exception e)
                {
                    this.decoder.state = 5;
                    this.decoder.position = this.decoder.duration;
                    this.decoder.errorListener.onError(this.decoder, 7, 0);
                    return;
                }

                // The output format, not the input one, sets the rate and channel count for the
                // dsp and the track. Only 16000 to 48000 Hz with one or two channels is accepted;
                // anything else ends playback with an error.
                this.decoder.outputSampleRate = this.decoder.outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                this.decoder.outputChannels = this.decoder.outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

                // Got format, safe to send to device
                if (this.decoder.outputSampleRate > 48000 || this.decoder.outputSampleRate < 16000 ||
                    this.decoder.outputChannels > 2 || this.decoder.outputChannels < 1)
                {
                    // Unsupported output format
                    this.decoder.state = 5;
                    this.decoder.position = this.decoder.duration;
                    this.decoder.errorListener.onError(this.decoder, 7, 0);
                    break;
                }

                // Initialize preprocessor
                this.decoder.dsp.setFormat(this.decoder.bitDepth, this.decoder.outputChannels, this.decoder.outputSampleRate);
                this.decoder.dsp.resetBand(8);

                // Set config with last configuration
                this.decoder.dsp.setBandGain(1, dbmod.bandGains[1]);
                // Gains 1, 2, 4, 5 and 6 and levels 2 to 8 come from dbmod's static arrays, which
                // AudioDecoder's setters and applyPreset fill, so the settings carry over to a
                // rebuilt track or a seek.
                this.decoder.dsp.setBandGain(2, dbmod.bandGains[2]);
                this.decoder.dsp.setBandGain(4, dbmod.bandGains[4]);
                this.decoder.dsp.setBandGain(5, dbmod.bandGains[5]);
                this.decoder.dsp.setBandGain(6, dbmod.bandGains[6]);

                for (int i = 2; i <= 8; i++)
                    this.decoder.dsp.setBandLevel(i, dbmod.bandLevels[i]);

                // Flag 25 is cleared and flag 12 follows mode, the same flag that setMode sets.
                this.decoder.dsp.setBandFlag(25, 0);
                this.decoder.dsp.setBandFlag(12, this.decoder.mode);

                // Configure audiotrack & channels
                if (this.decoder.outputChannels == 1)
                    this.decoder.channelConfig = AudioFormat.CHANNEL_OUT_MONO;
                else
                    this.decoder.channelConfig = AudioFormat.CHANNEL_OUT_STEREO;

                // A later format change replaces the track that plays, and plays on from where it
                // is; reset clears the track before each prepare.
                boolean laterFormatChange = this.decoder.audioTrack != null;
                if (laterFormatChange)
                    this.decoder.audioTrack.release();

                try
                {
                    // If the constructor rejects the rate or channel configuration with
                    // IllegalArgumentException, playback ends; this 1024-byte track is released
                    // again below.
                    this.decoder.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            this.decoder.outputSampleRate,
                            this.decoder.channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT,
                            1024,
                            AudioTrack.MODE_STREAM);
                }
                catch (IllegalArgumentException e)
                {
                    this.decoder.audioTrack = null;

                    // Unable to create AudioTrack
                    this.decoder.state = 5;
                    this.decoder.position = this.decoder.duration;
                    this.decoder.errorListener.onError(this.decoder, 7, 0);
                    return;
                }

                // Get start buffer size
                int minBufferSize;
                int bufferA;
                int bufferB;
                int temp;
                int bufferC;
                try
                {
                    // Any exception from getMinBufferSize ends playback; its result is the base
                    // for the sizes tried below.
                    minBufferSize = AudioTrack.getMinBufferSize(this.decoder.outputSampleRate,
                            this.decoder.channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT);
                }
                catch (Exception e)
                {
                    this.decoder.state = 5;
                    this.decoder.position = this.decoder.duration;
                    this.decoder.errorListener.onError(this.decoder, 7, 0);
                    return;
                }

                // Close temporary audiotrack
                this.decoder.audioTrack.release();
                this.decoder.audioTrack = null;

                // Try to set larger buffer
                bufferA = (int) (minBufferSize * 1.5F);  // buffer 1.5x larger
                if (minBufferSize < 0x6000)                      // if buffer below 24kb
                    bufferB = 24576;                             // audiotrack buffer 24kb
                else
                    bufferB = minBufferSize;

                temp = (int) (bufferB * 1.5F);

                // bufferA gets the larger, bufferC the smaller of the two
                if (bufferA > bufferB)
                {
                    bufferC = bufferB;
                }
                else
                {
                    bufferC = bufferA;
                    bufferA = bufferB;
                }

                // bufferA gets the largest size, bufferB the middle one
                if (bufferA > temp)
                {
                    bufferB = temp;
                }
                else
                {
                    bufferB = bufferA;
                    bufferA = temp;
                }

                // Try the largest buffer first, then smaller ones
                try
                {
                    // Each constructor that throws falls back to the next smaller size, ending
                    // with minBufferSize; if all four throw, playback ends with an error.
                    this.decoder.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                            this.decoder.outputSampleRate,
                            this.decoder.channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT,
                            bufferA,
                            AudioTrack.MODE_STREAM);
                }
                catch (Exception ex)
                {
                    try
                    {
                        this.decoder.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                this.decoder.outputSampleRate,
                                this.decoder.channelConfig,
                                AudioFormat.ENCODING_PCM_16BIT,
                                bufferB,
                                AudioTrack.MODE_STREAM);
                    }
                    catch (Exception ex2)
                    {
                        try
                        {
                            this.decoder.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                    this.decoder.outputSampleRate,
                                    this.decoder.channelConfig,
                                    AudioFormat.ENCODING_PCM_16BIT,
                                    bufferC,
                                    AudioTrack.MODE_STREAM);
                        }
                        catch (Exception ex3)
                        {
                            try
                            {
                                this.decoder.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                                        this.decoder.outputSampleRate,
                                        this.decoder.channelConfig,
                                        AudioFormat.ENCODING_PCM_16BIT,
                                        minBufferSize,
                                        AudioTrack.MODE_STREAM);
                            }
                            catch (Exception ex4)
                            {
                                // Unable to create AudioTrack
                                this.decoder.state = 5;
                                this.decoder.position = this.decoder.duration;
                                this.decoder.errorListener.onError(this.decoder, 7, 0);
                                return;
                            }
                        }
                    }
                }

                // Start audio output
                if (this.decoder.audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
                {
                    try
                    {
                        // The state check above is needed because a constructor that returns
                        // without throwing can still leave the track uninitialized. If play throws
                        // IllegalStateException, playback ends.
                        this.decoder.audioTrack.play();
                    }
                    catch (IllegalStateException e)
                    {
                        // Exception starting output track
                        this.decoder.state = 5;
                        this.decoder.position = this.decoder.duration;
                        this.decoder.errorListener.onError(this.decoder, 7, 0);
                        return;
                    }
                }
                else
                {
                    // Cannot create audiotrack
                    this.decoder.state = 5;
                    this.decoder.position = this.decoder.duration;
                    this.decoder.errorListener.onError(this.decoder, 7, 0);
                    break;
                }

                // Audio track ready
                if (this.decoder.audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
                {
                    // Applies the pending seek from seekTo only after output is ready, on the
                    // first format change, at the closest sync sample.
                    if (!laterFormatChange)
                    {
                        // seekPosition is in ms and the extractor takes us, so 30000 becomes
                        // 30,000,000. The sync sample found can differ from that time, while
                        // position is set to the exact request.
                        this.decoder.extractor.seekTo(this.decoder.seekPosition * 1000L, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                        this.decoder.position = this.decoder.seekPosition;
                    }
                }
                else
                {
                    // Cannot init output audiotrack
                    this.decoder.state = 5;
                    this.decoder.position = this.decoder.duration;
                    this.decoder.errorListener.onError(this.decoder, 7, 0);
                    break;
                }
            }
        }
    }
}
