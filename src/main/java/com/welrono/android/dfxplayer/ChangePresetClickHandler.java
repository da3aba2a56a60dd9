/*
 * Click listener that asks its EQ screen to show the preset dialog, passing that same screen as
 * the dialog's owner.
 */
package com.welrono.android.dfxplayer;

import android.view.View;

/**
 * Opens the preset dialog.
 */
class ChangePresetClickHandler implements View.OnClickListener {
    final DfxPlayerEQActivity owner;
    ChangePresetClickHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.showPresetDialog(owner);
    }
}
