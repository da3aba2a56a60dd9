/*
 * Click handler for the main on/off toggle: it saves the checked state, passes it to the media
 * service, shows a toast and logs an on or off event.
 */
package com.welrono.android.dfxplayer;

import android.os.RemoteException;
import android.view.View;
import android.widget.ToggleButton;

import com.welrono.android.dfxplayer.full.R;

class MainToggleListener implements View.OnClickListener {
    final Analytics owner;
    MainToggleListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        boolean enabled = ((ToggleButton) v).isChecked();
        owner.saveToggleState(enabled);

        // Set IPC enabled state.
        try {
            // A RemoteException here is ignored, so the saved state, the toast and the logging
            // still go ahead.
            EqPresets.mediaService.setEnabled(enabled);
        } catch (RemoteException ignored) { }

        owner.showToast(R.string.toast_long_press_preset);

        // Log analytics
        if (enabled)
            Analytics.logEvent(owner.activity, "button_press", "dfx_toggle_main_on");
        else
            Analytics.logEvent(owner.activity, "button_press", "dfx_toggle_main_off");
    }
}
