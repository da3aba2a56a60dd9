package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * Called while a RepeatingImageButton is held: with the time held and counts 0, 1, 2..., then once
 * with -1 when it is released.
 */
public interface SliderChangeListener
{
    /**
     * A repeatCount of -1 marks the release, not another step.
     */
    void onRepeat(View v, long howMuchTime, int repeatCount);
}
