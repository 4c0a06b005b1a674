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
        Radio41221.refreshControls();
        this.radio.updateProgress();
   
        // If the service is paused while this screen's playlist plays, the paused state is
        // restored.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            Radio41221.restorePausedState(radio);
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicelist = radio.audioService.getPlaylist();
            // An absent or empty service playlist receives this screen's playlist, and playback
            // starts.
            if (servicelist == null || servicelist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setAutoResume(Radio41221.getServiceCallback());
            } else {
            	// Otherwise the service's playlist replaces the local one when needsUpdate says
            	// so, and the adapter is switched to it.
            	if (radio.playlist.needsUpdate(servicelist)) {
            	    radio.playlist = servicelist;
            	    radio.audioService.refreshPlaylist();
            	    radio.audioService.setAutoResume(Radio41221.getServiceCallback());
            	    Radio41221.getServiceCallback();
            	    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            	    if (adapter != null) {
                        adapter.setPlaylist(servicelist);
                    }
            	}
            }
            Radio41221.getServiceCallback();
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared; audioService keeps its reference.
        radio.serviceBound = false;
    }
}
