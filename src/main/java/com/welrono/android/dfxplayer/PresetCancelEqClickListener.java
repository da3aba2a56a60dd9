/*
 * Handles the Cancel button in trial mode when EQ buttons are hidden, passing the dialog to the
 * host's onPresetDialogDismissed callback.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;

class PresetCancelEqClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;

	PresetCancelEqClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		owner.listener.onPresetDialogDismissed(dlgInterface);
	}
}
