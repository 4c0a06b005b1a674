/*
 * Turns AudioService broadcasts into updates of the radio activity's buttons, title, seek bar and
 * time text. Every broadcast is dropped unless the activity's playlist is the one the service
 * holds, so news about another playlist never touches this screen. State changes switch the play
 * and pause buttons and the progress display, then redraw the list. Position, now-playing text and
 * error broadcasts each update only their own view.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio41286$AudioServiceReceiver extends BroadcastReceiver
	{
	final Radio41286 radio;
	
	public Radio41286$AudioServiceReceiver(
			final Radio41286 radio) 
		{
	    super();
	    this.radio = radio;
		}

	@Override
	public void onReceive(
			final Context context,
			final Intent intent) 
		{
		String action = intent.getAction();

		if (this.radio.isPlayingPlaylist())
			{
			@SuppressWarnings("unused")
			int playerType;
			
			if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action))
				{
				String state = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
				playerType = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);

				// The state extra must name a PlaybackState constant, because valueOf throws for a
				// null or unknown name.
				switch (PlaybackState.valueOf(state))
					{
					// Preparing reads the title from the service when bound, then rewinds the seek
					// bar and time to zero before the new track reports a position.
					case Preparing:
				        if (this.radio.audioService != null)
				            {
				            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
				            }
						this.radio.updatePlayPause(true);
						this.radio.showProgressTime();
					    if (this.radio.seekBar != null)
					    	{
					    	this.radio.seekBar.setProgress(0);
					    	}
					    this.radio.setTimeText("0:00");
						break;
					case Playing:
						this.radio.refreshPlayback();
						this.radio.updatePlayPause(true);
						this.radio.showProgressTime();
						break;
					// Paused keeps the position shown but blinks the time text instead of showing
					// it steadily.
					case Paused:
						this.radio.updatePlayPause(false);
						this.radio.blinkProgressTime();
				    	break;
					case Stopped:
						this.radio.resetProgress();
						this.radio.updatePlayPause(false);
						this.radio.showProgressTime();
				        // Stopped clears the title unless it already shows the no-track text, so
				        // that message survives a stop.
				        if ((this.radio.statusText != null) && !this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
				        	{
					    	this.radio.setTrackTitle("");
				        	}
				        break;
					default:
						break;
					}
				
	            // The adapter is told its data changed after each state change, so visible rows
	            // are redrawn.
	            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
	            if (adapter != null)
	            	{
	            	adapter.notifyDataSetChanged();
	            	}
				}
            else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action))
            	{
	            // The time text follows the position whether or not a seek bar exists; the seek
	            // bar is moved only when present.
	            if (this.radio.seekBar != null)
	            	{
	            	int seekPosition = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
	            	this.radio.seekBar.setProgress(seekPosition);
	                this.radio.setTimeText(TimeFormatter.format(seekPosition));
	            	}
	            else
	            	{
		            int seekPosition = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
	                this.radio.setTimeText(TimeFormatter.format(seekPosition));
	            	}
            	}
            else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            	{
            	final String nowPlayingText = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
            	// A null or empty text shows the no-track string.
            	if ((nowPlayingText == null) || nowPlayingText.length() == 0)
            		{
            		this.radio.setTrackTitle(this.radio.getString(R.string.no_track));
            		}
            	else
                	{
                	// A non-empty text is shown unless the service is stopped and the title holds
                	// some other text; then the title is cleared. Example: a stopped service with
                	// status "Song A" gives an empty title, while a playing service shows the new
                	// text.
                	if ((this.radio.audioService == null) || (this.radio.audioService.getPlaybackState() != PlaybackState.Stopped) || (this.radio.statusText == null) || this.radio.statusText.equals(this.radio.getString(R.string.no_track)))
                		{
                		this.radio.setTrackTitle(nowPlayingText);
                		}
                	else
	                	{
                    	this.radio.setTrackTitle("");
	                	}
                	}
            	}
        	else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action))
        		{
        		}
            else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action))
            	{
            	// An error message replaces the title; a broadcast without a message is ignored.
            	final String errorMessage = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
            	if (errorMessage != null)
            		{
                	this.radio.setTrackTitle(errorMessage);
	            	}
            	}
			}
		}
	}
