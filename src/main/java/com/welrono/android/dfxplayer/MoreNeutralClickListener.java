/*
 * Opens a market details link for the full package id through the owning preset fragment, then
 * logs a presets_dialog_more button press; it handles the More button in trial mode when EQ
 * buttons are hidden.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MoreNeutralClickListener implements DialogInterface.OnClickListener {
	final PresetDialogFragment owner;

	MoreNeutralClickListener(PresetDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dlgInterface, int which) {
		Uri marketUri = Uri.parse("market://details?id=" + "com.welrono.android.dfxplayer.full");	
		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri); 
		owner.startActivity(myAppLinkToMarket);
		Analytics.logEvent(owner.getActivity(), "button_press", "presets_dialog_more");
	}
}
