/*
 * Plays short sounds through AudioService with all playback and position hooks left empty, so
 * nothing is remembered between plays. Its actions live under a soundboard namespace. A play
 * request for a sound already playing first rewinds it to the start and then goes to AudioService.
 */
package com.mivorio.dev297912.app285378;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService {
    @Override
    protected final void onPlaybackStart() {
    }

    @Override
    protected final void onPlaybackPause() {
    }

    @Override
    protected final void onPlaybackStop() {
    }

    @Override
    public final String getPlayAction() {
        return "com.mivorio.dev297912.app285378.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction() {
        return "com.mivorio.dev297912.app285378.soundboard.action.PAUSE";
    }

    @Override
    public final String getStopAction() {
        return "com.mivorio.dev297912.app285378.soundboard.action.STOP";
    }

    @Override
    public final String getNextAction() {
        return "com.mivorio.dev297912.app285378.soundboard.action.SKIP";
    }

    @Override
    public final String getPreviousAction() {
        return "com.mivorio.dev297912.app285378.soundboard.action.REWIND";
    }

    @Override
    protected final void onPlaybackComplete() {
    }

    @Override
    protected final void savePosition(String link, long pos) {
    }

    @Override
    protected final void clearPosition(String link) {
    }

    @Override
    final void tryToGetAudioFocus() {
        // Asks only when focus is not already held, and records Focused only when the request
        // succeeds, so a refused request leaves mFocus unchanged.
        if (mFocus != FocusState.Focused && mAudioManager != null
                && mAudioManager.requestFocus(getFocusType())) {
            mFocus = FocusState.Focused;
        }
    }

    @Override
    final int getPlayerType() {
        return 1;
    }

    @Override
    final int getFocusType() {
        return 2;
    }

    @Override
    final void processPlayRequest(Intent intent) {
        // restart the sound from the beginning if it is already playing
        if (mState == PlaybackState.Playing && mPlayer != null) {
            if (mPlayer.canPerform(PlayerAction.SEEK_TO)) {
                mPlayer.seekTo(0);
            }
        }
        super.processPlayRequest(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // The state becomes Playing before the notification and startPlayback, so a play request
        // arriving while the sound plays takes the rewind branch.
        setState(PlaybackState.Playing);

        updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");

        startPlayback();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // Action names come from the getters above plus one URL action handled by
            // processUrlRequest; any other action is ignored.
            if (getPlayAction().equals(action)) {
                processPlayRequest(intent);
            } else if (getPauseAction().equals(action)) {
                processPauseRequest(true);
            } else if (getNextAction().equals(action)) {
                processSkipRequest();
            } else if (getStopAction().equals(action)) {
                processStopRequest();
            } else if (getPreviousAction().equals(action)) {
                processRewindRequest();
            } else if ("com.mivorio.dev297912.app285378.soundboard.action.URL".equals(action)) {
                processUrlRequest(intent);
            }
        }

        // START_NOT_STICKY keeps the system from restarting the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

}
