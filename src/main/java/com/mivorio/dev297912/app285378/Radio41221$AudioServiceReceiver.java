/*
 * Turns playback broadcasts from the audio service into updates of the Radio41221 screen: play and
 * pause buttons, seek bar, elapsed-time text, progress blinking and track title. All handling is
 * skipped unless the activity's playlist is the one the service is playing, so a broadcast about
 * another list never touches this screen. State changes also ask the list adapter to redraw its
 * rows. The receiver writes directly into the activity's package-visible fields (seekBar,
 * statusText) and calls its setters, so it must run on the main thread, where broadcast receivers
 * run by default.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

import com.mivorio.dev297912.app285378.R;

public class Radio41221$AudioServiceReceiver extends BroadcastReceiver {
	final Radio41221 radio;

	public Radio41221$AudioServiceReceiver(Radio41221 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist also guarantees audioService and playlist are non-null for every
		// branch below.
		if (this.radio.isPlayingPlaylist()) {
			if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlaybackState constant; valueOf
				// throws when it is null or unknown.
				switch (PlaybackState.valueOf(state)) {
				case Paused:
					this.radio.updatePlayButtons(false);
					if (this.radio.progressController != null) {
                        this.radio.progressController.startBlinking();
                    }
					break;
				// A new track is being prepared, so the title comes from the service and the seek
				// bar and time restart from zero before any POSITION_CHANGED arrives.
				case Preparing:
					if (this.radio.audioService != null) {
						String title = this.radio.audioService.getNowPlayingText();
						this.radio.setTrackTitle(title);
					}
					this.radio.updatePlayButtons(true);
					if (this.radio.progressController != null && this.radio.timeCurrentView != null) {
						this.radio.progressController.stopBlinking();
						this.radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (this.radio.seekBar != null) {
						this.radio.seekBar.setProgress(0);
					}
					this.radio.setTimeText("0:00");
					break;
				case Playing:
                    this.radio.updateProgress();
					this.radio.updatePlayButtons(true);
					if (this.radio.progressController != null && this.radio.timeCurrentView != null) {
						this.radio.progressController.stopBlinking();
						this.radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Stopped:
					// onStop clears seekBar, so it is looked up again here before being reset.
					if (this.radio.seekBar == null) {
						this.radio.seekBar = (SeekBar) this.radio.findViewById(R.id.seekbar);
					}
					if (this.radio.seekBar != null) {
						this.radio.seekBar.setProgress(0);
					}
					this.radio.setTimeText("0:00");
					this.radio.updatePlayButtons(false);
					if (this.radio.progressController != null && this.radio.timeCurrentView != null) {
						this.radio.progressController.stopBlinking();
						this.radio.timeCurrentView.setVisibility(View.VISIBLE);
					}

					// The title is cleared unless it already shows the no-track text, which leaves
					// that message in place after a stop.
					if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
						this.radio.setTrackTitle("");
					}
					break;
				default:
					break;
				}

				// Rows are redrawn after every state change so the list reflects the new playback
				// state.
				BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

			} else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.radio.seekBar != null) {
					// The position extra defaults to 0; the time text is updated whether or not a
					// seek bar is present.
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					this.radio.seekBar.setProgress(position);
					this.radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					this.radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String name = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
				// A missing or empty name becomes the no-track text; a real name is blanked while
				// the service is stopped and the title is not already the no-track text, matching
				// what the Stopped case leaves on screen.
				if (name == null || name.length() == 0) {
					name = this.radio.getString(R.string.no_track);
				} else if (this.radio.audioService != null && this.radio.audioService.getPlaybackState() == PlaybackState.Stopped && this.radio.statusText != null
								&& !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
					name = "";
				}
				this.radio.setTrackTitle(name);
			} else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
				// The error text replaces the track title only when the broadcast carries one.
				String message = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
				if (message != null) {
					this.radio.setTrackTitle(message);
				}
			}
		}
	}
}
