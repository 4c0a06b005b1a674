/*
 * Turns playback broadcasts from the audio service into changes on the radio screen: play and
 * pause button visibility, seek bar and elapsed time, the track title and the blinking time
 * indicator. The activity registers it in onStart and unregisters it in onStop, and it reads and
 * writes the activity's package-private fields directly. Every broadcast is ignored unless the
 * activity's playlist is the one the service holds, so a service playing another playlist cannot
 * overwrite this screen.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio39394$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Action names shared with the intent filter built in the activity's onStart; a branch below
     * runs only for a broadcast carrying exactly one of these actions.
     */
    static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED";
    static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED";
    static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED";
    static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.broadcast.ERROR";

    final Radio39394 radio;

    public Radio39394$AudioServiceReceiver(Radio39394 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checked once per broadcast. When the screen's playlist is not the service's playlist,
        // every action falls through with no change to the UI.
        boolean playlistActive = radio.isPlaylistActive();

        if (playlistActive) {
            if (BROADCAST_STATE_CHANGED.equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or is not the name of a
                // PlaybackState constant, so the sender must always put a valid constant name in
                // it.
                switch (PlaybackState.valueOf(state)) {
                    case Playing:
                        // Playing: refreshPlaybackUi sets the title and time and schedules the
                        // progress updater. Passing true then shows the pause button, because
                        // updatePlayPauseButtons also checks isPlaylistActive, which is true on
                        // this path.
                        radio.refreshPlaybackUi();
                        radio.updatePlayPauseButtons(true);

                        if (radio.cacheController != null && radio.timeCurrentView != null) {
                            // Blinking is stopped and the time view is made visible, so the
                            // elapsed time shows steadily while playing.
                            radio.cacheController.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Paused: the play button comes back and the elapsed time starts blinking
                        // as the paused cue.
                        radio.updatePlayPauseButtons(false);
                        if (radio.cacheController != null)
                            radio.cacheController.startBlinking();
                        break;

                    case Stopped:
                        // The seek bar is looked up again because onStop clears the field; a
                        // layout without it just skips the reset.
                        if(radio.seekBar == null)
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);

                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);

                        radio.setTimeText("0:00");

                        radio.updatePlayPauseButtons(false);

                        if (radio.cacheController != null && radio.timeCurrentView != null) {
                            radio.cacheController.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared only when it shows something other than the
                        // no_track text, so that placeholder survives a stop.
                        if (radio.statusText != null && ! radio.statusText.equals(radio.getString(R.string.no_track))) {
                            String nowPlaying = "";
                            // setTrackTitle also stores the empty string in statusText, which
                            // later NOW_PLAYING_TEXT broadcasts compare against.
                            radio.setTrackTitle(nowPlaying);
                        }
                        break;

                    case Preparing:
                        // Preparing: shows the service's text for the upcoming track before
                        // playback starts, shows pause, and resets the seek bar and time to zero.
                        if (radio.audioService != null)
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());

                        radio.updatePlayPauseButtons(true);

                        if (radio.cacheController != null && radio.timeCurrentView != null) {
                            radio.cacheController.stopBlinking();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (radio.seekBar != null)
                            radio.seekBar.setProgress(0);

                        radio.setTimeText("0:00");
                        break;
                }

                // Every STATE_CHANGED broadcast, whatever the state, ends with the list adapter
                // redrawing its rows.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if (BROADCAST_POSITION_CHANGED.equals(action)) {
                // The seek bar moves only when it exists; the time text is updated either way from
                // the SEEK_POSITION extra, with 0 when the extra is missing.
                if (radio.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }
            } else if (BROADCAST_NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");

                // Missing or empty text shows the no_track placeholder. Otherwise, if the service
                // is stopped and the title currently shows anything other than the placeholder,
                // the title is blanked instead of showing the new text; for example, a stopped
                // service sending a track name over an old title gives an empty title.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else if (radio.audioService != null && radio.audioService.getPlaybackState() == PlaybackState.Stopped
                        && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    nowPlaying = "";
                }

                radio.setTrackTitle(nowPlaying);
            } else if (BROADCAST_TRACK_CHANGED.equals(action)){
                // nothing to update
            } else if (BROADCAST_ERROR.equals(action)) {
                // A null message leaves the current title in place.
                String errorMessage = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");

                if (errorMessage != null)
                    radio.setTrackTitle(errorMessage);
            }
        }

        return;
    }
}
