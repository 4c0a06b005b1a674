/*
 * Scrolls the given ScrollView to the vertical offset saved in the screen's trackInfoScrollY, with
 * the horizontal offset held at 0.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class Radio39399ScrollTask
  implements Runnable
{
  final Radio39399 radio;
  final ScrollView scrollView;

  Radio39399ScrollTask(Radio39399 paramRadio39399, ScrollView paramScrollView)
  {
    this.radio = paramRadio39399;
    this.scrollView = paramScrollView;
  }

  @Override
  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
