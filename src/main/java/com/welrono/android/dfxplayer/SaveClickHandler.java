package com.welrono.android.dfxplayer;

import android.content.Intent;
import android.view.View;

/**
 * Saves a user preset in place; any other preset first needs a name from the name entry screen,
 * whose answer comes to onActivityResult.
 */
class SaveClickHandler implements View.OnClickListener {
    final DfxPlayerEQActivity owner;
    SaveClickHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (EqPresets.currentPreset.type == 1) {
            // saveCurrentPreset runs before storePreset, so the database gets the current slider
            // values.
            owner.saveCurrentPreset(EqPresets.currentPreset.name);
            EqPresets.storePreset(EqPresets.presetDatabase, EqPresets.currentPreset);
        } else {
            // Request code 1. The name comes back in the extra "preset_name".
            owner.startActivityForResult(new Intent(owner, PresetNameActivity.class), 1);
        }
    }
}
