/*
 * Long-press handler that builds a preset dialog from the shared preset list and current preset
 * name, stores it in Analytics.presetDialog, shows it and logs the long press.
 */
package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

class PresetLongClickListener implements View.OnLongClickListener {
    final Analytics owner;
    PresetLongClickListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        Analytics.presetDialog = PresetDialogFragment.newInstance(EqPresets.presetList, EqPresets.currentPreset.name, true);
        FragmentManager fm = ((Activity) v.getContext()).getFragmentManager();
        Analytics.presetDialog.show(fm, "Preset Dialog");

        Analytics.logEvent(owner.activity, "button_long_press", "dfx_presets");

        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
