package com.mivorio.dev297912.app285378;

import android.view.animation.Animation;

/**
 * SlidingPanel's animation listener. SlidingPanel has no open or close step that starts an
 * animation, so there is nothing to do at its start, end or repeat.
 */
final class PanelAnimationListener implements Animation.AnimationListener {
    final SlidingPanel panel;

    PanelAnimationListener(SlidingPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
