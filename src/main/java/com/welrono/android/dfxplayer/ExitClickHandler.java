/*
 * Click listener that finishes the EQ screen activity it was built with.
 */
package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * Closes the EQ screen.
 */
class ExitClickHandler implements View.OnClickListener {
    final DfxPlayerEQActivity owner;
    ExitClickHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.finish();
    }
}
