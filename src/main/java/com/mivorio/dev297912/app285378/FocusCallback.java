/*
 * Receives audio focus gains and losses; canDuck is true when playback may go on at a lower
 * volume.
 */
package com.mivorio.dev297912.app285378;

public interface FocusCallback {
    void onFocusGained();

    void onFocusLost(boolean canDuck);
}
