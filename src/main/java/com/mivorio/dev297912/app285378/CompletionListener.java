/*
 * Bridges the platform completion callback to a MediaPlayerWrapper: it first records
 * PLAYBACK_COMPLETED on the wrapper, then calls the wrapper's user completion listener if one is
 * set.
 */
package com.mivorio.dev297912.app285378;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper player;

    CompletionListener(MediaPlayerWrapper player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        player.setState(PlayerState.PLAYBACK_COMPLETED);
        if (player.completionListener != null)
            player.completionListener.onCompletion(mediaPlayer);
    }
}
