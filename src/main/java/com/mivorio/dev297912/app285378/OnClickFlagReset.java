/*
 * Dialog click handler that clears Radio39316's showingTrackInfo flag whichever button was
 * pressed; OnCancelFlagReset does this on cancel.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class OnClickFlagReset
  implements DialogInterface.OnClickListener
{
  final Radio39316 radio;

  OnClickFlagReset(Radio39316 paramRadio39316)
  {
    this.radio = paramRadio39316;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}
