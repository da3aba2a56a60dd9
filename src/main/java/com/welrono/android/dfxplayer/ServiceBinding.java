package com.welrono.android.dfxplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A binding to MediaPlaybackService. On connect it sets EqPresets.mediaService, pushes the stored
 * effect state and then hands on to the caller's connection, if there is one.
 */
public class ServiceBinding implements ServiceConnection
{
    /**
     * Kept for updateEffect, which runs again on every connect.
     */
    final Context context;
    private final ServiceConnection callback;

    ServiceBinding(Context context, ServiceConnection callback)
    {
        this.context = context;
        this.callback = callback;
    }

    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The caller's connection is reached only after mediaService is set and the stored effect
        // state is pushed, so it always sees the service already set up.
        EqPresets.mediaService = MediaPlaybackServiceStub.asInterface(binder);
        EqPresets.updateEffect(context);
        // With no caller's connection, a connect only sets up EqPresets.
        if (callback != null)
        {
            callback.onServiceConnected(name, binder);
        }
    }

    /**
     * The service runs in this process, so the end of one binding leaves EqPresets.mediaService
     * usable by the other screens.
     */
    public void onServiceDisconnected(ComponentName name)
    {
        if (callback != null)
        {
            callback.onServiceDisconnected(name);
        }
    }
}
