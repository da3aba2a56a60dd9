/*
 * Shows and edits the equalizer: seven band sliders, four effect seek bars and a hyper-base
 * slider, all attached to one shared change listener, plus save, delete, exit, change-preset and
 * EQ on/off buttons. Slider positions are integer progress values. saveCurrentPreset and
 * updateSlidersFromPreset convert them to and from the float fields of the static
 * EqPresets.currentPreset. onCreate binds to the service through EqPresets and onDestroy unbinds.
 * onStart reloads the preset label, toggle state and sliders each time the screen returns, and
 * onStop marks playerState suspended. Preset dialog callbacks and a preset name returned to
 * onActivityResult are routed through playerState and EqPresets.
 */
package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.welrono.android.dfxplayer.full.R;

/*
 * DESCRIPTION: UI for EQ settings of DFX Player
 */
public class DfxPlayerEQActivity extends Activity implements PresetDialogListener
{
  /**
   * Returned by EqPresets.bindToService in onCreate and handed back to unbindFromService in
   * onDestroy, so it has to live for the whole activity lifetime.
   */
  private ServiceBinding serviceBinding;
  /**
   * Range 0..24, set in onCreate. Progress minus 12 is the stored band value, so 12 is the centre
   * and the stored range is -12..12.
   */
  private VerticalSeekBar bandSlider1, bandSlider2, bandSlider3, bandSlider4,
      bandSlider5, bandSlider6, bandSlider7;
  /**
   * Range 0..100. Progress divided by 10 is the stored value, from 0.0 to 10.0.
   */
  private SeekBar fidelitySeekBar, ambienceSeekBar, surround3DSeekBar,
      dynamicBoostSeekBar;
  /**
   * Range 0..240, stored as progress/10 minus 12, which gives -12.0..12.0 with 120 as the centre.
   */
  private VerticalSeekBar hyperBaseSeekBar;
  TextView fidelityValueText, ambienceValueText, surround3DValueText, dynamicBoostValueText, hyperBaseValueText;
  TextView bandValueText1, bandValueText2, bandValueText3, bandValueText4, 
      bandValueText5, bandValueText6, bandValueText7;
  
  private Button changePresetButton;
  private ToggleButton eqToggleButton;
  Button saveButton, deleteButton;
  private Button exitButton;
  TextView currentPresetLabel;
  
  /**
   * Created in onCreate and used by onStart, onStop and the preset dialog callbacks. Its suspended
   * flag is cleared in onStart and set again in onStop.
   */
  Analytics playerState;
  
  /**
   * This one listener instance is attached to all twelve sliders in onCreate.
   */
  public SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBarChangeHandler(this);
  
  private View.OnClickListener saveClickListener = new SaveClickHandler(this);
  
  private View.OnClickListener deleteClickListener = new DeleteClickHandler(this);
  
  private View.OnClickListener eqToggleClickListener = new EqToggleClickHandler(this);

  private View.OnClickListener exitClickListener = new ExitClickHandler(this);

  private View.OnClickListener changePresetClickListener = new ChangePresetClickHandler(this);
  
  /**
   * The EQ toggle gets both this long-click listener and the plain click listener above.
   */
  private View.OnLongClickListener eqToggleLongClickListener = new EqToggleLongClickHandler(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    
    super.onCreate(savedInstanceState);
    //don't show standard top banner
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    // requestWindowFeature must run before this call, because Android rejects window features once
    // content has been set.
    setContentView(R.layout.dfx_eq);
    
    fidelityValueText = (TextView) findViewById(R.id.textFidelityValue);
    ambienceValueText = (TextView) findViewById(R.id.textAmbienceValue);
    surround3DValueText = (TextView) findViewById(R.id.text3DSurroundValue);
    dynamicBoostValueText = (TextView) findViewById(R.id.textDynamicBoostValue);
    hyperBaseValueText = (TextView) findViewById(R.id.textHyperBaseValue);
    
    bandValueText1 = (TextView) findViewById(R.id.textEqBand1Value);
    bandValueText2 = (TextView) findViewById(R.id.textEqBand2Value);
    bandValueText3 = (TextView) findViewById(R.id.textEqBand3Value);
    bandValueText4 = (TextView) findViewById(R.id.textEqBand4Value);
    bandValueText5 = (TextView) findViewById(R.id.textEqBand5Value);
    bandValueText6 = (TextView) findViewById(R.id.textEqBand6Value);
    bandValueText7 = (TextView) findViewById(R.id.textEqBand7Value);
    
    bandSlider1 = (VerticalSeekBar) findViewById(R.id.eqBand1);
    bandSlider1.setOnSeekBarChangeListener(seekBarChangeListener);
    bandSlider2 = (VerticalSeekBar) findViewById(R.id.eqBand2);
    bandSlider2.setOnSeekBarChangeListener(seekBarChangeListener);
    bandSlider3 = (VerticalSeekBar) findViewById(R.id.eqBand3);
    bandSlider3.setOnSeekBarChangeListener(seekBarChangeListener);
    bandSlider4 = (VerticalSeekBar) findViewById(R.id.eqBand4);
    bandSlider4.setOnSeekBarChangeListener(seekBarChangeListener);
    bandSlider5 = (VerticalSeekBar) findViewById(R.id.eqBand5);
    bandSlider5.setOnSeekBarChangeListener(seekBarChangeListener);
    bandSlider6 = (VerticalSeekBar) findViewById(R.id.eqBand6);
    bandSlider6.setOnSeekBarChangeListener(seekBarChangeListener);
    bandSlider7 = (VerticalSeekBar) findViewById(R.id.eqBand7);
    bandSlider7.setOnSeekBarChangeListener(seekBarChangeListener);
    
    fidelitySeekBar = (SeekBar) findViewById(R.id.seekBarFidelity);
    fidelitySeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    ambienceSeekBar = (SeekBar) findViewById(R.id.seekBarAmbience);
    ambienceSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    surround3DSeekBar = (SeekBar) findViewById(R.id.seekBar3DSurround);
    surround3DSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    dynamicBoostSeekBar = (SeekBar) findViewById(R.id.seekBarDynamicBoost);
    dynamicBoostSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);
    hyperBaseSeekBar = (VerticalSeekBar) findViewById(R.id.seekBarHyperBase);
    hyperBaseSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

    // These maxima set the scale that the save and load conversions assume. Changing one means
    // changing both saveCurrentPreset and updateSlidersFromPreset.
    fidelitySeekBar.setMax(100);
    ambienceSeekBar.setMax(100);
    surround3DSeekBar.setMax(100);
    dynamicBoostSeekBar.setMax(100);
    hyperBaseSeekBar.setMax(240);

    bandSlider1.setMax(24);
    bandSlider2.setMax(24);
    bandSlider3.setMax(24);
    bandSlider4.setMax(24);
    bandSlider5.setMax(24);
    bandSlider6.setMax(24);
    bandSlider7.setMax(24);

    saveButton = (Button)findViewById(R.id.buttonSave);
    saveButton.setOnClickListener(saveClickListener);
    deleteButton = (Button)findViewById(R.id.buttonDelete);
    deleteButton.setOnClickListener(deleteClickListener);
    exitButton = (Button)findViewById(R.id.buttonExit);
    exitButton.setOnClickListener(exitClickListener);
    changePresetButton = (Button)findViewById(R.id.buttonChangePreset);
    changePresetButton.setOnClickListener(changePresetClickListener);
    eqToggleButton = (ToggleButton)findViewById(R.id.dfx_toggle_eq);
    eqToggleButton.setOnClickListener(eqToggleClickListener);
    eqToggleButton.setOnLongClickListener(eqToggleLongClickListener);
    
    currentPresetLabel = (TextView) findViewById(R.id.current_preset_label);
    
    // Value labels get twice the width of the text "10"
    String digitTestText = "10";
    Rect textBounds = new Rect();
    fidelityValueText.getPaint().getTextBounds(digitTestText, 0, digitTestText.length(), textBounds);
    // For example, if "10" measures 20 px in the fidelity label's paint, every value label gets 40
    // px, so the columns keep their alignment as the numbers change.
    int w = textBounds.width()*2;
    fidelityValueText.setWidth(w);
    ambienceValueText.setWidth(w);
    surround3DValueText.setWidth(w);
    dynamicBoostValueText.setWidth(w);
    hyperBaseValueText.setWidth(w);
    bandValueText1.setWidth(w);
    bandValueText2.setWidth(w);
    bandValueText3.setWidth(w);
    bandValueText4.setWidth(w);
    bandValueText5.setWidth(w);
    bandValueText6.setWidth(w);
    bandValueText7.setWidth(w);
    
    // Must be created before onStart, which reads the toggle state and active preset from it.
    playerState = new Analytics(this);
    
    setTitle("DFX Player");

    // Zero for both animation resources, so the switch into this screen is not animated.
    overridePendingTransition(0, 0);
 
    
    //startup checks
    StartupChecker checker = new StartupChecker(this);
    checker.runChecks();
    
    // The binding is kept in a field until onDestroy.
    serviceBinding = EqPresets.bindToService(this, null);
    
  }
  
  @Override
  public void onDestroy()
  {
    EqPresets.unbindFromService(serviceBinding);
    super.onDestroy();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
  }
  
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    // Refreshed on every start, so a preset changed while another screen was in front is shown.
    currentPresetLabel.setText(Html.fromHtml("<b>Preset:</b> " + EqPresets.currentPreset.name));
    boolean eqEnabled = playerState.readToggleState();
    eqToggleButton.setChecked(eqEnabled);
    // Controls are enabled first. updateSlidersFromPreset then sets save/delete visibility by
    // preset type and, for type 1, re-reads the toggle for their enabled state.
    setControlsEnabled(eqEnabled);
    
    updateSlidersFromPreset();
    
    long activePresetId = playerState.getActivePresetId();
    playerState.setActivePresetId(activePresetId);

    // The refresh loop runs the trial check on this screen too.
    playerState.suspended = false;
    playerState.scheduleRefresh(playerState.refreshProgress());

    EasyTracker.getInstance(this).activityStart(this);
  }
  
  @Override
  public void onStop()
  {
    // Set before the superclass call, so the refresh loop sees this screen as stopped.
    playerState.suspended = true;
    super.onStop();
    EasyTracker.getInstance(this).activityStop(this);
  }
  
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Don't propagate touches to underlying window
    return true;
  }

  
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // Override orientation changes
    // (by doing nothing!)
    super.onConfigurationChanged(newConfig);
  }
  
  
  /**
   * Sliders, change-preset and save all follow enabled. Delete is enabled only when enabled is
   * true and the current preset is type 1. For example, enabled=true with a type 2 preset still
   * leaves delete disabled. Visibility is not changed here.
   */
  public void setControlsEnabled(boolean enabled)
  {
    changePresetButton.setEnabled(enabled);
    saveButton.setEnabled(enabled);
    if (enabled)
    {
      //Enable delete button only for user presets (type 1)
      if (EqPresets.currentPreset !=null && EqPresets.currentPreset.type == 1)
      {
        deleteButton.setEnabled(true);
      }
      else
      {
        deleteButton.setEnabled(false);
      }
    } 
    else
    {
      deleteButton.setEnabled(false);
    }

    fidelitySeekBar.setEnabled(enabled);
    ambienceSeekBar.setEnabled(enabled);
    surround3DSeekBar.setEnabled(enabled);
    dynamicBoostSeekBar.setEnabled(enabled);
    hyperBaseSeekBar.setEnabled(enabled);

    bandSlider1.setEnabled(enabled);
    bandSlider2.setEnabled(enabled);
    bandSlider3.setEnabled(enabled);
    bandSlider4.setEnabled(enabled);
    bandSlider5.setEnabled(enabled);
    bandSlider6.setEnabled(enabled);
    bandSlider7.setEnabled(enabled);
   
  }
  
  
  
  @Override
  public void onPresetDialogDismissed(DialogInterface dialog)
  {
    // On dismissal, playerState re-applies the current preset. onPresetSelected below applies the
    // chosen result but leaves the sliders and label alone.
    playerState.applyCurrentPreset();
  }
  
  @Override
  public void onPresetSelected(DialogInterface dialog, PresetNameResult presetNameResult) 
  {
    playerState.applyPreset(presetNameResult);
   }
  
  @Override
  public void onPresetConfirmed(DialogInterface dialog, PresetNameResult presetNameResult) 
  {
      // Must run first, so that currentPreset holds the new preset before the sliders and the
      // label read it.
      playerState.selectPreset(presetNameResult);
      //Update UI Sliders with values from new preset
      updateSlidersFromPreset();
      currentPresetLabel.setText(Html.fromHtml("<b>Preset:</b> " + EqPresets.currentPreset.name));
    }
  
  /**
   * Converts slider progress to preset floats and returns what EqPresets.savePreset returns. For
   * example, fidelity 73 becomes 7.3, hyper-base 145 becomes 2.5, band progress 15 becomes 3.0 and
   * band progress 0 becomes -12.0.
   */
  long saveCurrentPreset(String name)
  {
    return EqPresets.savePreset(name,
        this,
        fidelitySeekBar.getProgress() / 10.0f,
        ambienceSeekBar.getProgress() / 10.0f,
        surround3DSeekBar.getProgress() / 10.0f,
        dynamicBoostSeekBar.getProgress() / 10.0f,
        hyperBaseSeekBar.getProgress() / 10.0f - 12.0f,
        bandSlider1.getProgress() - 12.0f,
        bandSlider2.getProgress() - 12.0f,
        bandSlider3.getProgress() - 12.0f,
        bandSlider4.getProgress() - 12.0f,
        bandSlider5.getProgress() - 12.0f,
        bandSlider6.getProgress() - 12.0f,
        bandSlider7.getProgress() - 12.0f);
  }
  
  void showPresetDialog(Activity activity)
  {
    // Dereferences EqPresets.currentPreset, so a preset must already be loaded. The dialog is kept
    // in the static Analytics.presetDialog.
    Analytics.presetDialog = PresetDialogFragment.newInstance(EqPresets.presetList, EqPresets.currentPreset.name, false);

    FragmentManager fm = activity.getFragmentManager();
    Analytics.presetDialog.show(fm, "Preset Dialog");
  }

  /**
   * Does nothing when currentPreset is null. Values are rounded, so fidelity 7.34 loads as 73 and
   * band 2.6 loads as 12+3=15. SeekBar.setProgress clamps anything outside 0..max.
   */
  final void updateSlidersFromPreset()
  {
    
    if (null != EqPresets.currentPreset)
    {
      fidelitySeekBar.setProgress(Math.round(10.0f * EqPresets.currentPreset.fidelity));
      ambienceSeekBar.setProgress(Math.round(10.0f * EqPresets.currentPreset.ambience));
      surround3DSeekBar.setProgress(Math.round(10.0f * EqPresets.currentPreset.surround3D));
      dynamicBoostSeekBar.setProgress(Math.round(10.0f * EqPresets.currentPreset.dynamicBoost));
      // The inverse of the save mapping: a stored 2.5 loads as 145.
      hyperBaseSeekBar.setProgress(120 + Math.round(10.0f * EqPresets.currentPreset.hyperBase));
      
      bandSlider1.setProgress(12 + Math.round(EqPresets.currentPreset.band1));
      bandSlider2.setProgress(12 + Math.round(EqPresets.currentPreset.band2));
      bandSlider3.setProgress(12 + Math.round(EqPresets.currentPreset.band3));
      bandSlider4.setProgress(12 + Math.round(EqPresets.currentPreset.band4));
      bandSlider5.setProgress(12 + Math.round(EqPresets.currentPreset.band5));
      bandSlider6.setProgress(12 + Math.round(EqPresets.currentPreset.band6));
      bandSlider7.setProgress(12 + Math.round(EqPresets.currentPreset.band7));
      
      // Type 1 presets can be saved and deleted while the EQ is on, type 2 presets show neither
      // button, and any other type can be saved but not deleted.
      if (EqPresets.currentPreset.type == 1)
      {
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setEnabled(eqToggleButton.isChecked());
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(eqToggleButton.isChecked());
      }
      else if (EqPresets.currentPreset.type == 2)
      {
        saveButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
        
      }
      else
      {
        saveButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);
      }
    }
  }
  
  /**
   * Derives control state from the toggle's current checked state rather than from a stored flag.
   */
  public void onEqToggled()
  {
    setControlsEnabled(eqToggleButton.isChecked());
   }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
      // requestCode is not checked, so any RESULT_OK result is treated as a preset name to save.
      if (resultCode == Activity.RESULT_OK)
      {
          String presetName = data.getStringExtra("preset_name");
          boolean reservedName = false;
          // Matching is case-insensitive. Any name in getPresetNames(false), and "Custom",
          // "custom" or "CUSTOM", counts as reserved.
          Iterable<String> reservedNames = EqPresets.getPresetNames(false);
          for (String name : reservedNames)
          {
              if (name.equalsIgnoreCase(presetName))
              {
                  reservedName = true;
                  break;
              }
          }
          
          if (presetName.equalsIgnoreCase("Custom"))
          {
              reservedName = true;
          }
          
          if (reservedName)
          {
              new AlertDialog.Builder(this)
              .setTitle("Cannot save")
              .setMessage("The entered preset name is reserved. Please choose a different name.")
              .setPositiveButton("OK", new ReservedNameDialogHandler(this)).show();
              // Returning here leaves the label, buttons and current preset unchanged.
              return;
          }
            
          // Success path: the label and both buttons are updated for an editable preset before the
          // current preset is renamed and saved.
          currentPresetLabel.setText(Html.fromHtml("<b>Preset:</b> " + presetName));
          deleteButton.setVisibility(View.VISIBLE);
          deleteButton.setEnabled(true);
          saveButton.setVisibility(View.VISIBLE);
          saveButton.setEnabled(true);
          // Marking the preset type 1 before saving makes it a deletable user preset once it is
          // stored.
          EqPresets.currentPreset.type = 1;
          EqPresets.currentPreset.name = presetName;
          saveCurrentPreset(EqPresets.currentPreset.name);
          EqPresets.storePreset(EqPresets.presetDatabase, EqPresets.currentPreset);
      }
  }
}
