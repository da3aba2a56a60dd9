/*
 * Click handler that asks the media service for the next track; it does nothing when mediaService
 * is null and ignores remote failures.
 */
package com.welrono.android.dfxplayer;

import android.os.RemoteException;
import android.view.View;

class NextTrackListener implements View.OnClickListener {
    final Analytics owner;
    NextTrackListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (EqPresets.mediaService != null) {
            try {
                EqPresets.mediaService.next();
            } catch (RemoteException ignored) { }
        }
    }
}
