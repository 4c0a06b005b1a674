/*
 * Binds Radio39394 to the AudioService and reconciles the two playlists once the service is up. On
 * connect it stores the service, sets serviceBound, and refreshes the shared state and the
 * playback UI. It then starts blinking if an active playlist is paused. If the radio holds a
 * playlist, a non-empty matching service playlist replaces the radio's. An empty or absent service
 * playlist is replaced by the radio's own instead. A non-empty playlist that does not match is
 * left alone on both sides.
 */
package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltRadioServiceConnection
  implements ServiceConnection
{
  final Radio39394 radio;

  AltRadioServiceConnection(Radio39394 paramRadio39394)
  {
    this.radio = paramRadio39394;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    Radio39394.refreshSharedState();
    this.radio.refreshPlaybackUi();
    // The time blinks only while the playlist is active and the service is paused.
    if ((this.radio.audioService != null) && (this.radio.isPlaylistActive()) && (this.radio.audioService.getPlaybackState() == PlaybackState.Paused))
      this.radio.cacheController.startBlinking();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // A null or zero-size service playlist counts as empty and takes the else branch.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Adopt the service's playlist when it matches this one
        if (this.radio.playlist.isSamePlaylist(localPlaylist))
        {
          // The radio and its adapter switch to the service's instance, so all three refer to the
          // same Playlist object.
          this.radio.playlist = localPlaylist;
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setAutoResume(Radio39394.isAutoResume());
          Radio39394.isAutoResume();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        // The radio's playlist is pushed to the service, then refreshed and given the auto-resume
        // setting.
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(Radio39394.isAutoResume());
      }
      Radio39394.isAutoResume();
    }
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the bound flag is cleared; audioService keeps its last reference.
    this.radio.serviceBound = false;
  }
}
