/*
 * Handles the playlist manager service's broadcasts for the radio activity. A loaded or expanded
 * playlist replaces the activity's playlist, is given repeat OFF and the current shuffle mode, is
 * passed to the audio service and is bound to the list. A failed load starts an expansion, whose
 * result comes back here as PLAYLIST_EXPANDED. Both that result and an ERROR_EXPANDING status hide
 * the refresh spinner. PLAYLIST_SAVED is matched but changes nothing.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39312$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio39312 activity;

    public Radio39312$PlaylistManagerReceiver(Radio39312 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // startOver is computed before the playlist field is replaced, so it compares the
            // service's playlist with the old one. It is true when the service has no playlist or
            // already plays this screen's playlist. If the service plays another screen's list, it
            // is false and the service keeps that list.
            boolean startOver = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the swap, so the mode comes from the old playlist, or from the service,
            // or falls back to SEQUENTIAL when neither exists.
            PlaylistMode shuffleMode = activity.getPlaybackMode();
            Playlist playlistExtra = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (playlistExtra != null) {
                activity.playlist = playlistExtra;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // Carries the service's current track index and playback state over to the new
                // playlist when both describe the same playlist. A service playing a different
                // playlist is left alone.
                activity.updateServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                // Only the load path saves here; the expand request from expandPlaylist already
                // carries SAVE_AFTER_EXPANDING.
                activity.savePlaylist();
                // A true startOver implies audioService was non-null when it was computed.
                // Everything runs on the main thread, so the field cannot have been cleared in
                // between.
                if (startOver) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                activity.updateProgress();

                if (activity.audioService != null) {
                    // After the list is rebuilt, a paused service playing this playlist starts the
                    // time blink again, as the Paused state broadcast would.
                    if (activity.isServicePlayingPlaylist() && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                        if (activity.shareHelper != null) {
                            activity.shareHelper.startBlinking();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A saved playlist that could not be loaded falls back to rebuilding it with
            // expandPlaylist, which also shows the refresh spinner.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean startOver = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode shuffleMode = activity.getPlaybackMode();
            Playlist playlistExtra = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (playlistExtra != null) {
                activity.playlist = playlistExtra;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.updateServicePlaylist(activity.playlist);
                activity.bindListAdapter(activity.getListView());
                if (startOver) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // The spinner is hidden even when the broadcast carried no playlist.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusExtra = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
            if (statusExtra != null) {
                // valueOf throws when STATUS holds an unknown name. Only ERROR_EXPANDING is acted
                // on, by hiding the spinner that expandPlaylist showed.
                PlaylistStatus status = PlaylistStatus.valueOf(statusExtra);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
