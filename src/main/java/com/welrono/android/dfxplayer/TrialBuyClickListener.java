/*
 * Click handler for the trial splash's buy button: it opens the app's own market page, then logs
 * the press.
 */
package com.welrono.android.dfxplayer;

import android.view.View;

class TrialBuyClickListener implements View.OnClickListener {
    final Analytics owner;
    TrialBuyClickListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.openOwnMarketPage();
        Analytics.logEvent(owner.activity, "button_press", "trial_splash_buy");
    }
}
