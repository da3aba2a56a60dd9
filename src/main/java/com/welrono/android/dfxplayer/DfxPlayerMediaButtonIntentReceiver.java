/*
 * Turns media-button and audio-becoming-noisy broadcasts into command intents for
 * MediaPlaybackService. Static fields carry key state from one broadcast to the next: whether a
 * key is held, and when the last press was handled. That state drives double-tap and long-press
 * detection.
 */
package com.welrono.android.dfxplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

/*
 * DESCRIPTION: Broadcast receiver for media button key events 
 */
 
public class DfxPlayerMediaButtonIntentReceiver extends
				BroadcastReceiver {
	/**
	 * Event time of the last handled press. It is 0 before any press, and reset to 0 after a
	 * double tap so a third tap cannot count as another one.
	 */
	private static long lastKeyEventTime = 0;
	/**
	 * True from the first key-down until key-up. Repeated down events while the key is held go to
	 * the long-press check instead of sending commands.
	 */
	private static boolean keyDownActive = false;
	static boolean suppressNextAction = false;
  private static Handler longPressHandler = new AutoShuffleHandler();
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
    {
      // Noisy audio, such as headphones being unplugged, sends a pause command.
      Intent i = new Intent(context, MediaPlaybackService.class);
      i.setAction(Analytics.serviceCommandAction);
      i.putExtra(Analytics.commandExtra, Analytics.pauseCommand);
      context.startService(i);
    }
	else if (Intent.ACTION_MEDIA_BUTTON.equals(action))
	{
		final KeyEvent event = intent
				.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null)
		{
			return;
		} // if ( event == null)

		final int keyAction = event.getAction();
		final int keycode = event.getKeyCode();
		long eventtime = event.getEventTime();

		String command = null;

		switch (keycode)
		{
			case KeyEvent.KEYCODE_HEADSETHOOK:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				command = Analytics.togglePauseCommand;
				break;
			case KeyEvent.KEYCODE_MEDIA_STOP:
				command = Analytics.stopCommand;
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				command = Analytics.nextCommand;
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				command = Analytics.previousCommand;
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				command = Analytics.playCommand;
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				command = Analytics.pauseCommand;
				break;
		} // switch ( keycode )

		// Any other key code leaves command null, so the broadcast is neither handled nor aborted.
		if (command != null)
		{
			if (keyAction == KeyEvent.ACTION_DOWN)
			{
				if (keyDownActive)
				{
					// key already down: a long press on play/pause or play
					if (Analytics.togglePauseCommand.equals(command)
							|| Analytics.playCommand.equals(command))
					{
						// For example, a press at 5000 ms and a repeat at 6200 ms give 1200 >
						// 1000, so message 1 is sent with the context. Every later repeat past the
						// threshold sends another.
						if (lastKeyEventTime != 0
								&& (eventtime - lastKeyEventTime) > 1000)
						{
							Message msg = longPressHandler
									.obtainMessage(1, context);
							longPressHandler.sendMessage(msg);
						}
					}
				}
				else if (event.getRepeatCount() == 0)
				{
					Intent i = new Intent(context,
							MediaPlaybackService.class);
					i.setAction(Analytics.serviceCommandAction);
					// Double tap on the headset button skips to the next track
					if (keycode == KeyEvent.KEYCODE_HEADSETHOOK
							&& (eventtime - lastKeyEventTime) < 300)
					{
						i.putExtra(Analytics.commandExtra,
								Analytics.nextCommand);
						context.startService(i);
						lastKeyEventTime = 0;
					}
					else
					{
						i.putExtra(Analytics.commandExtra, command);
						context.startService(i);
						lastKeyEventTime = eventtime;
					}
					suppressNextAction = false;
					keyDownActive = true;
				}
			}
			else
			{
				// Any non-down action cancels pending long-press messages and re-arms handling of
				// the next press.
				longPressHandler.removeMessages(1);
				keyDownActive = false;
			}

			// Only ordered broadcasts can be aborted. This keeps lower-priority receivers from
			// acting on a key already handled here.
			if (isOrderedBroadcast())
			{
				abortBroadcast();
			}
		} // if ( command != null )
	} // else if (android.intent.action.MEDIA_BUTTON.equals(action))
	}
}
