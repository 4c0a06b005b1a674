package com.mivorio.dev297912.app285378;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On connect, stores the audio service on the activity and reconciles the activity's playlist with
 * the service's.
 */
final class AudioServiceConnection3 implements ServiceConnection
{
	final Radio41222 activity;
	AudioServiceConnection3(Radio41222 activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		// Get the service from the binder
		activity.audioService = (AudioService) ((ServiceBinder) service).getService();
		
		// Indicate that the service is bound
		activity.serviceConnected = true;

		activity.getPlaylistMode();

		// The UI is updated before the playlist sync below, so it reflects the service's state
		// before any playlist handover.
		activity.updatePlaybackUi();
		
		// If this activity's playlist is playing and the service is paused, show the play button
		if ((activity.audioService != null) && (activity.isPlayingPlaylist()))
		{
			// Get the service's current state and handle it
			if (activity.audioService.getPlaybackState() == PlaybackState.Paused)
			{
				activity.updatePlayPauseButtons(false);
			}
		}
		
		// Sync the playlist between the activity and the service
		if ((activity.playlist != null) && (activity.audioService != null))
		{
			// Get the service's playlist
			Playlist playlist = activity.audioService.getPlaylist();
			
			// Only a missing or empty service playlist is replaced. A non-empty playlist that
			// doesn't match leaves both sides unchanged.
			if ((playlist == null) || (playlist.size() == 0))
			{
				// The service has no playlist - hand it this activity's playlist
				activity.audioService.setPlaylist(activity.playlist);
				
				activity.audioService.refreshPlaylist();
				
				activity.audioService.setAutoResume(false);
			}
			else if (activity.playlist.isSamePlaylist(playlist))
			{
				// Use the service's playlist
				activity.playlist = playlist;
				
				// From here on, the activity and the service hold the same playlist instance.
				activity.audioService.refreshPlaylist();
				
				activity.audioService.setAutoResume(false);

				// Result not used
				activity.getPlaylistMode();
	
				// Update the playlist
				PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					// The adapter is switched to that same instance, so the list shows the
					// service's playlist.
					adapter.setPlaylist(playlist);
				}
			}
			
			// Result not used
			activity.getPlaylistMode();
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared; audioService keeps its last reference.
		activity.serviceConnected = false;
	}
}
