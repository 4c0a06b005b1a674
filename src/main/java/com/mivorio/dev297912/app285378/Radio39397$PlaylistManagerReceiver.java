/*
 * Applies results from the playlist manager service to the owning Radio39397 activity. A loaded or
 * expanded playlist replaces the activity's playlist, takes the activity's shuffle mode with
 * repeat turned off, and is synced with the audio service and shown in the list. A "not loaded"
 * reply makes the activity ask for an expansion. An expanding error, and every expansion reply,
 * hides the refresh spinner. The activity registers this receiver in onStart and unregisters it in
 * onStop, so replies that arrive while the activity is stopped are not seen here.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio39397$PlaylistManagerReceiver extends BroadcastReceiver
{
	//---------------------------------------------------------------------------------
	// Member variables
	final Radio39397 activity;

	//---------------------------------------------------------------------------------
	// Construction
	public Radio39397$PlaylistManagerReceiver(Radio39397 activity)
	{
		this.activity = activity;
	}

	//---------------------------------------------------------------------------------
	// Methods
	//---------------------------------------------------------------------------------
	// BroadcastReceiver overrides
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is evaluated before activity.playlist is replaced, so it compares the service's
			// playlist with the old one. It is true when the service has no playlist or already
			// plays this same playlist, which means the service can safely take the new copy.
			boolean mergeAudioService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			// Repeat is always reset to OFF on load, while the shuffle mode is carried over from
			// getPlaylistMode.
			RepeatMode repeatMode = RepeatMode.OFF;

			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			// A reply without a playlist extra changes nothing.
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				// Because activity.playlist was assigned first, syncWithServicePlaylist compares
				// the service against the new object and moves its current index and playback
				// state onto it.
				activity.syncWithServicePlaylist(activity.playlist);

				activity.updateListView(activity.getListView());
				// A loaded playlist is written back through the manager, which refreshes the
				// stored file.
				activity.savePlaylist();

				if (mergeAudioService)
				{
					// Reload service with our new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}

				activity.refreshPlaybackState();
				// After a reload into a paused service, the clock blinks again, since
				// refreshPlaybackState only posts the ticker while the service is playing.
				if (activity.audioService != null && activity.isServicePlayingPlaylist())
				{
					PlaybackState state = activity.audioService.getPlaybackState();
					if (state == PlaybackState.Paused)
					{
						if (activity.progressTimer != null)
							activity.progressTimer.startBlinking();
					}
				}
			}
		}
		else if ("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			//Not loaded, so request the list be expanded.
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Same merge decision as for a loaded playlist, made before activity.playlist changes.
			boolean mergeAudioService = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

			RepeatMode repeatMode = RepeatMode.OFF;

			PlaylistMode playlistMode = activity.getPlaylistMode();

			Playlist playlist = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
			if (playlist != null)
			{
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);

				activity.syncWithServicePlaylist(activity.playlist);

				// Unlike the load branch, nothing is saved here; the expand request sent by
				// expandPlaylist already asks the manager to save after expanding.
				activity.updateListView(activity.getListView());

				if (mergeAudioService)
				{
					// Reload service with our new playlist
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refreshPlaylist();
				}
			}

			// Runs even when the reply has no playlist, so the spinner started by expandPlaylist
			// is always cleared.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{

		}
		else if ("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.ERROR".equals(action))
		{
			// The status extra is parsed by constant name, and unknown names are treated as no
			// status; only ERROR_EXPANDING produces a reaction, which is clearing the refresh
			// spinner.
			PlaylistStatus status = null;
			String statusText = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
			if (statusText != null)
			{
				try
				{
					status = PlaylistStatus.valueOf(statusText);
				}
				catch (IllegalArgumentException e)
				{
					status = null;
				}
				if (status != null)
				{
					switch (status)
					{
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					}
				}
			}
		}
	}
}
