/*
 * Applies results from the playlist manager service to the radio screen. A loaded or expanded
 * playlist replaces the activity's playlist with repeat set to OFF and the screen's playlist mode,
 * is synced into the audio service and is shown in the list. A not-loaded reply starts an
 * expansion, whose result comes back here as PLAYLIST_EXPANDED. Expansion results and
 * ERROR_EXPANDING errors hide the refresh spinner.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39394$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio39394 radio;

    public Radio39394$PlaylistManagerReceiver(Radio39394 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Radio39394.ACTION_PLAYLIST_LOADED.equals(action)) {
            // wasPlaying is worked out before the playlist is replaced: it is 1 when a service
            // exists and either holds no playlist or holds the same playlist as the old one, so
            // the service is moved onto the new object below.
            int wasPlaying = 0;
            if(radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)))
                wasPlaying = 1;

            // Repeat is reset to OFF, and the playlist mode comes from getPlaylistMode, which at
            // this point still reads the old playlist or falls back to the service or SEQUENTIAL.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra(Radio39394.EXTRA_PLAYLIST);

            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist carries the service's current track index and playback state
                // into the new playlist before the list is rebuilt from it.
                radio.syncServicePlaylist(radio.playlist);

                radio.updateListAdapter(radio.getListView());
                // Only the load path saves here; the expand request already asks the manager to
                // save after expanding.
                radio.savePlaylist();

                if (wasPlaying != 0) {
                    // audioService is non-null here because wasPlaying can only be 1 when it was
                    // non-null.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                radio.refreshPlaybackUi();
                // A paused, active playlist gets the blinking time cue back, since
                // refreshPlaybackUi does not start it.
                if(radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if(radio.cacheController != null){
                        radio.cacheController.startBlinking();
                    }
                }
            }
        } else if (Radio39394.ACTION_PLAYLIST_NOT_LOADED.equals(action)){
            // No saved playlist could be used, so the playlist is rebuilt by expansion; its result
            // arrives as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if (Radio39394.ACTION_PLAYLIST_EXPANDED.equals(action)) {
            int wasPlaying = 0;
            if(radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist)))
                wasPlaying = 1;
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loadedPlaylist = (Playlist)intent.getParcelableExtra(Radio39394.EXTRA_PLAYLIST);

            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);

                radio.updateListAdapter(radio.getListView());

                if (wasPlaying != 0) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }

            // Runs even when the expanded extra is null, so the spinner is hidden after any
            // expansion reply.
            radio.hideRefreshProgress();
        } else if (Radio39394.ACTION_PLAYLIST_SAVED.equals(action)){
        } else if (Radio39394.ACTION_ERROR.equals(action)){
            String status = intent.getStringExtra(Radio39394.EXTRA_STATUS);
            if (status != null){
                // valueOf throws for a status string that is not a PlaylistStatus name; of the
                // valid statuses only ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                }
            }
        }

        return;
    }
}
