/*
 * Forwards a repeat-button tap to cycleRepeat, which changes the mode and its icon.
 */
package com.welrono.android.dfxplayer;

import android.view.View;
import android.view.View.OnClickListener;

class RepeatClickListener implements OnClickListener {
	final Analytics controller;
	
	RepeatClickListener(Analytics controller) {
		this.controller = controller;
	}
	
	public void onClick(View v) {
		controller.cycleRepeat();
	}
}
