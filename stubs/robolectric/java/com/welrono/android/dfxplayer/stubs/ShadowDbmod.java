/*
 * Stand-in for the DSP native library behind packages.md7.dbmod, which is not available off the
 * device: a Robolectric shadow of its native methods. It stores what the setters give, returns it
 * from the getters that the decoder reads back, passes samples through unchanged and has no
 * presets of its own.
 */
package com.welrono.android.dfxplayer.stubs;

import com.welrono.android.dfxplayer.packages.md7.dbmod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

@Implements(dbmod.class)
public class ShadowDbmod
{
    final Map<Integer, Float> gains = new HashMap<Integer, Float>();
    final Map<Integer, Float> levels = new HashMap<Integer, Float>();
    final Map<Integer, Integer> flags = new HashMap<Integer, Integer>();
    float preamp;
    /** Sample frames passed through so far. */
    public long framesProcessed;

    @Implementation
    protected String[] tsbfjb()
    {
        return new String[0];
    }

    @Implementation
    protected int webrekjb(short[] samples, int frames)
    {
        framesProcessed += frames;
        return frames;
    }

    /** Loads a preset: with none of its own, the values stay as they are. */
    @Implementation
    protected int bfdbfdjiu(int preset)
    {
        return 0;
    }

    @Implementation
    protected int woinrnee(int band)
    {
        gains.remove(band);
        levels.remove(band);
        return 0;
    }

    @Implementation
    protected int vinuibvoiu(int band, int flag)
    {
        flags.put(band, flag);
        return 1;
    }

    @Implementation
    protected int viynbuvi(int band, float gain)
    {
        gains.put(band, gain);
        return 1;
    }

    @Implementation
    protected int xsdonfdkn(int band, float level)
    {
        levels.put(band, level);
        return 1;
    }

    @Implementation
    protected int xcvhjvcxkj(int bitDepth, int channels, int sampleRate)
    {
        return 1;
    }

    @Implementation
    protected int fdjkslsdfjk(int filterType, int h0, int h1, int h2)
    {
        return 1;
    }

    @Implementation
    protected int rbejbr(float preamp)
    {
        this.preamp = preamp;
        return 1;
    }

    @Implementation
    protected int eijnwernj(int band)
    {
        Integer flag = flags.get(band);
        return flag == null ? 0 : flag;
    }

    @Implementation
    protected float ugnfnj(int band)
    {
        Float level = levels.get(band);
        return level == null ? 0f : level;
    }

    @Implementation
    protected float qbsnj(int band)
    {
        Float gain = gains.get(band);
        return gain == null ? 0f : gain;
    }
}
