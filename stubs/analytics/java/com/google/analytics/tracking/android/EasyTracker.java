/*
 * Stand-in for the analytics library's EasyTracker, which no registry here serves. It has only the
 * members that the player calls, and it logs each event and screen start instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker
{
    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context)
    {
        // Ignores the context; the library reads configuration through it.
        if (instance == null)
        {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void send(Map<String, String> params)
    {
        Log.i("EasyTracker", "event " + params);
    }

    public void activityStart(Activity activity)
    {
        Log.i("EasyTracker", "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity)
    {
        Log.i("EasyTracker", "stop " + activity.getClass().getSimpleName());
    }
}
