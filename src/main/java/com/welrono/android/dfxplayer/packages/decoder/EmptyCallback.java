/*
 * Interface with no methods; AudioDecoder keeps a field of this type.
 */
package com.welrono.android.dfxplayer.packages.decoder;

public interface EmptyCallback
{
}
