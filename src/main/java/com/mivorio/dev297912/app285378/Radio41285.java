/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives two services
 * through intents: a bound audio service and a playlist-manager service. onCreate either builds
 * the playlist straight from bundled resource arrays or, when it is expandable, asks the manager
 * to load a saved copy. The manager answers by broadcast, and the playlist receiver installs the
 * answer and syncs it to the audio service. onStart binds the audio service and registers three
 * receivers, and onStop unregisters them, so UI updates arrive only between those calls. The
 * receivers read and write shared fields such as playlist, audioService, seekBar and statusText
 * directly, and the options and context menus add share, ringtone, cache and track-info actions.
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
import android.graphics.Color;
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

public class Radio41285 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * White means no color has been chosen yet; onCreate then replaces it with the theme's color.
	 */
	int themeColor = Color.WHITE;
	
	/**
	 * True when the track list must be expanded by the playlist manager rather than built
	 * directly. It decides whether onCreate, onRestart and onStop load or save through the
	 * manager, and it is kept across recreation.
	 */
	private boolean playlistExpandable;
	/**
	 * Overwritten from preferences in each onStart.
	 */
	private PlaybackMode playerSource = PlaybackMode.STREAM;
	/**
	 * Created once and reused by showToast, so a new message replaces the old one instead of
	 * queuing behind it.
	 */
	private Toast toast = null;
	
	/**
	 * serviceBound is package-visible, and bindPending is set whenever bindService is called.
	 * onStart binds only when both are false, and onStop unbinds when either is true and then
	 * clears both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	
	/**
	 * These flags decide which context-menu entries onCreateContextMenu adds and which actions
	 * onContextItemSelected honours. Ringtone, notification and alarm start false; share starts
	 * true.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	/**
	 * Starts false and is not changed in this class, so onCreateOptionsMenu removes the share
	 * action item.
	 */
	private boolean shareEnabled = false;
	boolean firstLoad = false;
	boolean autoPlay;
	
	/**
	 * Fetched track metadata shown by dialog 2. These fields are saved in onSaveInstanceState and
	 * read back in onCreate, so the dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Set in onRetainNonConfigurationInstance and reset in the next onPause.
	 */
	private boolean configChanging;
	
	private final Handler handler = new Handler();
	/**
	 * List scroll state from the saved bundle; onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it once the item is found.
	 */
	private boolean showProgress;
	/**
	 * Keeps the refresh item in the options menu; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to adapter positions to turn them into playlist indexes; it keeps its default of 0 in
	 * this class.
	 */
	private int listOffset;
	boolean showingTrackInfo;
	
	AudioCache playlistLoader;
	AudioCacheService cacheService;
	
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is missing. The audio
	 * receiver compares it with the no-track string.
	 */
	String statusText;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView backgroundImage;
	/**
	 * Views looked up lazily, because the controls come from a ViewStub. onStop clears seekBar so
	 * it is found again.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	
	private TextView trackTitleView;
	private View trackInfoView;
	
	/**
	 * The activity's own playlist; isPlaylistActive compares it with the service's playlist to
	 * decide whether broadcasts apply.
	 */
	Playlist playlist;
	AudioService audioService;
	AudioItem trackInfoItem;
	
	/**
	 * Both connection objects are given this activity.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
	
	private Radio41285$AudioServiceReceiver audioServiceReceiver;
	private Radio41285$SetRingtoneReceiver ringtoneReceiver;
	private Radio41285$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask5 loadTask;
	
	/**
	 * progressTicker blinks the current time while paused. progressUpdater is posted 1000 ms ahead
	 * by refreshPlaybackState while playing.
	 */
	ProgressIndicator progressTicker = new ProgressIndicator(new BlinkRunnableAlt(this));
	Runnable progressUpdater = new ProgressUpdaterAlt(this);
	
	/**
	 * The running track-info task started for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask asyncTask;
	
	/**
	 * Builds share text for one item. The title is followed by its non-empty artist, album and
	 * year in brackets, joined by ", ". For example, title "Song" with album "LP" and year "1999"
	 * gives "Song (LP, 1999)". With no title the URI is used instead. A null item, or one with no
	 * title and no URI, returns "" so callers can choose their own default.
	 */
	private String formatTrackTitle(AudioItem item) {
		String title = "";
		if (item != null) {
			title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String fullTitle = title + " (";
					if (hasArtist) {
						fullTitle += artist;
						
						if (hasAlbum) {
							fullTitle += ", " + album;
						}
						if (hasYear) {
							fullTitle += ", " + year;
						}
					}
					else if (hasAlbum) {
						fullTitle += album;
						
						if (hasYear) {
							fullTitle += ", " + year;
						}
					}
					else if (hasYear) {
						fullTitle += year;
					}
					fullTitle += ")";
					title = fullTitle;
				}
				
				// Only items that ask for it get their URI appended, after a space.
				if (item.includeUriInShare()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			}
			else {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				}
				else {
					title = "";
				}
			}
		}
		
		// A non-empty title is wrapped in the listening_to string resource.
		return title.length() > 0 ? getString(R.string.listening_to, title) : "";
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, not a live
	 * stream, and telephony for the ringtone type. Each failure shows a toast, and most of them
	 * name the sound type. On success the item, the audio folder and the type go to
	 * SetRingtoneService, whose result comes back later as a broadcast.
	 */
	private void setRingtone(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					}
					else {
						
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as phone-capable. Only PHONE_TYPE_NONE
						// blocks the ringtone type; notification and alarm sounds pass.
						boolean phoneEnabled = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
						
						if (phoneEnabled || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the manager to read the saved JSON playlist, passing maxAgeMillis as the maximum age.
	 * The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. Callers pass 86400000 ms (24
	 * h) or 0.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.action.LOAD", null, this, Radio41285_PlaylistManager.class);
		
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41285_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		
		startService(intent);
	}
	
	/**
	 * The first call creates the adapter; later calls swap the current playlist into the existing
	 * one. The scroll position saved by saveListPosition is then restored. The argument is only
	 * null-checked, and the list is fetched again for scrolling.
	 */
	void setupListAdapter(ListView list) {
		
		if (list != null) {
			if (getListAdapter() == null) {
				int rowLayout = R.layout.audio_list_row_radio41285;
				
				setListAdapter(new PlaylistAdapter(this, playlist, rowLayout));
			}
			else {
				// setListAdapter above only ever installs a PlaylistAdapter, so the cast holds for
				// adapters set here.
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences preferences = getPreferences(0);
			if (preferences != null) {
				// Stored by saveListPosition: the first visible row, and its top offset in pixels.
				int currentIndex = preferences.getInt("listIndex", 0);
				int currentTop = preferences.getInt("listTop", 0);
				
				list = getListView();
				list.setSelectionFromTop(currentIndex, currentTop);
			}
		}
	}
	
	/**
	 * The local playlist and the service's playlist can be different objects, so each gets the new
	 * order. The order is then stored under PLAYLIST_MODE, and the menu callers pass null to skip
	 * the toast.
	 */
	private void setPlaylistOrder(PlaylistMode order, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(order);
		}
		
		// A service without a playlist is left unchanged here.
		Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
		if (serviceList != null) {
			serviceList.setPlaylistMode(order);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Same pattern as setPlaylistOrder: the service, the local playlist and the REPEAT_MODE
	 * preference are updated, and a toast is shown only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", 0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Null or empty messages are ignored.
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
	 * Exactly one of play and pause is shown. Playing counts only while the service plays this
	 * activity's playlist, so a different list always shows Play.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		isPlaying = isPlaying && isPlaylistActive();
		
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False whenever the cache service is not connected or the URI is null or empty; otherwise it
	 * checks that the file at the service's path for the URI exists.
	 */
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}
	
	// Forgets the cache service once its connection is lost
	void releaseCacheService() {
		cacheService = null;
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected
	 * when the service is already playing from an equivalent list.
	 */
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				// Runs before the service's list is compared with any other list.
				Playlist.ensureInitialized();
				
				// When the service already holds the activity's current playlist object, index
				// matching is skipped and only the playback state is copied. When it holds an
				// unrelated playlist, the method returns without touching the service.
				if (!serviceList.isSameInstance(playlist)) {
					if (!serviceList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept only if it points at the item actually playing.
					// Otherwise the playing item is searched for in the new list, first as an item
					// and then by URI; with nothing playing the index becomes -1.
					int currentIndex = serviceList.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOfItem(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					// An index of -1, or any index outside the new list, leaves the new list's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The list takes the service's state, so rows show what is really playing.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			// Reached when the service had no playlist or held a matching one.
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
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
	 * Play first hands the local playlist to the service, then starts its play action with the
	 * current index (0 with no playlist) and player type 3. Prev and next go through the service
	 * only while it plays this list; otherwise they just move the local selection and redraw the
	 * rows. Shuffle toggles between two orders, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and
	 * back to OFF.
	 */
	@Override
	public void onClick(View view) {
		
		if (view != null) {
			int buttonId = view.getId();
			
			if (buttonId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(intent);
					
					Analytics.trackEvent("Radio", "Play", "Radio41285");
				}
			}
			else if (buttonId == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					
					startService(intent);
				}
			}
			else if (buttonId == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					
					startService(intent);
				}
			}
			else if (buttonId == R.id.prev) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				
			}
			else if (buttonId == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					
					startService(intent);
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffled, so the next tap turns
				// shuffle off.
				if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
					setPlaylistOrder(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistOrder(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (buttonId == R.id.indicator_repeat_box) {
				// With no playlist the cycle starts from OFF, so the first tap asks for ONE_TRACK.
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
				}
			}
		}
	}

	/**
	 * The item id holds the adapter position that onCreateContextMenu stored; adding listOffset
	 * gives the playlist index. The group id picks the action: groups 1 to 4 and 6 match the
	 * entries added there, and groups 11 to 19 handle caching and playback. Id -1 and unknown
	 * groups go to the superclass; every handled group returns true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int itemId = item.getItemId();
		
		if (itemId != -1) {
			
			int index = listOffset + itemId;
			
			Intent intent;
			
			switch (item.getGroupId()) {
			case 1:
				// The ringtone groups re-check their flags, so a disabled action does nothing even
				// if its item appears.
				if (ringtoneAllowed) {
					setRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
				
			case 2:
				if (notificationAllowed) {
					setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
				
			case 3:
				if (alarmAllowed) {
					setRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
				
			case 4:
				intent = null;
				
				if (shareAllowed) {
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String shareTitle = formatTrackTitle(audioItem);
							// With no title or URI, the share text falls back to the app's title.
							if (shareTitle.length() == 0) {
								shareTitle = getString(R.string.listening_to, UiHelper.getTitle(this, themeColor));
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareTitle);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
				
				break;
				
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					
					if (audioItem != null) {
						// The item is stored for onPrepareDialog, which starts the metadata fetch
						// when dialog 3 opens.
						audioItem.getTrackType().isLiveStream();
						trackInfoItem = audioItem;
						showDialog(3);
					}
				}
				break;
				
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					// Only downloadable, non-live items are fetched. A connected cache service
					// downloads directly; otherwise AudioCacheService is started with the DOWNLOAD
					// action. Group 11 asks for autoplay and group 12 does not.
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(audioItem.getUri(), false, true);
						}
						else {
							Intent serviceIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
						
						Analytics.trackEvent("Radio", "Play", "Radio41285");
					}
					break;
				}
				break;
				
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.downloadFile(audioItem.getUri(), false, false);
						}
						else {
							Intent serviceIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
							serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
					break;
				}
				break;
				
			case 13:
				// Cancelling needs a connected cache service; without one nothing happens.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
					break;
				}
				break;
				
			case 14:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio41285");
				break;
			case 15:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio41285");
				break;
				
			case 16:
				if (audioService != null && playlist != null) {
					boolean realVisibleState = false;
					// Pause and stop act only when this item is the current track of the playlist
					// the service is playing. Auto-resume is turned off first.
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						realVisibleState = true;
					}
					
					if (realVisibleState) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
				
			case 17:
				if (audioService != null && playlist != null) {
					boolean realVisibleState = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						realVisibleState = true;
					}
					
					if (realVisibleState) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
				
			case 18:
				if (audioService != null && playlist != null) {
					boolean shouldNotify = false;
					boolean realVisibleState = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						realVisibleState = true;
					}
					
					// For the playing track, the service position and the cached value for the URI
					// both go to 0. For any other track only the cached value is reset, which
					// needs the cache service. The rows are redrawn only if something was reset.
					if (realVisibleState) {
						audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						shouldNotify = true;
						if (cacheService != null) {
							cacheService.setInt(playlist.getItemUri(index), 0);
						}
					}
					else {
						if (cacheService != null) {
							cacheService.setInt(playlist.getItemUri(index), 0);
							shouldNotify = true;
						}
					}
					
					if (shouldNotify) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						
						if (cacheService != null) {
							// A connected cache service deletes the file directly; otherwise a
							// DELETE intent carries the URI to the service.
							cacheService.deleteCachedFile(audioItem.getUri());
						}
						
						else {
							Intent serviceIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
							serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
							startService(serviceIntent);
						}
					}
					break;
				}
				break;
				
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String typeName = null;
		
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
	 * Needs the list adapter to be set, because the item is read from it at index. The playlist is
	 * pushed to the service with auto-resume off, and play starts at that index.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		AudioItem item = (AudioItem)getListAdapter().getItem(index);
		
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);
				startService(intent);
				
				// Clearing the title view makes refreshPlaybackState set the title from the
				// service again, and setTrackTitle looks the view up afresh.
				trackTitleView = null;
				// An unbound activity binds with the same intent and refreshes once connected; a
				// bound one refreshes now.
				if (!serviceBound) {
					bindPending = true;
					bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	            }
				else {
					refreshPlaybackState();
				}
			}
		}
	}
	
	/**
	 * Sends the manager an empty playlist carrying folder, order, repeat OFF and this activity's
	 * class. With it go the four resource-array ids and the file name, and the manager is told to
	 * save after expanding. The spinner shown here is hidden by the PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.action.EXPAND", null, this, Radio41285_PlaylistManager.class);
		
		Playlist expandedPlaylist = new PlaylistBuilder(this)
		.setAudioFolder("Radio41285/radio_playlist_285378_297912_41285")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlaylistMode(getPlaylistOrder())
		.setRepeatMode(RepeatMode.OFF)
		.setActivityClassName(getClass().getName())
		.build();
		
		if (expandedPlaylist != null) {
			
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", expandedPlaylist);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41285_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41285_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41285_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41285_track_types);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41285_playlist.json");
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshProgress();
		}
		else {
			// If the builder returns null, the adapter is bound to whatever playlist is already
			// held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}
	
	/**
	 * Takes the order from the local playlist first, then from the service, and defaults to
	 * SEQUENTIAL when neither exists. The null check at the top always passes.
	 */
	final PlaylistMode getPlaylistOrder() {
		PlaylistMode order = null;
		
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				order = audioService.getPlaylistMode();
			}
			else {
				order = PlaylistMode.SEQUENTIAL;
			}
		}
		
		return order;
	}
	
	/**
	 * Saves the first visible row and its top offset, so setupListAdapter can scroll back. With a
	 * playlist it also stores its playback state name and current index.
	 */
	private void saveListPosition() {
		int currentIndex = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int currentTop = firstView == null ? 0 : firstView.getTop();
		
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", currentIndex);
				editor.putInt("listTop", currentTop);
				
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	/**
	 * True only with a service, a local playlist, and the service holding an equivalent playlist
	 * (isSamePlaylist, not identity). The receivers and the button logic depend on it.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	void setCurrentTime(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}
	
	/**
	 * The service's now-playing text wins when it has a current track and the text is not the
	 * no-track message, with the URI added for items that ask for it. Otherwise the local current
	 * item is formatted, and if still empty the app title is used.
	 */
	private Intent buildShareIntent() {
		String shareTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareTitle = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.includeUriInShare()) {
				if (shareTitle.length() > 0) {
					shareTitle += " ";
				}
				shareTitle += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareTitle = formatTrackTitle(playlist.getCurrentItem());
		}
		
		if (shareTitle.length() == 0) { shareTitle = getString(R.string.listening_to, UiHelper.getTitle(this, themeColor)); }
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
		
		return shareIntent;
	}
	
	/**
	 * statusText is updated even when the view is missing, so the title is saved and restored
	 * across recreation.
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
	 * If the refresh item exists, the spinner is shown now. Otherwise showProgress stays true so
	 * onCreateOptionsMenu shows it later; after showing it the flag is cleared so the request is
	 * not replayed.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showProgress = false;
		}
		else {
			showProgress = true;
		}
	}
	
	/**
	 * Clears both the spinner and any pending request.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showProgress = false;
	}
	
	/**
	 * Does nothing unless the service plays this playlist. The title is written only when the
	 * title view is not cached, which happens after onStop or playTrack. A position of -1 shows
	 * "0:00".
	 */
	final void refreshPlaybackState() {
		if (audioService != null && isPlaylistActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				int playPosition = audioService.getCurrentPosition();
				if (playPosition != -1) {
					setCurrentTime(TimeFormatter.format(playPosition));
				}
				else {
					setCurrentTime("0:00");
				}
				
				// While playing, the progress updater is posted 1000 ms ahead on the time view;
				// with no time view nothing is scheduled.
				if (audioService.isPlaying() && timeCurrent != null) {
					timeCurrent.postDelayed(progressUpdater, 1000);
				}
			}
			else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/**
	 * Sends the current playlist to the manager to be written to the same JSON file that
	 * loadPlaylist reads.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.action.SAVE", null, this, Radio41285_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41285_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
		
		startService(intent);
	}

	/**
	 * Setup runs in this order: controls, buttons, theme, list, background, restored state, then
	 * playlist. The playlist step comes last because it depends on restored flags such as
	 * showingTrackInfo.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep their own id, so the play, pause and stop
			// buttons can be looked up afterwards.
			controls.setInflatedId(View.NO_ID);
			View view = controls.inflate();
			if (view == null) {
				controls.setVisibility(View.GONE);
			}
		}
		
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
		
		Analytics.init(this);
		
		if (themeColor == Color.WHITE) {
			themeColor = UiHelper.getThemeColor(this);
		}
		
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			UiHelper.setDisplayHomeAsUp(ab, false);
			UiHelper.applyThemeColor(ab, themeColor);
		}
		
		ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41285_background_image);
		}
		
		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when a track-info fetch or dialog was in progress when state was saved.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
			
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
			
			showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}
		
		// When the manager is idle and the playlist is expandable, the saved copy is loaded with a
		// max age of 86400000 ms, or 0 while track info is being shown or restored. When it is not
		// expandable, the playlist is built straight from the four resource arrays.
		if (!Radio41285_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio41285_track_types,
					R.array.Radio41285_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
			}
			
			else {
				playlist = new PlaylistBuilder(this)
				.setAudioFolder("Radio41285/radio_playlist_285378_297912_41285")
				.addTracks(this,
						R.array.Radio41285_track_files,
						R.array.Radio41285_track_titles,
						R.array.Radio41285_track_descriptions,
						R.array.Radio41285_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistOrder())
				.setRepeatMode(RepeatMode.OFF)
				.setActivityClassName(getClass().getName())
				.build();
				
				setupListAdapter(list);
			}
			
		}
		else {
			// While the manager is busy no new request is sent. A fresh start recomputes the
			// expandable flag, and the spinner is shown if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio41285_track_types, R.array.Radio41285_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Radio41285_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdHelper.onCreateAds();
		
		AppInitializer.initialize(this);
	}

	/**
	 * Items get the adapter position as their id, not the playlist index; onContextItemSelected
	 * adds listOffset back. No entries are added for an invalid position. Track info needs a
	 * non-null item, and the other entries depend on the permission flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + listOffset;
		AudioItem audioItem = null;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			audioItem = playlist.getItem(position);
			
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			if (ringtoneAllowed) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog and id 2 the track-info dialog, whose listeners get this activity.
	 * Id 3 is an indeterminate progress dialog; its task starts in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogHelper.createAboutDialog(this);
				break;
			case 2:
				// The view is kept so onPrepareDialog and onSaveInstanceState can reach its fields
				// and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickFlagListener(this))
				.setOnCancelListener(new DialogCancelFlagListener(this))
				.create();
				break;
			case 3:
				dialog = new ProgressDialog(this);
				((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog)dialog).setIndeterminate(true);
				((ProgressDialog)dialog).setOnCancelListener(new DialogCancelTaskListener(this));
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
		
		// When shareEnabled is false the share item is removed.
		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu);
		
		// The refresh item is kept only when needed, and a spinner request made earlier is shown
		// on it now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showProgress) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the track-info task and drops the service and item references. The background
	 * image's drawables are cleared so the view no longer holds them.
	 */
	@Override
	protected void onDestroy() {
		AdHelper.onStopAds();
		super.onDestroy();
		
		AudioService audioService = this.audioService;
		
		if (asyncTask != null) {
			asyncTask.cancel(true);
			asyncTask = null;
		}
		trackInfoItem = null;
		
		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		// Negative indexes are ignored; the click still reaches the superclass.
		int index = position + listOffset;
		
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio41285");
		}
		
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		switch (item.getItemId()) {
		case R.id.refresh:
			// The scroll position is saved before expanding, so setupListAdapter can restore it
			// when the expanded list arrives.
			saveListPosition();
			expandPlaylist();
			handled = true;
			Analytics.trackEvent("Radio", "Refresh", "Radio41285");
			Analytics.trackEvent("Radio", "Refresh", null);
			break;
			
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService = this.audioService;
			}
			// This item always shows the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
			
		// Repeat items count as handled only when there is a playlist; otherwise they fall through
		// to the common handler.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
			
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
			
		// Shuffle items change the order but leave handled false, so the common handler and the
		// superclass still see them.
		case R.id.shuffle_mode_on:
			setPlaylistOrder(PlaylistMode.SHUFFLE, null);
			break;
			
		case R.id.shuffle_mode_off:
			setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
			break;
			
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		
		// Unhandled items go to the shared menu helper first, then to the superclass.
		if (!handled) {
			handled = UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause() {
		AdHelper.preloadAd();
		AdHelper.onPauseAds();
		super.onPause();
		// The list position is saved on every pause so setupListAdapter can restore it on return.
		saveListPosition();
		
		configChanging = false;
	}

	/**
	 * For dialog 2, each metadata field is filled in; an empty value hides its heading, divider
	 * and text. A missing title shows the no-title string. Nothing is filled unless
	 * showingTrackInfo is true and the view exists.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView field = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (field != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						field.setText(trackInfoTitle);
					}
					else {
						field.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				field = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (line != null) { line.setVisibility(View.VISIBLE); }
					if (field != null) { field.setText(trackInfoArtist); field.setVisibility(View.VISIBLE); }
				}
				else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (line != null) { line.setVisibility(View.GONE); }
					if (field != null) { field.setVisibility(View.GONE); }
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				field = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (line != null) { line.setVisibility(View.VISIBLE); }
					if (field != null) { field.setText(trackInfoAlbum); field.setVisibility(View.VISIBLE); }
				}
				else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (line != null) { line.setVisibility(View.GONE); }
					if (field != null) { field.setVisibility(View.GONE); }
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				field = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (line != null) { line.setVisibility(View.VISIBLE); }
					if (field != null) { field.setText(trackInfoYear); field.setVisibility(View.VISIBLE); }
				}
				else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (line != null) { line.setVisibility(View.GONE); }
					if (field != null) { field.setVisibility(View.GONE); }
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				field = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (line != null) { line.setVisibility(View.VISIBLE); }
					if (field != null) { field.setText(trackInfoShoutcast); field.setVisibility(View.VISIBLE); }
				}
				else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (line != null) { line.setVisibility(View.GONE); }
					if (field != null) { field.setVisibility(View.GONE); }
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				field = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) { heading.setVisibility(View.VISIBLE); }
					if (line != null) { line.setVisibility(View.VISIBLE); }
					if (field != null) {
						field.setText(trackInfoDescription); field.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// The scroll view needs a layout pass before it can scroll, so the scroll is posted.
							sv.post(new ScrollToPositionRunnable2(this, sv));
						}
					}
				}
				else {
					if (heading != null) { heading.setVisibility(View.GONE); }
					if (line != null) { line.setVisibility(View.GONE); }
					if (field != null) { field.setVisibility(View.GONE); }
				}
			}
		}
		else if (id == 3) {
			AudioItem item = trackInfoItem;
			
			if (item != null) {
				if (item.getTrackType().isLiveStream()) {
					trackInfoItem = item;
					TrackInfoListenerAlt listener = new TrackInfoListenerAlt(this, item);
					
					StreamInfoTask streamTask = new StreamInfoTask(listener);
					asyncTask = streamTask;
					streamTask.execute(new String[] { item.getUri() });
				}
				else {
					trackInfoItem = item;
					TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
					
					if (item.isAsset()) {
						asyncTask = new MetadataLoadTask(callback);
						String assetName;
						try {
							assetName = item.getUri();
							// The asset path is the folder plus "/" plus the URI, e.g.
							// "folder/x.mp3". Without a playlist the built-in folder is used, and
							// an empty folder leaves the URI unchanged.
							String assetDir = playlist != null ? playlist.getAudioFolder() : "Radio41285/radio_playlist_285378_297912_41285";
							if (assetDir != null && !"".equals(assetDir)) {
								assetName = assetDir + "/" + assetName;
							}
							AssetFileDescriptor assetFd = getAssets().openFd(assetName);
							((MetadataLoadTask)asyncTask).execute(new AssetFileDescriptor[] { assetFd });
						} catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared and
							// the error is reported through the handler.
							e.printStackTrace();
							asyncTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable2(this, item));
							}
						}
					}
					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						asyncTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
			}
			else {
				// A missing item is reported with a toast posted on the handler and an analytics
				// event.
				if (handler != null) { handler.post(new TrackInfoToastRunnable(this)); }
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0) {
			DialogHelper.prepareAboutDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, the manager's status is read again. EXPANDED expands once more,
	 * and SAVED reloads the file with a 24 h max age; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			AdHelper.isEnabled();
			PlaylistStatus playlistStatus = Radio41285_PlaylistManager.readStatus(this);
			
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, which applies it to the list once.
		listState = savedInstanceState.getParcelable("listState");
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

	@Override
	public Object onRetainNonConfigurationInstance() {
		// onPause resets this flag, so it is true only between this call and the next pause.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys match those read in onCreate and onRestoreInstanceState. The dialog's scroll offset
	 * is taken only while the track-info dialog is showing and its scroll view exists.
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
		outState.putBoolean("StartProgressWhenActionReady", showProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with the START action and player type 3 unless already bound or
	 * pending. Each receiver is created and registered only when its field is null; onStop clears
	 * those fields, so the next start registers again. Playback state is refreshed last.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdHelper.showAd(this);
		UiHelper.applyThemeColor(getSupportActionBar(), themeColor);
		
		playerSource = PodcastPreferences.getPlaybackMode(this);
		
		if (!serviceBound && !bindPending) {
			bindPending = true;
            Intent audioIntent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
            audioIntent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
            bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
		
		if (audioServiceReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio41285$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, broadcastFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Radio41285$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, broadcastFilter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_LOADED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			broadcastFilter.addAction("com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.ERROR");
			broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Radio41285$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, broadcastFilter);
			}
		}
		
		refreshPlaybackState();
		
		Analytics.trackActivityStart(this, "Radio");
	}

	/**
	 * Saves the playlist unless the manager is already saving or expanding, and cancels the load
	 * task. It then unbinds when bound or pending and unregisters all three receivers. Cached
	 * views are cleared so they are looked up again, and the spinner is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable) {
			if (!Radio41285_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceBound || bindPending) {
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		AdHelper.onDestroyAds();
		
		Analytics.trackActivityStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
	}
}
