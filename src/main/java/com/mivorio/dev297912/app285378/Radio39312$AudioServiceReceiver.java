/*
 * Turns playback broadcasts from the audio service into updates of the radio activity's seek bar,
 * elapsed-time text, play/pause buttons, blinking time display, track title and list rows. Every
 * action is ignored unless isServicePlayingPlaylist is true, so broadcasts about another screen's
 * playlist leave this screen alone. The receiver writes straight into the activity's
 * package-visible fields and calls its helpers, which is safe because broadcast receivers run on
 * the main thread. The activity creates and registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio39312$AudioServiceReceiver extends BroadcastReceiver {
    
	/**
	 * The activity whose views and state this receiver updates, fixed at construction.
	 */
	final Radio39312 activity;

    public Radio39312$AudioServiceReceiver(Radio39312 activity) {
        super();
        this.activity = activity;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
				intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws IllegalArgumentException when the STATE extra names no
				// PlaybackState constant, and NullPointerException when the extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
				case Stopped:
					// The activity's onStop clears seekBar, so it is looked up again here and the
					// reset to zero still reaches the screen after a restart.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);

					// Ends the blink that the Paused branch starts and forces the elapsed time
					// visible.
					if (activity.shareHelper != null) {
						if (activity.currentTimeView != null) {
							activity.shareHelper.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					// A stopped player shows an empty title rather than the last track, unless the
					// title already holds the no-track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				// Preparing shows the service's now-playing text and the pause button, and rewinds
				// the displayed position to 0:00 before playback begins.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);

					if (activity.shareHelper != null) {
						if (activity.currentTimeView != null) {
							activity.shareHelper.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTimeText("0:00");
					break;
				case Playing:
					// updateProgress refreshes the time text and, while the service reports
					// playing, posts the once-a-second progress runnable.
					activity.updateProgress();
					activity.updatePlayPauseButtons(true);

					if (activity.shareHelper != null) {
						if (activity.currentTimeView != null) {
							activity.shareHelper.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					break;
				// Only Paused starts the blink; Stopped, Preparing and Playing all stop it.
				case Paused:
					activity.updatePlayPauseButtons(false);

					if (activity.shareHelper != null) {
						activity.shareHelper.startBlinking();
					}
					break;
				}

				// After every state change the list rows are redrawn so they reflect the new
				// playback state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action)) {
				// The position comes from the SEEK_POSITION extra, defaulting to 0, and the time
				// text is updated even when the seek bar is absent.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string. If the service is stopped and
				// the title is not already the no-track string, the title is blanked. For example,
				// a stopped service with the title "Song A" yields "", which matches the Stopped
				// branch above.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped
						&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the current title unchanged.
				String errorMessage = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
