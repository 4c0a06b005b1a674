/*
 * Dialog cancel handler that clears Radio39316's showingTrackInfo flag, the same reset
 * OnClickFlagReset makes on a click.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class OnCancelFlagReset
  implements DialogInterface.OnCancelListener
{
  final Radio39316 radio;

  OnCancelFlagReset(Radio39316 paramRadio39316)
  {
    this.radio = paramRadio39316;
  }

  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
