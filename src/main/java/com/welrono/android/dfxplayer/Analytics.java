/*
 * Controls a player screen and its equalizer screen from one object. The constructor finds the
 * views, attaches the listeners and picks the broadcast action strings that match the installed
 * package. Playback calls go through the shared EqPresets.mediaService binding: most methods
 * return early when it is null and ignore its RemoteExceptions. refreshProgress and
 * scheduleRefresh form a timed loop through refreshHandler, and the scan methods feed
 * pendingSeekPosition into that loop so the display follows a held seek. In trial builds each
 * refresh with a bound service also runs checkTrialExpired. Once expiry is seen, it disables the
 * effect toggle and calls hideOverlays, which restoreFullState later reverses.
 */
package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.InputStream;

import com.welrono.android.dfxplayer.full.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * A generic implementation of common controller functions for use with both trial and full version
 */
public class Analytics
{
    /**
     * While true, scheduleRefresh posts nothing, so the refresh loop stops once the pending
     * message has run.
     */
    public boolean suspended;
    public Cursor cursor;
    public String currentPath;
    public PlaylistManager playlistManager;

    /**
     * Reuses one Toast, created on the first call, so repeated notices update that toast instead
     * of creating a new one each time.
     */
    void showToast(int resId)
    {
        if (toast == null)
        {
            toast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);
        }
        
        toast.setText(resId);
        toast.show();
    }
    
    /**
     * Sends an ACTION_SEND intent to one recipient with a subject and no body, wrapped in a
     * chooser so the user picks the app.
     */
    public void sendEmail(String to, String subject)
    {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.setType("text/plain");

        // Only email apps should handle this
        emailIntent.setType("message/rfc822"); 
        activity.startActivity(Intent.createChooser(emailIntent, "Send Email")); 
    }
    
    public void openMarketPage(final String whichApp)
    {
        String installerPackage = activity.getPackageManager().getInstallerPackageName(
                activity.getApplicationContext().getPackageName());

        Uri targetUri;
        
        if (installerPackage == null)
        {
            // if this package is not installed via a store, jump to Google Play
            targetUri = Uri.parse("market://details?id=" + whichApp);
        }
        else if (installerPackage.equals("com.amazon.venezia"))
        {
            // jump to amazon store
            targetUri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + whichApp);
        }
        else
        {
            // by default, assume the store is google play
            targetUri = Uri.parse("market://details?id=" + whichApp);
        }
        
        Intent showAppInMarketIntent = new Intent(Intent.ACTION_VIEW, targetUri);
        activity.startActivity(showAppInMarketIntent);
    }
    

    /**
     * The hosting screen, set once in the constructor. Most methods use it for view lookups,
     * preferences, intents and toasts.
     */
    Activity activity = null;
 
    /**
     * Always opens the full package's page, whichever build is running.
     */
    public void openFullVersionPage()
    {
        openMarketPage("com.welrono.android.dfxplayer.full");
    }
    
    /**
     * Opens the running build's own page, so a trial build opens the trial listing.
     */
    public void openOwnMarketPage()
    {
        String myPackageName = activity.getApplicationContext().getPackageName();
        openMarketPage(myPackageName);
    }
    
    private Toast toast;
    
    /**
     * The activity's content view must be set before this runs. The splash buttons are looked up
     * and given listeners without a null check, so every layout used here needs both of them.
     */
    public Analytics(Activity caller)
    {
        activity = caller;
        
        // The simple class name of the caller decides which set of views is looked up below.
        String activityName = activity.getClass().getSimpleName();
        
        trialCheckDone = false;
        buyButton = (Button)activity.findViewById(R.id.trial_splash_buy);
        buyButton.setOnClickListener(buyClickListener);
        evaluateButton = (Button)activity.findViewById(R.id.trial_splash_evaluate);
        evaluateButton.setOnClickListener(evaluateClickListener);
        
        
        // Every screen except the equalizer one gets the full transport layout. On the equalizer
        // screen the other view fields stay null, so methods that use them without a check, such
        // as updateShuffleIcon or updateMessageTextSize, need the player layout.
        if (!activityName.equals("DfxPlayerEQActivity"))
        {
            currentTimeView = (TextView)activity.findViewById(R.id.currenttime);
            totalTimeView = (TextView)activity.findViewById(R.id.totaltime);
            progressBar = (ProgressBar)activity.findViewById(android.R.id.progress);
    
            prevButton = (RepeatingImageButton)activity.findViewById(R.id.prev);
            prevButton.setOnClickListener(previousClickListener);
            // A tap goes to the click listener, and repeat events go to previousRepeatListener,
            // which passes the repeat count and elapsed time to scanBackward.
            prevButton.setRepeatListener(previousRepeatListener, 260);
            
            pauseButton = (ImageButton)activity.findViewById(R.id.pause);
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(pauseClickListener);
            
            nextButton = (RepeatingImageButton)activity.findViewById(R.id.next);
            nextButton.setOnClickListener(nextClickListener);
            nextButton.setRepeatListener(nextRepeatListener, 260);
            
            albumArtView = ((ImageView)activity.findViewById(R.id.album));
            
            albumNameView = (TextView)activity.findViewById(R.id.albumname);
            trackNameView = (TextView)activity.findViewById(R.id.trackname);
            
            contextDescriptionView = (TextView)activity.findViewById(R.id.context_description);
            
            playlistButton = (ImageButton)activity.findViewById(R.id.curplaylist);
            playlistButton.setOnClickListener(playlistClickListener);
            
            shuffleButton = ((ImageButton)activity.findViewById(R.id.shuffle));
            shuffleButton.setOnClickListener(shuffleClickListener);
            
            repeatButton = ((ImageButton)activity.findViewById(R.id.repeat));
            repeatButton.setOnClickListener(repeatClickListener);
            
            optionsButton = ((ImageButton)activity.findViewById(R.id.optionmenu2));
            optionsButton.setOnClickListener(optionsClickListener);
            
            // The same field holds the effect toggle on both screens; only its view id differs by
            // layout.
            dfxToggle = (ToggleButton)activity.findViewById(R.id.dfx_toggle);
            
            dfxToggle.setOnClickListener(toggleClickListener);
            dfxToggle.setOnLongClickListener(toggleLongClickListener);
            
            trialMessageView = ((TextView)activity.findViewById(R.id.trial_splash_message));
            
            bottomBorderView = activity.findViewById(R.id.tab_bottom_border);
            
            // Runs last because it uses dfxToggle and progressBar, which are assigned just above.
            initControls();
        }
        else
        {
            // The equalizer layout gives its toggle a different id, and this is the only view
            // looked up there besides the splash buttons.
            dfxToggle = (ToggleButton)activity.findViewById(R.id.dfx_toggle_eq);
        }
        
        
        // The package name decides between trial and full and selects the matching action strings.
        // These static fields replace the defaults declared further down and are read by
        // PlaybackStateReceiver. Both branches set all eight, so no default action survives a
        // constructor run.
        if (activity.getApplicationContext().getPackageName().equals("com.welrono.android.dfxplayer.full"))
        {
            isTrial = false;
            
            playStateChangedAction = "com.welrono.android.dfxplayer.full.playstatechanged";
            metaChangedAction = "com.welrono.android.dfxplayer.full.metachanged";
            queueChangedAction = "com.welrono.android.dfxplayer.full.queuechanged";
            serviceCommandAction = "com.welrono.android.dfxplayer.full.musicservicecommand";
            
            togglePauseAction = "com.welrono.android.dfxplayer.full.musicservicecommand.togglepause";
            pauseAction = "com.welrono.android.dfxplayer.full.musicservicecommand.pause";
            previousAction = "com.welrono.android.dfxplayer.full.musicservicecommand.previous";
            nextAction = "com.welrono.android.dfxplayer.full.musicservicecommand.next";
        }
        else
        {
            isTrial = true;
            
            playStateChangedAction = "com.welrono.android.dfxplayer.trial.playstatechanged";
            metaChangedAction = "com.welrono.android.dfxplayer.trial.metachanged";
            queueChangedAction = "com.welrono.android.dfxplayer.trial.queuechanged";
            serviceCommandAction = "com.welrono.android.dfxplayer.trial.musicservicecommand";
            togglePauseAction = "com.welrono.android.dfxplayer.trial.musicservicecommand.togglepause";
            pauseAction = "com.welrono.android.dfxplayer.trial.musicservicecommand.pause";
            previousAction = "com.welrono.android.dfxplayer.trial.musicservicecommand.previous";
            nextAction = "com.welrono.android.dfxplayer.trial.musicservicecommand.next";
        }
        
        // The command names are the same in both builds and match their declared values.
        commandExtra = "command";
        togglePauseCommand = "togglepause";
        stopCommand = "stop";
        pauseCommand = "pause";
        playCommand = "play";
        previousCommand = "previous";
        nextCommand = "next";
    }
    
    /**
     * Static, so one value serves the whole process. Each constructor resets it from the package
     * name, and it reads true until the first one has run.
     */
    public static boolean isTrial = true;
    
    /**
     * Set once expiry has been handled, so checkTrialExpired returns at once. restoreFullState
     * clears it so checking resumes.
     */
    public boolean trialCheckDone;
    
    /**
     * Sends one analytics event in category ui_action, with the value slot left null.
     */
    public static void logEvent(Context context, String action, String description)
    {
        // Get tracker.
        EasyTracker tracker = EasyTracker.getInstance(context);

        tracker.send(MapBuilder.createEvent("ui_action", action, description, null).build());
    }
    
    private Button buyButton;
    private Button evaluateButton;
    
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ProgressBar progressBar;
    public RepeatingImageButton prevButton;
    public ImageButton pauseButton;
    public RepeatingImageButton nextButton;
    
    ImageView albumArtView;
    private TextView albumNameView;
    private TextView trackNameView;
    public TextView contextDescriptionView;
    ImageButton playlistButton;
    
    ImageButton shuffleButton;
    ImageButton repeatButton;
    
    
    public ImageButton optionsButton;
    
    public ToggleButton dfxToggle;
    
    private TextView trialMessageView;
    
    public View bottomBorderView;
    
    /**
     * Track length in milliseconds, copied from the service at the end of updateTrackInfo.
     * refreshProgress treats 0 or less as unknown and shows --:--.
     */
    long trackDuration;
    /**
     * The scaled offset of the last seekTo during a hold. A new seek is sent only once the offset
     * has grown more than 250 ms past it.
     */
    long lastSeekDelta;
    long lastSeekTime;
    /**
     * The position shown during a held scan instead of the service's own position. -1 means no
     * scan is pending; the final call of a scan, with a negative count, sets it back to -1.
     */
    long pendingSeekPosition = -1;
    private boolean seeking = false;
    /**
     * The position captured when a hold starts. Scan offsets are added to or subtracted from it,
     * and it shifts by a track's duration when a scan crosses into another track.
     */
    private long seekBasePosition = 0L;
    
    /**
     * Keeps track whether the description was hidden by hideOverlays
     */
    private boolean descriptionHidden = false;
    
    /**
     * Puts the saved effect state into the toggle without firing its click listener, since
     * setChecked does not trigger OnClickListener. Also gives the bar a range of 0 to 1000, which
     * refreshProgress fills in thousandths of the track.
     */
    public void initControls()
    {
        boolean dfxChecked = readToggleState();
        dfxToggle.setChecked(dfxChecked);
        
        // Only a SeekBar can be dragged; with a plain ProgressBar the bar just displays.
        if (progressBar instanceof SeekBar) 
        {
            SeekBar seeker = (SeekBar) progressBar;
            seeker.setOnSeekBarChangeListener(seekBarListener);
        }

        progressBar.setMax(1000);        
    }
    
    /**
     * Returns the delay in milliseconds until the next refresh. While playing, the delay reaches
     * the next whole second: position 12,300 gives 1000 - 300 = 700, so the next call lands at
     * 13,000. While paused, it returns 500 and flips visibility, so the time blinks. With no
     * service, missing views or a RemoteException, it returns 500.
     */
    public long refreshProgress()
    {
        long remaining = 500;
        long position = 0;
        try 
        {
            if (EqPresets.mediaService == null) 
            {
                return remaining;
            } 
            
            // The trial check piggybacks on the refresh loop, so it only runs while that loop is
            // running and the service is bound.
            if (isTrial)
            {
                checkTrialExpired();
            }
            
            if (progressBar == null || currentTimeView == null)
            {
                return remaining;
            }
                
            // During a held scan the pending target is shown. seekTo is only sent after each
            // further 250 ms of offset, so the service's position can trail what the scan has
            // reached.
            if (pendingSeekPosition < 0)
            {
            	position = EqPresets.mediaService.getPosition();
            }
            else
            {
            	position = pendingSeekPosition;
            }
            
            // calculate the number of milliseconds until the next full second,
            // so the counter can be updated at just the right time
            remaining = 1000 - (position % 1000);
            // A negative position or an unknown duration shows --:-- with a full bar. Otherwise
            // the time text updates and the bar is set to 1000 * position / duration; for example,
            // 30,000 of 120,000 ms gives 250.
            if ( (position >= 0) && (trackDuration > 0))
            {
            	currentTimeView.setText(EqPresets.formatDuration(activity, position / 1000));
            	
                if (EqPresets.mediaService.isPlaying()) 
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else 
                {
                    // blink the counter
                    int vis = currentTimeView.getVisibility();
                    currentTimeView.setVisibility(vis == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                    remaining = 500;
                }
                
                // The product is computed in long before the int cast, so 1000 * position does not
                // overflow int for long tracks.
                progressBar.setProgress((int) (1000 * position / trackDuration));
            } 
            else 
            {
                currentTimeView.setText("--:--");
                progressBar.setProgress(1000);
            }
        }
        catch (RemoteException ex)
        {
            remaining = 500;
        }
        
        return remaining;
    }
    

    /**
     * Static, so the last value read from the service outlives any single controller; it starts at
     * 0.
     */
    private static int previousSyncCount = 0;
    
    /**
     * Returns at once after trialCheckDone is set. Otherwise it reads the service's volume level
     * and adds any rise since the last reading to the stored volume; a fall counts as 0. For
     * example, readings of 3 and then 5 add 2, and a later reading of 2 adds nothing but becomes
     * the new baseline. A service status of 1 then marks the trial as expired.
     */
    public void checkTrialExpired()
    {
        if (trialCheckDone)
            return;
        
        if (EqPresets.mediaService != null)
        {
            try 
            {
                int syncCount = EqPresets.mediaService.getVolumeLevel();
                
                int syncDeltaSign = syncCount - previousSyncCount;
                
                if (syncDeltaSign < 0)
                    syncDeltaSign = 0;
                
                adjustVolume(syncDeltaSign);
                
                previousSyncCount = syncCount;
                
                if (EqPresets.mediaService.getStatus() == 1)
                {
                    EqPresets.trialExpired = true;
                }
                
                // This is checked separately from the status test, so expiry already flagged in
                // EqPresets by any other path is handled here too.
                if (EqPresets.trialExpired)
                {
                    dfxToggle.setEnabled(false);
                    dfxToggle.setChecked(false);
                    
                    // The equalizer screen also has its controls disabled and is told the toggle
                    // changed, because setChecked above fires no click listener.
                    if (activity.getClass().getSimpleName().equals("DfxPlayerEQActivity"))
                    {
                        ((DfxPlayerEQActivity)activity).setControlsEnabled(false);
                        ((DfxPlayerEQActivity)activity).onEqToggled();
                    }
                    
                    // Set before hideOverlays, so later refreshes skip this whole block until
                    // restoreFullState clears the flag.
                    trialCheckDone = true;
                    hideOverlays();

                }                
            } 
            catch (RemoteException ex)
            {
            }
        } 
    }
    
    /**
     * Static, so hideOverlays can dismiss whichever preset dialog is open, from any controller.
     */
    public static DialogFragment presetDialog = null;
    
    /**
     * After expiry, a click reverts the toggle and stores nothing. Otherwise it persists the new
     * state, then applies or updates the effect, which reads that state.
     */
    private OnClickListener toggleClickListener = new OnClickListener() 
    {
        public void onClick(View v) 
        {
            ToggleButton btn = (ToggleButton)v;
            
            if (EqPresets.trialExpired)
            {
                btn.setChecked(false);
                return;
            }
            
            saveToggleState(btn.isChecked());
            
            if (btn.isChecked())
            {
                applyCurrentPreset();
            }
            else
            {
                EqPresets.updateEffect(activity);
            }
        }
    };
    
    /**
     * commit writes synchronously, so the new value is stored before the effect calls that follow
     * in the click listener.
     */
    public void saveToggleState(boolean enabled)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        
        SharedPreferences.Editor editor = preferences.edit();
        
        editor.putBoolean("dfxToggle", enabled);
        
        editor.commit();
    }
    
    /**
     * Defaults to true, so the effect starts switched on when nothing has been saved yet.
     */
    public boolean readToggleState()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        
        return preferences.getBoolean("dfxToggle", true);
    }
    
    /**
     * hideOverlays dismisses it when it is not null.
     */
    public PopupMenu optionsMenu = null;
    
    /**
     * Opens the preset dialog and consumes the long press.
     */
    private OnLongClickListener toggleLongClickListener = new PresetLongClickListener(this);

    private OnClickListener previousClickListener = new PreviousTrackListener(this);

    /**
     * Does nothing when the service is unbound or the call fails.
     */
    private OnClickListener nextClickListener = new OnClickListener() 
    {
        public void onClick(View v) 
        {
            if (EqPresets.mediaService != null) 
            {
                try
                {
                    EqPresets.mediaService.next();
                }
                catch (RemoteException ex) {
                }
            }
        }
    };
    
    /**
     * Passes the count and hold time straight to scanForward, which treats count 0 as the start of
     * a hold.
     */
    private SliderChangeListener nextRepeatListener = new SliderChangeListener() 
    {
        public void onRepeat(View v, long howMuchTime, int repeatCount)
        {
            scanForward(repeatCount, howMuchTime);
        }
    };
    
    private SliderChangeListener previousRepeatListener = new SliderChangeListener() 
    {
        public void onRepeat(View v, long howMuchTime, int repeatCount)
        {
            scanBackward(repeatCount, howMuchTime);
        }
    };

    private OnClickListener pauseClickListener = new OnClickListener() 
    {
        public void onClick(View v)
        {
            togglePlayPause();
        }
    };

    /**
     * Activates the preset from a database row without making it current or saving it, unlike
     * selectPreset. It then checks the toggle without firing its listener, so the saved toggle
     * preference is left unchanged.
     */
    public void applyPreset(PresetNameResult dbResult)
    {
        EqPresets.activate(EqPresets.loadPreset(dbResult));
        
        setToggleChecked(true);
    }

    /**
     * Sets new toggle state, deemed external as it doesn't send event to toggle listener
     */
    public void setToggleChecked(boolean state)
    {
        if (dfxToggle != null)
            dfxToggle.setChecked(state);
    }
    
    /**
     * Seeks while the user drags, not only when the touch ends.
     */
    public OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);

    private OnClickListener playlistClickListener = new EditPlaylistClickListener(this);

    private OnClickListener shuffleClickListener = new ShuffleClickListener(this);

    private OnClickListener repeatClickListener = new RepeatClickListener(this);
    
    private OnClickListener optionsClickListener = new OptionsMenuClickListener(this);
    
    /**
     * Turns shuffle on from none and off from normal or auto. Turning it on while repeat-current
     * is set moves repeat to all. cycleRepeat turns shuffle off when it enters repeat-current, so
     * these two buttons never leave shuffle and repeat-current on together.
     */
    final void toggleShuffle()
    {
        if (EqPresets.mediaService == null) 
        {
            return;
        }
        
        try
        {
            int shuffle = EqPresets.mediaService.getShuffleMode();
            
            if (shuffle == MediaPlaybackService.SHUFFLE_NONE)
            {
                EqPresets.mediaService.setShuffle(MediaPlaybackService.SHUFFLE_NORMAL);
                
                if (EqPresets.mediaService.getRepeatMode() == MediaPlaybackService.REPEAT_CURRENT) {
                    EqPresets.mediaService.setRepeatFlag(MediaPlaybackService.REPEAT_ALL);
                    updateRepeatIcon();
                }
                
                showToast(R.string.shuffle_on_notif);
            }
            else if (shuffle == MediaPlaybackService.SHUFFLE_NORMAL || shuffle == MediaPlaybackService.SHUFFLE_AUTO)
            {
                EqPresets.mediaService.setShuffle(MediaPlaybackService.SHUFFLE_NONE);
                showToast(R.string.shuffle_off_notif);
            }
            else
            {
                // An unknown mode is only logged; the icon is still refreshed below from the
                // service.
                Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + shuffle);
            }
            
            updateShuffleIcon();
        }
        catch (RemoteException ex)
        {
        }
    }
    
    /**
     * Any mode other than none or auto, including unknown values, shows the normal-shuffle icon.
     * An unbound service shows off, and a RemoteException leaves the icon as it was.
     */
    public void updateShuffleIcon()
    {
        if (EqPresets.mediaService == null)
        {
            shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
            return;
        }
        
        try
        {
            switch (EqPresets.mediaService.getShuffleMode())
            {
            case MediaPlaybackService.SHUFFLE_NONE:
                shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_off_btn);
                break;

            case MediaPlaybackService.SHUFFLE_AUTO:
                shuffleButton.setImageResource(R.drawable.ic_mp_partyshuffle_on_btn);
                break;

            default:
                shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_btn);
                break;
            }
        }
        catch (RemoteException ex)
        {
        }
    }

    /**
     * All and current have their own icons; every other mode, and an unbound service, shows repeat
     * off.
     */
    final void updateRepeatIcon()
    {
        if (EqPresets.mediaService == null)
        {
            repeatButton.setImageResource(R.drawable.ic_mp_repeat_off_btn);
            return;
        }
        
        try
        {
            switch (EqPresets.mediaService.getRepeatMode())
            {
            case MediaPlaybackService.REPEAT_ALL:
                repeatButton.setImageResource(R.drawable.ic_mp_repeat_all_btn);
                break;

            case MediaPlaybackService.REPEAT_CURRENT:
                repeatButton.setImageResource(R.drawable.ic_mp_repeat_once_btn);
                break;

            default:
                repeatButton.setImageResource(R.drawable.ic_mp_repeat_off_btn);
                break;
            }
        }
        catch (RemoteException ex)
        {
        }
    }
    
    /**
     * Cycles none, then all, then current, then back to none. Any unrecognized mode also goes to
     * none.
     */
    final void cycleRepeat()
    {
        if (EqPresets.mediaService == null) 
        {
            return;
        }
        
        try
        {
            int mode = EqPresets.mediaService.getRepeatMode();
            
            if (mode == MediaPlaybackService.REPEAT_NONE)
            {
                EqPresets.mediaService.setRepeatFlag(MediaPlaybackService.REPEAT_ALL);
                showToast(R.string.repeat_all_notif);
            }
            else if (mode == MediaPlaybackService.REPEAT_ALL)
            {
                EqPresets.mediaService.setRepeatFlag(MediaPlaybackService.REPEAT_CURRENT);
                
                if (EqPresets.mediaService.getShuffleMode() != MediaPlaybackService.SHUFFLE_NONE) 
                {
                    EqPresets.mediaService.setShuffle(MediaPlaybackService.SHUFFLE_NONE);
                    updateShuffleIcon();
                }
                
                showToast(R.string.repeat_current_notif);
            }
            else
            {
                EqPresets.mediaService.setRepeatFlag(MediaPlaybackService.REPEAT_NONE);
                showToast(R.string.repeat_off_notif);
            }
            
            updateRepeatIcon();
        } 
        catch (RemoteException ex) 
        {
        }
        
    }
    
    /**
     * Plays a URI the activity was started with, then refreshes the track info and starts the
     * refresh loop; without data it does only the latter. A file: URI becomes a plain path, and
     * any other URI is passed on as its full string.
     */
    final void playFromIntent()
    {
        if (EqPresets.mediaService == null) 
        {
            return;
        }
        
		Intent intent = activity.getIntent();
		Uri uri = intent.getData();
		if (uri != null && uri.toString().length() > 0) {
			String path = "";
			// This is something we got from an external source
			if ("file".equals(uri.getScheme()))
				path = uri.getPath();
			else
				path = uri.toString();
			// Any failure is logged and the intent is kept, because it is replaced only after play
			// succeeds, so a later call tries the same URI again.
			try {
				// If something is playing from a view intent, restart it
				EqPresets.mediaService.stop();
				EqPresets.mediaService.openPath(path);
				EqPresets.mediaService.play();

				// view data is a single-use deal, so remove it.
				activity.setIntent(new Intent());
			} catch (Exception ex) {
				Log.d("MediaPlaybackActivity", "couldn't start playback: "
						+ ex);
			}
		}
        
		// Runs whether or not a URI was played, so this also starts the display and the refresh
		// loop right after the service binds.
		updateTrackInfo();
        long next = refreshProgress();
        scheduleRefresh(next);
    }

    /**
     * Called on each repeat of a held next button. Count 0 records the start position. Later
     * counts seek by the hold time scaled 10x under 5 s, then 50 s plus 40x the rest: 3 s held
     * moves 30,000 ms ahead, and 8 s held moves 50,000 + 3,000 × 40 = 170,000 ms ahead. A negative
     * count ends the hold; it always seeks and clears pendingSeekPosition.
     */
    public void scanForward(int repcnt, long delta)
    {
        if (EqPresets.mediaService == null) 
        {
            return;
        }
        
        try
        {
            if (repcnt == 0)
            {
                seekBasePosition = EqPresets.mediaService.getPosition();
                lastSeekDelta = 0;
                seeking = false;
            } 
            else
            {
                seeking = true;
                
                // seek at 10x speed for the first 5 seconds, 40x after that
                if (delta < 5000)
                    delta *= 10;
                else 
                    delta = 50000 + (delta - 5000) * 40;
                
                long newpos = seekBasePosition + delta;
                long duration = EqPresets.mediaService.getDuration();
                // The duration is read before next(). When the target passes the end, base and
                // target both drop by the old track's length, so the scan continues into the new
                // track instead of starting over.
                if (newpos >= duration)
                {
                    // move to next track
                    EqPresets.mediaService.next();
                    seekBasePosition -= duration; // don't loop
                    newpos -= duration;
                }
                // Seeks are throttled: one is sent only when the scaled offset has grown more than
                // 250 ms since the last, or on the final negative-count call.
                if (delta - lastSeekDelta > 250 || repcnt < 0)
                {
                    EqPresets.mediaService.seekTo(newpos);
                    lastSeekDelta = delta;
                }
                
                if (repcnt >= 0)
                {
                    pendingSeekPosition = newpos;
                }
                else
                {
                    pendingSeekPosition = -1;
                }
                
                refreshProgress();
            }
        } 
        catch (RemoteException ex)
        {
        }
    }

    /**
     * Mirror of scanForward for the held previous button, with the same scaling, throttling and
     * pending-position rules.
     */
    public void scanBackward(int repcnt, long delta)
    {
        if (EqPresets.mediaService == null)
        {
            return;
        }
        
        try
        {
            if (repcnt == 0)
            {
                seekBasePosition = EqPresets.mediaService.getPosition();
                lastSeekDelta = 0;
                seeking = false;
            } else
            {
                seeking = true;
                
                // seek at 10x speed for the first 5 seconds, 40x after that
                if (delta < 5000)
                    delta *= 10;
                else 
                    delta = 50000 + (delta - 5000) * 40;
                
                long newpos = seekBasePosition - delta;
                // Before zero, the service steps back, and the duration is read after the switch,
                // so it belongs to the previous track. For example, base 4,000 minus 10,000 gives
                // -6,000, and a 200,000 ms previous track puts the target at 194,000.
                if (newpos < 0)
                {
                    // move to previous track
                    EqPresets.mediaService.previous();
                    long duration = EqPresets.mediaService.getDuration();
                    seekBasePosition += duration;
                    newpos += duration;
                }
                if (delta - lastSeekDelta > 250 || repcnt < 0)
                {
                    EqPresets.mediaService.seekTo(newpos);
                    lastSeekDelta = delta;
                }
                
                if (repcnt >= 0)
                {
                    pendingSeekPosition = newpos;
                }
                else
                {
                    pendingSeekPosition = -1;
                }
                
                refreshProgress();
            }
        } 
        catch (RemoteException ex)
        {
        }
    }

    /**
     * Receives REFRESH from scheduleRefresh and a message with what 4 carrying a Bitmap from
     * loadAlbumArt.
     */
    public final Handler refreshHandler = new MessageHandler(this);
    
    /**
     * Used to update the current time string
     */
    static final int REFRESH = 1;

    /**
     * Pending REFRESH messages are removed before sending, so at most one refresh is queued
     * however many callers schedule one.
     */
    public void scheduleRefresh(long delay)
    {
        if (!suspended) 
        {
            Message msg = refreshHandler.obtainMessage(REFRESH);
            refreshHandler.removeMessages(REFRESH);
            refreshHandler.sendMessageDelayed(msg, delay);
        }
    }
    
    public void updateTrackInfo()
    {
        if (EqPresets.mediaService == null) 
        {
            return;
        }
        
        try
        {
            String path = EqPresets.mediaService.getPath();
            if (path == null) 
            {
                return;
            }
            long id = EqPresets.mediaService.getAudioId();
            
            if (id < 0)
            {
                // A file outside the media store has no album.
                albumNameView.setText("");
                // The negative id is passed on; when it yields no bitmap, loadAlbumArt clears the
                // image.
                loadAlbumArt(id);
            }
            
            if (id < 0 && path.toLowerCase().startsWith("http://"))
            {
                trackNameView.setText(path);
            } 
            else if (id == -1)
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                try
                {
                    retriever.release();
                }
                catch (IOException ex)
                {
                    // The tags are read; nothing else to free.
                }
                
                // If either tag is null or empty, the path is shown instead of a half-filled
                // label.
                if (artist == null || artist.isEmpty() || title == null || title.isEmpty())
                {
                    trackNameView.setText(path);
                }
                else
                {
                    trackNameView.setText(title + " / " + artist);
                }
            } 
            else 
            {
                String artistName = EqPresets.mediaService.getArtistName();
                
                // The media store's unknown marker is replaced with a localized name, here and for
                // the album below.
                if (MediaStore.UNKNOWN_STRING.equals(artistName))
                {
                    artistName = activity.getString(R.string.unknown_artist_name);
                }

                String albumName = EqPresets.mediaService.getAlbumName();
                loadAlbumArt(EqPresets.mediaService.getAlbumId());
                
                if (MediaStore.UNKNOWN_STRING.equals(albumName))
                {
                    albumName = activity.getString(R.string.unknown_album_name);
                }

                albumNameView.setText(albumName);
                trackNameView.setText(EqPresets.mediaService.getTrackName() + " / " + artistName);
            }
        
            // Read last so refreshProgress, which divides by it, sees the new track's length.
            trackDuration = EqPresets.mediaService.getDuration();
            totalTimeView.setText(EqPresets.formatDuration(activity, trackDuration / 1000));
            
        } 
        catch (RemoteException ex) 
        {
            activity.finish();
        }
    }
    
    /**
     * Runs on trial expiry. It dismisses the preset dialog and options menu, hides the playlist
     * and description, and shows the trial splash on whichever layout is present.
     * descriptionHidden records that the description was hidden here, and showOverlays reads it
     * before showing the description again.
     */
    public void hideOverlays()
    {
        if (presetDialog != null)
        {
            presetDialog.dismiss();
        }
        
        if (optionsMenu != null)
        {
            optionsMenu.dismiss();
        }
        
        View playlist = activity.findViewById(android.R.id.list);
        if (playlist != null)
        {
            if (playlist.getVisibility() == View.VISIBLE)
                playlist.setVisibility(View.GONE);
        }
        
        View description = activity.findViewById(R.id.context_description);
        if (description != null)
        {
            if (description.getVisibility() == View.VISIBLE)
            {
                description.setVisibility(View.GONE);
                descriptionHidden = true;
            }
        }
        
        View splashOverlay = activity.findViewById(R.id.trial_splash);
        if (splashOverlay != null)
        {
            if (splashOverlay.getVisibility() == View.GONE)
                splashOverlay.setVisibility(View.VISIBLE);
        }
        
        View splashOverlayEq = activity.findViewById(R.id.trial_splash_eq);
        if (splashOverlayEq != null)
        {
            if (splashOverlayEq.getVisibility() == View.GONE)
                splashOverlayEq.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Reverses the view changes of hideOverlays and is called from restoreFullState. The dialog
     * and the menu are not reopened.
     */
    public void showOverlays()
    {
        View playlist = activity.findViewById(android.R.id.list);
        if (playlist != null)
        {
            if (playlist.getVisibility() == View.GONE)
                playlist.setVisibility(View.VISIBLE);
        }
        
        View description = activity.findViewById(R.id.context_description);
        if (description != null)
        {
            if (description != null && descriptionHidden)
            {
                description.setVisibility(View.VISIBLE);
                descriptionHidden = true;
            }
        }
        
        View splashOverlay = activity.findViewById(R.id.trial_splash);
        if (splashOverlay != null)
        {
            if (splashOverlay.getVisibility() == View.VISIBLE)
                splashOverlay.setVisibility(View.GONE);
        }
        
        View splashOverlayEq = activity.findViewById(R.id.trial_splash_eq);
        if (splashOverlayEq != null)
        {
            if (splashOverlayEq.getVisibility() == View.VISIBLE)
                splashOverlayEq.setVisibility(View.GONE);
        }
    }
    
    /**
     * Compares incoming actions with the static action fields, so it matches the build the
     * constructor detected.
     */
    public BroadcastReceiver receiver = new PlaybackStateReceiver(this); 

    /**
     * When the service binds, it plays any pending view intent and sets the transport icons.
     */
    public ServiceConnection serviceConnection = new MediaServiceConnection(this);
    
    /**
     * Values used before any controller is constructed. The constructor replaces each action
     * string with the full or trial one.
     */
    public static String playStateChangedAction = "com.welrono.android.dfxplayer.library.playstatechanged";
    public static String metaChangedAction = "com.welrono.android.dfxplayer.library.metachanged";
    public static String queueChangedAction = "com.welrono.android.dfxplayer.library.queuechanged";
    public static String serviceCommandAction = "com.welrono.android.dfxplayer.library.musicservicecommand";
    public static String commandExtra = "command";
    public static String togglePauseCommand = "togglepause";
    public static String stopCommand = "stop";
    public static String pauseCommand = "pause";
    public static String playCommand = "play";
    public static String previousCommand = "previous";
    public static String nextCommand = "next";
    
    public static String togglePauseAction = "com.welrono.android.dfxplayer.library.musicservicecommand.togglepause";
    public static String pauseAction = "com.welrono.android.dfxplayer.library.musicservicecommand.pause";
    public static String previousAction = "com.welrono.android.dfxplayer.library.musicservicecommand.previous";
    public static String nextAction = "com.welrono.android.dfxplayer.library.musicservicecommand.next";
    
    private View.OnClickListener buyClickListener = new TrialBuyClickListener(this);
    
    private View.OnClickListener evaluateClickListener = new TrialContinueClickListener(this);
    
    /**
     * Restores the full UI, then opens the full version's store page.
     */
    public void resume()
    {
        restoreFullState();
        openFullVersionPage();
    }
    
    public void restoreUi()
    {
        restoreFullState();
    }
    
    /**
     * Reverses the expiry handling. It clears trialCheckDone so the next refresh checks again,
     * re-enables the toggle, restores its saved state, reapplies the effect and removes the
     * splash. EqPresets.trialExpired is not cleared here, so if it is still set the next check
     * disables everything again.
     */
    public void restoreFullState()
    {
        trialCheckDone = false;
        
        if (dfxToggle != null)
        {
            dfxToggle.setEnabled(true);
        }
        
        boolean dfxChecked = readToggleState();
        setToggleChecked(dfxChecked);
        
        EqPresets.updateEffect(activity);
        
        showOverlays();
        
        if (activity.getClass().getSimpleName().equals("DfxPlayerEQActivity"))
        {
            ((DfxPlayerEQActivity)activity).setControlsEnabled(true);
        }
    }
    
    /**
     * Activates the in-memory current preset without saving it; the toggle listener calls this
     * when the toggle is switched on.
     */
    public void applyCurrentPreset()
    {
        EqPresets.activate(EqPresets.currentPreset);
    }

    /**
     * Makes the row's preset current, activates it and saves it to settings, then checks the
     * toggle without firing its listener. Presets of type 2 are logged with their id; all others
     * share one label.
     */
    public void selectPreset(PresetNameResult dbResult)
    {
        EqPresets.currentPreset = EqPresets.loadPreset(dbResult);
        EqPresets.activate(EqPresets.currentPreset);
        
        // store current preset in preferences
        EqPresets.savePreset(EqPresets.settings, EqPresets.currentPreset);
        
        setToggleChecked(true);
        
        if (EqPresets.currentPreset.type == 2)
        {
            logEvent(activity, "button_press", "selected_preset_" + Integer.toString(EqPresets.currentPreset.id));
        }
        else
        {
            logEvent(activity, "button_press", "selected_preset_user");
        }
    }
    
    /**
     * Adds the amount to the volume stored in EqPresets; this method checks no bounds.
     */
    public void adjustVolume(int amount)
    {
        int newVolume = EqPresets.getVolume(activity) + amount;
        
        EqPresets.setVolume(activity, newVolume);
    }
    
    /**
     * Sets the trial message to 15 dp in landscape and 20 dp in portrait; any other orientation
     * keeps the current size. It needs the player layout, since trialMessageView is not looked up
     * on the equalizer screen.
     */
    public void updateMessageTextSize()
    {
        int orientation = activity.getResources().getConfiguration().orientation;
        
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            trialMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        }
        
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            trialMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        }
    }
    
    /**
     * Refreshes the progress and the icon right after the call, so the button shows the new state
     * without waiting for the next refresh or broadcast.
     */
    public void togglePlayPause()
    {
        try 
        {
            if (EqPresets.mediaService != null) 
            {
                if (EqPresets.mediaService.isPlaying())
                {
                    EqPresets.mediaService.pause();
                } 
                else 
                {
                    EqPresets.mediaService.play();
                }
                
                refreshProgress();
                
                updatePlayPauseIcon();
            }
        } 
        catch (RemoteException ex) 
        {
        }
    }
    
    /**
     * Loads the album's art from the media store and hands it to refreshHandler as message 4.
     */
    void loadAlbumArt(long albumId)
    {
        // The art is read on the calling thread. Any failure to open or decode the stream is
        // caught and leaves art null.
        Uri artUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
        Bitmap art = null;
        try (InputStream in = activity.getContentResolver().openInputStream(artUri))
        {
            art = BitmapFactory.decodeStream(in);
        }
        catch (Exception ex)
        {
        }
        // A queued art message is dropped first, so an older album's bitmap cannot arrive after
        // this one.
        refreshHandler.removeMessages(4);
        if (art != null)
        {
            refreshHandler.obtainMessage(4, art).sendToTarget();
        }
        else
        {
            // An album without art shows none, not the previous album's.
            albumArtView.setImageDrawable(null);
        }
    }
    
    public long getActivePresetId()
    {
        return EqPresets.currentPreset.id;
    }
    
    /**
     * The id is narrowed to int and saved at once; an id above Integer.MAX_VALUE wraps on the
     * cast.
     */
    public void setActivePresetId(long id)
    {
        EqPresets.currentPreset.id = (int) id;
        EqPresets.savePreset(EqPresets.settings, EqPresets.currentPreset);
    }
    
    /**
     * Shows pause while playing and play otherwise, including when the service is unbound. A
     * RemoteException leaves the icon as it was.
     */
    public void updatePlayPauseIcon()
    {
        try 
        {
            if (EqPresets.mediaService != null && EqPresets.mediaService.isPlaying()) 
            {
                pauseButton.setImageResource(R.drawable.icon_transport_pause);
            } 
            else 
            {
                pauseButton.setImageResource(R.drawable.icon_transport_play);
            }
        } catch (RemoteException ex) 
        {
        }
    }
}
