/*
 * Passes the audio service's broadcasts on to the radio activity's screen, and acts only while the
 * service is playing the activity's own playlist. The action string picks the work: a state change
 * updates the seek bar, time, buttons, blinking and title, then redraws the list. A position
 * change moves the seek bar and time. A now-playing text change sets the title, and an error
 * message replaces the title. It reads and writes the activity's package-visible fields (seekBar,
 * timeCurrent, statusText, progressTicker, audioService) directly, so each view is null-checked
 * before use.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41285$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose fields and helpers every branch updates; set once by the constructor.
	 */
	final Radio41285 activity;
	
	public Radio41285$AudioServiceReceiver(Radio41285 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		// Broadcasts that arrive while the service plays some other playlist are dropped, so this
		// screen never shows that list's progress.
		if (activity.isPlaylistActive()) {
			if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
				intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
				
				// Enum.valueOf throws when the extra is missing (NullPointerException) or is not a
				// PlaybackState name (IllegalArgumentException), so the service must always send a
				// valid state name.
				switch (PlaybackState.valueOf(state)) {
				case Stopped:
					// Stopped: the seek bar may not be cached yet, so it is looked up before being
					// reset to 0 along with the "0:00" time.
					if (activity.seekBar == null) { activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar); }
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					// A pause leaves the time blinking, so the blink is stopped and the time
					// forced visible again.
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					
					// A real track title is cleared, but the no-track message is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
				
					break;
				case Preparing:
					// Preparing shows the service's now-playing text and the pause button, and
					// resets progress to zero for the new track.
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					
					break;
				case Playing:
					// Playing re-reads position and title from the service, and that call also
					// schedules the progress updater.
					activity.refreshPlaybackState();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTicker != null && activity.timeCurrent != null) {
						activity.progressTicker.stopBlinking();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					
					break;
				case Paused:
					// Paused shows the play button and starts blinking the current time; the other
					// states stop the blinking.
					activity.updatePlayPauseButtons(false);
					if (activity.progressTicker != null) {
						activity.progressTicker.startBlinking();
					}
					
					break;
				}
				// Rows show per-track playback state, so the list is redrawn after any state
				// change.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			
			else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar may not exist, but the time text is still updated from the same
				// position extra (default 0).
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			
			else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				
				String trackTitle = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text shows the no-track message. A real text is blanked when
				// the service is stopped and the title is not already the no-track message, which
				// matches what the Stopped case leaves on screen.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						trackTitle = "";
					}
				}
				
				activity.setTrackTitle(trackTitle);
			}
			
			else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)) {
				
			}
			
			else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
				// A broadcast without a message leaves the title as it was.
				String errorMessage = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
				
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
