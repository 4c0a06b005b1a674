/*
 * Handles Radio41286_PlaylistManager broadcasts for the radio activity. A loaded or expanded
 * playlist replaces the activity's own, takes the default repeat mode and the current play mode,
 * is synced to the audio service and bound to the list. A failed load triggers an expansion, and a
 * finished expansion or an expansion error removes the refresh spinner. A loaded playlist is also
 * saved back through the manager; saved broadcasts need no action.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41286$PlaylistManagerReceiver extends BroadcastReceiver
	{
	final Radio41286 radio;
	
	public Radio41286$PlaylistManagerReceiver(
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
		final String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
            // Computed before the activity's playlist is replaced, so it compares the service's
            // playlist with the old one: true when a service is bound and either holds no playlist
            // or holds the playlist the activity had.
            final boolean playlistAdded = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

			// Each loaded playlist starts with repeat off but keeps the current shuffle or
			// sequential choice, which getPlayMode reads from the old playlist before it is
			// replaced.
			final RepeatMode repeatMode = Radio41286.defaultRepeatMode();
			final PlaylistMode playMode = this.radio.getPlayMode();
			
			final Playlist loaded = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			
			// A broadcast without a playlist extra leaves the activity untouched.
			if (loaded != null)
				{
				this.radio.playlist = loaded;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playMode);

				// This runs after the assignment, so the instance check inside syncServicePlaylist
				// sees the new playlist.
				this.radio.syncServicePlaylist(this.radio.playlist);
			
			    this.radio.bindList(this.radio.getListView());

		        this.radio.savePlaylist();

		        // When the service was following the old playlist, it is given the new one and
		        // told to refresh.
		        if (playlistAdded)
		        	{
	                this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refreshPlaylist();
		        	}
		        	
				// After the swap the controls and time are redrawn, and a paused service makes the
				// time text blink.
				this.radio.refreshPlayback();
			        
			    if (this.radio.audioService != null)
			    	{
				    if (this.radio.isPlayingPlaylist())
				    	{
				    	if (this.radio.audioService.getPlaybackState() == PlaybackState.Paused)
				    		{
				    		this.radio.blinkProgressTime();
				    		}
				    	}
			    	}
				}
			}
		else if ("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
			// When no stored playlist could be loaded, a fresh expansion is requested instead.
			this.radio.expandPlaylist();
			}
		else if ("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
            // Same test as for a load, made before the replacement.
            final boolean playlistChanged = (this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));

		    final RepeatMode repeatMode = Radio41286.defaultRepeatMode();
		    final PlaylistMode playMode = this.radio.getPlayMode();
			
		    final Playlist expanded = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");

			if (expanded != null)
				{
				this.radio.playlist = expanded;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playMode);
			
				this.radio.syncServicePlaylist(this.radio.playlist);
			    
			    this.radio.bindList(this.radio.getListView());

		        if (playlistChanged)
		        	{
	                this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refreshPlaylist();
		        	}
				}
			
            // The spinner is removed even when the broadcast carried no playlist.
            this.radio.hideRefreshing();
			}
		else if ("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
			}
		else if ("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.ERROR".equals(action))
			{
			final String status = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
			if (status != null)
				{
				// Only an expansion error removes the spinner; other error statuses are ignored.
				// The status string must name a PlaylistStatus constant.
				final PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
				switch (errorStatus)
					{
					case ERROR_EXPANDING:
			            this.radio.hideRefreshing();
						break;
					default:
						break;
					}
				}
			}
		}
	}
