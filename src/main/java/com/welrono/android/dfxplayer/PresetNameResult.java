package com.welrono.android.dfxplayer;

/**
 * A choice in the preset dialog: mode 1 is a user preset found by name, mode 2 a built-in preset
 * found by its 1-based index.
 */
public class PresetNameResult
{
    public String presetName;
    /**
     * 1 or 2. It decides whether presetName or index identifies the choice.
     */
    public int mode;
    public int index;
}
