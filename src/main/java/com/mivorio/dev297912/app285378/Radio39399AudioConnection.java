package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio39399AudioConnection
  implements ServiceConnection
{
  final Radio39399 radio;

  Radio39399AudioConnection(Radio39399 paramRadio39399)
  {
    this.radio = paramRadio39399;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    this.radio.updateProgress();
    // The elapsed time blinks while the service is paused on this screen's playlist.
    if ((this.radio.audioService != null) && (this.radio.isPlaylistActive()) && (this.radio.audioService.getPlaybackState() == PlaybackState.Paused))
      this.radio.progressTimer.startBlinking();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // A missing or empty service playlist gets ours; a non-empty one that is the same playlist
      // replaces ours, so screen, service and list share one object.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        if (this.radio.playlist.isSamePlaylist(localPlaylist))
        {
          this.radio.playlist = localPlaylist;
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setAutoResume(false);
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(false);
      }
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.serviceBound = false;
  }
}
