/*
 * Drives DfxPlayerEQActivity under Robolectric and checks its sliders, labels and buttons and the
 * values the binder from PlayerTestBase receives. Some tests change EqPresets.currentPreset
 * between two starts; because StartupChecker skips loading while that field is set, the next start
 * shows the changed values, while setting it to null makes the next start read the stored preset
 * back.
 */
package com.welrono.android.dfxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrono.android.dfxplayer.full.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class EqScreenTest extends PlayerTestBase
{
    private DfxPlayerEQActivity startEq()
    {
        DfxPlayerEQActivity activity = Robolectric.buildActivity(DfxPlayerEQActivity.class).setup().get();
        idle();
        return activity;
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int progress(Activity activity, int id)
    {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    /** Drags a vertical slider to its top, its highest value. */
    private static void dragToTop(View slider)
    {
        // The arguments are down time, event time, action, x 1 and y 0; y 0 is the top edge, which
        // VerticalSeekBar maps to its maximum, and the up event ends the drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 0, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 0, 0));
    }

    private void saveAs(DfxPlayerEQActivity activity, String name)
    {
        activity.findViewById(R.id.buttonSave).performClick();
        // Save must ask PresetNameActivity for a name; the test answers that request itself with
        // RESULT_OK and the name under "preset_name".
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(activity, PresetNameActivity.class), ask.getComponent());
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("preset_name", name));
        idle();
    }

    @Test
    public void opensWithTheCurrentPresetsNameSlidersAndToggle()
    {
        DfxPlayerEQActivity activity = startEq();
        assertEquals("Preset: Normal", text(activity, R.id.current_preset_label));
        // The asserted values show the scales: fidelity 5.0 sits at progress 50, ten steps a unit;
        // a band label is progress minus 12, so 12 shows 0; hyperbass 0 sits at 120.
        assertEquals(50, progress(activity, R.id.seekBarFidelity));
        assertEquals(120, progress(activity, R.id.seekBarHyperBase));
        assertEquals(12, progress(activity, R.id.eqBand3));
        assertEquals("0", text(activity, R.id.textEqBand3Value));
        assertEquals("5.0", text(activity, R.id.textFidelityValue));
        assertTrue(activity.findViewById(R.id.dfx_toggle_eq).isEnabled());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonSave).getVisibility());
        // a hyperbass between whole values loads at its own tenth step
        activity.finish();
        EqPresets.currentPreset.hyperBase = 2.5f;
        // Hyperbass progress is 120 plus ten a unit, so 2.5 gives 120 + 25 = 145.
        assertEquals(145, progress(startEq(), R.id.seekBarHyperBase));
    }

    @Test
    public void aFreshScreenLabelsTheLowestPositions()
    {
        startEq().finish();
        EqPresets.currentPreset.fidelity = 0f;
        EqPresets.currentPreset.hyperBase = -12f;
        EqPresets.currentPreset.band1 = -12f;
        DfxPlayerEQActivity activity = startEq();
        // Every label here must show its value on opening even though each slider sits at progress
        // 0.
        assertEquals(0, progress(activity, R.id.seekBarFidelity));
        assertEquals("0.0", text(activity, R.id.textFidelityValue));
        assertEquals("-12.0", text(activity, R.id.textHyperBaseValue));
        assertEquals("-12", text(activity, R.id.textEqBand1Value));
    }

    @Test
    public void sliderMoveAppliesLiveAndTurnsABuiltInPresetIntoCustom() throws Exception
    {
        DfxPlayerEQActivity activity = startEq();
        dragToTop(activity.findViewById(R.id.eqBand7));
        // The top of a band is progress 24, shown as 24 - 12 = 12, and the binder has the gain at
        // once.
        assertEquals(24, progress(activity, R.id.eqBand7));
        assertEquals("12", text(activity, R.id.textEqBand7Value));
        assertEquals(12f, binder.getBandGain(8), 0f);
        assertEquals("Preset: Custom", text(activity, R.id.current_preset_label));
        // Type 0 marks the edited values as Custom; built-ins from StartupChecker carry type 2,
        // and a saved user preset carries type 1 below.
        assertEquals(0, EqPresets.currentPreset.type);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonSave).getVisibility());
        // Delete stays hidden while the current preset is not a user preset.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());
        dragToTop(activity.findViewById(R.id.seekBarHyperBase));
        assertEquals("12.0", text(activity, R.id.textHyperBaseValue));
        // The hyperbass top is 120 + 10 × 12 = 240, shown as 12.0.
        assertEquals(12f, binder.getBandFrequency(6), 0f);
    }

    @Test
    public void saveRefusesReservedNamesAndStoresANewUserPresetFirstInTheDialog() throws Exception
    {
        DfxPlayerEQActivity activity = startEq();
        dragToTop(activity.findViewById(R.id.eqBand1));
        // A mixed-case reserved name is refused with a "Cannot save" dialog, and its OK button
        // leads to a new name request.
        saveAs(activity, "rOcK");
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Cannot save", shadowOf(refusal).getTitle().toString());
        refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new ComponentName(activity, PresetNameActivity.class),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent());
        // "custom" is refused as well, so the preset keeps type 0.
        saveAs(activity, "custom");
        assertEquals(0, EqPresets.currentPreset.type);

        saveAs(activity, "Mine");
        assertEquals("Preset: Mine", text(activity, R.id.current_preset_label));
        assertEquals(1, EqPresets.currentPreset.type);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());
        // a user preset saves in place, without asking for a name
        dragToTop(activity.findViewById(R.id.eqBand2));
        activity.findViewById(R.id.buttonSave).performClick();
        // A null result means this save asked for no name.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        PresetNameResult mine = new PresetNameResult();
        mine.presetName = "Mine";
        mine.mode = 1;
        // Reading the row back by name gives band2 at its top value of 12.
        assertEquals(12f, EqPresets.loadPreset(mine).band2, 0f);
        activity.findViewById(R.id.buttonChangePreset).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The user preset is listed before the built-in "Normal".
        assertEquals("Mine", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Normal", dialog.getListView().getAdapter().getItem(1));
    }

    @Test
    public void nameEntryReturnsTheNameOnlyWhenOneIsTyped()
    {
        Activity entry = Robolectric.buildActivity(PresetNameActivity.class).setup().get();
        // With the name field empty, OK leaves the screen open.
        entry.findViewById(R.id.preset_name_ok).performClick();
        assertFalse(entry.isFinishing());
        ((EditText) entry.findViewById(R.id.preset_name)).setText("Loud");
        entry.findViewById(R.id.preset_name_ok).performClick();
        assertTrue(entry.isFinishing());
        assertEquals("Loud", shadowOf(entry).getResultIntent().getStringExtra("preset_name"));
    }

    @Test
    public void deleteRemovesTheUserPresetAndKeepsItsValuesAsCustom() throws Exception
    {
        DfxPlayerEQActivity activity = startEq();
        dragToTop(activity.findViewById(R.id.eqBand2));
        saveAs(activity, "Mine");
        activity.findViewById(R.id.buttonDelete).performClick();
        // getPresets reads the database handle that startEq's start-up put in EqPresets, so a
        // fresh helper sees the deletion.
        assertTrue(new UserPresetStore(activity).getPresets().isEmpty());
        assertEquals("Preset: Custom", text(activity, R.id.current_preset_label));
        // The band stays at 24 after the delete, so the values live on as Custom.
        assertEquals(24, progress(activity, R.id.eqBand2));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.buttonDelete).getVisibility());
    }

    @Test
    public void toggleSwitchesTheControlsAndTheEffect() throws Exception
    {
        DfxPlayerEQActivity activity = startEq();
        activity.findViewById(R.id.dfx_toggle_eq).performClick();
        // Turning the effect off disables the sliders and the preset button and the binder reports
        // effect type 1; turning it on again gives 0.
        assertFalse(activity.findViewById(R.id.eqBand1).isEnabled());
        assertFalse(activity.findViewById(R.id.buttonChangePreset).isEnabled());
        assertEquals(1, binder.getEffectType(12));
        activity.findViewById(R.id.dfx_toggle_eq).performClick();
        assertTrue(activity.findViewById(R.id.eqBand1).isEnabled());
        assertEquals(0, binder.getEffectType(12));
    }

    @Test
    public void changePresetOkUpdatesSlidersAndLabelAndSurvivesARestart() throws Exception
    {
        DfxPlayerEQActivity activity = startEq();
        // A long click on the toggle opens the preset list of five entries; the fifth is chosen
        // and confirmed with OK.
        activity.findViewById(R.id.dfx_toggle_eq).performLongClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(5, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog).clickOnItem(4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Preset: Bass Boost", text(activity, R.id.current_preset_label));
        // 220 = 120 + 10 × 10, matching the hyperbass value of 10 that the binder reports.
        assertEquals(220, progress(activity, R.id.seekBarHyperBase));
        assertEquals(10f, binder.getBandFrequency(6), 0f);

        // a new process reads the stored preset back
        EqPresets.currentPreset = null;
        DfxPlayerEQActivity again = startEq();
        assertEquals("Preset: Bass Boost", text(again, R.id.current_preset_label));
        // Progress 20 is a band1 gain of 20 - 12 = 8.
        assertEquals(20, progress(again, R.id.eqBand1));
    }

    @Test
    public void exitClosesTheScreen()
    {
        DfxPlayerEQActivity activity = startEq();
        activity.findViewById(R.id.buttonExit).performClick();
        assertTrue(activity.isFinishing());
    }
}
