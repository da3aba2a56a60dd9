package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * Forwards the click to the owner's togglePlayPause.
 */
class ActionClickListener implements View.OnClickListener {
    final Analytics owner;
    ActionClickListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.togglePlayPause();
    }
}
