/*
 * Turns the audio service's broadcasts into updates on the Radio39315 screen. State changes flip
 * the play and pause buttons, reset the seek bar and elapsed time, and start or stop the blinking
 * time indicator. Position changes move the seek bar and time text, and now-playing text changes
 * and errors set the track title. Every broadcast is ignored unless the activity's playlist is the
 * one the service holds, so a screen showing another list is never touched. The receiver reads and
 * writes the activity's package-visible fields directly, and onStart and onStop register and
 * unregister it.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio39315$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and fields every branch updates; it is fixed for the receiver's
     * lifetime, which runs from onStart to onStop.
     */
    final Radio39315 radio;

    public Radio39315$AudioServiceReceiver(Radio39315 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        // isPlaylistPlaying only checks that the service holds this same playlist, not that audio
        // is running, so pause and stop events for this list still get through.
        if (radio.isPlaylistPlaying()) {
            if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
                // The state extra must spell a PlaybackState constant exactly, because
                // Enum.valueOf throws on an unknown name and on null.
                String state = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE",
                                                    0);
                switch (PlaybackState.valueOf(state)) {
                    // Playing: the time view stops blinking and is forced visible, so a blink that
                    // ended mid-cycle cannot leave it hidden.
                    case Playing:
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);
                        if (radio.playbackProgressTracker != null  &&  radio.timeCurrentView != null) {
                            radio.playbackProgressTracker.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        // Paused: the elapsed time blinks to mark the pause, until the next
                        // Playing, Stopped or Preparing event stops it.
                        radio.updatePlayPauseButtons(false);
                        if (radio.playbackProgressTracker != null) {
                            radio.playbackProgressTracker.startBlinking();
                        }
                        break;
                    case Stopped:
                        // onStop clears the cached seek bar, so it is looked up again before being
                        // reset to zero.
                        if (radio.seekBar == null)  {
                            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");

                        radio.updatePlayPauseButtons(false);
                        if (radio.playbackProgressTracker != null  &&  radio.timeCurrentView != null) {
                            radio.playbackProgressTracker.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (radio.statusText != null) {
                            // The title is blanked only when it isn't already the no-track text,
                            // so that message survives a stop.
                            if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                        }
                        break;
                    case Preparing:
                        // Preparing: the service's text is shown at once and the buttons switch to
                        // pause before audio starts, while position and time restart at 0:00.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }

                        radio.updatePlayPauseButtons(true);
                        if (radio.playbackProgressTracker != null  &&  radio.timeCurrentView != null) {
                            radio.playbackProgressTracker.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                }
                // Redrawn after every state change, whichever state arrived, so the rows can
                // reflect it.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action)) {
                if (radio.seekBar != null) {
                    // The same position value drives both the seek bar progress and the formatted
                    // time; with no seek bar cached, only the time text moves.
                    int newPosition = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(newPosition);
                    radio.setTimeText(TimeFormatter.format(newPosition));
                }
                else {
                    int newPosition = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(newPosition));
                }
            }
            else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");

                // Null or empty text falls back to the no-track string, so the title is never left
                // blank by this broadcast.
                if (text == null  ||  text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                }
                else {
                    // While stopped, a leftover status is cleared instead of showing new text.
                    if (radio.audioService != null && radio.audioService.getPlaybackState() == PlaybackState.Stopped) {
                        if (radio.statusText != null) {
                            if (!radio.statusText.equals(radio.getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                }

                radio.setTrackTitle(text);
            }
            else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)) { }
            else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
                // Only a message that is present replaces the title; a null message leaves the
                // current title as it is.
                String errorMsg = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    radio.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
