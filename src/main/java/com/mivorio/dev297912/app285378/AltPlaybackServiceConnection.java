package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListAdapter;

/**
 * The class {@code AltPlaybackServiceConnection}.
 */
final class AltPlaybackServiceConnection implements ServiceConnection {

    AltPlaybackServiceConnection(Radio39312 radio) {
	    this.radio = radio;
    }

	/** {@inheritDoc} */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast accepts only a ServiceBinder; any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
		radio.serviceBound = true;
		radio.getPlaybackMode();
		radio.updateProgress();
		// The elapsed time blinks when the service is paused on this activity's playlist. Other
		// states and other playlists are left alone.
		if (radio.audioService != null && radio.isServicePlayingPlaylist()) {
			// The service holds our playlist but is paused.
			if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
				radio.shareHelper.startBlinking();
			}
		}

		// Keep the activity's and the service's playlists in sync.
		if (radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			// A null or empty service playlist gets the activity's playlist pushed to it. A
			// non-empty one from a different source is left untouched.
			if (servicePlaylist != null && servicePlaylist.size() != 0) {
				if (radio.playlist.isSamePlaylist(servicePlaylist)) {
			        // Adopting the service's instance keeps the activity, the service and the
			        // adapter on one playlist object.
			        radio.playlist = servicePlaylist;
					radio.audioService.refreshPlaylist();
					radio.audioService.setAutoResume(false);
					radio.getPlaybackMode();
					ListAdapter currentAdapter = radio.getListAdapter();
					if (currentAdapter != null) {
						PlaylistAdapter playlistAdapter = (PlaylistAdapter) currentAdapter;
						playlistAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			}
			radio.getPlaybackMode();
		}
	}

	/** {@inheritDoc} */
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.serviceBound = false;
	}

	final Radio39312 radio;
}
