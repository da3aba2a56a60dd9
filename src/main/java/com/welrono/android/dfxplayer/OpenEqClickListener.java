/*
 * Handles the EQ button in trial mode: it starts DfxPlayerEQActivity from the owning fragment and
 * logs presets_dialog_eq, without passing the dialog's current selection along.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;
import android.content.Intent;

class OpenEqClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;

	OpenEqClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		Intent presetLauncher = new Intent(owner.getActivity(), DfxPlayerEQActivity.class);
		owner.startActivity(presetLauncher);
		Analytics.logEvent(owner.getActivity(), "button_press", "presets_dialog_eq");
	}
}
