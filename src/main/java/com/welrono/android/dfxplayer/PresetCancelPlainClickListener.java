/*
 * Handles the only Cancel button, used outside trial mode with EQ buttons hidden, passing the
 * dialog to the host's onPresetDialogDismissed.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;

class PresetCancelPlainClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;

	PresetCancelPlainClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		owner.listener.onPresetDialogDismissed(dlgInterface);
	}
}
