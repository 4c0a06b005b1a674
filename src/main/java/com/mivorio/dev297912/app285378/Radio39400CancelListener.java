/*
 * Clears the screen's showingTrackInfo flag whenever the dialog this listener is attached to gets
 * cancelled.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class Radio39400CancelListener
  implements DialogInterface.OnCancelListener
{
  final Radio39400 radio;

  Radio39400CancelListener(Radio39400 paramRadio39400)
  {
    this.radio = paramRadio39400;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.radio.showingTrackInfo = false;
  }
}
