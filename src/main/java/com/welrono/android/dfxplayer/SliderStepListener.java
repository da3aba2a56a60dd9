package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * Passes a slider's step for a band to the owner.
 */
class SliderStepListener implements SliderChangeListener {
    final Analytics owner;
    SliderStepListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onRepeat(View view, long value, int band) {
        owner.scanForward(band, value);
    }
}
