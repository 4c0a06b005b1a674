/*
 * Applies Radio41222_PlaylistManager results to the activity. A loaded or expanded playlist
 * replaces the activity's playlist with repeat off and the current playlist mode. It is then
 * synced to the audio service and shown in the list. A load miss triggers expansion, and an
 * expansion error hides the refresh spinner. The service is handed the new playlist directly only
 * if it had no playlist or was already on this one.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41222$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio41222 activity;
	
	public Radio41222$PlaylistManagerReceiver(Radio41222 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intentIn) {
		boolean playing = false;
		String action = intentIn.getAction();
		if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Remember whether the service is playing this playlist
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || 
	   				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				// Decided before the replacement below, so the comparison is made against the
				// previous playlist.
				playing = true;
			}

       		// The mode is read before the playlist is replaced. It therefore comes from the
       		// previous playlist, else from the service, else defaults to sequential.
       		RepeatMode repeatMode = RepeatMode.OFF;
       		PlaylistMode playlistMode = activity.getPlaylistMode();
       		
            // A broadcast without a PLAYLIST extra leaves the activity unchanged.
            Playlist playlist = (Playlist)intentIn.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
            	// Update repeat and playlist modes
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(playlistMode);
	        	activity.syncServicePlaylist(activity.playlist);
            
            	// Update the ListView
        		activity.updateListView(activity.getListView());
        		
        		// Save the playlist
				activity.savePlaylist();
        		
            	// playing is only true when audioService was non-null at the check above.
            	if (playing) {
            		activity.audioService.setPlaylist(activity.playlist);
    	        	activity.audioService.refreshPlaylist();
            	}

            	activity.updatePlaybackUi();

            	// Stops the blinking indicator when the service is paused on this playlist.
            	if (activity.audioService != null && activity.isPlayingPlaylist() &&
            			activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            		activity.pauseProgressIndicator();
            	}
            }
        }
		else if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so it is built afresh; the result comes back as
			// PLAYLIST_EXPANDED.
			activity.expandPlaylist();
        }
		else if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Remember whether the service is playing this playlist
			if (activity.audioService != null && 
					(activity.audioService.getPlaylist() == null ||
	   				activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				playing = true;
			}

       		RepeatMode repeatMode = RepeatMode.OFF;
       		PlaylistMode playlistMode = activity.getPlaylistMode();
       		
            Playlist playlist = (Playlist)intentIn.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (playlist != null) {
            	// Update repeat and playlist modes
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
	        	activity.playlist.setPlaylistMode(playlistMode);
	        	activity.syncServicePlaylist(activity.playlist);
            
            	// Update the ListView
        		activity.updateListView(activity.getListView());

            	// Unlike the load case, no save is requested here; expandPlaylist already asks the
            	// manager to save after expanding.
            	if (playing) {
            		activity.audioService.setPlaylist(activity.playlist);
    	        	activity.audioService.refreshPlaylist();
            	}
            }
        	
        	// Runs even without a PLAYLIST extra, so the spinner started by expandPlaylist stops.
        	activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
		else if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusString = intentIn.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
        	if (statusString != null) {
	    		// valueOf throws if the STATUS extra is not a PlaylistStatus name; only
	    		// ERROR_EXPANDING changes the UI.
	    		PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	    		
        		switch (status) {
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
