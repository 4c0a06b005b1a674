/*
 * Turns the audio service's playback broadcasts into updates on the radio screen. State changes
 * switch the play/pause buttons, reset the seek bar and time, and start or stop the blinking time
 * display. Position broadcasts move the seek bar and time text, and text and error broadcasts
 * replace the track title. Nothing happens unless the activity's playlist is the one the service
 * is playing. The receiver writes straight into the activity's package-level fields, so views that
 * may be null are checked or looked up first.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio41218$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Screen that every update goes through; the activity registers this receiver in onStart and
	 * unregisters it in onStop, so updates only arrive between those calls.
	 */
	final Radio41218 activity;
	
	public Radio41218$AudioServiceReceiver(Radio41218 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false while the service is unbound or playing a list that doesn't
		// match this screen's playlist, and then the whole broadcast is dropped.
		if( activity.isPlayingPlaylist() ) {				
			if( "com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action) ) {
				String stateStr = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
				intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException for a name that isn't a PlaybackState
				// constant and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateStr);
				switch(state) {
				// Preparing resets the display for a new track: the title comes from the service,
				// the pause button shows, the time stops blinking and is visible, and the bar and
				// time return to zero.
				case Preparing:
					if( activity.audioService != null ) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if( activity.progressController != null ) {
						if( activity.currentTimeView != null ) {
							activity.progressController.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}
					if( activity.seekBar != null ) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;

				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayPauseButtons(true);
					if( activity.progressController != null ) {
						if( activity.currentTimeView != null ) {
			    			activity.progressController.stopBlinking();
			    			activity.currentTimeView.setVisibility(View.VISIBLE);
						}
		            }
					break;
					
				// Paused keeps the current time and makes it blink; every other state stops the
				// blinking.
				case Paused:
					activity.updatePlayPauseButtons(false);
					if( activity.progressController != null ) {
						activity.progressController.startBlinking();
					}	
					break;
					
				case Stopped:
					// onStop clears the seek bar field, so it is looked up again here before being
					// reset.
					if( activity.seekBar == null ) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if( activity.seekBar != null ) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");

					activity.updatePlayPauseButtons(false);
					if( activity.progressController != null ) {
						if( activity.currentTimeView != null ) {
			                activity.progressController.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
					}

					// The title is blanked after a stop unless it already shows the no-track text,
					// which then stays visible.
					if( activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)) ) {
						activity.setTrackTitle("");	
					}						
					break;
				}
				
				// The rows are redrawn after every state change so the list can reflect the new
				// state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if( adapter != null ) {
					adapter.notifyDataSetChanged();
				}						
				
			} else if( "com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action) ) {
				if( activity.seekBar != null ) {
					// A missing position extra counts as 0; the same value drives both the bar and
					// the formatted time.
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);	
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					// update current position on the now playing view
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
				

			} else if( "com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action) ) {
				String newText = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");							
				// A missing or empty text shows the no-track string; a real text is replaced by an
				// empty title while the service is stopped and the title isn't already the
				// no-track text, matching the Stopped case.
				if( newText == null || newText.length() == 0 ) {
					newText = activity.getString(R.string.no_track);
				} else {
					if( activity.audioService != null && 
							activity.audioService.getPlaybackState() == PlaybackState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track)) ) {
								newText = "";
					}
				}
				
				activity.setTrackTitle(newText);										
			} else if( "com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action) ) {
				// nothing to update for a track change
			} else if( "com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action) ) {		
				String error = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
				// Only a present message replaces the title.
				if( error != null ) {
					activity.setTrackTitle(error);										
				}
			}
		}
	}
}
