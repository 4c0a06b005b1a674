/*
 * Applies the results of the playlist manager service to a Radio41221 activity. A loaded or
 * expanded playlist replaces the activity's playlist, takes repeat mode OFF and the activity's
 * current playlist mode, is synchronised with the audio service through Radio41221.applyPlaylist
 * and shown in the list. When the service was already on the old list (or had none), the new list
 * is handed to it as well. A "not loaded" result triggers an expansion request, whose answer comes
 * back to this same receiver as PLAYLIST_EXPANDED or ERROR.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio41221$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio41221 radio;
	
	public Radio41221$PlaylistManagerReceiver(Radio41221 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the activity's playlist is replaced, because it compares the
			// service's list with the old one; it is also true when the service has no playlist
			// yet.
			boolean wasPlaying = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = this.radio.getPlaylistMode();
			
			// A missing playlist extra leaves every field and the list unchanged.
			Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				this.radio.playlist = playlist;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playlistMode);
				
				// Must run before the adapter update so the list shows the current index and
				// playback state copied from the service.
				Radio41221.applyPlaylist(this.radio, this.radio.playlist);
				this.radio.updateListAdapter(this.radio.getListView());
                // A freshly loaded list is written back through the manager so the saved file
                // matches what is shown.
                this.radio.savePlaylist();

                // wasPlaying can only be true when audioService was non-null, so the service calls
                // here cannot hit a null reference.
                if (wasPlaying) {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refreshPlaylist();
				}
				
				// Update
				this.radio.updateProgress();
				
				// A paused track resumes its blinking progress indicator once the new list is in
				// place.
				if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
					if (this.radio.progressController != null) {
                        this.radio.progressController.startBlinking();
                    }
				}
			}
		} else if ("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved playlist exists, so the activity rebuilds it from its resource
			// arrays.
			this.radio.expandPlaylist();
		} else if ("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same flow as PLAYLIST_LOADED except no save is requested here, since expandPlaylist
			// asks the manager to save after expanding.
			boolean wasPlaying = this.radio.audioService != null && (this.radio.audioService.getPlaylist() == null || this.radio.audioService.getPlaylist().isSamePlaylist(this.radio.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = this.radio.getPlaylistMode();
			
			Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			if (playlist != null) {
				this.radio.playlist = playlist;
				this.radio.playlist.setRepeatMode(repeatMode);
				this.radio.playlist.setPlaylistMode(playlistMode);
				
				Radio41221.applyPlaylist(this.radio, this.radio.playlist);
				this.radio.updateListAdapter(this.radio.getListView());

				if (wasPlaying) {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.refreshPlaylist();
				}
			}

			// The refresh spinner is hidden even when the broadcast carries no playlist.
			this.radio.hideRefreshing();
		} else if ("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.ERROR".equals(action)) {
			// The STATUS extra must name a PlaylistStatus constant; only an expansion failure ends
			// the refresh spinner, other statuses are ignored.
			String statusString = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch (status) {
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
