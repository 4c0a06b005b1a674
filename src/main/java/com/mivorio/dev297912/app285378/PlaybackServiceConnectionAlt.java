/*
 * On binding the playback service, stores it, marks it bound, refreshes now-playing and starts the
 * elapsed-time blink if this playlist's session is paused. It then reconciles playlists: an absent
 * or empty service playlist is replaced by the host's, while a matching one replaces both the
 * host's copy and the adapter's. Disconnecting only clears the bound flag.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt implements ServiceConnection {
	final Radio39314 radio;

	PlaybackServiceConnectionAlt(Radio39314 host) {
		radio = host;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.getPlaylistMode();
		radio.updateNowPlaying();
		// The elapsed time blinks when this playlist's session is paused.
		if (radio.audioService != null && radio.isPlayingHere() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
			radio.progressIndicator.startBlinking();
		}
		if (radio.playlist != null && radio.audioService != null) {
			final Playlist storedPlaylist = radio.audioService.getPlaylist();
			// Both branches refresh the service and then turn auto-resume off; a different,
			// non-empty service playlist is left untouched.
			if (null == storedPlaylist || storedPlaylist.size() == 0) {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			} else if (radio.playlist.isSamePlaylist(storedPlaylist)) {
				radio.playlist = storedPlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
				radio.getPlaylistMode();
				final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
				if (null != adapter) adapter.setPlaylist(storedPlaylist);
			}
			radio.getPlaylistMode();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}
}
