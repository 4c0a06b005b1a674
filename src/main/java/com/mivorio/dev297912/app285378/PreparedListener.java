/*
 * Bridges the platform prepared callback to a MediaPlayerWrapper: it marks the wrapper PREPARED
 * before calling the user prepared listener, if set, so that listener already sees the new state.
 */
package com.mivorio.dev297912.app285378;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper player;

    PreparedListener(MediaPlayerWrapper player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        player.setState(PlayerState.PREPARED);
        if (player.preparedListener != null)
            player.preparedListener.onPrepared(mediaPlayer);
    }
}
