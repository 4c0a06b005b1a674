/*
 * Runnable that scrolls the given ScrollView to x 0 and the trackInfoScrollY value Radio39316
 * holds at run time, not at construction.
 */
package com.mivorio.dev297912.app285378;

import android.widget.ScrollView;

final class ScrollToPositionRunnable
  implements Runnable
{
  final Radio39316 radio;
  final ScrollView scrollView;

  ScrollToPositionRunnable(Radio39316 paramRadio39316, ScrollView paramScrollView)
  {
    this.radio = paramRadio39316;
    this.scrollView = paramScrollView;
  }

  public final void run()
  {
    this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
  }
}
