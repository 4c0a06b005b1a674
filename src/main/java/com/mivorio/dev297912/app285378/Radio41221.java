/*
 * Activity that lists a radio playlist and controls playback through a bound AudioService. The
 * playlist is either built directly from resource arrays or, when expandable, loaded and expanded
 * asynchronously by Radio41221_PlaylistManager, whose results arrive through the playlist receiver
 * and replace the playlist field. onStart binds the audio service and registers three broadcast
 * receivers, and onStop undoes both, so receivers only update the screen between those calls.
 * Package-visible fields such as audioService, playlist, seekBar, statusText and
 * progressController are shared with the receivers and connection objects. Most playback UI
 * updates are gated by isPlayingPlaylist, which is true only when the service plays this
 * activity's list.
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
import android.content.res.Resources;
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

public class Radio41221 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Managed dialog ids passed to showDialog; the progress id also starts the track-info fetch in
	 * onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

	/**
	 * Context menu group ids, dispatched on in onContextItemSelected; each must be distinct
	 * because the group alone selects the action.
	 */
	private static final int MENU_GROUP_RINGTONE = 1;
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;

	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_TRACK_FROM_QUEUE = 15;
    private static final int MENU_GROUP_PAUSE_TRACK = 16;
    private static final int MENU_GROUP_STOP_TRACK = 17;
    private static final int MENU_GROUP_CLEAR_PROGRESS = 18;
	private static final int MENU_GROUP_DELETE = 19; 
	
	/**
	 * File name passed to the playlist manager for load, save and expand; PLAYLIST_NAME is the
	 * audio folder and the asset-folder fallback for track info.
	 */
	private static final String PLAYLIST_FILE = "Radio41221_playlist.json";
	private static final String PLAYLIST_NAME = "Radio41221/radio_playlist_285378_297912_41221";
	/**
	 * Keys in the activity's private preferences, written by savePlaybackState; updateListAdapter
	 * reads the two list keys back to restore scrolling.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";

	/**
	 * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATUS_TEXT = "StatusText";

	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

	private static final String PROGRESS_SHOWING = "StartProgressWhenActionReady";
	private static final String REFRESH_ENABLED = "NeedRefreshAction";
	private static final String IS_EXPANDABLE = "PlaylistIsExpandable";

	/**
	 * -1 marks the colour as not yet resolved; onCreate fills it once.
	 */
	int themeColor = -1;

	AudioCache fetchTask;
	/**
	 * Last text given to setTrackTitle, kept even when no title view exists so it can be saved
	 * across recreation; receivers compare it with the no-track text.
	 */
	String statusText;
	/**
	 * When true, onPrepareDialog fills the info view and onSaveInstanceState records its scroll
	 * position.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * The running track-info task, cancelled in onDestroy.
	 */
	TrackInfoTask currentTask;
	int trackInfoScrollY;

	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoAlbum;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; a non-null value is saved across recreation, and onCreate
	 * treats it as a fetch in progress.
	 */
	AudioItem trackInfoItem;

	/**
	 * Added to list positions to get playlist indexes; this private field is never assigned in
	 * this class, so it stays 0 and positions equal indexes.
	 */
	private int listOffset;

	/**
	 * Decides whether the playlist goes through the manager: loaded in onCreate, saved in onStop
	 * and reloaded in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Pending request to show the refresh spinner, set when the menu item did not yet exist;
	 * onCreateOptionsMenu applies it.
	 */
	private boolean progressShowing;
	/**
	 * Null until the options menu is built, and also when the refresh entry is removed.
	 */
	private MenuItem refreshItem;

	private CacheSyncTask4 loadTask;

	private ImageView backgroundImage;

	private TextView trackTitleView;
	TextView timeCurrentView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	Playlist playlist;
	private PlaybackMode playerType = PlaybackMode.STREAM;

	// Toast
	private Toast toast = null;

	// Service
	AudioService audioService;
	/**
	 * Each receiver field is non-null exactly while that receiver is registered: created and
	 * registered in onStart, unregistered and cleared in onStop.
	 */
	private Radio41221$AudioServiceReceiver audioReceiver;
	private Radio41221$SetRingtoneReceiver ringtoneReceiver;
    private Radio41221$PlaylistManagerReceiver playlistReceiver;
	AudioCacheService cacheService;

	/**
	 * bindRequested stops onStart from binding a second time before the connection arrives; onStop
	 * unbinds when either flag is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging = false;
	/**
	 * These private flags keep their initial values in this class, so the context menu offers
	 * track info and share but no ringtone, notification or alarm entries.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareVisible = false;
	/**
	 * Whether the options menu keeps its refresh entry.
	 */
	private boolean needRefresh;

	// Progress
	SeekBar seekBar;
	/**
	 * Blinks the progress display; the audio receiver starts it on Paused and stops it on
	 * Preparing, Playing and Stopped.
	 */
	ProgressIndicator progressController = new ProgressIndicator(new BlinkRunnable3(this));
	/**
	 * Posted one second ahead on the time view by updateProgress while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater2(this);
	boolean pendingFlag;

	boolean hasPendingLoad = false;
	/**
	 * Used to post error runnables from onPrepareDialog so they run after the dialog has been
	 * prepared.
	 */
	private final Handler handler = new Handler();
	private ServiceConnection audioConnection = new PlaybackConnection(this);
	private ServiceConnection cacheConnection = new CacheConnection(this);

    /**
     * List scroll state restored from the bundle and applied once in onResume.
     */
    private Parcelable listState;

	/**
	 * Share text for one item: the title followed by any of album, artist and year in that order
	 * inside parentheses, joined by ", ", then the URI when the item asks for it. Example: title
	 * "Song", artist "Band", year "1999", no album gives "Song (Band, 1999)". Without a title only
	 * the URI is used, with no parentheses. A null item or empty result returns "", letting
	 * callers fall back to the app title.
	 */
	private String buildTrackText(AudioItem item) {
		String trackText;
		if (item == null) {
			trackText = "";
		} else {
			trackText = item.getTitle();
			if (trackText == null || trackText.length() <= 0) {
				trackText = null;

				String trackFile = item.getUri();
				if (trackFile != null && trackFile.length() > 0) {
					trackText = item.getUri();
				}

				if (trackText == null) {
					trackText = "";
				}
			} else {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					trackText += " (";
					if (hasAlbum) {
						trackText += album;
						if (hasArtist) {
							trackText += ", " + artist;
						}
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasArtist) {
						trackText += artist;
						if (hasYear) {
							trackText += ", " + year;
						}
					} else if (hasYear) {
						trackText += year;
					}
					trackText += ")";
				}

				if (item.includeUriInShare()) {
					if (trackText.length() > 0) {
						trackText += " ";
					}
					trackText += item.getUri();
				}
			}
		}
		// Non-empty text is wrapped in the listening_to format string.
		return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// AdHelper is told before super, which may finish the activity.
		AdHelper.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int viewId = view.getId();
			// The service is given this playlist first so that the play request acts on this list;
			// the index falls back to 0 without a playlist, and the player type is the same value
			// onStart uses when binding.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(intent);

					Analytics.trackEvent("Radio", "Play", "Radio41221");
				}
			} else if (viewId == R.id.pause) {
				// Pause and stop do nothing until the service is bound.
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {

				// When the service plays this list the service changes track; otherwise only the
				// local cursor moves and the rows redraw, and no playback starts.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);

						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; without a playlist it starts from
				// OFF, and setRepeatMode still updates the service and preferences.
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;

		int itemId = item.getItemId();
		// An id of -1 is not a row entry, so the default handling applies.
		if (itemId == -1) {
			result = super.onContextItemSelected(item);
		} else {
			// Item ids hold the row position set in onCreateContextMenu, so the offset is added
			// once here to get the playlist index.
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_NOTIFICATION:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_ALARM:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String shareText = buildTrackText(audioItem);
                            // When the item yields no share text, the app title is shared instead.
                            if (shareText.length() == 0) {
                                shareText = getString(R.string.listening_to, UiHelper.getTitle(this, themeColor));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
				}
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// Storing the item and showing the progress dialog is what starts the
						// fetch, in onPrepareDialog.
						trackInfoItem = audioItem;
						showDialog(DIALOG_TRACK_INFO_PROGRESS);
					}
				}
				break;
			case MENU_GROUP_PLAY_TRACK:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio41221");
				break;
			case MENU_GROUP_PAUSE_TRACK:
				// Pause and stop act only on the track the service is playing from this list;
				// auto-resume is turned off first so the request is not undone.
				if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}					
				break;
			case MENU_GROUP_STOP_TRACK:
				if (audioService != null && playlist != null && isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}					
				break;
			case MENU_GROUP_CLEAR_PROGRESS:
                // Resets the stored position for the row's URI through the cache service; for the
                // track now playing the service's position is reset too. Rows redraw only when
                // something was reset, and nothing happens without a bound service and a playlist.
                boolean redraw = false;
                if (audioService != null && playlist != null) {
                    if (isPlayingPlaylist() && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();

                        if (cacheService != null) {
                            cacheService.setInt(playlist.getItemUri(index), 0);
                        }
                        redraw = true;
                    } else if (cacheService != null) {
                        cacheService.setInt(playlist.getItemUri(index), 0);
                        redraw = true;
                    }

                    if (redraw) {
                        // Try to update the row view
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
				break;
			case MENU_GROUP_PLAY_TRACK_FROM_QUEUE:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio41221");
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Live streams and non-downloadable items are skipped. Without a bound
						// cache service the download is started by intent instead, carrying the
						// URI and an AUTOPLAY flag of true.
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadFile(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);

								startService(intent);
							}
							
							Analytics.trackEvent("Radio", "Play", "Radio41221");
						}
					}
				}

				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						// Same as the entry above, but the intent path sets AUTOPLAY to false.
						if (audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadFile(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);

								startService(intent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Deletes the cached file through the bound service, or by a DELETE intent to the
			// cache service when it is not bound.
			case MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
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
		}
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is given the controls layout before inflating; an inflated id of -1
		// (View.NO_ID) lets the inflated root keep its own id.
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.radio_controls);

            playerStub.setInflatedId(-1);
			View playerView = playerStub.inflate();
			if (playerView == null) {
				playerStub.setVisibility(View.GONE);
			}
		}

		// Buttons are looked up only when not yet known, the same lazy pattern updatePlayButtons
		// uses.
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

		Analytics.init(this);

		// The theme colour is resolved only on the first creation.
		if (this.themeColor == -1) {
			this.themeColor = UiHelper.getThemeColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setDisplayHomeAsUp(actionBar, false);
			UiHelper.applyThemeColor(actionBar, this.themeColor);
		}

		// Register for list context menus
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Setup background
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {

			// Apply background
			Resources res = getResources();
			ImageLoader.loadImage(backgroundImage, res, R.drawable.radio41221_background_image);
		}

		// UI State
		boolean gettingTrackInfo = false;
		// Restores the UI state saved in onSaveInstanceState; a saved trackInfoItem means a
		// track-info fetch was still running.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
			if (trackInfoItem != null) {
				gettingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT);
			if (statusText != null) {
				// Putting the title back also sets statusText again.
				setTrackTitle(statusText);
			}

			// Refresh button
			progressShowing = savedInstanceState.getBoolean(PROGRESS_SHOWING);
			needRefresh = savedInstanceState.getBoolean(REFRESH_ENABLED);
			playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE);
		}

		// Load the playlist
		if (!Radio41221_PlaylistManager.isLoadingOrExpanding(this)) {
			// Build the playlist
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio41221_track_types, R.array.Radio41221_track_files);
			if (this.playlistExpandable) {
				this.needRefresh = true;

				// A one-day maximum age when no track info is showing, otherwise none
				long maxAgeMillisecs = 0;
				if (!showingTrackInfo && !gettingTrackInfo) {
					// 1000*60*60*24 = 86,400,000 fits in an int, so the int product does not
					// overflow before it widens to long.
					maxAgeMillisecs = 1000 * 60 * 60 * 24;					
				}
				loadPlaylist(maxAgeMillisecs);
			} else {
				// A non-expandable playlist is built synchronously from the resource arrays and
				// shown at once.
				playlist = new PlaylistBuilder(this)
								.setAudioFolder(PLAYLIST_NAME)
								.addTracks(this, R.array.Radio41221_track_files, R.array.Radio41221_track_titles,
											  R.array.Radio41221_track_descriptions, R.array.Radio41221_track_types)
								.setExpandMode(ExpandMode.AUTOMATIC)
								.setPlaylistMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setActivityClassName(getClass().getName())
								.build();
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start the flags are computed here; after recreation they came from the
			// bundle. showRefreshing defers the spinner until the menu exists.
			if (savedInstanceState == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio41221_track_types, R.array.Radio41221_track_files);
				this.needRefresh = this.playlistExpandable;
			}
			if (Radio41221_PlaylistManager.isExpanding(this)) {
				showRefreshing();
			}
		}

		// Apply volume key presses
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.onCreateAds();

        AppInitializer.initialize(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids store the row position rather than the playlist index, so onContextItemSelected
        // adds the offset exactly once.
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    // The header falls back to a generic title when the row has no item.
                    menu.setHeaderTitle(audioItem.getTitle());

                    menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled) {
                    menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
	}

	/**
	 * Managed dialogs are created once and reused, so content that changes per showing is filled
	 * in onPrepareDialog instead.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogHelper.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO_PROGRESS:
			ProgressDialog progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(getString(R.string.getting_track_info));
			progressDlg.setIndeterminate(true);
			progressDlg.setOnCancelListener(new TaskCancelListener(this));
			dialog = progressDlg;
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its children.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog infoDlg = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
							.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
							.setOnCancelListener(new InfoCancelListener(this)).create();
			dialog = infoDlg;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Share
        if (shareVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// Style
		UiHelper.addCommonMenuItems(inflater, menu);

		// Refresh
		if (needRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshing();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdHelper.onStopAds();

		super.onDestroy();

		AudioService audioService = this.audioService;
		// The info task is cancelled and the item cleared so a finished fetch has nothing to act
		// on.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		trackInfoItem = null;

		this.audioService = null;

		// Release the bitmap
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int posn = listOffset + position;
		// A negative index is skipped; with the offset at 0 a list position is never negative.
		if (posn >= 0) {
			playTrack(posn);
			Analytics.trackEvent("Radio", "Play", "Radio41221");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		// This entry always ends by showing the no-current-track toast.
		case R.id.goto_current_track:
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;
		case R.id.refresh:
			// Scroll state is saved first because updateListAdapter, run when the expanded list
			// arrives, restores the position from preferences.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio41221");
			Analytics.trackEvent("Radio", "Refresh", null);
            result = true;
			break;
		} // end switch
        // Items not handled above go to the common menu handler, and only then to the default
        // handling.
        if (!result) {
            if (!UiHelper.handleCommonMenuItem(this, item)) {
                result = super.onOptionsItemSelected(item);
            } else {
                result = true;
            }
        }
        return result;
    }

	@Override
	protected void onPause() {
		AdHelper.preloadAd();
		AdHelper.onPauseAds();

		super.onPause();

		// Persists the list scroll position and playback state whenever the activity leaves the
		// foreground.
		savePlaybackState();

		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each optional field shows its heading, divider and text together, or hides all three
		// when empty; the title instead falls back to a placeholder.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleView.setText(trackInfoTitle);
						} else {
							titleView.setText(getString(R.string.track_has_no_title));
						}
					}

					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (artistView != null) {
							artistView.setText(trackInfoArtist);
							artistView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (artistView != null) {
							artistView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (albumView != null) {
							albumView.setText(trackInfoAlbum);
							albumView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (albumView != null) {
							albumView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (yearView != null) {
							yearView.setText(trackInfoYear);
							yearView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (yearView != null) {
							yearView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (shoutcastView != null) {
							shoutcastView.setText(trackInfoShoutcast);
							shoutcastView.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (shoutcastView != null) {
							shoutcastView.setVisibility(View.GONE);
						}
					}

					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (descriptionView != null) {
							descriptionView.setText(trackInfoDescription);
							descriptionView.setVisibility(View.VISIBLE);

							final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll happens after layout, when the restored
								// trackInfoScrollY can be reached.
								scrollView.post(new Runnable() {
									@Override
									public void run() {
										scrollView.scrollTo(0, trackInfoScrollY);
									}
								});
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (descriptionView != null) {
							descriptionView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO_PROGRESS) {
			// Picks the fetcher by item kind: live streams use StreamInfoTask on the URI, assets
			// use MetadataLoadTask on an opened asset file, other items use RemoteInfoTask on the
			// URI; the task is kept in currentTask so it can be cancelled.
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				if (audioItem.getTrackType().isLiveStream()) {
					trackInfoItem = audioItem;
					StreamMetadataCallback callback = new StreamMetadataCallback(this, audioItem);
					StreamInfoTask task = new StreamInfoTask(callback);
					currentTask = task;

					String uri = audioItem.getUri();
					task.execute(uri);
				} else {
					trackInfoItem = audioItem;
					TrackInfoCallback4 callback = new TrackInfoCallback4(this, audioItem);

					if (audioItem.isAsset()) {
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						currentTask = metadataTask;

						try {
							String trackName = audioItem.getUri();
							// The asset path is folder plus "/" plus the item URI, e.g. folder "F"
							// and URI "a.mp3" give "F/a.mp3"; an empty or null folder uses the URI
							// alone.
							String assetFolder = playlist != null ? playlist.getAudioFolder() : PLAYLIST_NAME;
							String assetName;
							if (assetFolder == null || "".equals(assetFolder)) {
								assetName = trackName;
							} else {
								assetName = assetFolder + "/" + trackName;
							}
							AssetFileDescriptor assetFile = getAssets().openFd(assetName);
							metadataTask.execute(assetFile);
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask3(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						currentTask = remoteTask;
						remoteTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Without an item the failure is reported by a posted runnable and counted in
				// analytics.
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			DialogHelper.prepareAboutDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Expand playlist if ready
		if (this.playlistExpandable) {
			AdHelper.isEnabled();
			PlaylistStatus status = Radio41221_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillisecs = 1000 * 60 * 60 * 24;
                loadPlaylist(maxAgeMillisecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
        // Held until onResume, where the list state is applied once.
        listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            // Cleared so later resumes do not jump back to this old position.
            listState = null;
        }

		AdHelper.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        // The dialog scroll offset is only saved while track info is showing; the info strings are
        // saved even when null.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

		outState.putBoolean(PROGRESS_SHOWING, progressShowing);
		outState.putBoolean(REFRESH_ENABLED, needRefresh);
		outState.putBoolean(IS_EXPANDABLE, playlistExpandable);

		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		AdHelper.showAd(this);

		UiHelper.applyThemeColor(getSupportActionBar(), this.themeColor);

		playerType = PodcastPreferences.getPlaybackMode(this);

		// Setup audio service
		if (!serviceBound) {
			if (!bindRequested) {
				bindRequested = true;

				Intent intent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
				intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
		}

		// Each receiver is registered only if not already, matching the unregistering in onStop.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Radio41221$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Radio41221$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (this.playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			this.playlistReceiver = new Radio41221$PlaylistManagerReceiver(this);
			if (this.playlistReceiver != null) {
				registerReceiver(this.playlistReceiver, filter);
			}
		}

		// Brings time and buttons up to date when the service is already bound.
		updateProgress();

		Analytics.trackActivityStart(this, "Radio");
	}

    private void savePlaybackState() {
        // The first visible row plus its pixel offset (0 for an empty list) let
        // setSelectionFromTop restore the exact scroll; the playback keys are written only when a
        // playlist exists.
        int lastIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int lastTop = firstChild == null ? 0 : firstChild.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, lastIndex);
                editor.putInt(LIST_TOP, lastTop);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * The first call creates the adapter and later calls swap its playlist, then the scroll
     * position saved by savePlaybackState is restored; a null list view does nothing. Any adapter
     * already set must be a PlaylistAdapter.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41221));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int lastIndex = prefs.getInt(LIST_INDEX, 0);
                int lastTop = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(lastIndex, lastTop);
            }
        }
    }

    /**
     * The mode is set on both the local and the service playlist, which may be separate objects,
     * then stored as PLAYLIST_MODE in the shared preferences file; a null or empty text shows no
     * message, as the menu path passes null.
     */
    private void setPlaylistMode(PlaylistMode mode, String text) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showMessage(text);
        }
    }

    /**
     * Same pattern as setPlaylistMode, storing REPEAT_MODE; the service gets the mode through its
     * own setter.
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (text != null && text.length() > 0) {
            showMessage(text);
        }
    }

    private void showMessage(String message) {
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

	void updatePlayButtons(boolean isPlaying) {
        // The buttons show playing only when the service plays this list, so exactly one of play
        // and pause is visible; stop is left unchanged.
        boolean playing = isPlaying && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
        if (pauseButton != null) {
            if (playing) {
               pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * The local index is set even without a service. The list adapter must already be set, as
	 * getItem is called on it directly. Clearing trackTitleView makes the next updateProgress read
	 * the title from the service again. If not yet bound, the service is bound with the same play
	 * intent.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);
			startService(intent);

			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateProgress();
			}
		}
	}

	/**
	 * The gate for nearly all playback UI updates: true only when the service is bound and plays
	 * the same list as this activity.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	@Override
	protected void onStop() {

		super.onStop();

		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio41221_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
		}

		// Stop any running tasks
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbind the service
		if (serviceBound || bindRequested) {
			// Unbinds whether the connection completed or was only requested, and clears both
			// flags so onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// View references are dropped so the next lookup uses findViewById; hideRefreshing also
		// clears any pending spinner request.
		trackTitleView = null;
		seekBar = null;

		hideRefreshing();

		AdHelper.onDestroyAds();
		Analytics.trackActivityStop(this);
	}

    /**
     * Prefers the service's now-playing text unless it is the no-track text, adding the URI when
     * the current item allows it; otherwise the playlist's current item is described by
     * buildTrackText. Empty text falls back to the app title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String statusText = audioService.getNowPlayingText();
            if (statusText != null && statusText.length() > 0) {
                if (statusText.equals(getString(R.string.no_track))) {
                    shareText = "";
                } else {
                    shareText = getString(R.string.listening_to, statusText);
                }
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.includeUriInShare()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = buildTrackText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, UiHelper.getTitle(this, themeColor));
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return sendIntent;
    }

	private void setAsRingtone(int index, int type) {
		// Requires mounted external storage. Live streams are rejected, and a ringtone is refused
		// on devices reporting PHONE_TYPE_NONE; a missing telephony manager is treated as a phone.
		// The item, audio folder and type are sent to SetRingtoneService.
		boolean hasStorage = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (hasStorage) {
			if (playlist != null) {
				AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
				if (audioItem != null) {
					if (audioItem.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG)
										.show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
						boolean isPhone = true;
						if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
							isPhone = false;
						}
						if (!isPhone && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG)
							.show();
		}
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the text still survives
	 * recreation.
	 */
	void setTrackTitle(String newTitle) {
		statusText = newTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}

	void setTimeText(String newText) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(newText);
		}
	}

	/**
	 * Only the three RingtoneManager types are accepted; any other value throws.
	 */
	private String ringtoneTypeName(int type) {
		String rtName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			rtName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			rtName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			rtName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return rtName;
	}

    /**
     * Asynchronous: the answer arrives as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the
     * receiver expand instead.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.action.LOAD", null, this, Radio41221_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * The current playlist is put into the intent as a parcel for the manager to write to
     * PLAYLIST_FILE.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.action.SAVE", null, this, Radio41221_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41221.PlaylistManager.action.EXPAND", null, this, Radio41221_PlaylistManager.class);

        // Builds a playlist holding only folder and modes (the local variable hides the field,
        // which is unchanged) and sends the resource array ids for the manager to add the tracks.
        // The manager saves the result, and the spinner stays until PLAYLIST_EXPANDED or an
        // ERROR_EXPANDING status.
        PlaylistMode playlistMode = getPlaylistMode();
        Playlist playlist = new PlaylistBuilder(this)
                .setAudioFolder(PLAYLIST_NAME)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(playlistMode)
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(getClass().getName())
                .build();

        if (playlist != null) {
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41221_track_files);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41221_track_titles);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41221_track_descriptions);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41221_track_types);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;

        // The mode comes from the local playlist first, then the service, else SEQUENTIAL.
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
		return playlistMode;
	}

	private void showRefreshing() {
		// Without a menu item yet, the request is remembered in progressShowing for
		// onCreateOptionsMenu; once applied the flag is cleared.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}

	}

	final void hideRefreshing() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressShowing = false;
	}

	final void updateProgress() {
		// Runs only while the service plays this list. The title is set only when trackTitleView
		// is null, as after playTrack or onStop. A position of -1 shows "0:00", and while playing
		// progressUpdater is posted one second later.
		if (audioService != null && isPlayingPlaylist()) {
			boolean hasTrack = audioService.hasCurrentTrack();
			if (hasTrack) {

				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getCurrentPosition();
				if (pos != -1) {
					setTimeText(TimeFormatter.format(pos));
				} else {
					setTimeText("0:00");
				}

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayButtons(audioService.isPlaying());
		}
	}

	// True when the cache service has a local file for the given track
	final boolean isCached(String uri) {
		// Also false when no cache service is bound or the URI is null or empty.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	// Forgets the cache service once its connection is lost
	static void resetCacheState(Radio41221 activity) {
		activity.cacheService = null;
	}

	/**
	 * Hands a playlist to the service, keeping its current track. If the service list is a
	 * different list, nothing is handed over; if it is the same list in another instance, the
	 * service's current item is located in the new one, by the service index when that item
	 * matches, else by item, then by URI. Example: the service plays "b.mp3" at index 3 and the
	 * new list holds it at 5, so 5 becomes current. Playback state is copied before the hand-over.
	 */
	static void applyPlaylist(Radio41221 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.ensureInitialized();
				if (!servicePlaylist.isSameInstance(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = playlist.indexOfItem(currentItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one outside the new list leaves its current index as it
					// was.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}

                playlist.setPlaybackState(activity.audioService.getPlaybackState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}

}
