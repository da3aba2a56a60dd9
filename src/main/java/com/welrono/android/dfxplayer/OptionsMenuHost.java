package com.welrono.android.dfxplayer;

import android.widget.PopupMenu;

/**
 * An activity that fills the popup of the options button.
 */
public interface OptionsMenuHost
{
    /**
     * The host only adds its items to the menu it is given; it does not create the menu.
     */
    void populateOptionsMenu(PopupMenu menu);
}
