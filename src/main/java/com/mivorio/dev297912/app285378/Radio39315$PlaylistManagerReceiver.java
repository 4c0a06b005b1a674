/*
 * Applies the playlist manager service's results to the Radio39315 screen. A loaded or expanded
 * playlist replaces the activity's list, gets repeat mode off and the current shuffle mode, is
 * matched against the audio service's list, and redraws the rows. A load that finds nothing starts
 * an expansion. Expansion results and expansion errors hide the refresh spinner. Loaded lists are
 * saved back before the playback controls are refreshed.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39315$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio39315 radio;

    public Radio39315$PlaylistManagerReceiver(Radio39315 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the activity's list is replaced: the service gets the new list
            // only if it had none, or if it held the list now being replaced.
            boolean setInService = radio.audioService != null &&
                                   ((radio.audioService.getPlaylist() == null)
                                   || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            // Shuffle mode is read from the outgoing list, else from the service, else it defaults
            // to sequential, so a reload keeps it.
            PlaylistMode playlistMode = radio.currentPlaylistMode();

            Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // This may already hand the list to the service when the two match, and
                // setInService then sets it again with a refresh.
                radio.syncServicePlaylist(radio.playlist);

                radio.updatePlaylistView(radio.getListView());
                // A loaded list is saved back here; expansion skips this because expandPlaylist
                // asks the manager to save after expanding.
                radio.savePlaylist();

                if (setInService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }

                prepareToPlay();
            }
        }
        else if ("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved list was usable, so a fresh expansion is requested; its result comes back
            // here as PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean setInService = radio.audioService != null &&
                                   ((radio.audioService.getPlaylist() == null)
                                   || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.currentPlaylistMode();

            Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                radio.syncServicePlaylist(radio.playlist);

                radio.updatePlaylistView(radio.getListView());

                if (setInService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the broadcast carries no playlist.
            radio.hideRefreshProgress();
        }
        else if ("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stat = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
            if (stat != null) {
                // The status must name a PlaylistStatus constant; only ERROR_EXPANDING changes the
                // UI, and any other status leaves it as is.
                PlaylistStatus status = PlaylistStatus.valueOf(stat);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                }
            }
        }
    }

    /**
     * Refreshes title, time and buttons after a load, and if the service is paused on this same
     * list, starts the blink that marks a pause.
     */
    private void prepareToPlay() {
        radio.updatePlaybackUi();
        if (radio.audioService != null && radio.isPlaylistPlaying() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            if (radio.playbackProgressTracker != null) {
                radio.playbackProgressTracker.startBlinking();
            }
        }
    }
}
