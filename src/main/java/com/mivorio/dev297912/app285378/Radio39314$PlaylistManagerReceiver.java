/*
 * Reacts to the playlist manager service's results for this screen: a loaded or expanded playlist
 * replaces the activity's playlist, reaches the audio service and refreshes the list, a failed
 * load starts an expansion, and an expansion error hides the refresh spinner. The reassign
 * decision for each result is taken before refreshPlaylist replaces activity.playlist, because it
 * compares the service's playlist with the old one.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39314$PlaylistManagerReceiver extends BroadcastReceiver {
	
	/**
	 * Activity whose playlist, list view and audio service each broadcast updates.
	 */
	final Radio39314 activity;
	
	public Radio39314$PlaylistManagerReceiver(Radio39314 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		final String action = intent.getAction();
		
		if ("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Reassign new playlist to player.
			boolean reassignPlaylist = false;
			// The service's playlist is only replaced when it has none or holds the same playlist
			// as the activity, so playback of a different playlist is left alone.
			if ((activity.audioService != null) 
				&& ((activity.audioService.getPlaylist() == null) 
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				reassignPlaylist = true; 
			}
			
			if (refreshPlaylist(intent)) {
				// A playlist that arrived from a load is written back through the manager's save
				// action.
				activity.savePlaylist();

	            if (reassignPlaylist) {
		            // This follows assignPlaylistToService inside refreshPlaylist, which has
		            // already set and refreshed the service's list under its own index rules.
		            activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.refreshPlaylist();
	            }

				activity.updateNowPlaying();
				
				// If currently paused, restart the progress indicator.
				if ((activity.audioService != null) && activity.isPlayingHere()) {
	                if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
	                	if (activity.progressIndicator != null) {
	                		activity.progressIndicator.startBlinking();
	                	}
	                }
				}
			}
		}
		else if ("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {

			// When the saved playlist could not be loaded, expandPlaylist builds it from the
			// resource arrays and shows the refresh spinner.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {

			boolean reassignPlaylist = false;
			if ((activity.audioService != null) 
				&& ((activity.audioService.getPlaylist() == null) 
						|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				reassignPlaylist = true; 
			}
			
			if (refreshPlaylist(intent)) {
	            if (reassignPlaylist) {
		            activity.audioService.setPlaylist(activity.playlist);
		            activity.audioService.refreshPlaylist();
	            }
			}

            // The spinner is hidden whether or not the broadcast carried a playlist.
            activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		}
		else if ("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.ERROR".equals(action)) {
			
			String statusString = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant; only ERROR_EXPANDING has an effect.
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

	/**
	 * Takes the playlist from the broadcast, hands it to the audio service and refreshes the list.
	 *
	 * @param intent is the received broadcast.
	 * @return true if the broadcast contained a playlist.
	 */
	private boolean refreshPlaylist(Intent intent) {

        // Each new playlist gets repeat OFF, while the shuffle mode is carried over, because
        // getPlaylistMode still reads the old activity.playlist at this point.
        RepeatMode repeatMode = RepeatMode.OFF;

		PlaylistMode playlistMode = activity.getPlaylistMode();
		Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
        if (newPlaylist != null) {
        	
        	activity.playlist = newPlaylist;
        	activity.playlist.setRepeatMode(repeatMode);
        	activity.playlist.setPlaylistMode(playlistMode);
        	
        	// The list is assigned to the service first, so its current index is carried over, and
        	// only then is the list view rebuilt from activity.playlist.
        	activity.assignPlaylistToService(activity.playlist);
        	activity.refreshList(activity.getListView());
        	return true;
		}
        return false;
	}
}
