/*
 * Runs the radio screen: a track list backed by a Playlist, transport buttons, a seek bar with
 * time text, and dialogs that show a track's details. The playlist is either built directly from
 * resource arrays or, when expandable, loaded and expanded by a playlist manager service whose
 * replies arrive through PlaylistManagerReceiver. Playback lives in a bound AudioService: the
 * activity binds in onStart, sends most commands as intents to it and some as direct calls, and
 * redraws from the broadcasts AudioServiceReceiver handles; onStop unbinds and unregisters all
 * three receivers. The playlist field is shared with both receivers, and syncPlaylist keeps the
 * service's copy aligned with it. Shuffle and repeat modes and the list scroll position persist in
 * shared preferences.
 */
package com.mivorio.dev297912.app285378;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Build;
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

public class Radio39313 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Refresh action of the options menu; null while the menu is not built or the action was
	 * removed, and then spinner requests wait in progressActive.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh action existed; onCreateOptionsMenu
	 * shows it then, and it survives recreation as StartProgressWhenActionReady.
	 */
	private boolean progressActive;
	/**
	 * Whether the options menu keeps its refresh action; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist comes from the playlist manager instead of only the resource arrays; it
	 * drives loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	private boolean retainingInstance;
    /**
     * True while the track info dialog is showing; saved and restored with the instance.
     */
    boolean showingTrackInfo;
    /**
     * The trackInfo strings are the details onPrepareDialog writes into the track info dialog,
     * each saved and restored with the instance.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
	private View trackInfoView;
    /**
     * Scroll offset of the dialog's description, captured in onSaveInstanceState while the dialog
     * shows and reapplied after recreation.
     */
    int trackInfoScrollY;
	/**
	 * -1 until onCreate reads the theme color through UiHelper.
	 */
	int themeId = -1;
	/**
	 * Item whose details are being fetched; dialog 3 starts its lookup from it, and a failed asset
	 * open clears it.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * The running lookup task, cancelled in onDestroy.
	 */
	TrackInfoTask infoTask;
	private CacheStateRefreshTask pendingTask;
	/**
	 * List scroll state restored from the saved instance and applied once in onResume.
	 */
	private Parcelable listState;
	
	/**
	 * The playlist this screen shows; the receivers replace it, and it can be a different object
	 * from the one the service holds.
	 */
	Playlist playlist;
	/**
	 * Added to list positions to turn them into playlist indexes.
	 */
	private int listOffset;
	/**
	 * Blinks the time text while paused; the receivers start and stop it.
	 */
	ProgressIndicator progressHelper = new ProgressIndicator(new TrackInfoBlinkRunnable(this));
	/**
	 * Posted to the time view one second after updatePlaybackUi runs while the service plays.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable(this);
	/**
	 * Last text passed to setTrackTitle; compared against the no-track placeholder and saved with
	 * the instance.
	 */
	String statusText;
	/**
	 * Bound playback service; null until connected and after onDestroy.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private PlaybackMode playerType = PlaybackMode.STREAM;
    /**
     * serviceBound and bindRequested together keep onStart from binding twice and let onStop
     * unbind a connection whose bind is still pending.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the ringtone, notification and alarm context menu entries and their
     * handlers.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
	private boolean shareEnabled = true;
	private boolean hasShareAction = false;
	
	/**
	 * View fields are looked up lazily on first use; onStop clears trackTitleView and seekBar, so
	 * they are found again afterwards.
	 */
	TextView currentTimeView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    boolean paused;
    boolean loading = false;
    /**
     * One toast reused by showToast, so a new message replaces the shown text instead of queueing
     * another toast.
     */
    private Toast toast = null;

    /**
     * Created with the activity on the UI thread, so posted runnables run there.
     */
    private final Handler handler = new Handler();
	
	private Radio39313$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio39313$SetRingtoneReceiver setRingtoneReceiver;
	private Radio39313$AudioServiceReceiver audioServiceReceiver;

	AudioCache pendingLoader;

	/**
	 * Bound in onStart or playTrack and unbound in onStop.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);

	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

	/**
	 * Builds the share text for one item. For example, title "Song", artist "Band" and year "1999"
	 * give "Song (Band, 1999)", and the URI is appended after a space when the item shows it. An
	 * item without a title falls back to its bare URI and ignores artist, album and year. A null
	 * item, or one with neither title nor URI, yields an empty string, and the callers share the
	 * app title instead.
	 */
	private String describeItem(AudioItem item) {
		String itemDesc = "";
		if (item != null) {
			itemDesc = item.getTitle();
			if (itemDesc == null || itemDesc.length() <= 0) {
				itemDesc = item.getUri();
				if (itemDesc != null && itemDesc.length() > 0) {
					itemDesc = item.getUri();
				} else {
					itemDesc = "";
				}
			} else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    itemDesc += " (";
                    if (hasArtist) {
                        itemDesc += artist;
                        if (hasAlbum) {
                            itemDesc += ", " + album;
                        }
                        if (hasYear) {
                            itemDesc += ", " + year;
                        }
                    } else if (hasAlbum) {
                        itemDesc += album;
                        if (hasYear) {
                            itemDesc += ", " + year;
                        }
                    } else if (hasYear) {
                        itemDesc += year;
                    }
                    itemDesc += ")";
                }

                if (item.includeUriInShare()) {
                    if (itemDesc.length() > 0) {
                        itemDesc += " ";
                    }
                    itemDesc += item.getUri();
                }
			}
		}
		return itemDesc.length() > 0 ? getString(R.string.listening_to, itemDesc) : "";
	}
	
	/**
	 * Builds the full playlist straight from the four track resource arrays under the asset audio
	 * folder, keeping the current shuffle mode with repeat off; used when the playlist is not
	 * expandable.
	 */
	private Playlist createPlaylist(Context context) {
		Playlist playlist = new PlaylistBuilder(context)
		    .setAudioFolder("Radio39313/radio_playlist_285378_297912_39313")
		    .addTracks(this, R.array.Radio39313_track_files, R.array.Radio39313_track_titles, R.array.Radio39313_track_descriptions, R.array.Radio39313_track_types)
		    .setExpandMode(ExpandMode.AUTOMATIC)
		    .setPlaylistMode(getPlaylistMode())
		    .setRepeatMode(RepeatMode.OFF)
		    .setActivityClassName(getClass().getName())
		    .build();
		return playlist;
	}

	/**
	 * Installs a playlist item as ringtone, notification or alarm sound through
	 * SetRingtoneService, checking storage, item and device first and toasting the reason when a
	 * check fails.
	 */
	private void setItemAsSound(int position, int type) {
        String extStorageState = Environment.getExternalStorageState();
        boolean externalStorageAvailable = Environment.MEDIA_MOUNTED.equals(extStorageState);
        // External storage must be mounted; the message names the requested sound type.
        if (externalStorageAvailable) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// Live streams have no file that could become a sound.
					if (item.getTrackType().isLiveStream()) {
						String typeLabel = getTypeLabel(type);
						String msg = getString(R.string.unable_to_set_live_stream, typeLabel);
						Toast.makeText(Radio39313.this, msg, Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having telephony; only ringtones
						// need a phone radio, so notification and alarm sounds are still allowed
						// without one.
						boolean hasTelephony = true;
						if (telephonyManager != null) {
							hasTelephony = telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						}
						if (!hasTelephony && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Radio39313.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The service does the work and answers with a broadcast that
							// SetRingtoneReceiver gets.
							Intent svcIntent = new Intent(Radio39313.this, SetRingtoneService.class);
							svcIntent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", item);
                            svcIntent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            svcIntent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
							startService(svcIntent);
						}
					}
				} else {
					Toast.makeText(Radio39313.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(Radio39313.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
            String typeLabel = getTypeLabel(type);
            String msg = getString(R.string.unable_to_set_no_external_storage, typeLabel);
			Toast.makeText(Radio39313.this, msg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist file, passing the allowed age in
	 * milliseconds; the answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the latter leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
	    Intent svcIntent = new Intent("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.action.LOAD", null, Radio39313.this,
				Radio39313_PlaylistManager.class);
			svcIntent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
			svcIntent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39313_playlist.json");
			startService(svcIntent);
	}

	/**
	 * The first call creates the adapter; later calls hand the current playlist to the existing
	 * one. Nothing happens without a list view.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Radio39313.this, playlist, R.layout.audio_list_row_radio39313));
			} else {
				PlaylistAdapter la = (PlaylistAdapter) getListAdapter();
				if (la != null) {
					la.setPlaylist(playlist);
				}
			}
			// Restores what saveListPosition stored, the first visible row and its top offset in
			// pixels, both 0 when nothing was saved yet.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * False when the cache service is unbound or the URI is empty; otherwise true when a file
	 * exists at the path the cache service maps the URI to.
	 */
	boolean isFileCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Forgets the cache service once its connection is lost.
	 */
	void clearCacheState() {
		audioCacheService = null;
	}

	/**
	 * Hands newPlaylist to the bound service, first carrying over the service's current item and
	 * playback state. When the service is playing a different playlist the method returns without
	 * touching it, and with no service or no new playlist it does nothing.
	 */
	static void syncPlaylist(Radio39313 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist cur = activity.audioService.getPlaylist();
			if (cur != null) {
				Playlist.ensureInitialized();
				// When the service already holds the activity's playlist object, the index is left
				// as is and only the playback state is copied.
				if (!cur.isSameInstance(activity.playlist)) {
					if (cur.isSamePlaylist(newPlaylist)) {
						int index = cur.getCurrentIndex();
						// The service's index is trusted only if it points at the item actually
						// playing; otherwise that item is searched in the new list by identity,
						// then by URI. Example: index 2 while the playing item sits at 5 in the
						// new list gives 5; an item found nowhere gives -1, which isValidIndex
						// rejects, so the new list keeps its own index.
						if (index == -1 || !AudioItem.isSameItem(cur.getItem(index), activity.audioService.getCurrentItem())) {
                            AudioItem item = activity.audioService.getCurrentItem();
                            if (item != null) {
                                index = newPlaylist.indexOfItem(item);
                                if (index == -1) {
                                    index = newPlaylist.indexOfUri(item.getUri());
                                }
                            } else {
                                index = -1;
                            }
						}
						if (newPlaylist.isValidIndex(index)) {
							newPlaylist.setCurrentIndex(index);
						}
					} else {
						return;
					}
				}
				// The new list records whether the service is playing, paused or stopped.
				newPlaylist.setPlaybackState(activity.audioService.getPlaybackState());
			}
			// Reached whenever the service holds no playlist or a matching one, so it then always
			// ends up with newPlaylist.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refreshPlaylist();
		}
	}

	/**
	 * Sets the shuffle mode on the activity's playlist and on the service's playlist, which may be
	 * a different object, then stores it and toasts the description if one is given.
	 */
	private void setPlaylistMode(PlaylistMode mode, String modeDescString) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}

		if (p != null) {
			p.setPlaylistMode(mode);
		}

		// Stored under PLAYLIST_MODE in a named preferences file, not the activity's own
		// preferences; commit writes synchronously.
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (modeDescString != null && modeDescString.length() > 0) {
			showToast(modeDescString);
		}
	}

	/**
	 * Sets the repeat mode on the service and the shown playlist, stores it under REPEAT_MODE and
	 * toasts the description if one is given.
	 */
	private void setRepeatMode(RepeatMode mode, String modeDescString) {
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

		if (modeDescString != null && modeDescString.length() > 0) {
			showToast(modeDescString);
		}
	}

	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From API 33 on, receivers registered at runtime must declare whether they are exported;
		// RECEIVER_NOT_EXPORTED limits them to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Radio39313.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when playing is true and the service holds this playlist;
	 * otherwise the play button shows. Example: playing true while the service plays another
	 * playlist shows play.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean thisPlaylist = playing && isPlayingThisPlaylist();
    	if (playButton == null) {
    		playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (thisPlaylist) {
            	playButton.setVisibility(View.GONE);    			
    		} else {
            	playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (thisPlaylist) {
            	pauseButton.setVisibility(View.VISIBLE);
    		} else {
    	    	pauseButton.setVisibility(View.GONE);
    		}
    	}
	}

	/**
	 * Makes index the playlist's current track, hands the playlist to the service and starts
	 * playback of that index. Nothing is sent while the service is unbound.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is read through the list adapter, so the adapter must already be set.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {

			if (audioService != null) {
				// The service gets this playlist before the play intent, so TRACK_INDEX refers to
				// it.
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
                audioService.setAutoResume(false);

				Intent svcIntent = new Intent(audioService.getPlayAction(), null, Radio39313.this,
						audioService.getClass());
				svcIntent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);
				startService(svcIntent);

				// Clearing the cached title view makes the next updatePlaybackUi set the title
				// again from the service.
				trackTitleView = null;

				// Unless this player is already bound request that it is bound now
				if (!serviceBound) {
					bindRequested = true;
					bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	void setTimeText(String str) {
    	if (currentTimeView == null) {
    		currentTimeView = (TextView) findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
    		currentTimeView.setText(str);
    	}
	}

	/**
	 * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String typeLabel;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	/**
	 * statusText is updated even when no title view exists, so the text is still saved with the
	 * instance.
	 */
	void setTrackTitle(String statusText) {
		this.statusText = statusText;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null) {
    		trackTitleView.setText(statusText);
    	}
	}

	/**
	 * Asks the playlist manager to rebuild the playlist from the resource arrays, save it and
	 * broadcast PLAYLIST_EXPANDED, and shows the refresh spinner meanwhile.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.action.EXPAND", null, Radio39313.this, Radio39313_PlaylistManager.class);

		// The playlist built here carries folder and modes but no tracks; the manager fills it
		// from the resource ids passed below.
		PlaylistBuilder builder =  new PlaylistBuilder(this);
		Playlist rawPlaylist = builder.setAudioFolder("Radio39313/radio_playlist_285378_297912_39313")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName(getClass().getName())
				.build();

		if (rawPlaylist != null) {

			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", rawPlaylist);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio39313_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio39313_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio39313_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio39313_track_types);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39313_playlist.json");
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(intent);

			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// Without a playlist to send, the list is refreshed with what it already has.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Takes the mode from the shown playlist, else from the service, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
                mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Stores the first visible row and its top in pixels: row 12 scrolled 30 pixels above the top
	 * gives 12 and -30, which setSelectionFromTop restores exactly. Playback state and current
	 * track are stored too when a playlist exists.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False when the service is unbound, when no playlist is shown, or when the service holds a
	 * different playlist; the receivers and buttons use it to decide whether controls follow the
	 * service.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * With a current track in the service, shares its now-playing text, unless that is empty or
	 * the no-track placeholder, plus the item's URI when it allows; otherwise describes the shown
	 * playlist's current item. An empty result falls back to the app title.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
                if (msg.length() > 0) {
                    msg += " ";
                }
                msg += item.getUri();
            }
		} else {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				msg = describeItem(playlist.getCurrentItem());
			}
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, UiHelper.getTitle(this, themeId));
		}
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
		return shareIntent;
	}

	/**
	 * Shows the spinner right away when the refresh action exists, otherwise marks it pending for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActive = false;
		} else {
			progressActive = true;
		}
	}

	/**
	 * Also clears a pending request, so a later menu build shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActive = false;
	}

	/**
	 * Redraws title, time and buttons from the service, but only while it plays this playlist.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
		    	// The title is set only when the title view has not been looked up yet, as after
		    	// playTrack or onStop cleared it.
		    	if (trackTitleView == null) {
		    		setTrackTitle(audioService.getNowPlayingText());
		    	}
		    	int position = audioService.getCurrentPosition();
		    	// A position of -1 is shown as 0:00.
		    	if (position != -1) {
		    		setTimeText(TimeFormatter.format(position));
		    	} else {
		    		setTimeText("0:00");
		    	}
		    	if (audioService.isPlaying() && currentTimeView != null) {
		    		currentTimeView.postDelayed(progressUpdater, 1000);
		    	}
		    } else {
		    	setTimeText("0:00");
		    }
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Asks the playlist manager to write the shown playlist to the JSON file; its reply is a
	 * PLAYLIST_SAVED broadcast.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.action.SAVE", null, Radio39313.this, Radio39313_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39313_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onBackPressed() {
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
	/**
	 * Handles the transport buttons and the shuffle and repeat indicators.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play always makes the service adopt the shown playlist and starts its
					// current track, or track 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

                    Intent svcIntent = new Intent(audioService.getPlayAction(), null, Radio39313.this,
                            audioService.getClass());
					svcIntent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					svcIntent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(svcIntent);

					Analytics.trackEvent("Radio", "Play", "Radio39313");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent svcIntent = new Intent(audioService.getPauseAction(), null, Radio39313.this,
							audioService.getClass());
					startService(svcIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent svcIntent = new Intent(audioService.getStopAction(), null, Radio39313.this,
							audioService.getClass());
					startService(svcIntent);
				}
			} else if (id == R.id.prev) {
				// Previous and next go to the service only while it plays this playlist; otherwise
				// they just move the shown playlist's current item and redraw the rows.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio39313.this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Radio39313.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, Radio39313.this,
							audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Radio39313.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL turns shuffle off.
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
				// starts at OFF.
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

	/**
	 * Runs the action chosen in a row's context menu; the group id picks the action and the item
	 * id gives the row.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		boolean result = true;
		if (index != -1) {
			// Item ids hold list positions; adding listOffset gives the playlist index.
			index += listOffset;
			switch (item.getGroupId()) {
			case 1:
			    if (ringtoneEnabled) {
			    	setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
			    }
				break;
			case 2:
				if (notificationEnabled) {
			    	setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
			    }
			    break;
			case 3:
                if (alarmEnabled) {
			    	setItemAsSound(index, RingtoneManager.TYPE_ALARM);
			    }
			    break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String msg = describeItem(audioItem);
							if (msg.length() == 0) {
								msg = getString(R.string.listening_to, UiHelper.getTitle(this, themeId));
							}
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
						} else {
							Toast.makeText(Radio39313.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Radio39313.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
            case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						boolean stream = audioItem.getTrackType().isLiveStream();
						// Stored before showDialog(3) because onPrepareDialog reads it to start
						// the lookup.
						gettingTrackInfo = audioItem;
						showDialog(3);
					}
				}
				break;
            case 11:
				{
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						// Only downloadable non-stream items are fetched; a bound cache service is
						// called directly, otherwise the download is started by intent with
						// AUTOPLAY true.
						if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(item2.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio39313");
						}
					}
				}
                break;
			case 12:
				{
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						// Same as the previous case, but with AUTOPLAY false.
						if (item2 != null && item2.isDownloadable() && !item2.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(item2.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item2.getUri());
								intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
                break;
            case 13:
				{
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
				}
                break;
			case 14:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio39313");
				break;
			case 15:
                playTrack(index);
                Analytics.trackEvent("Radio", "Play", "Radio39313");
                break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause is sent only when the chosen row is the current item of the playlist
					// the service holds.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, Radio39313.this,
								audioService.getClass());
						startService(intent);
					}
				}
                break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						Intent intent = new Intent(audioService.getStopAction(), null, Radio39313.this,
								audioService.getClass());
						startService(intent);
					}
				}
                break;
			case 18:
				{
					boolean changed = false;
					if (audioService != null && playlist != null) {
						// For the playing item the service position is reset as well as the value
						// stored for its URI; for any other item only the stored value, and only
						// with a bound cache service. The rows redraw only when something changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							// Playing from the item to delete
							audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.setInt(playlist.getItemUri(index), 0);
							}
							changed = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.setInt(playlist.getItemUri(index), 0);
								changed = true;
							}
						}
						if (changed) {
							BaseAdapter la = (BaseAdapter) getListAdapter();
							if (la != null) {
								la.notifyDataSetChanged();
							}
						}
					}
				}
                break;
			case 19:
				{
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
							// A bound cache service deletes directly; otherwise a DELETE intent
							// starts it.
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(item2.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
								intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item2.getUri());
								startService(intent);
							}
						}
					}
				}
                break;
			default:
				// Unknown groups, and items with id -1, go to the superclass.
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

    /**
     * Inflates the controls, wires the buttons, restores saved state, then either loads or builds
     * the playlist, or waits for a load or expansion already running in the playlist manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

    	ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
    	if (controlsStub != null) {
    		controlsStub.setLayoutResource(R.layout.radio_controls);
    		// NO_ID keeps the id set inside the inflated layout instead of replacing it.
    		controlsStub.setInflatedId(-1);
    		View controlsView = controlsStub.inflate();
    		if (controlsView == null) {
    			controlsStub.setVisibility(View.GONE);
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


		Analytics.init(this);

		if (themeId == -1) {
            themeId = UiHelper.getThemeColor(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			UiHelper.setDisplayHomeAsUp(actionBar, false);
            UiHelper.applyThemeColor(actionBar, themeId);
		}

   		ListView lv = getListView();
    	registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio39313_background_image);
        }

        boolean restoreTrackInfo = false;
        if (savedInstanceState != null) {
			// The saved state restores the track info dialog, title and refresh flags.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Presence of gettingTrackInfo also needs to determine if it needs to be restored
            gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
            // A stored lookup item means the track info dialog has to come back after recreation.
            restoreTrackInfo = gettingTrackInfo != null;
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
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

		// Without a load or expansion running, expandable playlists are loaded through the manager
		// and answered by broadcast, while others are built here and shown at once.
		if (!Radio39313_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio39313_track_types, R.array.Radio39313_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				// Normally a saved playlist up to 24 hours old is accepted (86,400,000 ms); 0 is
				// passed while track info is showing or being restored.
				if (!showingTrackInfo && !restoreTrackInfo) {
					maxAge = 24 * 60 * 60 * 1000; // 24 hours
				}
				loadPlaylist(maxAge);
			} else {
                playlist = createPlaylist(Radio39313.this);
                updateListAdapter(lv);
			}
		} else {
			// While the manager is busy, expandability is computed only on a fresh start; after
			// recreation the restored flags stand, and a running expansion brings back the
			// spinner.
			if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio39313_track_types, R.array.Radio39313_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio39313_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

        // Volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.canShowInterstitial();

		AppInitializer.initialize(this);
	}

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    	// Item ids are list positions; onContextItemSelected adds listOffset again to find the
    	// item.
    	int index = adapterMenuInfo.position + listOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
    			AudioItem item = playlist.getItem(index);
    			if (item != null) {
    				menu.setHeaderTitle(item.getTitle());
    			    // Track info is offered only for a row with an item; the other entries depend
    			    // on their flags.
    			    menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
    			} else {
    				menu.setHeaderTitle(R.string.audio_context_menu_title);
    			}
    			if (ringtoneEnabled) {
		    	    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
    			}
    			if (notificationEnabled) {
		    	    menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
    			}
    			if (alarmEnabled) {
		    	    menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
    			}
    			if (shareEnabled) {
		    	    menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
    			}
    	}
    }

	/**
	 * Dialog 0 is the about dialog, 2 the track info dialog and 3 an indeterminate progress dialog
	 * shown during a lookup.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		if (id == 0) {
			dialog = DialogHelper.createAboutDialog(this);
		} else if (id == 2) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this))
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new ResetFlagOnDialogClick(this))
				.setOnCancelListener(new ResetFlagOnDialogCancel(this))
				.create();
		} else if (id == 3) {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = (Dialog) progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTrackInfoOnDialogCancel(this));
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

		// Without a share action the share item is removed; with one, the provider gets the share
		// intent as it is when the menu is built.
		if (hasShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		UiHelper.addCommonMenuItems(inflater, menu);

		// The refresh item stays only when the playlist needs it, and a spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActive) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

    /**
     * Cancels a running lookup and drops the service and item references; the background image's
     * drawables are released from the view.
     */
    @Override
	protected void onDestroy() {
		AdHelper.onStopAds();
		super.onDestroy();

		AudioService localService = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		gettingTrackInfo = null;
		audioService = null;

		if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indexes are ignored; any other row plays its track.
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio39313");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * A true result marks the item handled; false lets UiHelper and then the superclass try it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.stop) {
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
		} else if (id == R.id.refresh) {
			// The list position is saved first so the new list from the expansion can scroll back
			// to it.
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio39313");
			Analytics.trackEvent("Radio", "Refresh", null);
		} else if (id == R.id.share) {
			startActivity(createShareIntent());
		} else if (id == R.id.shuffle_mode_on) {
			// These return false even after acting, so the common handler and the superclass see
			// them too.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			result = false;
		} else if (id == R.id.shuffle_mode_off) {
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
		} else if (id == R.id.repeat_mode_off) {
			// Repeat items are handled only with a playlist.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				result = false;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				result = false;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				result = false;
			}
		} else if (id == R.id.goto_current_track) {
			if (playlist != null) {
				AudioService service = audioService;
			}
			// This item always ends by showing the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		} else {
			result = false;
		}
		return result || UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause() {
		AdHelper.preloadAd();
		AdHelper.onPauseAds();
		super.onPause();
		// The list position is saved every time the screen leaves the foreground.
		saveListPosition();
		retainingInstance = false;
    }

	/**
	 * Dialog 2 gets the stored details; dialog 3 starts the lookup for gettingTrackInfo; dialog 0
	 * is prepared by DialogHelper.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {

				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					// A missing or empty title shows the no-title text.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				// Each optional field is shown with its heading and divider only when non-empty;
				// otherwise all three are GONE, so rows from an earlier track do not linger.
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll to the saved offset happens after the new text
							// is laid out.
							scrollView.post(new ScrollToSavedOffsetDialog(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

			}
		} else if (id == 3) {
			AudioItem item = gettingTrackInfo;
			if (item != null) {
				// Streams are queried by URI, assets by opening their descriptor, and other items
				// remotely by URI.
				if (item.getTrackType().isLiveStream()) {
					gettingTrackInfo = item;
					TrackInfoStreamListener listener = new TrackInfoStreamListener(this, item);
					StreamInfoTask task = new StreamInfoTask(listener);
					infoTask = task;
					task.execute(item.getUri());
				} else {
					gettingTrackInfo = item;
					MetadataTrackInfoListener listener = new MetadataTrackInfoListener(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						infoTask = task;
						try {
							String uri = item.getUri();
							// Asset paths are relative to the audio folder: folder F and URI a.mp3
							// open F/a.mp3; an empty folder leaves the URI as is.
							String folder = playlist != null ? playlist.getAudioFolder() : "Radio39313/radio_playlist_285378_297912_39313";
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							task.execute(getAssets().openFd(uri));
						} catch (IOException e) {
							// An asset that cannot be opened clears the task and item, and the
							// failure runnable is posted.
							e.printStackTrace();
							infoTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new TrackInfoFailureRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without an item to look up, an error runnable is posted and the event is logged.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogHelper.prepareAboutDialog(dialog);
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	/**
	 * Only expandable playlists react: EXPANDED starts a new expansion, SAVED reloads the saved
	 * file accepting up to 24 hours of age, and other statuses leave the list unchanged.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			AdHelper.isEnabled();
			PlaylistStatus status = Radio39313_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000); // 24 hours
			}
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Kept until onResume applies it to the list.
    	listState = savedInstanceState.getParcelable("listState");
	}

    @Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Cleared after use, so later resumes keep the user's scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdHelper.onActivityResumed(this);
	}

    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Set here and reset in onPause.
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	if (gettingTrackInfo != null) {
    		outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
    	}
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	// The dialog's scroll offset is read only while it shows; otherwise the last captured
    	// value is not written.
    	if (showingTrackInfo && trackInfoView != null) {
    		View view = trackInfoView.findViewById(R.id.scrollview);
    		if (view != null) {
    			trackInfoScrollY = view.getScrollY();
		    	outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
    	}
    	outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressActive);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }

	/**
	 * Binds to the audio service unless bound or pending, registers the three receivers, then
	 * redraws the playback controls.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		AdHelper.showAd(this);
		UiHelper.applyThemeColor(getSupportActionBar(), themeId);

        // Get the type of player to use
		playerType = PodcastPreferences.getPlaybackMode(this);

        // Bind to the service unless this activity is already bound or a bind request is pending
        if (!serviceBound && !bindRequested) {
            // Marked before bindService so a second onStart does not bind again before the
            // connection arrives.
            bindRequested = true;

            Intent svcIntent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, Radio39313.this,
                    AudioService.class);
            svcIntent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
            bindService(svcIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

		// Each receiver is created and registered only when its field is null; onStop unregisters
		// and nulls it, so registrations pair up across start and stop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio39313$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerAppReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio39313$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerAppReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio39313$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerAppReceiver(playlistManagerReceiver, filter);
			}
		}

		// Redraws at once in case the service is already connected and playing this playlist.
		updatePlaybackUi();

		Analytics.trackActivityStart(this, "Radio");
	}

	/**
	 * Saves an expandable playlist unless the manager is saving or expanding, then unbinds,
	 * unregisters the receivers and releases cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Radio39313_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}

		// Unbind from the AudioService if bound
		if (serviceBound || bindRequested) {
			// Unbinding also covers a bind that was requested but has not yet connected.
			unbindService(audioConnection);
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

    	// Cleared so these views are looked up again on next use.
    	trackTitleView = null;
    	seekBar = null;
		// Also clears a pending spinner request.
		hideRefreshProgress();

		AdHelper.onDestroyAds();

		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService localService = audioService;
	}

}
