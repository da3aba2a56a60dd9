/*
 * Fills the shared static fields of EqPresets once: the default settings, a writable handle to the
 * user preset database, the built-in presets and their names parsed from two paired string arrays,
 * and the current preset read back from the settings. Later calls return at once, so a screen that
 * starts second reuses what the first one loaded.
 */
package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welrono.android.dfxplayer.full.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the settings, the user preset database, the built-in presets and the stored current
 * preset, once, for whichever screen starts first.
 */
public class StartupChecker
{
    private final Activity activity;

    public StartupChecker(Activity activity)
    {
        this.activity = activity;
    }

    public void runChecks()
    {
        // A non-null current preset is the only sign that loading has run; setting it to null
        // makes the next call load everything again.
        if (EqPresets.currentPreset != null)
        {
            return;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
        EqPresets.settings = settings;
        EqPresets.presetDatabase = new UserPresetStore(activity).getWritableDatabase();

        String[] names = activity.getResources().getStringArray(R.array.builtin_preset_names);
        String[] rows = activity.getResources().getStringArray(R.array.builtin_preset_values);
        List<String> presetList = new ArrayList<String>();
        List<Preset> builtIns = new ArrayList<Preset>();
        for (int i = 0; i < names.length; i++)
        {
            // Trimming first keeps leading whitespace from producing an empty first field, which
            // parseFloat would reject; "  1 2.5 " gives ["1", "2.5"].
            String[] fields = rows[i].trim().split("\\s+");
            float[] values = new float[fields.length];
            for (int j = 0; j < fields.length; j++)
            {
                values[j] = Float.parseFloat(fields[j]);
            }
            Preset preset = new Preset();
            preset.name = names[i];
            preset.type = 2;
            preset.id = i + 1;
            preset.setValues(values);
            builtIns.add(preset);
            presetList.add(names[i]);
        }
        EqPresets.builtInPresets = builtIns;
        EqPresets.presetList = presetList;

        // The stored current preset, or the first built-in one on the first start.
        Preset current = new Preset();
        // At least one built-in is needed; its fields are the defaults until a preset has been
        // stored.
        Preset first = builtIns.get(0);
        current.name = settings.getString("preset_name", first.name);
        current.type = settings.getInt("preset_type", first.type);
        current.id = settings.getInt("preset_id", first.id);
        float[] defaults = first.values();
        float[] values = new float[defaults.length];
        for (int i = 0; i < values.length; i++)
        {
            // The key is "preset_" plus the column name, for example "preset_fidelity"; the first
            // built-in sets the count, so it must not exceed the twelve column names.
            values[i] = settings.getFloat("preset_" + UserPresetStore.VALUE_COLUMNS[i], defaults[i]);
        }
        current.setValues(values);
        EqPresets.currentPreset = current;
    }
}
