package com.welrono.android.dfxplayer;

/**
 * One set of effect values. Type 0 is the unsaved "Custom" preset, 1 a user preset stored in the
 * preset database, 2 a built-in preset whose id is its built-in index.
 */
public class Preset
{
    public String name;
    /**
     * One of 0, 1 or 2. SeekBarChangeHandler turns a 2 into 0 when the user moves a slider.
     */
    public int type;
    public int id;
    public float fidelity;
    public float ambience;
    public float surround3D;
    public float dynamicBoost;
    public float hyperBase;
    public float band1, band2, band3, band4, band5, band6, band7;

    /**
     * The 12 values in the order of UserPresetStore.VALUE_COLUMNS.
     */
    float[] values()
    {
        return new float[] {fidelity, ambience, surround3D, dynamicBoost, hyperBase,
            band1, band2, band3, band4, band5, band6, band7};
    }

    /**
     * Takes at least 12 values, in the order of values(). Fewer throw
     * ArrayIndexOutOfBoundsException; any extra values are ignored.
     */
    void setValues(float... v)
    {
        fidelity = v[0];
        ambience = v[1];
        surround3D = v[2];
        dynamicBoost = v[3];
        hyperBase = v[4];
        band1 = v[5];
        band2 = v[6];
        band3 = v[7];
        band4 = v[8];
        band5 = v[9];
        band6 = v[10];
        band7 = v[11];
    }
}
