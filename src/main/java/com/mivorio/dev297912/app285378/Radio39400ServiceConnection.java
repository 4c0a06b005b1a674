package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio39400ServiceConnection
  implements ServiceConnection
{
  final Radio39400 radio;

  Radio39400ServiceConnection(Radio39400 paramRadio39400)
  {
    this.radio = paramRadio39400;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioService = ((AudioService)((ServiceBinder)paramIBinder).getService());
    this.radio.serviceBound = true;
    Radio39400.refreshPlayState();
    this.radio.refreshPlaybackState();
    // The elapsed time blinks only when this screen's playlist is the service's and it is paused.
    if ((this.radio.audioService != null) && (this.radio.isPlaylistPlaying()) && (this.radio.audioService.getPlaybackState() == PlaybackState.Paused))
      this.radio.progressTimer.startBlinking();
    if ((this.radio.playlist != null) && (this.radio.audioService != null))
    {
      Playlist localPlaylist = this.radio.audioService.getPlaylist();
      // A missing or empty service playlist gets ours pushed to it; a non-empty one that is the
      // same playlist replaces ours.
      if ((localPlaylist != null) && (localPlaylist.size() != 0))
      {
        // Adopt the service's playlist when it is the same playlist as ours
        if (this.radio.playlist.isSamePlaylist(localPlaylist))
        {
          // Adopted before reloading, so the adapter update below receives the service's list.
          this.radio.playlist = localPlaylist;
          this.radio.audioService.refreshPlaylist();
          this.radio.audioService.setAutoResume(Radio39400.refreshState());
          Radio39400.refreshState();
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(localPlaylist);
        }
      }
      else
      {
        this.radio.audioService.setPlaylist(this.radio.playlist);
        this.radio.audioService.refreshPlaylist();
        this.radio.audioService.setAutoResume(Radio39400.refreshState());
      }
      Radio39400.refreshState();
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    // Only the flag is cleared; audioService keeps its last reference.
    this.radio.serviceBound = false;
  }
}
