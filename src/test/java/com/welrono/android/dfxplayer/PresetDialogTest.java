/*
 * Drives the preset dialog that a long press on the effect toggle opens, in the activity the
 * shared setup starts against a fresh service. Each test reads the dialog back as the latest one
 * Robolectric recorded and checks the outcome in three places: band gains through the binder, the
 * static current preset in EqPresets, and stored settings. Clicking a list row only previews a
 * preset on the service, OK commits it and Cancel puts back the gains that held before. Further
 * tests cover rebuilding the dialog from saved state, the button layout in trial and full modes,
 * and how a chosen row maps to a result.
 */
package com.welrono.android.dfxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.welrono.android.dfxplayer.full.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class PresetDialogTest extends PlayerTestBase
{
    private AutoShuffleActivity activity;

    /**
     * Starts the player, long-presses the toggle and idles the main looper so the dialog is shown
     * before it is fetched; the activity is kept for later presses in the same test.
     */
    private AlertDialog openDialog()
    {
        activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        activity.findViewById(R.id.dfx_toggle).performLongClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void choosingPreviewsOkKeepsAndStoresCancelReturns() throws Exception
    {
        AlertDialog dialog = openDialog();
        // Row 1 is only previewed: band 2 takes its gain of 4 at once, while the current preset
        // keeps its old name until OK.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(4f, binder.getBandGain(2), 0f);
        assertEquals("Normal", EqPresets.currentPreset.name);
        // OK commits the previewed row, which the test expects to be "Rock" with id 2, also
        // written under the "preset_name" setting.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Rock", EqPresets.currentPreset.name);
        assertEquals(2, EqPresets.currentPreset.id);
        assertEquals("Rock", EqPresets.settings.getString("preset_name", null));

        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.dfx_toggle).performLongClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Previewing row 2 sets band 2 to -1; Cancel must then restore the committed gain of 4 and
        // leave Rock as the current preset.
        shadowOf(dialog).clickOnItem(2);
        assertEquals(-1f, binder.getBandGain(2), 0f);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(4f, binder.getBandGain(2), 0f);
        assertEquals("Rock", EqPresets.currentPreset.name);
    }

    @Test
    public void aDialogRebuiltAfterProcessDeathShowsItsPresetsAndButtons()
    {
        Intent intent = new Intent(app, AutoShuffleActivity.class);
        ActivityController<AutoShuffleActivity> shown = Robolectric.buildActivity(AutoShuffleActivity.class, intent).setup();
        idle();
        shown.get().findViewById(R.id.dfx_toggle).performLongClick();
        idle();
        Bundle state = new Bundle();
        // Saves the activity with its dialog showing, as the system would before ending the
        // process.
        shown.saveInstanceState(state);
        // a new process starts with no static state
        ReflectionHelpers.setStaticField(PresetDialogFragment.class, "builtInPresets", null);
        ReflectionHelpers.setStaticField(PresetDialogFragment.class, "showEqButtons", false);
        // The activity is recreated from the saved bundle with the statics cleared, so the list
        // and the EQ button pass only if the rebuilt dialog does not depend on those fields.
        Robolectric.buildActivity(AutoShuffleActivity.class, intent).setup(state);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Normal", dialog.getListView().getAdapter().getItem(0));
        assertEquals(app.getString(R.string.preset_dialog_button_eq), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
    }

    @Test
    public void okStartsDisabledWithoutACurrentRowAndEqOpensTheEqScreen()
    {
        EqPresets.currentPreset = null;
        activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        // Startup has created a current preset again; renaming it to "Custom" gives the dialog no
        // row to mark, so OK is expected to start disabled.
        EqPresets.currentPreset.name = "Custom";
        activity.findViewById(R.id.dfx_toggle).performLongClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        assertEquals(app.getString(R.string.preset_dialog_button_eq), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        // In full mode the neutral button is EQ, and pressing it starts DfxPlayerEQActivity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals(new ComponentName(app, DfxPlayerEQActivity.class), shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void trialDialogOffersEqAndTheFullVersionsStorePage()
    {
        activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        // Trial mode is switched on after startup, just before the dialog opens; there EQ moves to
        // the negative button and neutral opens the full version's store page.
        Analytics.isTrial = true;
        activity.findViewById(R.id.dfx_toggle).performLongClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.preset_dialog_button_eq), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.welrono.android.dfxplayer.full", store.getDataString());
    }

    @Test
    public void buildResultCountsUserPresetsBeforeBuiltInOnes()
    {
        activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        // Two user presets, A and B, are stored before the dialog opens, so the list holds them
        // ahead of the built-in rows.
        for (String name : new String[] {"A", "B"})
        {
            Preset preset = new Preset();
            preset.name = name;
            EqPresets.storePreset(EqPresets.presetDatabase, preset);
        }
        activity.findViewById(R.id.dfx_toggle).performLongClick();
        idle();
        PresetDialogFragment fragment = (PresetDialogFragment) Analytics.presetDialog;
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 2 is the first row after the two user presets, "Normal", which is expected selected;
        // its result is mode 2 with index 1.
        assertEquals(2, fragment.selectedIndex);
        PresetNameResult builtIn = fragment.buildResult(dialog);
        assertEquals(2, builtIn.mode);
        assertEquals(1, builtIn.index);
        assertEquals("Normal", builtIn.presetName);
        // Row 1 is the user preset "B": its result is mode 1 with index -1, so a user row carries
        // no built-in index.
        fragment.selectedIndex = 1;
        PresetNameResult user = fragment.buildResult(dialog);
        assertEquals(1, user.mode);
        assertEquals(-1, user.index);
        assertEquals("B", user.presetName);
    }
}
