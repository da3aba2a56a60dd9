/*
 * Dialog button handler that finishes the activity reached through the message handler's owner.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final MessageHandler owner;
    FinishDialogListener(MessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        owner.owner.activity.finish();
    }
}
