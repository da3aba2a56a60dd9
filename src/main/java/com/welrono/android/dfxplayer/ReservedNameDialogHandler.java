package com.welrono.android.dfxplayer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * OK on the reserved name dialog asks for another name.
 */
class ReservedNameDialogHandler implements DialogInterface.OnClickListener {
    final DfxPlayerEQActivity owner;
    ReservedNameDialogHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Uses request code 1, as SaveClickHandler does, so the new name returns to
        // onActivityResult the same way.
        owner.startActivityForResult(new Intent(owner, PresetNameActivity.class), 1);
    }
}
