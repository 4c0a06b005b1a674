/*
 * List screen for a radio playlist built from resource arrays; it plays tracks through a bound
 * AudioService and offers per-track actions such as ringtone, share, download and track info. The
 * playlist comes either straight from PlaylistBuilder in onCreate or asynchronously from
 * Radio39311_PlaylistManager, whose broadcasts the PlaylistManagerReceiver turns into a new
 * playlist, list adapter and service playlist. onStart binds the audio service and registers three
 * receivers, and onStop unbinds, unregisters and saves the playlist, so the receivers only touch
 * the screen between those two calls. The receivers call back into package-visible fields and
 * methods such as seekBar, setTrackTitle, updatePlaybackUi and updatePlayControls. Track-info
 * lookups run through showDialog and onPrepareDialog, and their state is carried across recreation
 * in the saved instance bundle.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Radio39311 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * -1 means the theme colour has not been read yet; onCreate fills it from
	 * UiHelper.getThemeColor once.
	 */
	int themeId = -1;
	/**
	 * True when the resource arrays need expanding by the playlist manager; it decides whether
	 * onCreate loads asynchronously, whether onRestart reloads and whether onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Set only while the options menu shows the refresh item; when it is null, spinner requests
	 * are deferred through progressWhenReady.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Ids passed to showDialog; onCreateDialog and onPrepareDialog both switch on them.
	 */
	static final int DIALOG_ABOUT = 0;
	static final int DIALOG_PLIST_ITEM_INFO = 2;
	static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * Item whose info is being looked up; it is saved in the bundle while not null, so a lookup
	 * can resume after recreation.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
	 * is saved in the bundle.
	 */
	String statusText;
	private View trackInfoView;

	private ImageView backgroundView;
	AudioService audioService;
	AudioCacheService audioCacheService;
	private final Handler handler = new Handler();
	boolean serviceBound = false;
	/**
	 * Marks that bindService was called, possibly before any connection arrived; it stops onStart
	 * from binding twice and lets onStop unbind a request that never connected.
	 */
	private boolean serviceBindRequested = false;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(
			this);
	private ServiceConnection playlistConnection = new CacheServiceConnection(
			this);
	private Radio39311$AudioServiceReceiver audioServiceReceiver;
	private Radio39311$SetRingtoneReceiver ringtoneReceiver;
	private Radio39311$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheUpdateTask loadTask;
	boolean playbackPending;
	private PlaybackMode streamType = PlaybackMode.STREAM;
	/**
	 * Added to list positions to turn them into playlist indexes, e.g. position 3 with offset 0 is
	 * playlist index 3.
	 */
	private int listOffset;

	/**
	 * Feature switches for the context menu; each one decides both whether its item is added and
	 * whether selecting it acts.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareAction = false;

	boolean pendingRestore = false;
	/**
	 * List scroll state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume, then cleared.
	 */
	private Parcelable listState;
	Playlist playlist;
	/**
	 * Whether the options menu keeps its refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean progressWhenReady;
	private TextView trackTitleView;
	AudioCache trackInfoLoader;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private Toast toast = null;
	/**
	 * Makes the elapsed-time text blink while paused; the receivers start and stop it on state
	 * changes.
	 */
	ProgressIndicator autoHideController = new ProgressIndicator(
			new VisibilityToggleTask(this));
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Posted with a one-second delay by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateTask(this);

	/**
	 * The view is looked up once and cached; if the layout lacks it, the call does nothing.
	 */
	void setTimeText(String text) {
		if (timeCurrentView == null) {
			this.timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	void setTrackTitle(String title) {
		// Stored before the view lookup, so the text is kept for the bundle even when no title
		// view exists.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reuses one Toast, so quick successive messages replace each other instead of queueing; null
	 * or empty messages are dropped.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its user-visible label; any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String label;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	/**
	 * Builds share text from the item's title plus whichever of artist, album and year are
	 * non-empty, e.g. title Song, artist A, year 1999 gives "Song (A, 1999)", then appends the URI
	 * when the item allows it. With no title the URI alone is used; if that is empty too the
	 * result is "" so callers can choose their own default.
	 */
	private String buildTrackText(AudioItem item) {
		String song = "";
		if (item != null) {
			song = item.getTitle();
			if (song != null && song.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					song += " (";
					if (haveArtist) {
						song += artist;
						if (haveAlbum) {
							song += ", " + album;
						}
						if (haveYear) {
							song += ", " + year;
						}
					} else if (haveAlbum) {
						song += album;
						if (haveYear) {
							song += ", " + year;
						}
					} else if (haveYear) {
						song += year;
					}
					song += ")";
				}
				if (item.includeUriInShare()) {
					if (song.length() > 0) {
						song += " ";
					}
					song += item.getUri();
				}
			} else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					song = item.getUri();
				} else {
					song = "";
				}
			}
		}
		// Non-empty text is wrapped in the listening_to string; empty text stays empty.
		return song.length() > 0 ? getString(R.string.listening_to, song) : "";
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for ringtones only, the device has a phone radio; each
	 * failure shows its own toast. Otherwise the item, audio folder and type go to
	 * SetRingtoneService, whose result arrives as a broadcast.
	 */
	private void setAsSound(int index, int ringtoneType) {
		boolean storageAvailable = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (storageAvailable) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getTypeLabel(ringtoneType)),
										Toast.LENGTH_LONG).show();
					} else {
						// Defaults to true when no TelephonyManager is available, so the ringtone
						// attempt then goes ahead.
						boolean onMobile = true;
						TelephonyManager tmgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (tmgr != null) {
							onMobile = tmgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!onMobile && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(
									this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra(
									"com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER",
									playlist.getAudioFolder());
							intent.putExtra(
									"com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE",
									ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
							.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file with maxAge as the age limit
	 * extra; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the
	 * PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.action.LOAD", null,
				this, Radio39311_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME",
				RADIO_PLAYLIST_NAME);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Sends the manager a playlist skeleton (folder, playlist mode, repeat OFF, activity class)
	 * plus the ids of the four resource arrays so the manager can fill in the tracks and save the
	 * result. The spinner shown here ends when PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
	 * calls hideRefreshProgress.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.action.EXPAND", null,
				this, Radio39311_PlaylistManager.class);
		Playlist p = new PlaylistBuilder(this)
			.setAudioFolder(RADIO_COLLECTION_NAME)
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaybackMode())
			.setRepeatMode(RepeatMode.OFF).setActivityClassName(
				getClass().getName())
			.build();
		if (p != null) {
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", p);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio39311_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio39311_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio39311_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio39311_track_types);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME",
					RADIO_PLAYLIST_NAME);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// When the builder returns null the list is rebound to the existing playlist so it
			// stays on screen.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Text comes from the service's now-playing text (skipped when it equals no-track) plus the
	 * item URI when allowed; without a current service track it comes from the activity playlist's
	 * current item; if still empty it falls back to listening to the app title.
	 */
	private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(getString(R.string.no_track))) {
				description = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += item.getUri();
			}
		} else if (playlist != null
				&& playlist.getCurrentIndex() != -1) {
			final AudioItem item = playlist.getCurrentItem();
			description = buildTrackText(item);
		}
		if (description.length() == 0) {
			description = getString(R.string.listening_to,
					UiHelper.getTitle(this, themeId));
		}
		Intent shareIntent;
		shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
		return shareIntent;
	}

	/**
	 * Sets the mode on both the activity's playlist and the service's playlist, which may be
	 * different objects, and stores the mode name under PLAYLIST_MODE in the shared AudioActivity
	 * preferences.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		// From here on playlist is a local that shadows the field and holds the service's
		// playlist.
		Playlist playlist = null;
		if (audioService != null) {
			playlist = audioService.getPlaylist();
		}
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev297912.app285378.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE",
						mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as setPlaylistMode: service, activity playlist, then the REPEAT_MODE
	 * preference, followed by an optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev297912.app285378.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Precedence is the activity playlist, then the service, then SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode playbackMode = null;
		if (playbackMode == null) {
			if (playlist != null) {
				playbackMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playbackMode = audioService.getPlaylistMode();
			} else {
				playbackMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playbackMode;
	}

	/**
	 * True only when the service and a playlist both exist and the service holds the same
	 * playlist; the receivers and the prev and next buttons rely on this check.
	 */
	final boolean isPlayingPlaylist() {
		boolean playing = (audioService != null && playlist != null && playlist
				.isSamePlaylist(audioService.getPlaylist()));
		return playing;
	}

	// True when the audio cache already holds a local file for the given uri.
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * After this, isCached returns false until a cache service is set again.
	 */
	void clearCacheState() {
		audioCacheService = null;
	}

	// Hands a new playlist to the service, keeping the service's current track selected.
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.ensureInitialized();
				// Recovery runs only when the service holds a different object than the activity's
				// playlist; if that object is not even the same playlist, the service is left
				// alone.
				if (!serviceList.isSameInstance((Object) playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					int serviceTrack = serviceList.getCurrentIndex();
					// The service's index is kept when its item matches the service's current
					// item; otherwise the current item is searched in the new list, first by item
					// and then by URI, e.g. not at any index in the old list but found at 6 in the
					// new one gives 6.
					if (serviceTrack == -1
							|| !AudioItem.isSameItem(serviceList.getItem(serviceTrack),
									audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							serviceTrack = newPlaylist.indexOfItem(item);
							if (serviceTrack == -1) {
								serviceTrack = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							serviceTrack = -1;
						}
					}
					// An index of -1 or one out of range leaves the new playlist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(serviceTrack)) {
						newPlaylist.setCurrentIndex(serviceTrack);
					}
				}
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Also reached when the service has no playlist; the new playlist is then handed over
			// without index or state recovery.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The first call creates the adapter; later calls only swap its playlist. Scroll is then
	 * restored from the activity's private preferences written by savePosition, defaulting to row
	 * 0 at offset 0.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_radio39311));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(0);
			if (prefs != null) {
				final int index = prefs.getInt(PREF_LIST_INDEX, 0);
				final int top = prefs.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Nothing plays unless the service is connected. The item is read through the adapter, so
	 * index must be within the adapter's range or getItem may throw.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				// Auto-resume is switched off before the play intent, carrying the chosen index as
				// TRACK_INDEX.
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);
				startService(intent);
				// Dropping the cached title view makes the next updatePlaybackUi write the
				// now-playing text again.
				trackTitleView = null;
				// If the service is not bound yet, the play intent is reused to bind it; otherwise
				// the screen is refreshed at once.
				if (!serviceBound) {
					serviceBindRequested = true;
					bindService(intent, audioConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Acts only while the service plays this playlist; a position of -1 shows 0:00, and while
	 * playing the position updater is scheduled one second later.
	 */
	final void updatePlaybackUi() {
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is written only when the view is not cached, i.e. after playTrack
					// or onStop cleared it; setTrackTitle then caches it again.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						final String text = TimeFormatter.format(position);
						setTimeText(text);
					} else {
						setTimeText("0:00");
					}
					if (audioService.isPlaying() && timeCurrentView != null) {
						timeCurrentView.postDelayed(positionUpdater, 1000);
					}
				} else {
					setTimeText("0:00");
				}
				updatePlayControls(audioService.isPlaying());
			}
		}
	}

	/**
	 * Play and pause are mutually exclusive; e.g. playing=true while the service is on another
	 * playlist still shows play and hides pause.
	 */
	void updatePlayControls(boolean playing) {
		final boolean playingPlaylist = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sends the current playlist to the manager to be written to the playlist file; success comes
	 * back as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.action.SAVE", null,
				this, Radio39311_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME",
				RADIO_PLAYLIST_NAME);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its top pixel offset (negative when partly scrolled off),
	 * plus playback state and current index when a playlist exists; updateListAdapter reads the
	 * row and offset back.
	 */
	private void savePosition() {
		final ListView listView = getListView();
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		View firstVisibleChild = listView.getChildAt(0);
		int offset = 0;
		if (firstVisibleChild != null) {
			offset = firstVisibleChild.getTop();
		}
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX,
						firstVisiblePosition);
				editor.putInt(PREF_LIST_TOP, offset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Removes the spinner and cancels any deferred spinner request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// With no menu item yet, the request is remembered and replayed when
			// onCreateOptionsMenu finds the refresh item.
			progressWhenReady = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Runs before super.onBackPressed, which by default finishes the activity.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * The menu item id carries the list position and the group id selects the action; the position
	 * plus listOffset gives the playlist index. Unknown groups are passed on to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(
			android.view.MenuItem item) {
		boolean handled = false;
		final int index = item.getItemId();
		// -1 as item id carries no position, so the item goes to the superclass.
		if (index != -1) {
			handled = true;
			final int i = index + listOffset;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneAllowed) {
					setAsSound(i, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					setAsSound(i,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					setAsSound(i, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						final AudioItem audioItem = playlist.getItem(i);
						if (audioItem != null) {
							String text = buildTrackText(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to,
										UiHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent
									.putExtra(android.content.Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						// showDialog leads to onPrepareDialog, which starts the lookup for
						// trackInfoItem.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(i);
					// Only downloadable, non-live items are fetched: directly through the bound
					// cache service, or else by starting AudioCacheService with a DOWNLOAD intent;
					// this group asks for autoplay and the next one does not.
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this,
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev297912.app285378.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER,
								ANALYTICS_ACTION_PLAY, ANALYTICS_LABEL);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null && audioItem.isDownloadable()
							&& !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this,
									AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev297912.app285378.extra.FROM_URI",
									audioItem.getUri());
							intent.putExtra(
									"com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; without it nothing happens.
				if (playlist != null && audioCacheService != null) {
					final AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(i);
				Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER,
						ANALYTICS_ACTION_PLAY, ANALYTICS_LABEL);
				break;
			case 15:
				playTrack(i);
				Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER,
						ANALYTICS_ACTION_PLAY, ANALYTICS_LABEL);
				break;
			case 16:
				// Pause is sent only when the chosen row is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null) {
					boolean itsThePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (itsThePlaylist && playlist.isCurrentIndex(i)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean itsThePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (itsThePlaylist && playlist.isCurrentIndex(i)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Stores 0 for the item's URI in the cache service and, for the current track of the
			// service's playlist, also resets the service position; the rows are then redrawn so
			// they show the reset.
			case 18:
				if (audioService != null && playlist != null) {
					boolean changed = false;
					boolean itsThePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					if (itsThePlaylist && playlist.isCurrentIndex(i)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						if (audioCacheService != null) {
							audioCacheService.setInt(playlist.getItemUri(i), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setInt(playlist.getItemUri(i), 0);
						changed = true;
					}
					if (changed) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(i);
					if (audioItem != null) {
						if (audioCacheService != null) {
							// With no bound cache service, deletion is requested by starting
							// AudioCacheService with a DELETE intent.
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);
							intent.putExtra(
									"com.mivorio.dev297912.app285378.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = false;
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the radio controls into the stub, wires the buttons, applies the theme, restores
	 * track-info state from the bundle, then picks where the playlist comes from.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			stub.setInflatedId(-1);
			View view = stub.inflate();
			if (view == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}
		Analytics.init((Context) this);
		if (themeId == -1) {
			themeId = UiHelper.getThemeColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setDisplayHomeAsUp(actionBar, false);
			UiHelper.applyThemeColor(actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundView = (ImageView) findViewById(R.id.background_image);
		if (backgroundView != null) {
			ImageLoader.loadImage(backgroundView, getResources(),
					R.drawable.radio39311_background_image);
		}
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(PREF_SHOWING_TRACK_INFO);
			trackInfoItem = savedInstanceState.getParcelable(PREF_GETTING_TRACK_INFO);
			// A pending lookup or a shown info dialog means track info is being restored.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(PREF_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(PREF_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(PREF_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(PREF_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(PREF_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(PREF_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(
					PREF_TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = savedInstanceState
					.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			needRefreshAction = savedInstanceState
					.getBoolean(KEY_NEED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState
					.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
		}
		// If the manager is not already loading, an expandable playlist is loaded asynchronously
		// with a one-day limit (0 while restoring track info), and a plain one is built at once
		// from the resource arrays and bound to the list. If a load is already running, its
		// broadcast will deliver the playlist, and a running expansion only gets its spinner shown
		// again.
		if (!Radio39311_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio39311_track_types, R.array.Radio39311_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = ONE_DAY_MILLISECONDS;
				if (showingTrackInfo || restoringTrackInfo) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = new PlaylistBuilder(this)
						.setAudioFolder(RADIO_COLLECTION_NAME)
						.addTracks(this, R.array.Radio39311_track_files, R.array.Radio39311_track_titles, R.array.Radio39311_track_descriptions, R.array.Radio39311_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlaylistMode(getPlaybackMode())
						.setRepeatMode(RepeatMode.OFF)
						.setActivityClassName(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// Without a bundle these flags were not restored, so they are computed here.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio39311_track_types, R.array.Radio39311_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio39311_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Volume keys on this screen change the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdHelper.canShowInterstitial();
		AppInitializer.initialize(this);
	}

	/**
	 * Items are added with the list position as item id and an action code as group id, which
	 * onContextItemSelected decodes; invalid indexes get no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Cancels any running info lookup and drops the service and background image references.
	 */
	@Override
	protected void onDestroy() {
		AdHelper.onStopAds();
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {
		// Negative playlist indexes are ignored; valid ones start playback and are logged.
		final int i = position + listOffset;
		if (i >= 0) {
			playTrack(i);
			Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER,
					ANALYTICS_ACTION_PLAY, ANALYTICS_LABEL);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onPause() {
		AdHelper.preloadAd();
		AdHelper.onPauseAds();
		super.onPause();
		// Scroll position is saved on every pause so updateListAdapter can restore it later.
		savePosition();
		inConfigChange = false;
	}

	/**
	 * On return from stopped, an expanded playlist is expanded again and a saved one is reloaded
	 * with a one-day limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.isEnabled();
			PlaylistStatus status = Radio39311_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAge = ONE_DAY_MILLISECONDS;
				loadPlaylist(maxAge);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable(Radio39311.KEY_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdHelper.onActivityResumed(this);
	}

	/**
	 * Set true while the activity is being kept for a configuration change and reset in onPause.
	 */
	private boolean inConfigChange;
	@Override
	public Object onRetainNonConfigurationInstance() {
		inConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves list state, the track-info fields and flags, and statusText; onCreate and
	 * onRestoreInstanceState read them back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(Radio39311.KEY_LIST_STATE, listState);
		if (trackInfoItem != null) {
			outState.putParcelable(PREF_GETTING_TRACK_INFO, trackInfoItem);
		}
		outState.putBoolean(PREF_SHOWING_TRACK_INFO, showingTrackInfo);
		// Scroll offset is captured only while the info dialog is shown; otherwise onCreate reads
		// the default 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt(PREF_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(PREF_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(PREF_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(PREF_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(PREF_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(PREF_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState
				.putString(PREF_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY,
				progressWhenReady);
		outState.putBoolean(KEY_NEED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	/**
	 * The info dialog keeps its inflated view in trackInfoView for onPrepareDialog and
	 * onSaveInstanceState; the progress dialog cancels its lookup through
	 * TrackLookupCancelListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		case DIALOG_PLIST_ITEM_INFO: {
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(
					R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogDismissOkListener(this))
					.setOnCancelListener(
							new DialogDismissCancelListener(this));
			dialog = builder.create();
		}
			break;
		case DIALOG_GETTING_TRACK_INFO: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackLookupCancelListener(
					this));
			dialog = progressDialog;
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share action provider is set up only when showShareAction is true; the refresh item
	 * stays only when needRefreshAction is true, and any deferred spinner request is replayed on
	 * it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) share.getActionProvider();
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		UiHelper.addCommonMenuItems(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		boolean handled = super.onCreateOptionsMenu(menu) ;
		return handled;
	}

	/**
	 * Prepares the info dialog from the stored fields, or starts the lookup that fills them for
	 * the progress dialog; the About dialog is handed to DialogHelper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_PLIST_ITEM_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					// Empty or missing titles fall back to the track_has_no_title text.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				// Each optional field (artist, album, year, stream info, description) shows its
				// heading, divider and text when non-empty and hides all three otherwise.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// Posted to the scroll view's queue so the saved offset is applied after
						// this method has set the new text.
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView
									.post(new ScrollToPositionTask(
											this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams use StreamInfoTask; other items use MetadataLoadTask for assets or
				// RemoteInfoTask otherwise, each stored in trackInfoTask so onDestroy can cancel
				// it.
				if (item.getTrackType().isLiveStream()) {
					RemoteTrackInfoCallback callback = new RemoteTrackInfoCallback(
							this, item);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(new String[] {item.getUri()});
				} else {
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							// Asset path is folder plus slash plus URI, e.g. folder Radio39311/x
							// and URI a.mp3 give Radio39311/x/a.mp3; without a playlist the
							// collection folder is used, and an empty folder leaves the URI as is.
							final String audioFolder = playlist != null ? playlist.getAudioFolder() : RADIO_COLLECTION_NAME;
							if (audioFolder != null && !"".equals(audioFolder)) {
								uri = audioFolder + "/" + uri;
							}
							task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// With no item to look up, a toast task is posted and the failure is logged to
				// analytics.
				if (handler != null) {
					handler.post(new MissingInfoToastTask(this));
				}
				Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER, "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			 DialogHelper.prepareAboutDialog(dialog);
		}
	}

	/**
	 * Items not handled here go to UiHelper.handleCommonMenuItem and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService service = audioService;
			}
			// The toast is shown whether or not a playlist exists.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;
		case R.id.repeat_mode_off:
			// Repeat items act only with a playlist; without one they fall through as unhandled.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			// The shuffle items change the mode and are still reported unhandled, so UiHelper and
			// the superclass also receive them.
			handled = false;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.share:
			Intent shareIntent = createShareIntent();
			startActivity(shareIntent);
			break;
		case R.id.refresh:
			// The scroll position is saved first so the list can return to it when the expanded
			// playlist arrives.
			savePosition();
			expandPlaylist();
			Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER,
					ANALYTICS_ACTION_REFRESH_COLLECTION, ANALYTICS_LABEL);
			Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER,
					ANALYTICS_ACTION_REFRESH_COLLECTION, null);
			break;
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			break;
		default:
			handled = false;
			break;
		}
		if (!handled) {
			handled = UiHelper.handleCommonMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}


  /**
   * Binds the audio service unless bound or already requested, registers the three receivers if
   * they are not registered, then refreshes the playback controls.
   */
  @Override
	protected void onStart() {
		super.onStart();
		AdHelper.showAd(this);
		UiHelper.applyThemeColor(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getPlaybackMode(this);
		 // The bind intent carries player type 3, the same value the play button sends.
		 if (!serviceBound && !serviceBindRequested) {
			 serviceBindRequested = true;
				Intent intent = new Intent(
						"com.mivorio.dev297912.app285378.audio.action.START", null, this,
						AudioService.class);
				intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE",
						3);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		 }
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio39311$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio39311$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio39311$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlaybackUi();
		Analytics.trackActivityStart(this, ANALYTICS_CATEGORY_PLAYER);
  }

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the load task,
	 * unbinds, unregisters all receivers and clears the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio39311_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding also covers a bind that was only requested, since bindService was still called
		// for it.
		if (serviceBound || serviceBindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Cached views are dropped so they are looked up again after restart, and the title is
		// written again by the next updatePlaybackUi.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		AdHelper.onDestroyAds();
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;

	}

	/**
	 * Play sends the playlist's current index (0 without a playlist) to the service. Previous and
	 * next go through the service while it plays this playlist; otherwise they only move the local
	 * playlist's current index and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent(ANALYTICS_CATEGORY_PLAYER,
							ANALYTICS_ACTION_PLAY, ANALYTICS_LABEL);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist being true guarantees audioService is not null here.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getPreviousAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(
							audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				final PlaylistMode mode = getPlaybackMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							"Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
				// when there is no playlist.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Keys in the activity's private preferences for the first visible row and its pixel offset.
	 */
	private static final String PREF_LIST_INDEX = "listIndex";

	private static final String PREF_LIST_TOP = "listTop";

	/**
	 * Playlist file name used by load, expand and save requests.
	 */
	private static final String RADIO_PLAYLIST_NAME = "Radio39311_playlist.json";
	/**
	 * Audio folder for the playlist and base path of asset track lookups.
	 */
	private static final String RADIO_COLLECTION_NAME = "Radio39311/radio_playlist_285378_297912_39311";

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, the age limit for reloading the saved
	 * playlist.
	 */
	private static final long ONE_DAY_MILLISECONDS = 86400000L;

	/**
	 * Bundle keys written by onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_STATUS_TEXT = "StatusText";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	/**
	 * Category, action and label strings passed to Analytics.trackEvent.
	 */
	private static final String ANALYTICS_CATEGORY_PLAYER = "Radio";
	private static final String ANALYTICS_ACTION_PLAY = "Play";
	private static final String ANALYTICS_ACTION_REFRESH_COLLECTION = "Refresh";
	private static final String ANALYTICS_LABEL = "Radio39311";
	private static final String PREF_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String PREF_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String PREF_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String PREF_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String PREF_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String PREF_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String PREF_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String PREF_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String PREF_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	static final String KEY_LIST_STATE = "listState";

}
