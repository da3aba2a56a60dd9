/*
 * Handles a tap on a preset row, builds a result from the tapped position and reports it to the
 * host as a selection.
 */
package com.welrono.android.dfxplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;

class PresetChoiceClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;

	PresetChoiceClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		// This must come before buildResult, which reads selectedIndex; enabling OK afterwards
		// undoes the show listener's disable.
		owner.selectedIndex = which;
		PresetNameResult result = owner.buildResult(dlgInterface);
		((AlertDialog)dlgInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		owner.listener.onPresetSelected(dlgInterface, result);
	}
}
