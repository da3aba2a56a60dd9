/*
 * When the dialog opens with no preselected row, selectedIndex is -1 from indexOf, so OK starts
 * disabled until a row tap enables it again.
 */
package com.welrono.android.dfxplayer;

import android.app.AlertDialog;
import android.content.DialogInterface;

class PresetDialogShowListener implements DialogInterface.OnShowListener {
	final PresetDialogFragment owner;

	PresetDialogShowListener(PresetDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onShow(DialogInterface dialog) {
		if (owner.selectedIndex == -1)
			((AlertDialog)dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}
}
