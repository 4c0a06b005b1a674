/*
 * Relays AudioService broadcasts into the activity's playback UI, but only while the service is
 * playing the activity's own playlist. State changes drive the play and pause buttons, the
 * progress indicator, the seek bar and the title. Position broadcasts update the seek bar and
 * elapsed time. Now-playing text and error broadcasts set the title. After every state change the
 * list adapter is told to redraw its rows.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41222$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose package-visible fields and methods each broadcast reads and updates; set once
	 * in the constructor.
	 */
	final Radio41222 activity;
	
	public Radio41222$AudioServiceReceiver(Radio41222 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intentIn) {
		String action = intentIn.getAction();
			    	
		// Broadcasts that arrive while the service holds another playlist are ignored.
		if (activity.isPlayingPlaylist()) {
	    	if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action)) {
	    		String state = intentIn.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
	    		intentIn.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);

	    		// A STATE_CHANGED broadcast needs a PlaybackState name in its STATE extra;
	    		// Enum.valueOf throws on null or an unknown name.
	    		switch (PlaybackState.valueOf(state)) {
	    		case Preparing:
	    			if (activity.audioService != null) {
		    	        String title = activity.audioService.getNowPlayingText();
		    	        activity.setTrackTitle(title);
	    			}
	    			
	    	        // Preparing shows the pause button and restarts progress at 0:00 before any
	    	        // position arrives.
	    	        activity.updatePlayPauseButtons(true);
	                activity.showProgressIndicator();

	    			if (activity.seekBar != null) {
	    				// Clear previous progress state
	        			activity.seekBar.setProgress(0);
			    	}  
			        activity.setCurrentTime("0:00");
	    			break;
	    			
	    		case Stopped:
	    			activity.resetSeekBar();
	    	        activity.updatePlayPauseButtons(false);
	                activity.showProgressIndicator();

		    		// On stop the title is cleared unless it already shows the no-track text.
		    		if (activity.statusText != null && 
		    				!activity.statusText.equals(activity.getString(R.string.no_track))) {
		    			activity.setTrackTitle("");
		    		}
	    			break;
	    			
	    		case Playing:
	    	        activity.updatePlaybackUi();

		        	// Show play mode
	    	        activity.updatePlayPauseButtons(true);
	                activity.showProgressIndicator();
	    			break;
	    			
	    		case Paused:
    	        activity.updatePlayPauseButtons(false);
    	        activity.pauseProgressIndicator();
	    			break;
	    			
	    		default:
	    			break;
	    		}
	    		
	            // The rows are redrawn after each state broadcast, whichever state arrived.
	            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
	            if (adapter != null) {
	            	adapter.notifyDataSetChanged();
	            }
	    	}
	    	else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action)) {
		    	// The elapsed time is shown even when the seek bar has not been looked up;
		    	// SEEK_POSITION defaults to 0 and is formatted by TimeFormatter.
		    	if (activity.seekBar != null) {
		    		int seekPosition = intentIn.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
		        	activity.seekBar.setProgress(seekPosition);
		        	activity.setCurrentTime(TimeFormatter.format(seekPosition));
		    	}
		    	else {
		    		int seekPosition = intentIn.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
		    		activity.setCurrentTime(TimeFormatter.format(seekPosition));
		    	}
	    	}
	    	else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {    		
	        	String title = intentIn.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
	        	
	        	// Missing or empty text falls back to the no-track string; non-empty text is
	        	// cleared instead while the service reports Stopped.
	        	if (title == null || title.length() == 0) {
	        		title = activity.getString(R.string.no_track);
	        	}
	        	else {
	        		if (activity.audioService != null && 
		    			   activity.audioService.getPlaybackState() == PlaybackState.Stopped &&
		    			   activity.statusText != null && 
		    			   !activity.statusText.equals(activity.getString(R.string.no_track))) {
	        			// Playback is stopped, so clear the title
	        			title = "";
		    		}
	        	}
	        	
	        	activity.setTrackTitle(title);
	    	}
	    	else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)) {    		
	    	}
	    	else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action)) {
	        	String errorMsg = intentIn.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
	        	// Only a present message replaces the title.
	        	if (errorMsg != null) {
	        		activity.setTrackTitle(errorMsg);
	        	}
	    	}
		}
	}
}
