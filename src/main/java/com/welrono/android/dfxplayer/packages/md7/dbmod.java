/*
 * Wraps a native library: each public method passes its arguments to one private native method and
 * returns that result unchanged, keeping no Java state of its own. The static initializer loads
 * the library once, when the class is first initialized, so native calls made through any instance
 * are already bound. Two static float arrays are also allocated there and shared by all instances.
 */
package com.welrono.android.dfxplayer.packages.md7;

public class dbmod
{
    public static float[] bandGains;
    public static float[] bandLevels;

    // Native method names are bound by the JNI library and must not change.
    private native String[] tsbfjb();
    private native int webrekjb(short[] samples, int frames);
    private native int bfdbfdjiu(int preset);
    private native int woinrnee(int band);
    private native int vinuibvoiu(int band, int flag);
    private native int viynbuvi(int band, float gain);
    private native int xsdonfdkn(int band, float level);
    private native int xcvhjvcxkj(int bitDepth, int channels, int sampleRate);
    private native int fdjkslsdfjk(int filterType, int h0, int h1, int h2);
    private native int rbejbr(float preamp);
    private native int eijnwernj(int band);
    private native float ugnfnj(int band);
    private native float qbsnj(int band);

    public dbmod()
    {
    }

    public int setPreamp(float preamp)
    {
        return rbejbr(preamp);
    }

    public int loadPreset(int preset)
    {
        return bfdbfdjiu(preset);
    }

    public int setBandGain(int band, float gain)
    {
        return viynbuvi(band, gain);
    }

    public int setBandFlag(int band, int state)
    {
        return vinuibvoiu(band, state);
    }

    public int setFormat(int bitDepth, int channels, int sampleRate)
    {
        return xcvhjvcxkj(bitDepth, channels, sampleRate);
    }

    public int setFilter(int a, int b, int c, int d)
    {
        return fdjkslsdfjk(a, b, c, d);
    }

    /**
     * The caller's array and frame count go to native code together, and the int result comes back
     * unchanged for the caller to interpret.
     */
    public int processSamples(short[] samples, int frames)
    {
        return webrekjb(samples, frames);
    }

    public String[] getPresetNames()
    {
        return tsbfjb();
    }

    public int resetBand(int band)
    {
        return woinrnee(band);
    }

    public int setBandLevel(int band, float level)
    {
        return xsdonfdkn(band, level);
    }

    public int getBandStatus(int band)
    {
        return eijnwernj(band);
    }

    public float getBandLevel(int band)
    {
        return ugnfnj(band);
    }

    public float getBandGain(int band)
    {
        return qbsnj(band);
    }

    static
    {
        // If the library cannot be found or loaded, System.loadLibrary throws
        // UnsatisfiedLinkError, class initialization fails, and no instance can be created.
        System.loadLibrary("com.welrono.android.dfxplayer.packages.md7");
        // Java zero-fills both arrays on creation; bandGains holds 8 elements and bandLevels holds
        // 9.
        bandGains = new float[8];
        bandLevels = new float[9];
    }
}
