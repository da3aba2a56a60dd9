/*
 * Formats each slider's progress into its value label and, for moves made by the user, writes the
 * values back through the owner's saveCurrentPreset. A built-in preset that the user moves becomes
 * the unsaved Custom preset first, with the save button shown and the delete button hidden.
 * Changes not made by the user only refresh the labels.
 */
package com.welrono.android.dfxplayer;

import android.text.Html;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrono.android.dfxplayer.full.R;

/**
 * Shows each EQ slider's value beside it. A move by the user applies at once; a built-in preset
 * then becomes the unsaved "Custom" one.
 */
class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {
    final DfxPlayerEQActivity owner;
    SeekBarChangeHandler(DfxPlayerEQActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The same mappings as saveCurrentPreset: tenths, tenths centred on 12, whole dB centred on 12.
        String tenths = String.format("%.1f", progress / 10.0f);
        // Example: progress 15 shows 3 for a band, 1.5 for fidelity, and 15 / 10 - 12 = -10.5 for
        // hyper base.
        String band = Integer.toString(progress - 12);
        TextView label;
        String text = band;
        switch (seekBar.getId()) {
            case R.id.seekBarFidelity: label = owner.fidelityValueText; text = tenths; break;
            case R.id.seekBarAmbience: label = owner.ambienceValueText; text = tenths; break;
            case R.id.seekBar3DSurround: label = owner.surround3DValueText; text = tenths; break;
            case R.id.seekBarDynamicBoost: label = owner.dynamicBoostValueText; text = tenths; break;
            case R.id.seekBarHyperBase:
                label = owner.hyperBaseValueText;
                text = String.format("%.1f", progress / 10.0f - 12.0f);
                break;
            case R.id.eqBand1: label = owner.bandValueText1; break;
            case R.id.eqBand2: label = owner.bandValueText2; break;
            case R.id.eqBand3: label = owner.bandValueText3; break;
            case R.id.eqBand4: label = owner.bandValueText4; break;
            case R.id.eqBand5: label = owner.bandValueText5; break;
            case R.id.eqBand6: label = owner.bandValueText6; break;
            // Any id not matched above, the seventh band included, falls to band 7's label.
            default: label = owner.bandValueText7; break;
        }
        label.setText(text);

        if (fromUser) {
            // Only built-in presets switch to Custom; a user or Custom preset keeps its type, and
            // saveCurrentPreset receives its existing name.
            if (EqPresets.currentPreset.type == 2) {
                EqPresets.currentPreset.type = 0;
                EqPresets.currentPreset.name = "Custom";
                owner.currentPresetLabel.setText(Html.fromHtml("<b>Preset:</b> Custom"));
                owner.saveButton.setVisibility(View.VISIBLE);
                owner.deleteButton.setVisibility(View.INVISIBLE);
            }
            owner.saveCurrentPreset(EqPresets.currentPreset.name);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
