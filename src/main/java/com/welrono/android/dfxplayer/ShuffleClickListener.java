/*
 * Forwards a shuffle-button tap to toggleShuffle, which flips the mode and updates its icon.
 */
package com.welrono.android.dfxplayer;

import android.view.View;
import android.view.View.OnClickListener;

class ShuffleClickListener implements OnClickListener {
	final Analytics controller;
	
	ShuffleClickListener(Analytics controller) {
		this.controller = controller;
	}
	
	public void onClick(View v) {
		controller.toggleShuffle();
	}
}
