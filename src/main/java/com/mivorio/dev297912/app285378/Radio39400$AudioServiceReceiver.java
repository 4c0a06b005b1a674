/*
 * Receives the AudioService broadcasts and mirrors them on the Radio39400 screen, but only while
 * that screen's playlist is the one playing. STATE_CHANGED drives the play and pause buttons, the
 * seek bar, the elapsed time and the blinking of that time, then redraws the list.
 * POSITION_CHANGED moves the seek bar and time; NOW_PLAYING_TEXT_CHANGED and ERROR set the track
 * title; TRACK_CHANGED is ignored.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
* Updates the UI based on broadcasts from the AudioService.
*/
public class Radio39400$AudioServiceReceiver extends BroadcastReceiver {

    /**
    * Reference to the hosting activity.
    */
    final Radio39400 radio;

    public Radio39400$AudioServiceReceiver(final Radio39400 radio) {
        this.radio = radio;
    }

    /**
     * Turns the STATE extra into a PlaybackState, giving null when it is missing or names no
     * constant (valueOf throws IllegalArgumentException), so onReceive drops the broadcast instead
     * of failing.
     */
    private static PlaybackState parseState(String name) {
        if (name == null) {
            return null;
        }
        try {
            return Enum.valueOf(PlaybackState.class, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final Radio39400 activity = this.radio;
        if (activity.isPlaylistPlaying() == false) {
            // We can ignore broadcasts from the AudioService if this activity's playlist is not the one in control.
            return;
        }

        String action = intent.getAction();

        if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action))
        {
            final String stateText = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
            intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);

            // A state name this code does not know, e.g. a misspelled one, ends handling here, so
            // neither the views nor the list are touched.
            PlaybackState state = parseState(stateText);
            if (state == null) {
                return;
            }

            switch (state) {
                // Preparing resets the seek bar and elapsed time to zero and stops any blinking;
                // the buttons get true as in Playing, while Stopped and Paused pass false.
                case Preparing: {
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);

                    // Setup the progress indicator.
                    if (activity.progressTimer != null)
                    {
                        // Stopping the blinker can leave the time hidden mid-blink, so it is made
                        // visible again here and in Stopped and Playing.
                        if (activity.timeCurrentView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setTimeText("0:00");
                    break;
                }
                case Stopped: {
                    // The seek bar may not have been looked up yet, so Stopped finds it by id
                    // before resetting it.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }

                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setTimeText("0:00");

                    activity.updatePlayPauseButtons(false);

                    if (activity.progressTimer != null)
                    {
                        if (activity.timeCurrentView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }

                    // The title is cleared unless the status already reads the no track text; with
                    // no status text it is left alone.
                    if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                        activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    // Playing first refreshes the screen's playback state, then stops the blinker
                    // that Paused may have started.
                    activity.refreshPlaybackState();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null) {
                        if (activity.timeCurrentView != null) {
                            activity.progressTimer.stopBlinking();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Paused starts the blinker, which the other states stop.
                case Paused: {
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null) {
                        activity.progressTimer.startBlinking();
                    }

                    break;
                }
                default:
                    break;
            }

            // Force list to update itself to show playing/paused/stopped appropriately.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action))
        {
            // Both branches format the same SEEK_POSITION extra for the time text, defaulting to
            // 0; only the seek bar update depends on the bar being found.
            if (activity.seekBar != null) {
                int magnitude = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(magnitude);
                activity.setTimeText(TimeFormatter.format(magnitude));
            } else {
                int magnitude = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                activity.setTimeText(TimeFormatter.format(magnitude));
            }
        }
        else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            String nowPlayingText = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
            if (nowPlayingText == null ||  nowPlayingText.length() == 0) {
                // Nothing is currently playing so make sure we use the correct string.
                nowPlayingText = activity.getString(R.string.no_track);
            } else {
                // Check the state of the service.
                if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
                    // The service has stopped playing so clear the status text.
                    if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                        nowPlayingText = "";
                    }
                }
            }

            // An empty or missing text shows no track. A non-empty one while the service reports
            // Stopped becomes empty unless the status already reads no track. Any other text is
            // shown as sent.
            activity.setTrackTitle(nowPlayingText);
        }
        else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action))
        {
            // Nothing to do for track changes.
        }
        else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action))
        {
            // An ERROR broadcast without a message leaves the title as it is.
            String msg = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
            if (msg != null) {
                activity.setTrackTitle(msg);
            }
        }
    }
}
