package com.welrono.android.dfxplayer;

import android.content.DialogInterface;
import android.content.Intent;

class OpenEqNeutralClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;

	OpenEqNeutralClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		// Same action as OpenEqClickListener, wired to the neutral button in the full version.
		Intent presetLauncher = new Intent(owner.getActivity(), DfxPlayerEQActivity.class);
		owner.startActivity(presetLauncher);
		Analytics.logEvent(owner.getActivity(), "button_press", "presets_dialog_eq");
	}
}
