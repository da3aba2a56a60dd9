/*
 * Handles the Cancel button shown beside the EQ button outside trial mode, passing the dialog to
 * the host's onPresetDialogDismissed callback.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;

class PresetCancelClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;

	PresetCancelClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		owner.listener.onPresetDialogDismissed(dlgInterface);
	}
}
