/*
 * Applies the playlist manager's replies to the activity: a loaded or expanded playlist replaces
 * the shown one, is aligned with the audio service and redrawn, and a failed load falls back to
 * expansion. Loading and expansion share one flow, except that only a load triggers a save here
 * and only an expansion hides the refresh spinner. An ERROR broadcast with the ERROR_EXPANDING
 * status also hides the spinner.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39313$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Radio39313 radio;
	
	public Radio39313$PlaylistManagerReceiver(Radio39313 activity) {
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
		    // Computed before radio.playlist is replaced: true when the service is bound and holds
		    // either no playlist or the one about to be replaced, which decides whether the
		    // service is switched to the new copy.
		    boolean playerIsPlayingOldPlaylist = radio.audioService != null &&
		    		(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;

		    // Read before the assignment below, so the new playlist inherits the shuffle mode of
		    // the one it replaces (or the service's, or SEQUENTIAL), while repeat always restarts
		    // at OFF.
		    PlaylistMode playerMode = radio.getPlaylistMode();
		    Playlist playlist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
		    if (playlist != null) {
		    	radio.playlist = playlist;
		    	radio.playlist.setRepeatMode(repeatMode);
		    	radio.playlist.setPlaylistMode(playerMode);
				// syncPlaylist carries the service's current item and playback state over to the
				// new list before the adapter shows it.
				Radio39313.syncPlaylist(radio, radio.playlist);
				radio.updateListAdapter(radio.getListView());
				// Only a load saves here; expansion is started with SAVE_AFTER_EXPANDING, so the
				// manager saves that result itself.
				radio.savePlaylist();
			    if (playerIsPlayingOldPlaylist) {
			    	radio.audioService.setPlaylist(radio.playlist);
			    	radio.audioService.refreshPlaylist();
			    }
			    radio.updatePlaybackUi();
				if (radio.audioService != null) {
					if (radio.isPlayingThisPlaylist()) {
						// updatePlaybackUi does not start the pause blinking, so a paused service
						// restarts it here.
						if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
							if (radio.progressHelper != null) {
								radio.progressHelper.startBlinking();
							}
						}
					}
				}
		    }
		} else if ("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so one is built by expansion; the reply returns as
			// PLAYLIST_EXPANDED or ERROR.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
		    boolean playerIsPlayingOldPlaylist = radio.audioService != null &&
		    		(radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;

		    PlaylistMode playerMode = radio.getPlaylistMode();
		    Playlist playlist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
		    if (playlist != null) {
		    	radio.playlist = playlist;
		    	radio.playlist.setRepeatMode(repeatMode);
		    	radio.playlist.setPlaylistMode(playerMode);
				Radio39313.syncPlaylist(radio, radio.playlist);
				radio.updateListAdapter(radio.getListView());
			    if (playerIsPlayingOldPlaylist) {
			    	radio.audioService.setPlaylist(radio.playlist);
			    	radio.audioService.refreshPlaylist();
			    }
			}
			// The spinner is hidden even when the broadcast carried no playlist.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.ERROR".equals(action)) {
	    	String statusStr = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
	    	if (statusStr != null) {
	    		// valueOf requires a known PlaylistStatus name; only ERROR_EXPANDING needs
	    		// handling, to stop the spinner expandPlaylist started.
	    		switch (PlaylistStatus.valueOf(statusStr)) {
	    		case ERROR_EXPANDING:
	    			radio.hideRefreshProgress();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
		}
	}

}
