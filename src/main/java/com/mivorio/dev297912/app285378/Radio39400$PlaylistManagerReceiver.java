/*
 * Applies the playlist manager's broadcast results to the hosting Radio39400 screen by reading and
 * writing its package-visible fields directly. A loaded or expanded playlist replaces the screen's
 * list, gets repeat OFF and the mode from getPlaylistMode, is reconciled with the audio service
 * through syncServicePlaylist, and is then redrawn. A load failure starts an expansion from the
 * resource arrays. A finished expansion or an ERROR_EXPANDING status stops the refresh spinner.
 * The receiver only reacts while the activity keeps it registered, which is from onStart to
 * onStop.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39400$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; every branch of onReceive works on this activity's playlist,
     * service and views.
     */
    final Radio39400 radio;

    public Radio39400$PlaylistManagerReceiver(final Radio39400 activity) {
        this.radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio39400 activity = this.radio;
        final String action = intent.getAction();

        if ("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Evaluated before activity.playlist is replaced, so it compares the service against
            // the old local list. It is true when the service is connected and holds either no
            // playlist or the same tracks as this screen, which means this screen controls
            // playback and may hand the new list over.
            boolean swapPlaylistInServiceIfInControl = (activity.audioService != null && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // A freshly loaded list always starts with repeat OFF. The playlist mode is carried
            // over from the current local list, then the service, then SEQUENTIAL, in that order.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // A broadcast without this extra gives null, and the whole update below is skipped.
            Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                // Set the mode of playback in the loaded playlist.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // Sync the service playlist state if there is one.
                Radio39400.syncServicePlaylist(activity, activity.playlist);
                // Update the UI.
                activity.updateListAdapter(activity.getListView());
                // Save it back (for future sessions).
                activity.savePlaylist();

                // This hand-over does not depend on syncServicePlaylist, which returns early
                // without touching the service when the service holds different tracks.
                if (swapPlaylistInServiceIfInControl) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }

                // Runs only after the service holds the new list, so isPlaylistPlaying compares
                // matching tracks and the title, time and buttons reflect them.
                activity.refreshPlaybackState();

                // Pause the progress indicator if playback is paused.
                if (activity.audioService != null && activity.isPlaylistPlaying() && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    // The timer may not exist yet, so blinking only starts when it does.
                    if (activity.progressTimer != null) {
                        activity.progressTimer.startBlinking();
                    }
                }
            }
        }
        else if ("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // The saved playlist could not be loaded, so expand the playlist from assets.
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same control test as for a loaded list. There is no savePlaylist call in this
            // branch, because expandPlaylist already asks the manager to save after expanding.
            boolean swapPlaylistInServiceIfInControl = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newPlaylist = (Playlist)intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            if (newPlaylist != null) {
                // Update the playlist.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio39400.syncServicePlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());

                if (swapPlaylistInServiceIfInControl) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs even when the extra is missing, so the spinner started by expandPlaylist stops
            // either way.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.ERROR".equals(action))
        {
            final String errorName = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
            if (errorName != null) {
                PlaylistStatus error;
                try {
                    // A name that is not a PlaylistStatus constant makes valueOf throw, and the
                    // broadcast is then ignored.
                    error = Enum.valueOf(PlaylistStatus.class, errorName);
                } catch (IllegalArgumentException e) {
                    return;
                }

                // Only ERROR_EXPANDING has a visible effect. Every other status reaches the
                // default case and is dropped.
                switch (error) {
                    case ERROR_EXPANDING: {
                        // Unable to expand the playlist.
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
