/*
 * Bridges platform player errors to a MediaPlayerWrapper: it marks the wrapper ERROR first, then
 * returns the user error listener's answer, or false (not handled) when no listener is set.
 */
package com.mivorio.dev297912.app285378;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper player;

    ErrorListener(MediaPlayerWrapper player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        player.setState(PlayerState.ERROR);
        if (player.errorListener != null) {
            return player.errorListener.onError(mediaPlayer, what, extra);

        } else {
            return false;
        }
    }
}
