package com.mivorio.dev297912.app285378;

import android.content.Context;

/**
 * The playback mode the screens read in onStart. No screen offers a choice, so tracks stream.
 */
final class PodcastPreferences {
    static PlaybackMode getPlaybackMode(Context context) {
        return PlaybackMode.STREAM;
    }
}
