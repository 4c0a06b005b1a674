/*
 * Clears the screen's showingTrackInfo flag whenever the dialog this listener is attached to gets
 * cancelled.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class Radio39399CancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio39399 radio;

  Radio39399CancelListener(Radio39399 paramRadio39399)
  {
    this.radio = paramRadio39399;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
