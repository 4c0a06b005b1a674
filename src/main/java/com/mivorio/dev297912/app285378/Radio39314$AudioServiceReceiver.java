/*
 * Mirrors the audio service's broadcasts onto the activity's Now Playing panel, but only while
 * that service plays this activity's own playlist. State changes drive the play and pause buttons,
 * the seek bar reset, the blinking time indicator and a redraw of the list rows. Position
 * broadcasts move the seek bar and time text, text broadcasts set the title, and error broadcasts
 * show their message as the title. The receiver reads and writes the activity's package-visible
 * fields directly, so it is created and registered in the activity's onStart and unregistered in
 * onStop.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives broadcasts from the audio service and updates the Now Playing panel.
 */
public class Radio39314$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose views and fields every broadcast updates; it is fixed for the receiver's
	 * lifetime.
	 */
	final Radio39314 activity;
	
	public Radio39314$AudioServiceReceiver(Radio39314 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
	    // Every action is ignored when the service holds another playlist, or when the activity
	    // has no playlist or no service, so playback started elsewhere never changes this panel.
	    if (activity.isPlayingHere()) {
	    	
	    	// Update play state if possible.
		    if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
		    	String stateString = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
		    	int playerType = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
		    	
		    	// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
		    	// constant, and NullPointerException when the STATE extra is missing.
		    	PlaybackState playState = PlaybackState.valueOf(stateString);
			    switch (playState) {
			    // A track being prepared starts from zero: the title comes from the service, the
			    // pause button shows, blinking stops, and the seek bar and time are reset.
			    case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					// updatePlayPauseButtons(true) checks isPlayingHere again, which the outer
					// test already made true, so the pause button is the one shown.
					activity.updatePlayPauseButtons(true);

					// Stop the progress indicator.
					if ((activity.progressIndicator != null) && (activity.currentTimeText != null)) {
						activity.progressIndicator.stopBlinking();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}

					// Clear the progress bar.
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					// Clear the time.
					activity.setCurrentTime("0:00");
					break;

			    // updateNowPlaying sets the time from the service position and, while playing,
			    // schedules the one-second progress ticker.
			    case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);

					// Stop the progress indicator.
					if ((activity.progressIndicator != null) && (activity.currentTimeText != null)) {
						activity.progressIndicator.stopBlinking();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}
					break;

			    // Only the buttons and the blinking change on pause; the time text keeps the
			    // paused position.
			    case Paused:
					activity.updatePlayPauseButtons(false);
					
					// Start the progress indicator.
					if (activity.progressIndicator != null) {
						activity.progressIndicator.startBlinking();
					}
					break;

			    case Stopped:
					// Clear the progress bar.
					if (activity.seekBar == null) {
						// onStop sets seekBar to null, so it is looked up again before the reset.
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					// Clear the time.
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					
					// Stop the progress indicator.
					if ((activity.progressIndicator != null) && (activity.currentTimeText != null)) {
						activity.progressIndicator.stopBlinking();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}

					// The title is blanked only when it shows a real track name; a null title or
					// the no-track text is left as it is.
					if ((activity.statusText == null)
							|| activity.statusText.equals(activity.getString(R.string.no_track))) {
					}
					else {
						activity.setTrackTitle("");
					}
					break;

			    default:
					break;
				}
				
				// Update list items in case current song has changed state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action)) {
				// Update seek bar position if possible.
				if (activity.seekBar != null) {
					// A missing position extra reads as 0, which shows the formatted zero time;
					// without a seek bar only the time text changes.
					int pos = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
				else {
		            int pos = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.setCurrentTime(TimeFormatter.format(pos));
				}
			}
			else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes the no-track string, while non-empty text is
				// blanked when the service is stopped and the panel still shows a real title,
				// matching the Stopped case.
				if ((text != null) && (text.length() != 0)) {
	                if (activity.audioService != null) {
	                    if (activity.audioService.getPlaybackState() == PlaybackState.Stopped) {
	                        if ((activity.statusText == null)
	                                || activity.statusText.equals(activity.getString(R.string.no_track))) {
	                        }
	                        else {
	                            text = "";
	                        }
	                    }
	                }
				}
				else {
				    text = activity.getString(R.string.no_track);
				}
				
				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
	            String errorText = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
	            // A null message leaves the current title unchanged.
	            if ((errorText != null)) {
	            	activity.setTrackTitle(errorText);
	            }
			}
	    }
	}
}
