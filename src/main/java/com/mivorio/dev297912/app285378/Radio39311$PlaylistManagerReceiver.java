/*
 * Receives results from the playlist manager service and installs them in the Radio39311 activity.
 * A loaded or expanded playlist replaces the activity's playlist, is forced to repeat OFF with the
 * current playlist mode, is handed to the audio service through syncServicePlaylist, and is
 * rebound to the list; a loaded playlist is also sent back to be saved. A not-loaded result starts
 * an expansion, whose outcome returns later as PLAYLIST_EXPANDED or as an ERROR broadcast.
 * Expansion results and ERROR_EXPANDING both end the refresh spinner.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Radio39311$PlaylistManagerReceiver extends BroadcastReceiver {
  final Radio39311 activity;

  public Radio39311$PlaylistManagerReceiver(Radio39311 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    if ("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
      final AudioService audioService = activity.audioService;
      // Computed before activity.playlist is replaced, so the comparison is against the playlist
      // the screen showed until now; it is also true when the service has no playlist at all.
      final boolean wasPlayingPlaylist = (audioService != null && (audioService
          .getPlaylist() == null || audioService.getPlaylist()
          .isSamePlaylist(activity.playlist)));
      final RepeatMode repeatMode = RepeatMode.OFF;
      // getPlaybackMode reads the old playlist here, which carries the user's shuffle setting over
      // to the new one.
      final PlaylistMode playbackMode = activity.getPlaybackMode();
      Playlist playlist = intent
          .getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
      // A missing PLAYLIST extra leaves the activity's current playlist and list untouched.
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playbackMode);
        activity.syncServicePlaylist(activity.playlist);
        final ListView listView = activity.getListView();
        activity.updateListAdapter(listView);
        activity.savePlaylist();
        // audioService is the local captured above, and wasPlayingPlaylist can only be true when
        // that local is not null.
        if (wasPlayingPlaylist) {
          audioService.setPlaylist(activity.playlist);
          audioService.refreshPlaylist();
        }
        activity.updatePlaybackUi();
        if (activity.audioService != null) {
          // If the service is paused on this playlist, the time text resumes blinking after
          // updatePlaybackUi has set the controls.
          if (activity.isPlayingPlaylist()) {
            if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
              if (activity.autoHideController != null) {
                activity.autoHideController.startBlinking();
              }
            }
          }
        }
      }
    } else if ("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
      activity.expandPlaylist();
    } else if ("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
      final AudioService audioService = activity.audioService;
      final boolean wasPlayingPlaylist = (audioService != null && (audioService
          .getPlaylist() == null || audioService.getPlaylist()
          .isSamePlaylist(activity.playlist)));
      final RepeatMode repeatMode = RepeatMode.OFF;
      final PlaylistMode playbackMode = activity.getPlaybackMode();
      Playlist playlist = intent
          .getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
      if (playlist != null) {
        activity.playlist = playlist;
        activity.playlist.setRepeatMode(repeatMode);
        activity.playlist.setPlaylistMode(playbackMode);
        activity.syncServicePlaylist(activity.playlist);
        final ListView listView = activity.getListView();
        activity.updateListAdapter(listView);
        if (wasPlayingPlaylist) {
          audioService.setPlaylist(activity.playlist);
          audioService.refreshPlaylist();
        }
      }
      // Runs even when the PLAYLIST extra is missing, so the spinner started by expandPlaylist
      // always ends on this broadcast.
      activity.hideRefreshProgress();
    } else if ("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      // nothing to do once the playlist is saved
    } else if ("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.ERROR".equals(action)) {
      final String statusName = intent
          .getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
      if (statusName != null) {
        // Enum valueOf throws if the STATUS extra is not the exact name of a PlaylistStatus
        // constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
