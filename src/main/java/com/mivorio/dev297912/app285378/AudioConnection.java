package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the audio service to the Radio41218 screen: refreshes the controls and hands the
 * service the screen's playlist, or adopts the service's copy of the same playlist.
 */
final class AudioConnection implements ServiceConnection {
    final Radio41218 radio;

    AudioConnection(Radio41218 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        this.radio.audioService = (AudioService)((ServiceBinder)paramIBinder).getService();
        this.radio.serviceBound = true;
        this.radio.updateNowPlaying();
        // The elapsed time blinks while the service is paused on this playlist.
        if (this.radio.isPlayingPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.radio.progressController.startBlinking();
        }
        if (this.radio.playlist != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
            } else if (this.radio.playlist.isSamePlaylist(servicePlaylist)) {
                this.radio.playlist = servicePlaylist;
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.setAutoResume(false);
                PlaylistAdapter adapter = (PlaylistAdapter)this.radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
        }
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceBound = false;
    }
}
