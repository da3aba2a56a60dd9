/*
 * Updates the controller on playback broadcasts. A metadata change refreshes the track info and
 * the play icon and queues a progress refresh 1 ms later. A play-state change only updates the
 * icon, and every other action, including queue-changed, is ignored.
 */
package com.welrono.android.dfxplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackStateReceiver extends BroadcastReceiver {
	
	final Analytics controller;
	
	PlaybackStateReceiver(Analytics controller) {
		this.controller = controller;
	}
	
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Analytics.metaChangedAction)) {
			controller.updateTrackInfo();
			controller.updatePlayPauseIcon();
			
			// refresh the progress display right away
			controller.scheduleRefresh(1L);
		} else if (action.equals(Analytics.playStateChangedAction)) {
			controller.updatePlayPauseIcon();
		}
	}
}
