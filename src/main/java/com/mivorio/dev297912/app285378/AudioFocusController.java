/*
 * Requests and releases audio focus on the music stream through AudioManager and turns the
 * system's focus-change events into FocusCallback calls. The controller passes itself as the
 * listener to both the request and the abandon call, so the same instance must do both for the
 * release to match. A gain maps to onFocusGained. Permanent and transient loss both map to
 * onFocusLost(false); only the can-duck loss passes true.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusController implements
        AudioManager.OnAudioFocusChangeListener {
    FocusCallback callback;
    AudioManager audioManager;

    @SuppressWarnings("WeakerAccess")
    public AudioFocusController(Context context,
                                FocusCallback callback) {
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        this.callback = callback;
    }

    public boolean abandonFocus() {
        // True only when AudioManager reports the release as granted.
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @SuppressWarnings("UnusedReturnValue")
    public boolean requestFocus(int focusFlag) {
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                focusFlag);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no callback every change is dropped; any change code not listed falls through the
        // switch with no action.
        if (callback != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    callback.onFocusLost(false);
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    callback.onFocusLost(false);
                    break;
                }

                // Lost focus for a short time, but it's ok to keep playing
                // at an attenuated level
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onFocusLost(true);
                    break;
            }
        }
    }
}
