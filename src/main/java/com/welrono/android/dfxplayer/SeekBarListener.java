/*
 * Turns seek bar drags into seeks on the media service, at most one every 250 ms, and tracks the
 * target in the owner's fields.
 */
package com.welrono.android.dfxplayer;

import android.os.RemoteException;
import android.os.SystemClock;
import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Analytics owner;
    SeekBarListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
        if (fromuser && EqPresets.mediaService != null) {
            long now = SystemClock.elapsedRealtime();
            if ((now - owner.lastSeekTime) > 250) {
                owner.lastSeekTime = now;
                // Scales by progress/1000, multiplying first so integer division doesn't give 0:
                // trackDuration 200000 with progress 250 gives 50000.
                owner.pendingSeekPosition = owner.trackDuration * progress / 1000;
                try {
                    EqPresets.mediaService.seekTo(owner.pendingSeekPosition);
                } catch (RemoteException ignored) { }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Clearing lastSeekTime lets the first move of a new drag seek at once.
        owner.lastSeekTime = 0;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.pendingSeekPosition = -1;
    }
}
