package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for playback service.
 */
final class PlayerServiceConnection2 implements ServiceConnection
{
	final Radio41286 radio;

	PlayerServiceConnection2(Radio41286 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service)
	{
		// We've bound to AudioService, cast the IBinder and get the service instance
		ServiceBinder binder = (ServiceBinder)service;
		// The cast assumes an in-process ServiceBinder. Any other binder type throws
		// ClassCastException here.
		radio.audioService = (AudioService)binder.getService();
		radio.serviceConnected = true;

		// The mode read and the refresh run first so the playback decisions below see the bound service.
		radio.getPlayMode();
		radio.refreshPlayback();

		// The elapsed time blinks while the service is paused on this playlist
		if ( radio.audioService != null && radio.isPlayingPlaylist() )
		{
			PlaybackState state = radio.audioService.getPlaybackState();
			if ( state == PlaybackState.Paused )
			{
				radio.blinkProgressTime();
			}
		}

		if ( radio.playlist != null && radio.audioService != null )
		{
			Playlist existingPlaylist = radio.audioService.getPlaylist();

			// An idle service, meaning a null or empty playlist, adopts this screen's playlist.
			if ( existingPlaylist == null || existingPlaylist.size() == 0 )
			{
				// if no existing playlist is playing, hand it this one (and set play mode):
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
			}
			else if ( radio.playlist.isSamePlaylist(existingPlaylist) )
			{
				// Otherwise, if the service holds another copy of this playlist, keep playing that
				// copy (set play mode):
				radio.playlist = existingPlaylist;
				radio.audioService.refreshPlaylist();
				radio.audioService.setAutoResume(false);
				radio.getPlayMode();
				PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
				if ( adapter != null )
				{
					adapter.setPlaylist(existingPlaylist);
				}
			}
			radio.getPlayMode();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0)
	{
		// Only the bound flag is cleared. audioService keeps its last reference.
		radio.serviceConnected = false;
	}
}
