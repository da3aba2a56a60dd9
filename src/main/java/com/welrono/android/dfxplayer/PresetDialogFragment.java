package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrono.android.dfxplayer.full.R;

import java.util.ArrayList;
import java.util.List;

public class PresetDialogFragment extends DialogFragment {
	PresetDialogListener listener;
	private AlertDialog dialog;
	int selectedIndex;
	/**
	 * Filled from the arguments Bundle when the dialog is built, so a fragment rebuilt by the
	 * system after process death shows what its own newInstance call set.
	 */
	private static List builtInPresets = null;
	private static String selectedPreset = null;
	private static boolean showEqButtons = false;
	
	public static PresetDialogFragment newInstance(List builtInPresetNames, String selectedPresetName, boolean showEqButtonsBool) {
		PresetDialogFragment fragment = new PresetDialogFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("builtInPresets", new ArrayList<String>(builtInPresetNames));
		args.putString("selectedPreset", selectedPresetName);
		args.putBoolean("showEqButtons", showEqButtonsBool);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Maps the list position to a mode and index: with 2 user presets, position 4 gives mode 2 and
	 * index 3; positions 0 and 1 give mode 1 and index -1.
	 */
	final PresetNameResult buildResult(DialogInterface dlgInterface)
	{
		// user presets come first in the list, the other presets follow them
		PresetNameResult result = new PresetNameResult();
		UserPresetStore store = new UserPresetStore(this.getActivity());
		List userPresets = store.getPresets();
		ListView lv = ((AlertDialog)dlgInterface).getListView();
		ListAdapter adapter = lv.getAdapter();
		result.presetName = (String)adapter.getItem(selectedIndex);
		// With no user presets, position 0 becomes index 1, so built-in indices here are 1-based.
		if(userPresets.size() == 0)
		{
			result.mode = 2;
			result.index = selectedIndex + 1;
		}
		else
		{	
			// Positions at or past the user preset count fall in the built-in section of the list.
			if(selectedIndex+1 > userPresets.size())
			{
				result.mode = 2;
				result.index = selectedIndex-userPresets.size() + 1;
			}
			else
			{
				// A user preset is found by presetName, so index stays -1.
				result.mode = 1;
				result.index = -1;
			}
		}
		
		return result;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// Instantiate the PresetDialogListener so we can send events to the host
			listener = (PresetDialogListener)activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement PresetDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		builtInPresets = getArguments().getStringArrayList("builtInPresets");
		selectedPreset = getArguments().getString("selectedPreset");
		showEqButtons = getArguments().getBoolean("showEqButtons");
		
		// get all preset names (including user presets)
		UserPresetStore store = new UserPresetStore(this.getActivity());
		// The order user presets then builtInPresets must match buildResult, which splits positions
		// on the same user preset count.
		List userPresets = store.getPresets();
		List allPresets = new ArrayList();
		allPresets.addAll(userPresets);
		allPresets.addAll(builtInPresets);
		
		CharSequence[] allPresetsCs = (CharSequence[]) allPresets.toArray(new CharSequence[allPresets.size()]);
		// Is -1 when selectedPreset is null or not in the list, so no row starts checked and the
		// show listener disables OK.
		selectedIndex = allPresets.indexOf(selectedPreset);

		// Build the dialog and set up the button click handlers
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.preset_dialog_title)
		.setPositiveButton(R.string.preset_dialog_button_ok, new PresetConfirmClickListener(this))
		.setSingleChoiceItems(allPresetsCs, selectedIndex, new PresetChoiceClickListener(this));
		builder.setIcon(R.drawable.app_music);
		// The button layout depends on showEqButtons and Analytics.isTrial; the EQ button moves
		// between negative and neutral slots depending on which other buttons are shown.
		if (showEqButtons)
		{
			if (Analytics.isTrial) {
				builder.setNegativeButton(R.string.preset_dialog_button_eq, new OpenEqClickListener(this));
				builder.setNeutralButton(R.string.preset_dialog_button_more, new MoreClickListener(this));
			}
			else
			{
				builder.setNeutralButton(R.string.preset_dialog_button_eq, new OpenEqNeutralClickListener(this));
				builder.setNegativeButton(R.string.preset_dialog_button_cancel, new PresetCancelClickListener(this));
			}
		}
		else
		{
			if (Analytics.isTrial) {
				builder.setNegativeButton(R.string.preset_dialog_button_cancel, new PresetCancelEqClickListener(this));
				builder.setNeutralButton(R.string.preset_dialog_button_more, new MoreNeutralClickListener(this));
			}
			else
			{
				builder.setNegativeButton(R.string.preset_dialog_button_cancel, new PresetCancelPlainClickListener(this));
			}
		}
		

		// Create the AlertDialog object and return it
		dialog = builder.create();
		// Not cancelable, so the dialog closes only through its buttons and every close still
		// reaches onDismiss.
		dialog.setCancelable(false);
		dialog.setOnShowListener(new PresetDialogShowListener(this));
		return dialog;
	}
	
	@Override
	public void onDismiss(DialogInterface dlgInterface) {
		super.onDismiss(dlgInterface);
		// Runs after every dismissal, so the cancel listeners make the host see
		// onPresetDialogDismissed twice.
		listener.onPresetDialogDismissed(dlgInterface);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
}
