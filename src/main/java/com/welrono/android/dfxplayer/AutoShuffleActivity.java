/*
 * Runs the player screen. onCreate runs the startup checks, builds the Analytics controller,
 * starts and binds the playback service, and registers the controller's receiver for meta and
 * play-state broadcasts; onDestroy undoes the registration and the binding. Service connection
 * callbacks go first to the controller's own connection. After each connect or new intent, the
 * one-shot auto shuffle is tried; it needs both a non-null EqPresets.mediaService and the intent
 * extra. onStart and onStop switch the controller's suspended flag, and menu and preset dialog
 * callbacks are passed on to the controller.
 */
package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.welrono.android.dfxplayer.full.R;

/**
 * The player screen and the launcher. It plays a file from a VIEW intent, also one that comes
 * while it is open. With the extra autoshuffle=true it turns on party shuffle and plays once the
 * service is bound.
 */
public class AutoShuffleActivity extends Activity
        implements OptionsMenuHost, PresetDialogListener, PopupMenu.OnMenuItemClickListener, ServiceConnection
{
    /**
     * Created in onCreate before any receiver, menu or dialog callback can reach it; every
     * lifecycle method below dereferences it.
     */
    Analytics controller;
    /**
     * Null when bindService failed; unbindFromService accepts null, so onDestroy needs no check.
     */
    private ServiceBinding serviceBinding;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player);

        // Runs before the controller is built, since the checks fill the shared EqPresets state
        // the rest of the screen reads.
        new StartupChecker(this).runChecks();
        controller = new Analytics(this);
        controller.updateMessageTextSize();

        // This activity is the connection callback, so onServiceConnected below receives the
        // binder and can start auto shuffle.
        serviceBinding = EqPresets.bindToService(this, this);
        if (serviceBinding == null)
        {
            // With no binding there will be no connection callback, so message 2 goes straight to
            // the controller's refresh handler.
            controller.refreshHandler.sendEmptyMessage(2);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(Analytics.metaChangedAction);
        filter.addAction(Analytics.playStateChangedAction);
        // Not exported, so only broadcasts from this app arrive; the service sets its own package
        // on every notifyChange intent.
        registerReceiver(controller.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy()
    {
        // Must pair with the registration in onCreate, since unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(controller.receiver);
        EqPresets.unbindFromService(serviceBinding);
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Cleared before scheduling, then refreshProgress's result is passed to scheduleRefresh to
        // restart the refresh cycle.
        controller.suspended = false;
        controller.scheduleRefresh(controller.refreshProgress());
    }

    @Override
    public void onStop()
    {
        // Set before super.onStop so pending refresh work sees the screen as hidden.
        controller.suspended = true;
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent comes first, because playFromIntent and startAutoShuffle read the intent
        // through getIntent, which would otherwise still return the launch intent.
        setIntent(intent);
        controller.playFromIntent();
        startAutoShuffle();
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The controller handles the connection before auto shuffle checks EqPresets.mediaService.
        controller.serviceConnection.onServiceConnected(name, binder);
        startAutoShuffle();
    }

    public void onServiceDisconnected(ComponentName name)
    {
        controller.serviceConnection.onServiceDisconnected(name);
    }

    /**
     * Runs once for an intent that asks for it, when the service is bound.
     */
    private void startAutoShuffle()
    {
        // Returns while no service is bound; onServiceConnected calls again once it is. Only the
        // exact string "true" turns shuffle on.
        if (EqPresets.mediaService == null || !"true".equals(getIntent().getStringExtra("autoshuffle")))
        {
            return;
        }
        // Removing the extra makes this one-shot, so a reconnect later on with the same intent
        // does not reset shuffle and restart play.
        getIntent().removeExtra("autoshuffle");
        try
        {
            // A RemoteException here skips play, but the icons below are refreshed either way.
            EqPresets.mediaService.setShuffle(MediaPlaybackService.SHUFFLE_AUTO);
            EqPresets.mediaService.play();
        }
        catch (RemoteException ex)
        {
        }
        controller.updateShuffleIcon();
        controller.updatePlayPauseIcon();
    }

    public void populateOptionsMenu(PopupMenu menu)
    {
        menu.inflate(R.menu.options);
        // The full-version entry is visible only when Analytics.isTrial is set.
        menu.getMenu().findItem(R.id.menu_full_version).setVisible(Analytics.isTrial);
        menu.setOnMenuItemClickListener(this);
        controller.optionsMenu = menu;
    }

    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_equalizer:
                startActivity(new Intent(this, DfxPlayerEQActivity.class));
                return true;
            case R.id.menu_store:
                controller.openOwnMarketPage();
                return true;
            case R.id.menu_full_version:
                controller.openFullVersionPage();
                return true;
        }
        // Unhandled ids return false, so the popup does not treat the click as consumed.
        return false;
    }

    /**
     * Choosing an entry applies that preset through the controller.
     */
    public void onPresetSelected(DialogInterface dialog, PresetNameResult presetResult)
    {
        controller.applyPreset(presetResult);
    }

    /**
     * Confirming selects the preset as the current one.
     */
    public void onPresetConfirmed(DialogInterface dialog, PresetNameResult presetResult)
    {
        controller.selectPreset(presetResult);
    }

    /**
     * Dismissing reapplies the current preset, undoing any preview applied by onPresetSelected.
     */
    public void onPresetDialogDismissed(DialogInterface dialog)
    {
        controller.applyCurrentPreset();
    }
}
