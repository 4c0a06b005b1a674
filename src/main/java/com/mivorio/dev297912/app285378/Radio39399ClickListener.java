/*
 * Clears the screen's showingTrackInfo flag on any button click of its dialog, whichever button
 * was pressed.
 */
package com.mivorio.dev297912.app285378;

import android.content.DialogInterface;

final class Radio39399ClickListener
  implements DialogInterface.OnClickListener
{
  final Radio39399 radio;

  Radio39399ClickListener(Radio39399 paramRadio39399)
  {
    this.radio = paramRadio39399;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.radio.showingTrackInfo = false;
  }
}
