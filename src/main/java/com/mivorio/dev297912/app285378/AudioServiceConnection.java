package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Responds to connection and disconnection events with connection to audio
 * service
 */
final class AudioServiceConnection implements ServiceConnection {
    /**
     * Outer activity reference
     */
    final Radio39315 activity;

    /**
     * Create new connection
     * 
     * @param activity Outer activity reference
     */
    AudioServiceConnection(Radio39315 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast directly, so the service must return a ServiceBinder from the same
        // process, or this cast throws.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.currentPlaylistMode();
        activity.updatePlaybackUi();
        // A paused playlist starts the elapsed time blinking, as the playlist manager receiver
        // does.
        if (activity.audioService != null && activity.isPlaylistPlaying()
                && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
            activity.playbackProgressTracker.startBlinking();
        }
        Playlist updatedPlaylist;
        if (activity.playlist != null && activity.audioService != null) {
            updatedPlaylist = activity.audioService.getPlaylist();
            // A missing or empty service playlist takes ours. Otherwise ours is replaced by the
            // service's when it is the same playlist.
            if (updatedPlaylist == null || updatedPlaylist.size() == 0) {
                // Service has no items yet, so hand it our playlist
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoResume(false);
            } else if (activity.playlist.isSamePlaylist(updatedPlaylist)) {
                activity.playlist = updatedPlaylist;
                activity.audioService.refreshPlaylist();
                activity.audioService.setAutoResume(false);
                activity.currentPlaylistMode();
                // The adapter gets the new playlist too, or the list would keep showing the old
                // items.
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(updatedPlaylist);
                }
            }
            activity.currentPlaylistMode();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared here; audioService keeps its last reference.
        activity.serviceBound = false;
    }
}
