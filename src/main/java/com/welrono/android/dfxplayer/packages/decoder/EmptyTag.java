/*
 * Package-private class with no members and no behavior.
 */
package com.welrono.android.dfxplayer.packages.decoder;

class EmptyTag
{
}
