/*
 * Click handler for the trial splash's continue button: it restores the normal UI through the
 * owner, then logs the press.
 */
package com.welrono.android.dfxplayer;

import android.view.View;

class TrialContinueClickListener implements View.OnClickListener {
    final Analytics owner;
    TrialContinueClickListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.restoreUi();
        Analytics.logEvent(owner.activity, "button_press", "trial_splash_continue");
    }
}
