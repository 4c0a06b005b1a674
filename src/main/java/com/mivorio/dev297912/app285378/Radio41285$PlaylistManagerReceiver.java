/*
 * Handles the playlist manager service's result broadcasts for the radio activity. A loaded or
 * expanded playlist replaces the activity's playlist, with repeat forced off and the current order
 * kept. The receiver then syncs it to the audio service and rebinds the list adapter. A load
 * result is also saved back through the manager and brings back the paused blink. "Not loaded"
 * starts an expansion, and an expansion result or expansion error hides the refresh spinner that
 * expandPlaylist showed.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41285$PlaylistManagerReceiver extends BroadcastReceiver {

	/**
	 * Activity whose playlist, adapter and service this receiver updates; set by the constructor.
	 */
	final Radio41285 activity;
	
	public Radio41285$PlaylistManagerReceiver(Radio41285 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		if ("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced, so it records whether the
			// service had no playlist or was playing the old one.
			boolean playlistActive = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
					
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode listMode = activity.getPlaylistOrder();
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				// A broadcast without a playlist extra changes nothing.
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(listMode);
				
				// syncServicePlaylist carries the service's current track index and playback state
				// over to the new list before the adapter is rebuilt around it.
				activity.syncServicePlaylist(activity.playlist);

				activity.setupListAdapter(activity.getListView());
				// The loaded list, with its reset repeat mode and order, is written back to the
				// manager's file.
				activity.savePlaylist();
				if (playlistActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
				
				// The time and buttons are re-read, and a paused service gets its blinking time
				// back, since the list was just replaced.
				activity.refreshPlaybackState();
				if (activity.audioService != null && activity.isPlaylistActive()) {
					if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						if (activity.progressTicker != null) {
							activity.progressTicker.startBlinking();
						}
					}
				}
			}
		}
		
		else if ("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			
			// No saved copy exists, so the playlist is built again by expansion; that reply comes
			// back here as PLAYLIST_EXPANDED.
			activity.expandPlaylist();
		}
		
		else if ("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Taken before replacement, as in the loaded case, so it reflects the previous
			// playlist.
			boolean playlistActive = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode listMode = activity.getPlaylistOrder();
			Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(listMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.setupListAdapter(activity.getListView());
				if (playlistActive) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}
			// The spinner is hidden even when the broadcast carries no playlist.
			activity.hideRefreshProgress();
		}
		
		else if ("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		}
		
		else if ("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.ERROR".equals(action)) {
			String extra = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
			if (extra != null) {
				// valueOf throws on an unknown status name; of the statuses, only ERROR_EXPANDING
				// changes anything here.
				PlaylistStatus status = PlaylistStatus.valueOf(extra);
				
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					
					break;
				}
			}
		}
	}
}
