/*
 * Keeps user presets in one SQLite table keyed by name, with one REAL column per entry of
 * VALUE_COLUMNS; StartupChecker uses the same array to build the settings keys of the current
 * preset.
 */
package com.welrono.android.dfxplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The database of user presets: one row a preset, found by its name.
 */
public class UserPresetStore extends SQLiteOpenHelper
{
    static final String TABLE = "user_presets";
    static final String[] VALUE_COLUMNS = {"fidelity", "ambience", "surround3D", "dynamicBoost",
        "hyperBase", "band1", "band2", "band3", "band4", "band5", "band6", "band7"};

    public UserPresetStore(Context context)
    {
        super(context, "presets.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // With the twelve columns the statement becomes "CREATE TABLE user_presets (name TEXT
        // PRIMARY KEY, fidelity REAL, ..., band7 REAL)", so each name has at most one row.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY");
        for (String column : VALUE_COLUMNS)
        {
            sql.append(", ").append(column).append(" REAL");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Names of the user presets in name order.
     */
    public List getPresets()
    {
        List<String> names = new ArrayList<String>();
        // The query goes through EqPresets.presetDatabase, not this helper, so StartupChecker must
        // have run first; ordering uses SQLite's default case-sensitive comparison.
        Cursor cursor = EqPresets.presetDatabase.query(TABLE, new String[] {"name"}, null, null, null, null, "name");
        while (cursor.moveToNext())
        {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
