package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * Passes a slider's value for a band to the owner.
 */
class SliderValueListener implements SliderChangeListener {
    final Analytics owner;
    SliderValueListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onRepeat(View view, long value, int band) {
        owner.scanBackward(band, value);
    }
}
