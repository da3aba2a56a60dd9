package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * Passes how long a transport button has been held and the repeat count to the owner's forward scan.
 */
class SliderStepListener implements SliderChangeListener {
    final Analytics owner;
    SliderStepListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onRepeat(View view, long howMuchTime, int repeatCount) {
        owner.scanForward(repeatCount, howMuchTime);
    }
}
