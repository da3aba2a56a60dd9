/*
 * Click listener that deletes the user preset row named like the current preset, then makes the
 * current preset type 0 named Custom, stores it in the settings and refreshes the label and
 * sliders.
 */
package com.welrono.android.dfxplayer;

import android.text.Html;
import android.view.View;

/**
 * Removes the current user preset; its values stay in use as the unsaved "Custom" preset.
 */
class DeleteClickHandler implements View.OnClickListener {
    final DfxPlayerEQActivity owner;
    DeleteClickHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The delete must run before the rename below; run afterwards, it would target rows named
        // Custom.
        EqPresets.presetDatabase.delete(UserPresetStore.TABLE, "name = ?",
                new String[] {EqPresets.currentPreset.name});
        EqPresets.currentPreset.type = 0;
        EqPresets.currentPreset.name = "Custom";
        EqPresets.savePreset(EqPresets.settings, EqPresets.currentPreset);
        owner.currentPresetLabel.setText(Html.fromHtml("<b>Preset:</b> Custom"));
        owner.updateSlidersFromPreset();
    }
}
