package com.welrono.android.dfxplayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Effect state shared by the player and EQ screens: the bound service, the current preset, the
 * built-in presets, the settings and the user preset database. StartupChecker fills it.
 */
public class EqPresets
{
    public static IMediaPlaybackService mediaService;
    public static Preset currentPreset;
    /**
     * Built-in preset names; position i is built-in index i + 1.
     */
    public static List presetList;
    /**
     * Position i holds built-in index i + 1, as loadPreset reads it.
     */
    static List<Preset> builtInPresets;
    public static boolean trialExpired;
    public static SharedPreferences settings;
    public static SQLiteDatabase presetDatabase;

    /**
     * m:ss, or h:mm:ss from an hour on.
     */
    public static String formatDuration(Context context, long secs)
    {
        if (secs >= 3600)
        {
            // For example, 3725 s gives 1:02:05 and 125 s gives 2:05.
            return String.format("%d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60);
        }
        return String.format("%d:%02d", secs / 60, secs % 60);
    }

    /**
     * Starts and binds the playback service; null when binding fails.
     */
    public static ServiceBinding bindToService(Activity activity, ServiceConnection callback)
    {
        Intent intent = new Intent(activity, MediaPlaybackService.class);
        // The service is started as well as bound, so it keeps running after unbind.
        activity.startService(intent);
        ServiceBinding binding = new ServiceBinding(activity, callback);
        if (!activity.bindService(intent, binding, Context.BIND_AUTO_CREATE))
        {
            // The caller keeps the null; unbindFromService then does nothing.
            return null;
        }
        return binding;
    }

    public static void unbindFromService(ServiceBinding binding)
    {
        if (binding != null)
        {
            binding.context.unbindService(binding);
        }
    }

    /**
     * Sends the preset's values to the service and enables the effect.
     */
    public static void activate(Preset preset)
    {
        // Nothing is sent before the service is bound, or when there is no preset.
        if (mediaService == null || preset == null)
        {
            return;
        }
        try
        {
            mediaService.setEffectGain(1, preset.fidelity);
            mediaService.setEffectGain(2, preset.ambience);
            mediaService.setEffectGain(4, preset.surround3D);
            mediaService.setEffectGain(5, preset.dynamicBoost);
            mediaService.setEffectGain(6, preset.hyperBase);
            float[] values = preset.values();
            // EQ band n goes to effect index n + 1.
            for (int band = 1; band <= 7; band++)
            {
                // values[band + 4]: band 1 is values[5] and band 7 is values[11], after the five
                // gains.
                mediaService.applyEffect(band + 1, values[band + 4]);
            }
            // Enabled only after all values have been sent.
            mediaService.setEnabled(true);
        }
        catch (RemoteException ex)
        {
        }
    }

    /**
     * Sends the stored state: the current preset while the toggle is on and the trial has not
     * expired, otherwise the effect is disabled.
     */
    public static void updateEffect(Context context)
    {
        // A toggle that was never set counts as on.
        boolean enabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("dfxToggle", true);
        if (enabled && !trialExpired)
        {
            activate(currentPreset);
        }
        else if (mediaService != null)
        {
            try
            {
                mediaService.setEnabled(false);
            }
            catch (RemoteException ex)
            {
            }
        }
    }

    public static Preset loadPreset(PresetNameResult result)
    {
        Preset preset = new Preset();
        // Mode 2 is a built-in preset with a 1-based index. Any other mode loads a user preset by
        // name.
        if (result.mode == 2)
        {
            Preset builtIn = builtInPresets.get(result.index - 1);
            preset.name = builtIn.name;
            preset.setValues(builtIn.values());
            preset.type = 2;
            preset.id = result.index;
            return preset;
        }
        // rowid comes first, so value i is read from cursor column i + 1.
        String[] columns = new String[UserPresetStore.VALUE_COLUMNS.length + 1];
        columns[0] = "rowid";
        System.arraycopy(UserPresetStore.VALUE_COLUMNS, 0, columns, 1, UserPresetStore.VALUE_COLUMNS.length);
        Cursor cursor = presetDatabase.query(UserPresetStore.TABLE, columns, "name = ?",
                new String[] {result.presetName}, null, null, null);
        // With no row of that name, values and id stay as new Preset() leaves them, yet the type
        // is still set to user.
        if (cursor.moveToFirst())
        {
            float[] values = new float[UserPresetStore.VALUE_COLUMNS.length];
            for (int i = 0; i < values.length; i++)
            {
                values[i] = cursor.getFloat(i + 1);
            }
            preset.setValues(values);
            preset.id = cursor.getInt(0);
        }
        cursor.close();
        preset.name = result.presetName;
        preset.type = 1;
        return preset;
    }

    /**
     * Stores the preset as the current one in the settings.
     */
    public static void savePreset(SharedPreferences preferences, Preset preset)
    {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("preset_name", preset.name);
        editor.putInt("preset_type", preset.type);
        editor.putInt("preset_id", preset.id);
        float[] values = preset.values();
        for (int i = 0; i < values.length; i++)
        {
            // Keys are "preset_" plus the database column name, so both stores share one value
            // order.
            editor.putFloat("preset_" + UserPresetStore.VALUE_COLUMNS[i], values[i]);
        }
        // commit writes synchronously, so the stored preset is in place when this returns.
        editor.commit();
    }

    /**
     * Gives the current preset this name and these values, activates and stores it.
     */
    public static long savePreset(String name, Context context, float fidelity, float ambience,
            float surround3D, float dynamicBoost, float hyperBase, float band1, float band2,
            float band3, float band4, float band5, float band6, float band7)
    {
        // Changes the current preset in place; its type and id stay as they were.
        currentPreset.name = name;
        currentPreset.setValues(fidelity, ambience, surround3D, dynamicBoost, hyperBase,
                band1, band2, band3, band4, band5, band6, band7);
        activate(currentPreset);
        savePreset(settings, currentPreset);
        return currentPreset.id;
    }

    /**
     * Inserts the user preset, or replaces the row of the same name.
     */
    public static void storePreset(SQLiteDatabase db, Preset preset)
    {
        ContentValues row = new ContentValues();
        row.put("name", preset.name);
        float[] values = preset.values();
        for (int i = 0; i < values.length; i++)
        {
            row.put(UserPresetStore.VALUE_COLUMNS[i], values[i]);
        }
        db.insertWithOnConflict(UserPresetStore.TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The built-in names, after the user presets' names when withUser is set.
     */
    public static List<String> getPresetNames(boolean withUser)
    {
        List<String> names = new ArrayList<String>();
        if (withUser)
        {
            // User names come first, so the built-in positions in this list shift by the number of
            // user presets.
            names.addAll(new UserPresetStore(null).getPresets());
        }
        names.addAll(presetList);
        return names;
    }

    public static int getVolume(Context context)
    {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume)
    {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Flags 0: no volume UI and no sound on change.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }
}
