/*
 * Callbacks the hosting activity must implement; onAttach casts the activity to this type and
 * throws ClassCastException if it does not implement them.
 */
package com.welrono.android.dfxplayer;

import android.content.DialogInterface;

public interface PresetDialogListener {
	public void onPresetSelected(DialogInterface dlgInterface, PresetNameResult presetResult);
	public void onPresetConfirmed(DialogInterface dlgInterface, PresetNameResult presetResult);
	public void onPresetDialogDismissed(DialogInterface dlgInterface);
}
