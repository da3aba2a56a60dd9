/*
 * Builds a new popup anchored to the tapped view on each click and lets the activity fill it. The
 * activity must implement OptionsMenuHost, or the cast fails.
 */
package com.welrono.android.dfxplayer;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.PopupMenu;

class OptionsMenuClickListener implements OnClickListener {
	final Analytics controller;
	
	OptionsMenuClickListener(Analytics controller) {
		this.controller = controller;
	}
	
	public void onClick(View v) {
        PopupMenu popup = new PopupMenu(controller.activity, v);
        
        OptionsMenuHost host = (OptionsMenuHost)controller.activity;
        
        host.populateOptionsMenu(popup);
        
        popup.show();
    }
}
