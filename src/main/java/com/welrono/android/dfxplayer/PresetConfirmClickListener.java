/*
 * Handles OK: builds the result from the fragment's current selectedIndex, which is the last
 * tapped or preselected row, and passes it to the host's onPresetConfirmed.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;

class PresetConfirmClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;
	
	PresetConfirmClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		PresetNameResult result = owner.buildResult(dlgInterface);
		owner.listener.onPresetConfirmed(dlgInterface, result);
	}
}
