/*
 * Callback that DecodeLoop invokes on failure with the decoder and two codes; DecodeLoop ignores
 * the boolean result.
 */
package com.welrono.android.dfxplayer.packages.decoder;

public interface ErrorListener
{
    boolean onError(AudioDecoder decoder, int what, int extra);
}
