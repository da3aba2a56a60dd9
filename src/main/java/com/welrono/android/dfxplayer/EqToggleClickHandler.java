package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * The EQ screen's effect toggle: switches the effect as the player's toggle does, then enables
 * or disables the screen's controls.
 */
class EqToggleClickHandler implements View.OnClickListener {
    final DfxPlayerEQActivity owner;
    EqToggleClickHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // A fresh MainToggleListener is built on each click, so it keeps no state between clicks.
        // onEqToggled runs after it has switched.
        new MainToggleListener(owner.playerState).onClick(v);
        owner.onEqToggled();
    }
}
