/*
 * Turns broadcasts from the audio service into updates on the owning Radio39397 activity's
 * controls. onReceive does nothing unless the activity's isServicePlayingPlaylist reports that the
 * service holds the activity's playlist. It then dispatches on the action. State changes adjust
 * the play/pause buttons, seek bar, time text and blinking. Position changes move the seek bar and
 * time text, and now-playing text changes rewrite the track title. Errors show their message as
 * the title. The activity creates and registers this receiver in onStart and unregisters it in
 * onStop, so it only works on views that exist while the activity is started.
 */
package com.mivorio.dev297912.app285378;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio39397$AudioServiceReceiver extends BroadcastReceiver
{
	//---------------------------------------------------------------------------------
	// Member variables
	final Radio39397 activity;

	//---------------------------------------------------------------------------------
	// Construction
	public  Radio39397$AudioServiceReceiver(Radio39397 activity)
	{
		this.activity = activity;
	}

	//---------------------------------------------------------------------------------
	// Methods
	private static PlaybackState parsePlaybackState(String state)
	{
		// Maps the state extra onto PlaybackState by constant name. A missing extra or an unknown
		// name gives null, which makes onReceive drop the broadcast instead of letting valueOf's
		// IllegalArgumentException escape.
		if (state == null)
			return null;
		try
		{
			return PlaybackState.valueOf(state);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	//---------------------------------------------------------------------------------
	// BroadcastReceiver overrides
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Broadcasts about some other playlist the service may be playing are ignored, so this
		// screen's controls only track its own playlist.
		if (activity.isServicePlayingPlaylist())
		{
			if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action))
			{
				String state = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
				// The player type extra is read here, but its value is not used by any branch
				// below.
				intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
				PlaybackState playerState = parsePlaybackState(state);
				if (playerState == null)
					return;
				switch (playerState)
				{
				// A new track is starting: show the service's now-playing text, show the pause
				// button, stop any pause blinking, and reset the seek bar and clock to zero.
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitleText(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeText != null)
					{
						activity.progressTimer.stopBlinking();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					break;

				case Playing:
					// refreshPlaybackState reads the live position and, while the service is
					// playing, posts the time-update ticker again, which keeps the clock moving
					// after a resume.
					activity.refreshPlaybackState();
					activity.updatePlayPauseButtons(true);
					if (activity.progressTimer != null && activity.currentTimeText != null)
					{
						activity.progressTimer.stopBlinking();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					// Shows the play button and makes the current-time text blink through
					// progressTimer until a later Playing, Preparing or Stopped state stops it.
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null)
						activity.progressTimer.startBlinking();
					break;

				case Stopped:
					// onStop sets seekBar to null, so a Stopped broadcast arriving after a restart
					// looks the view up again before resetting it.
					if (activity.seekBar == null)
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.progressTimer != null && activity.currentTimeText != null)
					{
						activity.progressTimer.stopBlinking();
						activity.currentTimeText.setVisibility(View.VISIBLE);
					}
					// A stopped track clears the title, unless the title already shows the
					// no-track text, which is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitleText("");
					break;


				}

				// The list is redrawn after every state change so that each row's indicators match
				// the new playback state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action))
			{
				// Without a seek bar only the time text is updated; the same SEEK_POSITION extra,
				// defaulting to 0, drives both branches.
				if (activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					int curSeekPosition = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(curSeekPosition));
				}
			}
			else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no-track string. While the service is
				// stopped, any other text is replaced with an empty title, unless the title
				// already reads as no-track.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = activity.getString(R.string.no_track);
				else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped)
				{
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						nowPlayingText = "";
				}
				activity.setTrackTitleText(nowPlayingText);
			}
			else if ("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action))
			{

			}
			else if ("com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action))
			{
				String errorMsg = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the current title unchanged.
				if (errorMsg != null)
				{
					activity.setTrackTitleText(errorMsg);
				}
			}
		}
	}
}
