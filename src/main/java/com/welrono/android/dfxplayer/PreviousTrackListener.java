/*
 * Click handler for the previous-track button; it does nothing when mediaService is null.
 */
package com.welrono.android.dfxplayer;

import android.os.RemoteException;
import android.view.View;

class PreviousTrackListener implements View.OnClickListener {
    final Analytics owner;
    PreviousTrackListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (EqPresets.mediaService != null) {
            try {
                // Below a position of 2000 it goes to the previous track; otherwise it restarts
                // the current one, so at 5000 it seeks to 0 and plays.
                if (EqPresets.mediaService.getPosition() < 2000) {
                    EqPresets.mediaService.previous();
                } else {
                    EqPresets.mediaService.seekTo(0);
                    EqPresets.mediaService.play();
                }

            } catch (RemoteException ignored) { }
        }
    }
}
