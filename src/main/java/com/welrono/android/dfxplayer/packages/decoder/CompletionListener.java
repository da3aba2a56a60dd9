/*
 * Callback that DecodeLoop runs on its own thread after the final decoded buffer.
 */
package com.welrono.android.dfxplayer.packages.decoder;

public interface CompletionListener
{
    void onCompleted(AudioDecoder decoder);
}
