/*
 * Runnable that releases one platform player on whatever thread runs it, then drops the reference
 * so a second run does nothing.
 */
package com.mivorio.dev297912.app285378;

import android.media.MediaPlayer;

final class MediaReleaser implements Runnable {
    private MediaPlayer player;

    MediaReleaser(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (player != null) {
            player.release();
            this.player = null;
        }
    }
}
