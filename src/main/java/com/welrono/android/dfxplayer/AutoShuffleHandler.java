/*
 * Runs on the Handler's looper: a message with what 1 and a Context in obj opens
 * AutoShuffleActivity with the extra autoshuffle set to "true", then sets the receiver's shared
 * suppressNextAction flag so later messages do nothing until that flag is cleared.
 */
package com.welrono.android.dfxplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

	final class AutoShuffleHandler extends Handler {
		@Override public void handleMessage(Message msg) {
		  Context context;
			switch (msg.what) {
			  case 1:
          if( !DfxPlayerMediaButtonIntentReceiver.suppressNextAction ) {
            context = (Context) msg.obj;
            Intent myIntent = new Intent();
            myIntent.putExtra("autoshuffle", "true");
            myIntent.setClass(context, AutoShuffleActivity.class);
            // NEW_TASK lets a non-Activity context start the activity, and CLEAR_TOP brings an
            // existing instance forward.
            myIntent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(myIntent);
            
            // Now suppress handling further events
            DfxPlayerMediaButtonIntentReceiver.suppressNextAction = true;
          }
          break;
			  default:
			    break;
			}
		}
	};
