package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnection implements ServiceConnection {
    final Radio41221 radio;

    PlaybackConnection(Radio41221 radio) {
        this.radio = radio;
    }

    /**
     * On binding, refreshes the controls and progress, then syncs the playlist between this screen
     * and the service.
     */
    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        radio.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
        radio.serviceBound = true;
        radio.getPlaylistMode();
        this.radio.updateProgress();
   
        // If the service is paused while this screen's playlist plays, the elapsed time blinks.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            radio.progressController.startBlinking();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicelist = radio.audioService.getPlaylist();
            // An absent or empty service playlist receives this screen's playlist.
            if (servicelist == null || servicelist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(false);
            } else {
            	// Otherwise the service's playlist replaces the local one when it is the same
            	// playlist, and the adapter is switched to it.
            	if (radio.playlist.isSamePlaylist(servicelist)) {
            	    radio.playlist = servicelist;
            	    radio.audioService.refreshPlaylist();
            	    radio.audioService.setAutoResume(false);
            	    radio.getPlaylistMode();
            	    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            	    if (adapter != null) {
                        adapter.setPlaylist(servicelist);
                    }
            	}
            }
            radio.getPlaylistMode();
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
