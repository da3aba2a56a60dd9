/*
 * Reads the queue's titles once, in onCreate, through the service handle shared in EqPresets, and
 * shows them with the platform's one-line list item.
 */
package com.welrono.android.dfxplayer;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ArrayAdapter;

/**
 * The now-playing list: the titles of the service's queue.
 */
public class PlaylistManager extends ListActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Stays empty when no service is bound or the remote call fails, so the list then has no
        // rows.
        String[] titles = new String[0];
        try
        {
            if (EqPresets.mediaService != null)
            {
                titles = EqPresets.mediaService.getTrackNames();
            }
        }
        catch (RemoteException ex)
        {
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }
}
