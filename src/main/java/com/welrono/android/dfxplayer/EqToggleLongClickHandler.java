package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * A long press on the EQ screen's toggle opens the preset dialog.
 */
class EqToggleLongClickHandler implements View.OnLongClickListener {
    final DfxPlayerEQActivity owner;
    EqToggleLongClickHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.showPresetDialog(owner);
        // Returning true consumes the press, so no click follows the long press.
        return true;
    }
}
