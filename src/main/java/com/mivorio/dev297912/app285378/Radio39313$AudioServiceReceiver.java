/*
 * Turns the audio service's broadcasts into updates of the activity's controls, but only while the
 * service is playing the activity's own playlist. State changes switch the play and pause buttons,
 * the blinking of the time text and the seek bar, then redraw the list. Position, now-playing text
 * and error broadcasts update only the time text or the title. The receiver reads and writes the
 * activity's package-visible fields directly and is registered in the activity's onStart and
 * unregistered in its onStop.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio39313$AudioServiceReceiver extends BroadcastReceiver {
	
	/**
	 * The activity whose views and fields every branch uses; set once by the constructor.
	 */
	final Radio39313 radio;
	
	public Radio39313$AudioServiceReceiver(Radio39313 activity) {
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
		// Every broadcast is dropped unless the bound service holds the playlist this activity
		// shows, so playback started from another playlist never moves these controls.
		if (radio.isPlayingThisPlaylist()) {
	    	if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
	    		String s = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
	    		intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
	    		// valueOf needs the STATE extra to be an exact PlaybackState name; a missing or
	    		// unknown name throws here instead of reaching the default case.
	    		switch (PlaybackState.valueOf(s)) {
	    			
	    		// A track is loading: show its title, switch to the pause button, stop the
	    		// blinking, and reset seek bar and time to the start.
	    		case Preparing:
		    		if (radio.audioService != null) {
			    		radio.setTrackTitle(radio.audioService.getNowPlayingText());
		    		}
		    		radio.updatePlayPauseButtons(true);
		        	if (radio.progressHelper != null && radio.currentTimeView != null) {
		        		radio.progressHelper.stopBlinking();
		        		radio.currentTimeView.setVisibility(View.VISIBLE);
		        	}
		        	if (radio.seekBar != null) {
		        		radio.seekBar.setProgress(0);
		        	}
		        	radio.setTimeText("0:00");
	    			break;
	    			
	    		case Playing:
		    		// updatePlaybackUi refreshes the time and schedules the progress updater; the
		    		// time text then stops blinking and stays visible.
		    		radio.updatePlaybackUi();
		    		radio.updatePlayPauseButtons(true);
		        	if (radio.progressHelper != null && radio.currentTimeView != null) {
		        		radio.progressHelper.stopBlinking();
		        		radio.currentTimeView.setVisibility(View.VISIBLE);
		        	}
	    			break;
	    			
	    		case Paused:
		    		// Paused brings back the play button, and the time text starts blinking to
		    		// mark the pause.
		    		radio.updatePlayPauseButtons(false);
	    			if (radio.progressHelper != null) {
	    				radio.progressHelper.startBlinking();
	    			}
	    			break;
	    			
	    		case Stopped:
    		    	// onStop clears the cached seek bar, so it is looked up again before being
    		    	// reset to zero.
    		    	if (radio.seekBar == null) {
    		    		radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
    		    	}
    		    	if (radio.seekBar != null) {
    		    		radio.seekBar.setProgress(0);
    		    	}
		        	radio.setTimeText("0:00");
			    	radio.updatePlayPauseButtons(false);
		        	if (radio.progressHelper != null && radio.currentTimeView != null) {
		        		radio.progressHelper.stopBlinking();
		        		radio.currentTimeView.setVisibility(View.VISIBLE);
		        	}
		        	// The title is cleared only when it shows something other than the no-track
		        	// placeholder, so that placeholder survives a stop.
		        	if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
			    		radio.setTrackTitle("");
		        	}
	    			break;

	    		default:
	    			break;
		    	}
	    		// Every state change also rebinds the list rows against the new state.
	    		BaseAdapter la = (BaseAdapter) radio.getListAdapter();
	    		if (la != null) {
	    			la.notifyDataSetChanged();
	    		}
	    	} else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action)) {
				// A missing position extra counts as 0; the formatted time is set whether or not a
				// seek bar exists.
				int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(position);
		    		radio.setTimeText(TimeFormatter.format(position));
				} else {
		    		radio.setTimeText(TimeFormatter.format(position));
				}
	    	} else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	    		String nowPlaying = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
	    		// An empty text becomes the no-track placeholder. A non-empty text is blanked when
	    		// the service reports Stopped and the title is not the placeholder, so a stopped
	    		// player shows no track name.
	    		if (nowPlaying == null || nowPlaying.length() == 0) {
	    			nowPlaying = radio.getString(R.string.no_track);
	    		} else {
	    			if (radio.audioService != null) {
	    				PlaybackState state = radio.audioService.getPlaybackState();
	    				if (state == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	    					nowPlaying = "";
	    				}
	    			}
	    		}
	    		radio.setTrackTitle(nowPlaying);
	    	} else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)) {
	    	} else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
	    		String s = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
	    		// A broadcast without a message leaves the title unchanged.
	    		if (s != null) {
	    			radio.setTrackTitle(s);
	    		}
	    	}
		}
	}

}
