/*
 * Runs the controller's startup once the playback service binds. It plays any pending view intent
 * and sets the repeat and shuffle icons. It reveals the repeat, shuffle and playlist buttons only
 * when the service has a track id, is playing or has a path. It reads EqPresets.mediaService
 * instead of the binder it is given, so that field must be non-null by then.
 */
package com.welrono.android.dfxplayer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

class MediaServiceConnection implements ServiceConnection 
{
	final Analytics controller;
	
	MediaServiceConnection(Analytics controller) {
		this.controller = controller;
	}
	
	public void onServiceConnected(ComponentName classname, IBinder obj) 
	{
	    controller.playFromIntent();
	    
	    controller.updateRepeatIcon();
	    controller.updateShuffleIcon();
	    
	    try 
	    {
            if (EqPresets.mediaService.getAudioId() >= 0 || EqPresets.mediaService.isPlaying() || EqPresets.mediaService.getPath() != null)
            {
            	controller.repeatButton.setVisibility(View.VISIBLE);
            	controller.shuffleButton.setVisibility(View.VISIBLE);
            	controller.playlistButton.setVisibility(View.VISIBLE);
            	
            	controller.updatePlayPauseIcon();
            }
        } 
        catch (RemoteException ex) 
        {
        }
    }
    
	public void onServiceDisconnected(ComponentName classname) 
	{
	}
}
