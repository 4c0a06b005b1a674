/*
 * Turns broadcasts from the audio service into updates of the Radio39311 screen: play and pause
 * buttons, seek bar, elapsed-time text, track title and list rows. Each broadcast is ignored
 * unless the activity reports that the service is playing the activity's own playlist. The action
 * string picks a branch: state changes reset or resume the controls, position ticks move the seek
 * bar and time text, now-playing text changes set the title, and errors show their message as the
 * title. The receiver reads and writes the activity's package-visible fields directly, so it runs
 * on the activity's main thread.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio39311$AudioServiceReceiver extends BroadcastReceiver {
	final Radio39311 activity;

	public Radio39311$AudioServiceReceiver(Radio39311 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Gate for every action: broadcasts about a playlist other than the activity's one leave
		// this screen untouched.
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
				final String stateName = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
				final int playerType = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws if the STATE extra is missing or is not the exact name of a
				// PlaybackState constant.
				final PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayControls(true);
					// The time text may have been blinking during a pause; it is stopped and
					// forced visible so it does not stay hidden.
					if (activity.autoHideController != null
							&& activity.timeCurrentView != null) {
						activity.autoHideController.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// seekBar is cleared in the activity's onStop, so it is looked up again here
					// before being reset to 0.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity
								.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayControls(false);
					if (activity.autoHideController != null
							&& activity.timeCurrentView != null) {
						activity.autoHideController.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.statusText != null) {
						final String noTrack = activity
								.getString(R.string.no_track);
						// The title is blanked only when it shows something other than the
						// no-track text, so the no-track message survives a stop.
						if (!activity.statusText.equals(noTrack)) {
							activity.setTrackTitle("");
						}
					}
					break;
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayControls(true);
					if (activity.autoHideController != null
							&& activity.timeCurrentView != null) {
						activity.autoHideController.stopBlinking();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Paused:
					activity.updatePlayControls(false);
					if (activity.autoHideController != null) {
						activity.autoHideController.startBlinking();
					}
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so the list's per-track indicators
				// follow the new state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					final int position = intent.getIntExtra(
							"com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String text = TimeFormatter.format(position);
					activity.setTimeText(text);
				} else {
					final int position = intent.getIntExtra(
							"com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					String text = TimeFormatter.format(position);
					activity.setTimeText(text);
				}
			} else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
				// Empty text becomes the no-track string; otherwise, while the service is stopped
				// and the title shows anything other than no-track, the title is blanked instead.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
					final String noTrack = activity
							.getString(R.string.no_track);
					if (activity.statusText != null
							&& !activity.statusText.equals(noTrack)) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)) {
				// track changes need no handling here
			} else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
				final String error = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
