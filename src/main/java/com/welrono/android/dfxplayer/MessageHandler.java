/*
 * Handler through which the owner's UI work arrives as messages. The refresh code passes
 * refreshProgress's result to scheduleRefresh. Code 2 shows an error alert whose only button
 * finishes the activity. Code 4 shows the Bitmap carried in msg.obj as album art.
 */
package com.welrono.android.dfxplayer;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welrono.android.dfxplayer.full.R;

class MessageHandler extends Handler {
    final Analytics owner;
    MessageHandler(Analytics owner) {
        this.owner = owner;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case Analytics.REFRESH:
                //update progress bar
                owner.scheduleRefresh(owner.refreshProgress());
                break;

            // setCancelable(false) below means back can't dismiss the alert; only its button,
            // which ends the activity, closes it.
            case 2:
                //when get a service error, show an alert and exit if user press ok
                new AlertDialog.Builder(owner.activity)
                        .setTitle(R.string.service_start_error_title)
                        .setMessage(R.string.service_start_error_msg)
                        .setPositiveButton(R.string.service_start_error_button,
                                new FinishDialogListener(this))
                        .setCancelable(false)
                        .show();
                break;

            // Album art bitmap to display.
            case 4:
                owner.albumArtView.setImageBitmap((Bitmap) msg.obj);
                Drawable art = owner.albumArtView.getDrawable();
                // Dithering is turned on for the drawable the image view now holds for the new
                // bitmap.
                art.setDither(true);
                break;
        }
    }
}
