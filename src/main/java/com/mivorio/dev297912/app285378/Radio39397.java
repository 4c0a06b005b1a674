/*
 * Activity that shows a radio playlist in a list with play, pause and stop controls, and drives
 * playback through a bound AudioService. The playlist either comes from a playlist manager
 * service, which loads, expands and saves it through Intents whose replies arrive at
 * Radio39397$PlaylistManagerReceiver, or is built directly from resource arrays. onStart binds the
 * audio service and registers three broadcast receivers, which call back into package-visible
 * fields and methods such as setTrackTitleText, updatePlayPauseButtons and refreshPlaybackState;
 * onStop unbinds, unregisters and clears cached views. List and context-menu actions start the
 * audio, cache and ringtone services, and a track-info dialog runs a metadata task chosen by track
 * type.
 */
package com.mivorio.dev297912.app285378;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio39397 extends SherlockListActivity implements
		View.OnClickListener {

	/**
	 * Playlist shown by the list; the receivers replace it when the manager delivers a loaded or
	 * expanded playlist.
	 */
	Playlist playlist;
	private View trackInfoView;
	/**
	 * True when the track resources need expanding through the playlist manager rather than being
	 * built directly; this decides between loadPlaylist and the in-place PlaylistBuilder in
	 * onCreate, and whether onRestart and onStop talk to the manager.
	 */
	private boolean playlistExpandable;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleText;
	/**
	 * Mirror of the text last put in the title view, kept even when the view is missing, so it can
	 * be compared with the no-track string and saved across recreation.
	 */
	String statusText;
	TextView currentTimeText;
	SeekBar seekBar;
	/**
	 * Set true by onRetainNonConfigurationInstance and reset by onPause.
	 */
	private boolean configurationChanging;
	/**
	 * Offset added to list positions to get playlist indexes. For example, with an offset of 2,
	 * tapping row 3 plays track 5.
	 */
	private int playlistOffset;
	/**
	 * Set when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu applies it once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; only expandable playlists get one.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshItem;
	/**
	 * -1 means the theme color has not been resolved yet; onCreate fills it once.
	 */
	int actionBarColor = -1;
	private boolean shareActionVisible = false;
	private ImageView backgroundImage;
	private final Handler handler = new Handler();

	private ImageButton stopButton;
	/**
	 * Connection used to bind AudioService.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection(
			this);
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Parcelable listState;
	private AsyncTask pendingTask;
	AudioItem trackInfoItem;
	AudioService audioService;
	/**
	 * serviceBound and serviceBindRequested together keep onStart and playTrack from binding
	 * twice, and let onStop unbind whenever a bind was requested even if it has not connected yet.
	 */
	boolean serviceReady;
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	boolean updatePending = false;
	private Radio39397$AudioServiceReceiver audioServiceReceiver;
	private Radio39397$PlaylistManagerReceiver playlistManagerReceiver;
	private Toast toast = null;
	private Radio39397$SetRingtoneReceiver setRingtoneReceiver;
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Scroll offset of the track-info dialog, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;

	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * True while the track-info dialog shows fetched details; onPrepareDialog only fills the views
	 * when it is set.
	 */
	boolean showingTrackInfo;

	//-----------------------------------------------------------------------------
	// Playlist conveniences

	private String describeTrack(AudioItem item)
	{
		// Builds the text shared for a track: the title, then whichever of album, artist and year
		// are present, in that order, joined by ", " inside parentheses. For example, title
		// "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". With no title,
		// the URI is used alone. A non-empty result goes through R.string.listening_to, and a null
		// item gives an empty string.
		String desc = "";

		if (item != null)
		{
			desc = item.getTitle();
			if (desc == null || desc.length() <= 0)
			{
				String uri = item.getUri();
				if (uri == null || uri.length() <= 0)
					desc = "";
				else
					desc = item.getUri();
			}
			else
			{
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean isAlbum = album != null && album.length() > 0;
				boolean isArtist = artist != null && artist.length() > 0;
				boolean isYear = year != null && year.length() > 0;
				if (isAlbum || isArtist || isYear)
				{
					desc += " (";
					if (isAlbum)
					{
						desc += album;
						if (isArtist)
							desc += ", " + artist;
						if (isYear)
							desc += ", " + year;
					}
					else if (isArtist)
					{
						desc += artist;
						if (isYear)
							desc += ", " + year;
					}
					else if (isYear)
					{
						desc += year;
					}
					desc += ")";
				}

				// Each shared description may end with the track URI, separated by a space, when
				// the item asks for it.
				if (item.includeUriInShare())
				{
					if (desc.length() > 0)
						desc += " ";
					desc += item.getUri();
				}
			}
		}

		if (desc.length() > 0)
			desc = getString(R.string.listening_to, desc);

		return desc;
	}

	/**
	 * Checks each precondition in turn and reports the first that fails in a toast: external
	 * storage must be mounted, a playlist must exist, the index must be valid, the track must not
	 * be a live stream, and a ringtone needs a device with a phone. Only if all pass is
	 * SetRingtoneService started with the item, the playlist's audio folder and the sound type;
	 * its replies go to Radio39397$SetRingtoneReceiver.
	 */
	private void setTrackAsSound(int index, int type)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(index))
				{
					item = playlist.getItem(index);
				}

				if (item != null)
				{
					if (item.getTrackType().isLiveStream())
						Toast.makeText(Radio39397.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					else
					{
						boolean isPhone = true;
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						// A device that reports PHONE_TYPE_NONE cannot take a ringtone, but
						// notification and alarm sounds are still allowed.
						if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
							isPhone = false;
						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE)
						{
							Toast.makeText(Radio39397.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent intent = new Intent(Radio39397.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				}
				else
				{
					Toast.makeText(Radio39397.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(Radio39397.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(Radio39397.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the maximum age in
	 * milliseconds that a stored copy may have. The reply is either PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the latter makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.action.LOAD", null, this, Radio39397_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39397_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the playlist in the list, creating the PlaylistAdapter on first use and otherwise
	 * swapping its playlist. It then restores the first row and pixel offset that saveListState
	 * stored in the activity's private preferences, with both defaulting to 0.
	 */
	void updateListView(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio39397));
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies the shuffle mode to both the activity's playlist and the service's playlist, so the
	 * two stay in step. It persists the mode by enum name in the shared preferences file and shows
	 * msg as a toast only when it is not empty.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg)
	{
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * Counterpart of setPlaylistMode for repeat: it updates the service and the local playlist,
	 * stores the mode under REPEAT_MODE, and shows the optional message.
	 */
	private void setRepeatMode(RepeatMode newMode, String msg)
	{
		if (audioService != null)
			audioService.setRepeatMode(newMode);
		if (playlist != null)
			playlist.setRepeatMode(newMode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				editor.commit();
			}
		}

		if (msg != null && msg.length() > 0)
			showToast(msg);
	}

	/**
	 * Reuses one Toast object, so quick repeated toggles update a single toast instead of creating
	 * a new one for each message.
	 */
	private void showToast(String msg)
	{
		if (msg != null && msg.length() > 0)
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null)
			{
				toast.setText(msg);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause. The playing flag is forced to false unless the service
	 * holds this playlist, so another playlist's playback never shows a pause button here.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		isPlaying = isPlaying && isServicePlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A track counts as cached only when the cache service is connected, the URI is non-empty, and
	 * a file exists at the path the cache service maps that URI to.
	 */
	boolean isTrackCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Forgets the cache service once its connection is lost.
	 */
	void clearCacheState()
	{
		audioCacheService = null;
	}

	/**
	 * Starts playback of a playlist index. It moves the playlist's current index, gives the
	 * playlist to the service, turns auto-resume off and sends the play action with the index.
	 * Setting trackTitleText to null makes refreshPlaybackState, or the later service connection,
	 * look the view up again and write the service's now-playing text into it.
	 */
	private void playTrack(int index)
	{
		if (playlist != null)
			playlist.setCurrentIndex(index);

		// The item is taken from the list adapter, not the playlist, so this relies on an adapter
		// already being set.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);
			startService(intent);

			trackTitleText = null;
			if (!serviceBound)
			{
				serviceBindRequested = true;
				// The play intent doubles as the bind intent when no binding exists yet.
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackState();
			}
		}
	}

	// Carries the playing state of the service playlist over to the new playlist
	// and hands the new playlist to the service.
	void syncWithServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				Playlist.ensureInitialized();

				// When the service already holds this exact object, there is nothing to move
				// except the playback state below.
				if (!servicePlaylist.isSameInstance((Object) playlist))
				{
					// A different playlist in the service is left alone, and returning here also
					// skips handing the new playlist over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						return;

					int curTrackIndex = servicePlaylist.getCurrentIndex();
					// If the service playlist's current index no longer points at the item the
					// service is actually playing, that item is looked up in the new playlist,
					// first as an item and then by URI. For example, if the service is playing
					// item X at index 4 and X sits at index 2 in the new list, index 2 becomes
					// current. No current item gives -1, which fails the validity check and leaves
					// the index unchanged.
					if (curTrackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(curTrackIndex), audioService.getCurrentItem()))
					{
						AudioItem replacementItem = audioService.getCurrentItem();
						if (replacementItem != null)
						{
							curTrackIndex = newPlaylist.indexOfItem(replacementItem);
							if (curTrackIndex == -1)
								curTrackIndex = newPlaylist.indexOfUri(replacementItem.getUri());
						}
						else
							curTrackIndex = -1;
					}
					if (newPlaylist.isValidIndex(curTrackIndex))
						newPlaylist.setCurrentIndex(curTrackIndex);
				}

				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looks the time view up on first use, because onStop does not clear this field but other
	 * paths may run before the view is found.
	 */
	void setCurrentTimeText(String timeStr)
	{
		if (currentTimeText == null)
			currentTimeText = (TextView) findViewById(R.id.time_current);
		if (currentTimeText != null)
			currentTimeText.setText(timeStr);
	}

	/**
	 * Maps the three RingtoneManager types onto their display names and throws
	 * IllegalArgumentException for any other value.
	 */
	private String getSoundTypeName(int type)
	{
		String typeName = "";

		switch (type)
		{
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Stores the text in statusText even when the view cannot be found, so the value is still
	 * saved and compared later.
	 */
	void setTrackTitleText(String msg)
	{
		statusText = msg;

		if (trackTitleText == null)
			trackTitleText = (TextView) findViewById(R.id.track_title);
		if (trackTitleText != null)
			trackTitleText.setText(msg);
	}

	/**
	 * Builds an empty playlist skeleton that holds the audio folder, the modes and this activity's
	 * class name, and sends it with the resource array ids so the manager can fill in the tracks
	 * and save the result. The spinner shown here is hidden by the PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING reply. If the builder yields null, the user sees a toast and the current
	 * list is shown again.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.action.EXPAND", null, this, Radio39397_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this)
				.setAudioFolder("Radio39397/radio_playlist_285378_297912_39397")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName(getClass().getName()).build();

		if (playlist != null)
		{
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio39397_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio39397_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio39397_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio39397_track_types);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39397_playlist.json");
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			//Show an error
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Priority order is the activity's playlist, then the service's mode, then SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode mode = null;

		if (mode == null)
		{
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else
				mode = PlaylistMode.SEQUENTIAL;
		}

		return mode;
	}

	/**
	 * Records the first visible row and that row's top pixel offset, which updateListView
	 * restores. When a playlist exists, it also records the playlist's playback state by name and
	 * its current index.
	 */
	private void saveListState()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no child views, for example an empty list, the offset is taken as 0.
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True whenever the service holds a playlist that isSamePlaylist treats as this one, whether
	 * it is playing, paused or stopped. Every receiver and control path uses this to decide
	 * whether the service or the local playlist is in charge.
	 */
	final boolean isServicePlayingPlaylist()
	{
		boolean isPlaying = false;

		if (audioService != null)
		{
			if (playlist != null)
			{
				if (playlist.isSamePlaylist(audioService.getPlaylist()))
				{
					isPlaying = true;
				}
			}
		}

		return isPlaying;
	}

	/**
	 * Builds the text to share in priority order. First comes the service's now-playing text,
	 * unless it is the no-track string, with the URI added when the item allows it. Next comes
	 * describeTrack of the playlist's current item. Last comes a generic "listening to" line built
	 * from the app title.
	 */
	private Intent createShareIntent()
	{
		String desc = "";

		if (audioService != null && audioService.hasCurrentTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
				desc = getString(R.string.listening_to, title);
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare())
			{
				if (desc.length() > 0)
					desc += " ";
				desc += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			desc = describeTrack(playlist.getCurrentItem());
		}

		if (desc.length() == 0)
			desc = getString(R.string.listening_to, UiHelper.getTitle(Radio39397.this, actionBarColor));

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);

		return intent;
	}

	/**
	 * If the menu has not been created yet, the request is remembered in progressPending instead
	 * of being lost.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}

	/**
	 * Also clears progressPending, so a spinner request that has not been shown yet is cancelled
	 * as well.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}

	/**
	 * Only acts when the service holds this playlist. It writes the title if the view was not
	 * found before, shows the current position or "0:00" when the service reports -1 or has no
	 * track, and syncs the buttons with whether the service is playing.
	 */
	final void refreshPlaybackState()
	{
		if (audioService != null && isServicePlayingPlaylist())
		{
			boolean isPlaying = audioService.hasCurrentTrack();

			if (isPlaying)
			{
				if (trackTitleText == null)
				{
					String nowPlaying = audioService.getNowPlayingText();
					setTrackTitleText(nowPlaying);
				}

				int currentSeekPosition = audioService.getCurrentPosition();
				if (currentSeekPosition != -1)
				{
					setCurrentTimeText(TimeFormatter.format(currentSeekPosition));
				}
				else
				{
					setCurrentTimeText("0:00");
				}

				boolean showProgress = audioService.isPlaying();
				// The time ticker is started one second out, and only while the service is
				// actually playing, so a paused track keeps a still clock.
				if (showProgress && currentTimeText != null)
				{
					currentTimeText.postDelayed(updateTimeTask, 1000L);
				}
			}
			else
			{
				setCurrentTimeText("0:00");
			}

			//Update the playback buttons too
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sends the current playlist as a parcelable extra for the manager to write to the same file
	 * that loadPlaylist reads.
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.action.SAVE", null, this, Radio39397_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39397_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData)
	{
		super.onActivityResult(aRequestCode, aResultCode, aData);
	}

	@Override
	public void onBackPressed()
	{
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}


	//----------------------------------------------------------------------
	// Event handling
	@Override
	public void onClick(View view)
	{
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				// The play button hands the current playlist to the service before starting, so
				// pressing play after browsing another playlist switches the service over to this
				// one.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, Radio39397.this, audioService.getClass());
					// Falls back to track 0 when there is no playlist.
					intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio39397");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, Radio39397.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Radio39397.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				boolean serviceHandled = false;

				// When the service holds this playlist, it moves to the previous track itself;
				// otherwise only the local current index moves and the list is redrawn to show the
				// new selection. isServicePlayingPlaylist being true also guarantees audioService
				// is not null here.
				if (isServicePlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio39397.this, audioService.getClass());
					startService(intent);
					serviceHandled = true;
				}

				if (!serviceHandled)
				{
					if (playlist != null)
					{
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						//Show an error
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next)
			{
				boolean serviceHandled = false;

				if (isServicePlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, Radio39397.this, audioService.getClass());
					startService(intent);
					serviceHandled = true;
				}

				if (!serviceHandled)
				{
					if (playlist != null)
					{
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
					else
					{
						//Show an error
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, and back to OFF; with no
				// playlist the cycle starts from OFF.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;

		// The menu item id holds the list position, set by onCreateContextMenu, and playlistOffset
		// turns it into a playlist index; the group id selects the action.
		int index = item.getItemId();
		if (index != -1)
		{
			index = playlistOffset + index;
			int groupId = item.getGroupId();
			switch (groupId)
			{
			case 1: //Set Ringtone
				if (ringtoneEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2: //Set Notification Sound
				if (notificationSoundEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3: //Alarm Sound
				if (alarmSoundEnabled)
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4: //Share
				if (shareEnabled)
				{
					Intent intent = null;

					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(index);

						if (selectedItem != null)
						{
							String desc = describeTrack(selectedItem);
							if (desc.length() == 0)
								desc = getString(R.string.listening_to, UiHelper.getTitle(this, this.actionBarColor));

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, desc);
						}
						else
						{
							Toast.makeText(Radio39397.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(Radio39397.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null)
					{
						startActivity(intent);
					}
				}
				break;
			case 6: //Show Track Info
				AudioItem selectedItem = null;
				if (playlist != null)
				{
					selectedItem = playlist.getItem(index);
				}

				if (selectedItem != null)
				{
					// Opening dialog 3 shows the "getting track info" progress dialog. Its
					// onPrepareDialog step starts the metadata task for trackInfoItem.
					selectedItem.getTrackType().isLiveStream();

					trackInfoItem = selectedItem;

					showDialog(3);
				}
				break;
			case 11: //Stream and cache item
			{
				selectedItem = null;
				if (playlist != null)
					selectedItem = playlist.getItem(index);
				// Streaming with caching and plain caching both need a downloadable item that is
				// not a live stream. If the cache service is connected it is called directly;
				// otherwise it is started with a DOWNLOAD intent whose AUTOPLAY extra carries the
				// same choice.
				if (selectedItem != null && selectedItem.isDownloadable()
						&& !selectedItem.getTrackType().isLiveStream())
				{
					if (audioCacheService != null)
						audioCacheService.downloadFile(selectedItem.getUri(), false, true);
					else
					{
						Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
						intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selectedItem.getUri());
						intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
						startService(intent);
					}

					Analytics.trackEvent("Radio", "Play", "Radio39397");
				}
			}
			break;
			case 12: //Cache/Download Item
			{
				selectedItem = null;
				if (playlist != null)
					selectedItem = playlist.getItem(index);
				if (selectedItem != null && selectedItem.isDownloadable()
						&& !selectedItem.getTrackType().isLiveStream())
				{
					if (audioCacheService != null)
						audioCacheService.downloadFile(selectedItem.getUri(), false, false);
					else
					{
						Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
						intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selectedItem.getUri());
						intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
						startService(intent);
					}
				}
			}
			break;
			case 13: //Pause caching
			{
				if (playlist != null && audioCacheService != null)
				{
					selectedItem = playlist.getItem(index);
					if (selectedItem != null)
					{
						String fromUri = selectedItem.getUri();
						audioCacheService.cancelDownload(fromUri);
					}
				}
			}
			break;
			case 14: //Stream
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio39397");
				break;
			case 15: //Play (Stream and Cache)
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio39397");
				break;
			case 16: //Pause
				// Pause and stop only act on the row that is the current track of a playlist the
				// service holds; for any other row nothing is sent.
				if (audioService != null && playlist != null)
				{
					boolean playSong = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						if (playlist.isCurrentIndex(index))
							playSong = true;
					}

					if (playSong)
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Radio39397.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17: //Stop
				if (audioService != null && playlist != null)
				{
					boolean stopSong = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()))
					{
						if (playlist.isCurrentIndex(index))
							stopSong = true;
					}

					if (stopSong)
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Radio39397.this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 18: //Reset cached track
			{
				// Resets the cached playback position stored for the track's URI to 0. When the
				// track is the service's current one, the service's own position is reset as well.
				// The list is redrawn only when something was reset.
				boolean requestUpdate = false;
				if (audioService != null && playlist != null)
				{
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null)
							audioCacheService.setInt(playlist.getItemUri(index), 0);
						requestUpdate = true;
					}
					else if (audioCacheService != null)
					{
						audioCacheService.setInt(playlist.getItemUri(index), 0);
						requestUpdate = true;
					}
				}
				if (requestUpdate)
				{
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			}
			break;
			case 19: //Delete cached track
			{
				if (playlist != null)
				{
					selectedItem = playlist.getItem(index);
					if (selectedItem != null)
					{
						// Deletes directly through the connected cache service, or starts it with
						// a DELETE intent when it is not connected.
						if (audioCacheService != null)
							audioCacheService.deleteCachedFile(selectedItem.getUri());
						else
						{
							Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
			}
			break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			// Inflates the radio controls into the stub; passing -1 (View.NO_ID) lets the inflated
			// layout keep its own ids, so play, pause and stop can be found below.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
				stub.setVisibility(View.GONE);
		}

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);

		//Start analytics
		Analytics.init(this);

		// Initialize action bar
		if (actionBarColor == -1)
			actionBarColor = UiHelper.getThemeColor(Radio39397.this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			UiHelper.setDisplayHomeAsUp(actionBar, false);
			UiHelper.applyThemeColor(actionBar, actionBarColor);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio39397_background_image);

		// Determine type of playlist
		boolean wasShowingTrackInfo = false;
		// Restores the track-info fields, title text, spinner state and expandability saved by
		// onSaveInstanceState. A pending trackInfoItem also counts as showing track info.
		if (savedState != null)
		{
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			wasShowingTrackInfo = showingTrackInfo;
			trackInfoItem = savedState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				wasShowingTrackInfo = true;
			}
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			statusText = savedState.getString("StatusText");
			if (statusText != null)
				setTrackTitleText(statusText);
			progressPending = savedState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is idle, an expandable playlist is loaded with a maximum age of one day
		// (1000 × 60 × 60 × 24 = 86,400,000 ms), or with 0 when track info was on screen. A fixed
		// playlist is built straight from the resource arrays and shown at once.
		if (!Radio39397_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio39397_track_types, R.array.Radio39397_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !wasShowingTrackInfo ? 1000L * 60L * 60L * 24L : 0L);
			}
			else
			{
				playlist = new PlaylistBuilder(this)
						.setAudioFolder("Radio39397/radio_playlist_285378_297912_39397")
						.addTracks(this, R.array.Radio39397_track_files, R.array.Radio39397_track_titles, R.array.Radio39397_track_descriptions, R.array.Radio39397_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setActivityClassName(getClass().getName()).build();
				updateListView(listView);
			}
		}
		else
		{
			// While the manager is busy, its reply will deliver the playlist; on a fresh start
			// only expandability and the refresh action are worked out, and a running expansion
			// shows the spinner.
			if (savedState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio39397_track_types, R.array.Radio39397_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio39397_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		//Set volume so that volume controls are routed to media stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.onCreateAds();

		AppInitializer.initialize(this);

	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Item ids are set to the list position, not the playlist index; onContextItemSelected
		// adds playlistOffset back. Track info is offered only when the item exists, and the other
		// entries depend on their enabled flags.
		int index = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (ringtoneEnabled)
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationSoundEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmSoundEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dlg = null;

		// Dialog ids: 0 is the about dialog, 2 shows track details in an inflated view, and 3 is
		// the indeterminate progress dialog shown while metadata loads. Other ids go to the
		// superclass.
		switch (id)
		{
		case 0:
			dlg = DialogHelper.createAboutDialog(this);
			break;

		case 2: //Track info
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissFlagOkListener(this))
					.setOnCancelListener(new DismissFlagCancelHandler(this)).create();
			break;

		case 3: //Getting track info
			dlg = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog) dlg;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelSyncTaskListener(this));
			break;

		default:
			dlg = super.onCreateDialog(id);
			break;
		}

		return dlg;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu aMenu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, aMenu);

		// The share item is kept only when shareActionVisible is set; otherwise it is removed from
		// the menu.
		if (shareActionVisible)
		{
			MenuItem shareItem = aMenu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			//Remove the item
			aMenu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, aMenu);

		// Expandable playlists keep the refresh item, and any spinner requested before the menu
		// existed is shown now; otherwise the item is removed and refreshItem is cleared so the
		// spinner calls do nothing.
		if (needRefreshAction)
		{
			refreshItem = aMenu.findItem(R.id.refresh);
			if (progressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshItem = null;
			aMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(aMenu);
	}

	@Override
	protected void onDestroy()
	{
		AdHelper.onStopAds();
		super.onDestroy();
		AudioService service = audioService;

		// Cancels any metadata task still running for the track-info dialog before the references
		// are dropped.
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}

		trackInfoItem = null;
		audioService = null;

		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = playlistOffset + position;
		// Negative indexes, possible with a negative offset, start nothing.
		if (index >= 0)
		{
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio39397");
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, Radio39397.this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;

		// The list position is saved first, so updateListView can return to it when the expanded
		// playlist arrives.
		case R.id.refresh:
			saveListState();
			expandPlaylist();
			handled = true;
			Analytics.trackEvent("Radio", "Refresh", "Radio39397");
			Analytics.trackEvent("Radio", "Refresh", null);
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		// The shuffle cases leave handled false, so the item is still passed to
		// UiHelper.handleCommonMenuItem and the superclass afterwards.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
		{
			if (playlist != null)
			{
				AudioService service = audioService;
			}

			// This item shows the no-current-track toast whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		}

		if (!handled)
			handled = UiHelper.handleCommonMenuItem(this, item);
		if (!handled)
			handled = super.onOptionsItemSelected(item);

		return handled;
	}


	@Override
	protected void onPause()
	{
		AdHelper.preloadAd();
		AdHelper.onPauseAds();
		super.onPause();

		// Saves the list position on every pause, so updateListView can restore it after the
		// activity is recreated.
		saveListState();
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dlg)
	{
		super.onPrepareDialog(id, dlg);

		if (id == 2)
		{
			// Fills each detail row from the trackInfo fields. An empty or missing value hides
			// that row's heading, divider line and text, and a missing title shows the "no title"
			// string instead.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView textView = null;
				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null)
				{
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
						textView.setText(getString(R.string.track_has_no_title));
					else
						textView.setText(trackInfoTitle);
				}

				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}

				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView infoScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						// Posted rather than run at once, so it runs later on the UI thread, after
						// the description text just set here.
						if (infoScrollView != null)
							infoScrollView.post(new ScrollToOffsetTask(this, infoScrollView));
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			AudioItem selectedItem = trackInfoItem;

			if (selectedItem != null)
			{
				// Picks the metadata loader by track type: live streams use StreamInfoTask on the
				// URI, assets use MetadataLoadTask on an asset file descriptor, and other tracks
				// use RemoteInfoTask on the URI. The task is kept in loadTask so onDestroy can
				// cancel it.
				if (selectedItem.getTrackType().isLiveStream())
				{
					trackInfoItem = selectedItem;
					MetadataCallback3 callback = new MetadataCallback3(this, selectedItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					loadTask = task;
					task.execute(new String[] { selectedItem.getUri() });
				}
				else
				{
					trackInfoItem = selectedItem;
					MediaMetadataCallback callback = new MediaMetadataCallback(this, selectedItem);
					if (selectedItem.isAsset())
					{
						MetadataLoadTask task = new MetadataLoadTask(callback);
						loadTask = task;
						try
						{
							String fileName = selectedItem.getUri();
							String folder = playlist != null ? playlist.getAudioFolder() : "Radio39397/radio_playlist_285378_297912_39397";
							// The asset path joins folder and file name with a slash, for example
							// folder "f" and URI "a.mp3" give "f/a.mp3". A null or empty folder
							// leaves the file name alone.
							String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the pending state is cleared and the
							// error is reported through a task posted to the handler instead of
							// from inside dialog preparation.
							e.printStackTrace();
							loadTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new AssetErrorTrackInfoTask(this, selectedItem));
						}
					}
					else
					{
						RemoteInfoTask task = new RemoteInfoTask(callback);
						loadTask = task;
						task.execute(new String[] { selectedItem.getUri() });
					}
				}
			}
			else
			{
				// With no item selected, no task is started; an error toast is posted instead and
				// the event is logged.
				if (handler != null)
					handler.post(new UnableTrackInfoToast(this));
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			Dialog d = (Dialog) dlg;
			DialogHelper.prepareAboutDialog(d);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// After a restart, the manager's last status decides what happens next: an EXPANDED status
		// leads to a new expansion, and a SAVED status leads to a load of the saved file with the
		// one-day maximum age.
		if (playlistExpandable)
		{
			AdHelper.isEnabled();

			PlaylistStatus status = Radio39397_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(1000L * 60L * 60L * 24L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState)
	{
		super.onRestoreInstanceState(savedState);

		// Held until onResume, which applies it to the list once and then clears it.
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdHelper.onActivityResumed(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Android calls this after onPause, so the flag set here stays true until the next onPause
		// resets it.
		configurationChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle toSave)
	{
		super.onSaveInstanceState(toSave);
		// Also kept in listState, so an onResume without a restore would apply this same state.
		listState = getListView().onSaveInstanceState();
		toSave.putParcelable("listState", listState);

		if (trackInfoItem != null)
			toSave.putParcelable("GettingTrackInfo", trackInfoItem);
		toSave.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read live from its scroll view only while the track-info
		// dialog is showing.
		if (showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
				trackInfoScrollY = scrollView.getScrollY();
				toSave.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		if (trackInfoTitle != null)
			toSave.putString("TrackInfoTitle", trackInfoTitle);
		if (trackInfoAlbum != null)
			toSave.putString("TrackInfoAlbum", trackInfoAlbum);
		if (trackInfoArtist != null)
			toSave.putString("TrackInfoArtist", trackInfoArtist);
		if (trackInfoYear != null)
			toSave.putString("TrackInfoYear", trackInfoYear);
		if (trackInfoShoutcast != null)
			toSave.putString("TrackInfoShoutcast", trackInfoShoutcast);
		if (trackInfoDescription != null)
			toSave.putString("TrackInfoDescription", trackInfoDescription);
		toSave.putBoolean("StartProgressWhenActionReady", progressPending);
		toSave.putBoolean("NeedRefreshAction", needRefreshAction);
		toSave.putBoolean("PlaylistIsExpandable", playlistExpandable);
		if (statusText != null)
			toSave.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		AdHelper.showAd(this);

		UiHelper.applyThemeColor(getSupportActionBar(), actionBarColor);

		playerType = PodcastPreferences.getPlaybackMode(this);

		// Binds to the service only when no binding exists or is pending; the connection object
		// fills in audioService later.
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when its field is null. onStop unregisters
		// them and sets the fields back to null, so every start registers exactly once.
		if (audioServiceReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio39397$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio39397$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev297912.app285378.Radio39397.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio39397$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Brings the buttons and clock up to date in case the service is already bound from an
		// earlier start.
		refreshPlaybackState();
		Analytics.trackActivityStart(this, "Radio");
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// The playlist is saved on stop unless the manager is already saving or expanding, since
		// an expansion started here saves on its own.
		if (playlistExpandable && !Radio39397_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (pendingTask != null)
		{
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbinds even when only a bind was requested, and resets both flags so onStart binds
		// again.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clearing these cached views makes the next refreshPlaybackState and Stopped broadcast
		// look them up again, and makes the title be rewritten from the service.
		trackTitleText = null;
		seekBar = null;

		// Any spinner shown now, or still pending, is dropped; a reply that arrives while stopped
		// is not received, because the receivers are unregistered above.
		hideRefreshProgress();

		AdHelper.onDestroyAds();
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		// Only reads the service reference into a local variable; no action is taken when the user
		// leaves.
		AudioService service = audioService;
	}

	/**
	 * Connection used for the cache service; while it is connected, audioCacheService is not null,
	 * and clearCacheState sets it back to null.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection4(
			this);
	/**
	 * Null whenever the cache service is not connected. The context-menu cache actions then fall
	 * back to starting AudioCacheService with intents, and isTrackCached reports false.
	 */
	AudioCacheService audioCacheService;
	/**
	 * Makes the current-time text blink while paused; the receivers start and stop it as the
	 * playback state changes.
	 */
	ProgressIndicator progressTimer = new ProgressIndicator(new BlinkRunnable2(this));
	/**
	 * Posted on the time view by refreshPlaybackState one second after a refresh while the service
	 * is playing.
	 */
	Runnable updateTimeTask = new ProgressTicker(this);
	AudioCache trackLoader;
	/**
	 * Metadata task for the track-info dialog, set in onPrepareDialog and cancelled in onDestroy.
	 */
	TrackInfoTask loadTask;

}
