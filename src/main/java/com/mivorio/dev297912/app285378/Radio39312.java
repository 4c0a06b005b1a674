/*
 * Radio playlist screen that lists tracks, offers play, pause, stop, previous, next, shuffle and
 * repeat controls, and drives the bound AudioService by sending it action intents while reading
 * its state directly. The playlist is either built at once from resource arrays or, when those
 * arrays describe an expandable playlist, loaded from or expanded into a JSON file by
 * Radio39312_PlaylistManager, whose replies return through the playlist-manager receiver. onStart
 * binds the audio service and registers three receivers, and onStop unbinds them, saves the
 * playlist and drops cached views, so service and broadcast work happens between those two calls.
 * Long-press menus offer track info, sound-setting and share entries. Track info is fetched by
 * background tasks behind a progress dialog and survives restarts through the saved instance
 * state.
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

public class Radio39312 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Keys under which the chosen shuffle and repeat modes are written to the shared
	 * "AudioActivity" preferences file.
	 */
	private static final String SHUFFLE_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	/**
	 * Context menu group ids. onContextItemSelected dispatches on the group and reads the item id
	 * as a list position. onCreateContextMenu adds only the track info, ringtone, notification,
	 * alarm and share groups.
	 */
	private static final int SONG_CONTEXT_MENU_GROUP_ID = 1;
	private static final int NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID = 2;
	private static final int ALARM_SOUND_CONTEXT_MENU_GROUP_ID = 3;
	private static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
	private static final int DOWNLOAD_CONTEXT_MENU_GROUP_ID = 11;
	private static final int CACHE_SONG_CONTEXT_MENU_GROUP_ID = 12;
	private static final int STOP_DOWNLOAD_CONTEXT_MENU_GROUP_ID = 13;
	private static final int CONTEXT_PLAY_GROUP_ID = 14;
	private static final int CONTEXT_PREV_GROUP_ID = 15;
	private static final int CONTEXT_PAUSE_GROUP_ID = 16;
	private static final int CONTEXT_STOP_GROUP_ID = 17;
	private static final int CONTEXT_CACHE_PLAY_GROUP_ID = 18;
	private static final int CONTEXT_FORGET_GROUP_ID = 19;
	/**
	 * Managed dialog ids passed to showDialog: onCreateDialog builds each dialog once, and
	 * onPrepareDialog fills it on every showing.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	/**
	 * Holds the value from UiHelper.getThemeColor, read in onCreate only while still -1, then
	 * passed to applyThemeColor and UiHelper.getTitle.
	 */
	int lastListPosition = -1;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	/**
	 * Together with bindRequested, this decides whether onStart binds and onStop unbinds.
	 * bindRequested stops a second bind while the first connection is still pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Each flag gates both adding its context menu entry and acting on the selection, so a cleared
	 * flag makes a stale menu item do nothing.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring a
	 * ShareActionProvider to it.
	 */
	private boolean shareMenuEnabled = false;
	/**
	 * Set in onCreateOptionsMenu when the refresh action is kept, and null otherwise or before the
	 * menu exists. While it is null, showRefreshProgress records the request in
	 * startProgressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Saved as "ShowingTrackInfo" so the track info dialog can be refilled after a restart.
	 * onPrepareDialog only fills the dialog while this is set.
	 */
	boolean showingTrackInfo;
	/**
	 * Views cached lazily by their setters. onStop clears trackTitleView and seekBar so they are
	 * looked up again after a restart.
	 */
	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * The connected audio service. It is null before connection and after onDestroy, so nearly
	 * every use checks it first.
	 */
	AudioService audioService;
	TextView currentTimeView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last fetched track details shown by the track info dialog, each saved in and restored from
	 * the instance state.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoAlbum;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * When null, download and delete requests are sent as intents to AudioCacheService instead of
	 * direct calls; clearCacheState sets it to null.
	 */
	AudioCacheService audioCacheService;
	boolean ringtoneSetPending;
	/**
	 * The item whose info the progress dialog is fetching. It is saved as "GettingTrackInfo" so a
	 * restart can resume the fetch.
	 */
	AudioItem trackInfoItem;
	private View trackInfoView;
	AudioCache trackInfoTaskHolder;
	boolean pendingFlag = false;
	/**
	 * Last text passed to setTrackTitle. It is saved as "StatusText", restored in onCreate, and
	 * compared with the no-track string by the receivers.
	 */
	String statusText;
	/**
	 * The activity's own playlist. isSamePlaylist against the service's playlist decides whether
	 * this screen currently controls playback.
	 */
	Playlist playlist;
	private CacheRefreshTask refreshTask;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean inConfigurationChange;
	/**
	 * List scroll state taken in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * the following onResume.
	 */
	private Parcelable listState;
	/**
	 * Main-thread handler that onPrepareDialog uses to post track-info error runnables so they run
	 * after the dialog callback returns.
	 */
	private final Handler handler = new Handler();

	/**
	 * Builds "Title (artist, album, year)", leaving out empty parts and their commas, and appends
	 * the URI when includeUriInShare is true. For example, title "Song", album "LP", no artist and
	 * year "1999" give "Song (LP, 1999)". A null item or an item with neither title nor URI yields
	 * "".
	 */
	private String describeItem(AudioItem audioItem) {
		String result;

		if (audioItem != null) {
			result = audioItem.getTitle();
			if (result != null && result.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();

				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;

				if (haveArtist || haveAlbum || haveYear) {
					result += " (";
					if (haveArtist) {
						result += artist;

						if (haveAlbum) {
							result += ", " + album;
						}
						if (haveYear) {
							result += ", " + year;
						}
					} else if (haveAlbum) {
						result += album;

						if (haveYear) {
							result += ", " + year;
						}
					} else if (haveYear) {
						result += year;
					}
					result += ")";
				}

				if (audioItem.includeUriInShare()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += audioItem.getUri();
				}
			} else {
				// Without a title the URI alone is used, and includeUriInShare is not consulted.
				result = audioItem.getUri();
				if (result != null && result.length() > 0) {
					result = audioItem.getUri();
				} else {
					result = "";
				}
			}
		} else {
			result = "";
		}

		// Wraps a non-empty result in the listening_to string. The empty result lets callers fall
		// back to the screen title.
		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Checks in turn that external storage is mounted, a playlist exists, the index holds an item,
	 * the item is not a live stream and, for TYPE_RINGTONE only, that the device has a phone
	 * radio. Each failed check shows a toast and stops. On success, SetRingtoneService receives
	 * the item, the playlist's audio folder and the type.
	 */
	private void setAsRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(index)) {
					audioItem = playlist.getItem(index);
				}
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else {
						boolean info = true;
						// A device with no telephony service counts as having a phone, so only a
						// reported PHONE_TYPE_NONE blocks ringtones. Notification and alarm sounds
						// are allowed either way.
						TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						if (tm != null) {
							info = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!info && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getTypeLabel throws for any type other than the three RingtoneManager types used by
			// the callers.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdHelper.onBackPressed(Radio39312.this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {

			int id = v.getId();

			// Play first hands this screen's playlist to the service, so it always plays this list
			// from its current index, or 0 with no playlist. Player type 3 is the same value
			// onStart binds with.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio39312");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When the service plays this playlist, previous and next are sent to it.
				// Otherwise only the local selection moves and the rows redraw, and no playback
				// starts.
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on getPlaybackMode, so with neither
				// playlist nor service the first tap turns shuffle on.
				if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist it
				// starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode change = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (change) {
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

	/**
	 * Item ids carry the list position set by onCreateContextMenu. Ids of -1 and unknown groups
	 * are passed to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		int index = item.getItemId();
		if (index != -1) {
			// Adds the same listOffset that onCreateContextMenu used, turning the list position
			// into a playlist index.
			index += listOffset;
			switch (item.getGroupId()) {
			case SONG_CONTEXT_MENU_GROUP_ID:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID:
				if (notificationSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_SOUND_CONTEXT_MENU_GROUP_ID:
				if (alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// When describeItem gives "", the share text falls back to listening_to with the
			// screen title.
			case SHARE_CONTEXT_MENU_GROUP_ID:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = describeItem(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, UiHelper.getTitle(Radio39312.this, lastListPosition));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			// Stores the item and opens the progress dialog. onPrepareDialog then starts the fetch
			// for trackInfoItem.
			case TRACK_INFO_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
				}
				break;
			case STOP_DOWNLOAD_CONTEXT_MENU_GROUP_ID:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// DOWNLOAD and CACHE_SONG differ only in the last downloadFile argument and the
			// matching AUTOPLAY extra, true here and false for caching. Live streams and
			// non-downloadable items are skipped. Without a bound cache service, the request goes
			// out as a DOWNLOAD intent.
			case DOWNLOAD_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
							startService(intent);
						}

						Analytics.trackEvent("Radio", "Play", "Radio39312");
					}
				}
				break;
			case CACHE_SONG_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.downloadFile(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			// Pause and stop act only when the service plays this playlist and the chosen row is
			// its current track, and they turn autoResume off before sending the action.
			case CONTEXT_PAUSE_GROUP_ID:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// The previous group plays the chosen track exactly as the play group does.
			case CONTEXT_PREV_GROUP_ID:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio39312");
				break;
			case CONTEXT_PLAY_GROUP_ID:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio39312");
				break;
			case CONTEXT_STOP_GROUP_ID:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// Resets the chosen track's stored value in the cache service to 0. When that track is
			// the current one in the service's playlist, the service's own position is also reset.
			// Rows are redrawn only when something changed.
			case CONTEXT_CACHE_PLAY_GROUP_ID:
				if (audioService != null && playlist != null) {
					boolean update = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();

						if (audioCacheService != null) {
							audioCacheService.setInt(playlist.getItemUri(index), 0);
						}

						update = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setInt(playlist.getItemUri(index), 0);

							update = true;
						}
					}

					if (update) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy through the bound cache service, or through a DELETE intent
			// when none is bound.
			case CONTEXT_FORGET_GROUP_ID:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The radio controls layout replaces the music_controls stub. If inflation yields nothing,
		// the stub is hidden.
		ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// An inflated id of -1 lets the inflated root keep the id from its own layout.
			controlsStub.setInflatedId(-1);
			View controls = controlsStub.inflate();
			if (controls == null) {
				controlsStub.setVisibility(View.GONE);
			}
		}

		// Each button found in the layout routes its clicks to onClick. A button missing from the
		// layout is simply skipped.
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton)findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init((Context) this);

		if (lastListPosition == -1) {
			lastListPosition = UiHelper.getThemeColor(Radio39312.this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setDisplayHomeAsUp(actionBar, false);
			UiHelper.applyThemeColor(actionBar, lastListPosition);
		}

		ListView listView = getListView();

		// Set when a track info dialog was showing or being fetched before the restart
		boolean restoringTrackInfo = false;

		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio39312_background_image);
		}

		// Restores the track info fields, title text and refresh flags saved by
		// onSaveInstanceState. Keys must stay in step with that method.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a fetch was in progress or the dialog was showing, which drives the zero
			// max age below.
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// With no load or expansion running, an expandable playlist is loaded from its saved file.
		// The age limit is one day (60*60*24*1000 = 86,400,000 ms), or 0 while track info is being
		// restored. A non-expandable playlist is built at once from the resource arrays and bound
		// immediately.
		if (!Radio39312_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio39312_track_types, R.array.Radio39312_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAge;
				if (showingTrackInfo || restoringTrackInfo) {
					maxAge = 0;
				}
				else {
					maxAge = 60 * 60 * 24 * 1000;
				}
				loadPlaylist(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this)
										.setAudioFolder("Radio39312/radio_playlist_285378_297912_39312")
										.addTracks(this, R.array.Radio39312_track_files, R.array.Radio39312_track_titles, R.array.Radio39312_track_descriptions,
												R.array.Radio39312_track_types)
										.setExpandMode(ExpandMode.AUTOMATIC)
										.setPlaylistMode(getPlaybackMode())
										.setRepeatMode(RepeatMode.OFF)
										.setActivityClassName(getClass().getName())
										.build();
				bindListAdapter(listView);
			}
		} else {
			// A load or expansion from an earlier instance is still running, and its result
			// arrives through the playlist-manager receiver. This branch only restores the refresh
			// flags, recomputing them when nothing was saved, and reshows the spinner during an
			// expansion.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio39312_track_types, R.array.Radio39312_track_files);
				needRefreshAction = playlistIsExpandable;
			}

			if (Radio39312_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.canShowInterstitial();

        AppInitializer.initialize(this);
	}

	/**
	 * Adds only entries whose flags are set. A row outside the playlist gets no entries. Each item
	 * id is the raw list position, which onContextItemSelected converts back with listOffset.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(TRACK_INFO_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(SONG_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(NOTIFICATION_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(ALARM_SOUND_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Builds each managed dialog once: the track info view is inflated into trackInfoView for
	 * onPrepareDialog to fill, the fetch shows an indeterminate progress dialog, and DIALOG_ERROR
	 * uses DialogHelper's about dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClick(this))
					.setOnCancelListener(new ResetFlagOnCancel(this)).create();
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog trackInfoProgressDialog = new ProgressDialog(this);
			dialog = trackInfoProgressDialog;
			trackInfoProgressDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoProgressDialog.setIndeterminate(true);
			trackInfoProgressDialog.setOnCancelListener(new CancelTrackInfoOnCancel(this));
			break;
		case DIALOG_ERROR:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * needRefreshAction keeps the refresh item in the options menu, startProgressWhenReady holds a
	 * spinner request made before the menu existed, and playlistIsExpandable marks a playlist
	 * managed by the playlist manager service. All three are saved in the instance state.
	 */
	private boolean needRefreshAction;
	private boolean startProgressWhenReady;
	private boolean playlistIsExpandable;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// With sharing on, the provider gets the share intent built from the current state when
		// the menu is created.
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu);

		// A spinner requested before the menu existed is shown now that the refresh item is known.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The audio connection is used by both bindService calls and by unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AltPlaybackServiceConnection(this);
	private ServiceConnection playlistServiceConnection = new AltCacheServiceConnection(this);

	/**
	 * Cancels any running track info fetch and drops the service and background image references
	 * so nothing outlives the activity through them.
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

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The list position plus listOffset gives the playlist index; negative results are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio39312");
		}

		super.onListItemClick(l, v, position, id);
	}

	private int listOffset;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;
		// Saves the list position first, then asks the manager service to rebuild the playlist,
		// which shows the spinner until PLAYLIST_EXPANDED or an error arrives.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio39312");
			Analytics.trackEvent("Radio", "Refresh", null);
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		// Shuffle items leave result false, so after the mode change the item still goes to
		// UiHelper.handleCommonMenuItem and the superclass. Repeat items do the same only when
		// there is no playlist.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, com.mivorio.dev297912.app285378.R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		default:
			result = false;
			break;
		}

		// Unhandled items are offered to the shared menu handler first, then to the superclass.
		if (!result) {
			result = UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Saves the list scroll position and playback state each time the screen leaves the
	 * foreground, then clears inConfigurationChange.
	 */
	@Override
	protected void onPause() {
		AdHelper.preloadAd();
		AdHelper.onPauseAds();
		super.onPause();

		savePlaybackState();
		inConfigurationChange = false;
	}

	/**
	 * Description scroll offset in the track info dialog. It is saved while the dialog shows and
	 * reapplied by ScrollToSavedOffset after refilling. The running fetch task is kept in
	 * trackInfoTask so onDestroy can cancel it.
	 */
	int trackInfoScrollY;
	TrackInfoTask trackInfoTask;

	/**
	 * Refills a managed dialog before each showing. For DIALOG_GET_TRACK_INFO, preparing the
	 * progress dialog is also what starts the background fetch.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// The title is always shown, with track_has_no_title as the fallback. Artist, album, year,
		// shoutcast and description each show their heading, line and text together when the value
		// is non-empty, and hide all three otherwise.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;

				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeading = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.artist_text);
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

				View albumHeading = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.album_heading);
				View albumLine = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.album_text);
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

				View yearHeading = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.year_heading);
				View yearLine = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.year_text);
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

				View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.shoutcast_text);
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

				View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(com.mivorio.dev297912.app285378.R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						// The scroll restore is posted rather than done now, so it runs after the
						// new text has been processed.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToSavedOffset(this, scrollView));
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
		} else if (id == DIALOG_GET_TRACK_INFO) {
			// Live streams use StreamInfoTask with MetadataCallback2, asset items use
			// MetadataLoadTask on an asset file descriptor, and other items use RemoteInfoTask on
			// the URI. Each task is stored in trackInfoTask.
			if (trackInfoItem != null) {
				boolean isStream = trackInfoItem.getTrackType().isLiveStream();
				if (isStream) {
					AudioItem audioItem = trackInfoItem;
					trackInfoItem = audioItem;
					MetadataCallback2 callback = new MetadataCallback2(this, audioItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					trackInfoTask = task;
					task.execute(audioItem.getUri());
				} else {
					AudioItem audioItem = trackInfoItem;
					trackInfoItem = audioItem;
					AltTrackInfoCallback listener = new AltTrackInfoCallback(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						trackInfoTask = task;
						try {
							String fromUri = audioItem.getUri();
							// Asset paths are prefixed with the playlist's audio folder, or with
							// the fixed radio folder when there is no playlist; an empty folder
							// leaves the path unchanged. For example, folder "F" and URI "a.mp3"
							// open "F/a.mp3".
							String folderName = playlist != null ? playlist.getAudioFolder() : "Radio39312/radio_playlist_285378_297912_39312";
							if (folderName != null && !"".equals(folderName)) {
								fromUri = folderName + "/" + fromUri;
							}
							AssetFileDescriptor afd = getAssets().openFd(fromUri);
							task.execute(afd);
						} catch (IOException ex) {
							ex.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							Runnable errorRunnable = null;
							if (handler != null) {
								errorRunnable = new AltTrackInfoErrorTask(this, audioItem);
								handler.post(errorRunnable);
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						trackInfoTask = task;
						task.execute(audioItem.getUri());
					}
				}
			} else {
				// With no item to fetch, the missing-info runnable is posted and the failure is
				// recorded in Analytics.
				if (handler != null) {
					Runnable rebuildDialogRunnable = new AltMissingInfoToastTask(this);
					handler.post(rebuildDialogRunnable);
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ERROR) {
			DialogHelper.prepareAboutDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean result = true;
		result = super.onPrepareOptionsMenu(menu);
		return result;
	}

	/**
	 * When returning from the stopped state, an expandable playlist is refreshed according to the
	 * manager's saved status.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			AdHelper.isEnabled();

			// EXPANDED starts a fresh expansion, and SAVED loads the file with a one-day limit
			// (86,400,000 ms). Any other status does nothing.
			PlaylistStatus status = Radio39312_PlaylistManager.loadStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The scroll state is applied once and then cleared, so later resumes keep the user's
		// current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		AdHelper.onActivityResumed(Radio39312.this);
	}

	/**
	 * Marks a configuration change in progress; onPause clears the flag again.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		inConfigurationChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the state that onCreate and onRestoreInstanceState read back, under the same keys.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is saved only while the track info dialog shows; otherwise onCreate
		// defaults it to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.showAd(this);
		UiHelper.applyThemeColor(getSupportActionBar(), lastListPosition);
		// The player type is reread on every start, so preference changes made while the screen
		// was stopped take effect.
		playerType = PodcastPreferences.getPlaybackMode(this);

		// Binds at most once per start, using BIND_AUTO_CREATE so the service is created if
		// needed. onStop resets both flags so the next start binds again.
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;

				Intent startIntent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
				startIntent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);

				bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
		// Each receiver is created and registered only after onStop has cleared the previous one,
		// so every registerReceiver is paired with one unregisterReceiver.
		if (audioServiceReceiver == null) {
			IntentFilter changeFilter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
			changeFilter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
			changeFilter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
			changeFilter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
			changeFilter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
			changeFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio39312$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, changeFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneSetFilter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			ringtoneSetFilter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
			ringtoneSetFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio39312$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, ringtoneSetFilter);
		}
		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio39312$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Refreshes the time and buttons from the service. It does nothing until the service is
		// connected.
		updateProgress();
		Analytics.trackActivityStart(Radio39312.this, "Radio");
	}

	/**
	 * Undoes the work of onStart in reverse: saving the playlist, cancelling the refresh task,
	 * unbinding, unregistering the receivers and dropping cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Saves the expandable playlist unless the manager is already saving or expanding it.
		if (playlistIsExpandable && !Radio39312_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
		}
		// Also unbinds a bind that was requested but has not connected yet, then resets both flags
		// for the next onStart.
		if (serviceBound || bindRequested) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// These views are found again by id through their setters on the next use.
		trackTitleView = null;
		seekBar = null;

		// Also clears startProgressWhenReady, so a pending spinner request does not survive the
		// stop.
		hideRefreshProgress();

		AdHelper.onDestroyAds();
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Sends the current playlist to the manager service for writing under the same file name that
	 * loadPlaylist and expandPlaylist use.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.SAVE", null, this, Radio39312_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39312_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and only swaps its playlist afterwards, then restores
	 * the list position stored by savePlaybackState.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio39312));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// The first visible row and its top offset default to 0 and 0 when nothing was saved.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, which may be
	 * different objects, and persists it under PLAYLIST_MODE. A toast appears only for a non-empty
	 * message; the options menu passes null.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist audioServicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(SHUFFLE_MODE_KEY, mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist, persists it under
	 * REPEAT_MODE, and shows a toast only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode change, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(change);
		}
		if (playlist != null) {
			playlist.setRepeatMode(change);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, change.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Reuses one Toast so rapid taps replace its text instead of queueing separate toasts.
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
	 * Pause is shown only when isPlaying is true and the service plays this playlist; otherwise
	 * play is shown. For example, while the service plays another screen's list, play stays
	 * visible.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the audio cache service holds a downloaded file for the given uri
	boolean isCached(String fromUri) {
		// Checks whether the file at the path the cache service maps the URI to exists. A null or
		// empty URI, or an unbound cache service, gives false.
		return audioCacheService != null && fromUri != null && fromUri.length() > 0
				&& new File(audioCacheService.getPath(fromUri)).exists();
	}

	/**
	 * Sets the playlist's current index, hands the playlist to the service with autoResume off,
	 * and sends play with TRACK_INDEX. If the service is not yet bound, it binds with the same
	 * intent; otherwise it refreshes the progress at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();

			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next updateProgress write the service's
			// now-playing text, because it only sets the title while that view is null.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	/**
	 * When the service holds a different object describing the same playlist, the track the
	 * service is playing is located in the new playlist and made current there, and the playback
	 * state is copied over. The new playlist is then given to the service. A service playing an
	 * unrelated playlist is left untouched by the early return.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		AudioService audioService = this.audioService;
		if (audioService != null && newPlaylist != null) {
			Playlist stalePlaylist = audioService.getPlaylist();
			if (stalePlaylist != null) {
				Playlist.ensureInitialized();

				// Callers have just stored the new playlist in the playlist field, so the track
				// search is skipped when the service already holds that very object.
				if (!stalePlaylist.isSameInstance((Object) playlist)) {
					if (!stalePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int currentTrackIndex = stalePlaylist.getCurrentIndex();
					// The old index is kept only if it still points at the item being played. For
					// example, if index 3 now holds another item, the playing item is searched by
					// item and then by URI, and a result of -1 leaves the new playlist's index
					// unchanged.
					if (currentTrackIndex == -1 || !AudioItem.isSameItem(stalePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem changeItem = audioService.getCurrentItem();
						if (changeItem != null) {
							currentTrackIndex = newPlaylist.indexOfItem(changeItem);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(changeItem.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}

				// Copied only when the service already had a playlist.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looks up the view lazily; a layout without time_current makes this a no-op.
	 */
	void setCurrentTimeText(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their labels. Any other value throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeName;
		switch (ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}

	/**
	 * Records the title in statusText even when the view is missing, so saved state and the
	 * receivers still see it.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Non-null only between registration in onStart and unregistration in onStop.
	 */
	private Radio39312$AudioServiceReceiver audioServiceReceiver;
	private Radio39312$SetRingtoneReceiver setRingtoneReceiver;
	private Radio39312$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Asks the manager service to fill an empty playlist shell from the track resource arrays,
	 * using the current shuffle mode and repeat OFF, and to save it to the JSON file afterwards.
	 * The spinner shows until the playlist-manager receiver gets the result.
	 */
	final void expandPlaylist() {
		PlaylistMode playbackMode = getPlaybackMode();
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.EXPAND", null, this, Radio39312_PlaylistManager.class);
		Playlist expandablePlaylist = new PlaylistBuilder(this).setAudioFolder("Radio39312/radio_playlist_285378_297912_39312").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(playbackMode)
				.setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
		// If the builder yields nothing, a toast is shown and the existing playlist is bound
		// instead.
		if (expandablePlaylist != null) {
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", expandablePlaylist);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio39312_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio39312_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio39312_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio39312_track_types);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39312_playlist.json");
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Passes the age limit to the manager service as MAX_AGE_MILLISECS. The receiver handles
	 * PLAYLIST_LOADED by adopting the playlist and PLAYLIST_NOT_LOADED by expanding.
	 */
	private void loadPlaylist(long minAgeInMillis) {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.LOAD", null, this, Radio39312_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39312_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", minAgeInMillis);
		startService(intent);
	}

	/**
	 * With a current service track, the text is its now-playing text, unless that is the no-track
	 * string, plus the URI when allowed. Otherwise the playlist's current item is described. Empty
	 * text falls back to the screen title, so a text/plain send intent is always returned.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.includeUriInShare()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		} else {
			// A current index of -1 means no track is selected, so no description is attempted.
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = describeItem(playlist.getCurrentItem());
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, UiHelper.getTitle(Radio39312.this, lastListPosition));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}

	/**
	 * Precedence is the activity's playlist, then the service, then SEQUENTIAL.
	 */
	final PlaylistMode getPlaybackMode() {
		PlaylistMode result = null;

		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}

		return result;
	}

	/**
	 * Also drops any pending request, so a later onCreateOptionsMenu does not restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Before the menu exists, the request is remembered; onCreateOptionsMenu shows the spinner
	 * once the refresh item is found.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * updateProgress posts progressUpdater on the time view one second ahead while playing.
	 * shareHelper runs the pause blink through AltVisibilityToggleTask.
	 */
	Runnable progressUpdater = new AltProgressUpdateTask(this);
	ProgressIndicator shareHelper = new ProgressIndicator(new AltVisibilityToggleTask(this));

	// Toggled by AltVisibilityToggleTask while the elapsed time blinks.
	boolean blinkVisible;

	/**
	 * Afterwards, download and delete requests fall back to intents sent to AudioCacheService.
	 */
	void clearCacheState() {
		audioCacheService = null;
	}

	/**
	 * Requires a bound service and a playlist that isSamePlaylist as the service's. The receivers
	 * and controls use this to ignore playback of other lists.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Acts only while the service plays this playlist. It fills the title when no title view is
	 * cached, shows the position, schedules the next tick while playing, and syncs the play and
	 * pause buttons.
	 */
	final void updateProgress() {
		if (audioService != null) {
			if (isServicePlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// A position of -1 is shown as 0:00, the same as having no current track.
					int position = audioService.getCurrentPosition();
					if (position != -1) {
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						setCurrentTimeText("0:00");
					}

					// Each call while playing posts one more tick one second (1000 ms) later, and
					// nothing is posted while paused or stopped.
					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(progressUpdater, 1000);
						}
					}
				} else {
					setCurrentTimeText("0:00");
				}
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Stores the first visible row and its top offset for bindListAdapter, plus the playlist's
	 * state name and current index when a playlist exists.
	 */
	private void savePlaybackState() {
		int i = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// With no rows shown, the offset is 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", i);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
}
