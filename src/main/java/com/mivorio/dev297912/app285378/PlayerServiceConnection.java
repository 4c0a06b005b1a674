/*
 * Handles the Radio39397 screen's binding to the audio player service. On connect it stores the
 * service, rereads playlist mode and refreshes playback state. It starts the time blinking when
 * the service is paused on this screen's playlist, then reconciles playlists: a service with no
 * playlist gets the screen's, and a matching service playlist replaces the screen's and the
 * adapter's copy. Disconnect only clears serviceBound.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Radio39397 radio;

    PlayerServiceConnection(Radio39397 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
        this.radio.serviceBound = true;
        this.radio.getPlaylistMode();
        this.radio.refreshPlaybackState();
        // The elapsed time blinks when the service is paused on this screen's playlist.
        if (this.radio.audioService != null && (this.radio.isServicePlayingPlaylist()) && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.radio.progressTimer.startBlinking();
        }

        // Without a local playlist or a service there is nothing to reconcile.
        if (this.radio.playlist == null || this.radio.audioService == null) {
        } else {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // A nonempty service playlist that differs from the screen's is left alone; only
            // playlist mode is reread.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // The service has no playlist yet, so hand it ours.
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
            } else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopt the playlist the service is already using.
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
                this.radio.getPlaylistMode();
                PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            this.radio.getPlaylistMode();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
