/*
 * Any button press on the dialog this is attached to clears Radio41218's showingTrackInfo flag;
 * which button was pressed is ignored.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class LegacyDialogClickListener implements DialogInterface.OnClickListener {
    final Radio41218 radio;

    LegacyDialogClickListener(Radio41218 radio) {
        this.radio = radio;
    }

    public final void onClick(DialogInterface dialog, int which) { 
    	radio.showingTrackInfo = false; 
    }  
}
