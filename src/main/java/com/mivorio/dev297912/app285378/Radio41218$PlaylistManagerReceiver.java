package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists loaded or expanded by Radio41218_PlaylistManager and clears the refresh
 * spinner when expansion ends.
 */
public class Radio41218$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio41218 activity;
	
	public Radio41218$PlaylistManagerReceiver(Radio41218 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		boolean wasPlaying;
		Playlist newPlaylist;
		
		String action = intent.getAction();
		if( "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action) ) {
			// playlist was loaded - check if we need to select a new current track
			// do we need to keep current audioService and update playlist?
			wasPlaying = (activity.audioService != null) && 
					((activity.audioService.getPlaylist() == null) ||
							(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF; 
		    PlaylistMode playbackMode = activity.getPlaybackMode();

			newPlaylist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			if( newPlaylist != null ) {
				activity.playlist = newPlaylist;
				// Repeat is always reset to OFF on a loaded list; the mode comes from
				// getPlaybackMode.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playbackMode);

				// do we need to update the playing list?
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				// The loaded list is written back through the manager right away.
				activity.savePlaylist();
				
				if( wasPlaying == true ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				
				// build title
		        activity.updateNowPlaying();

				
				if( activity.audioService != null && activity.isPlayingPlaylist() ) {
	            	if( activity.audioService.getPlaybackState() == PlaybackState.Paused ) {
						if( activity.progressController != null ) {
							activity.progressController.startBlinking();
						}						
					}
				}
			}			
		} else if( "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action) ) {
			// no saved playlist - expand it instead
			activity.expandPlaylist();
		} else if( "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action) ) {
			// playlist was expanded - check if we need to select a new current track
			// do we need to keep current audioService and update playlist?
			wasPlaying = (activity.audioService != null) && 
					((activity.audioService.getPlaylist() == null) ||
							(activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			
			RepeatMode repeatMode = RepeatMode.OFF; 
		    PlaylistMode playbackMode = activity.getPlaybackMode();

			newPlaylist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			if( newPlaylist != null ) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playbackMode);

				// do we need to update the playing list?
				activity.syncServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				
				if( wasPlaying == true ) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}			
		    activity.hideRefreshProgress();
		} else if( "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) ) {
			// nothing to do once the playlist is saved
	    } else if( "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.ERROR".equals(action) ) {
	    	String statusStr = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
	    	if( statusStr != null ) {
		    	// valueOf throws on an unknown status name. Only ERROR_EXPANDING clears the
		    	// spinner.
		    	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusStr);
		    	switch( playlistStatus ) {
		    	case ERROR_EXPANDING:
		    		activity.hideRefreshProgress();
		    		break;
		    	default:
		    		break;
		    	}
	    	}
 		}	
	}
}
