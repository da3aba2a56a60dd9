/*
 * On click, asks the app's own EDIT action to open a directory of tracks for the now-playing
 * playlist, with no transition animation.
 */
package com.welrono.android.dfxplayer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class EditPlaylistClickListener implements View.OnClickListener {
    final Analytics owner;
    EditPlaylistClickListener(Analytics owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // The action string is the runtime package name with .action.EDIT appended.
        Intent intent = new Intent(owner.activity.getApplicationContext().getPackageName()
                + ".action.EDIT");
        intent.setDataAndType(Uri.EMPTY, "vnd.android.cursor.dir/track");
        intent.putExtra("playlist", "nowplaying");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        owner.activity.startActivity(intent);
    }
}
