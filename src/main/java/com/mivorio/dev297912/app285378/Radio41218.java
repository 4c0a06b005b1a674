/*
 * Drives a radio screen that lists a playlist of tracks and controls a bound audio service.
 * onCreate either builds the playlist directly from resource arrays or, for an expandable
 * playlist, asks the playlist manager service to load a saved file or expand a template; the
 * playlist receiver handles the result broadcasts, replacing the playlist field and syncing it
 * into the audio service. onStart binds the service and registers three receivers, and onStop
 * undoes both and clears cached views. Buttons, list clicks and the context menu send play, pause,
 * stop, next and previous intents to the service, while shuffle and repeat choices go to the
 * playlist, the service and shared preferences. Track info uses two dialogs: 3 starts a metadata
 * task and 2 shows the trackInfo fields.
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

public class Radio41218 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item isn't a live stream and, for the ringtone type only, that the device is a phone. It
	 * then hands the item, the playlist's audio folder and the type to SetRingtoneService. Each
	 * failed check shows a long toast instead. getRingtoneTypeName throws for any type other than
	 * the three RingtoneManager constants.
	 */
	private void setItemAsRingtone(int position, int type) {
		// not mounted?
	    if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
            		getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
	    } else if( playlist != null ) {
	    	AudioItem selected = null;
			if( playlist.isValidIndex(position) ) { 
				selected = playlist.getItem(position);
			}
			
			if( selected != null ) {
				// live?
				if( selected.getTrackType().isLiveStream() ) {
		            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, 
		            		getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				} else {					
					TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
					// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a
					// device without telephony, which blocks ringtones but still allows
					// notification and alarm sounds.
					boolean onPhone = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
					
					// can't do ringtones if it's not a phone
					if( onPhone == false && type == RingtoneManager.TYPE_RINGTONE ) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();						
					} else {
						// The service does the work after this call returns; its outcome comes
						// back as a RINGTONE_SET or ERROR broadcast to the ringtone receiver.
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", selected);
						ringtoneIntent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
						ringtoneIntent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
						startService(ringtoneIntent);						
					}
				}
			} else {
	        	Toast.makeText(this, R.string.error_could_not_get_selected_item, 
	        			Toast.LENGTH_LONG).show();			
			}

		} else {
        	Toast.makeText(this, R.string.error_no_playlist, 
        			Toast.LENGTH_LONG).show();			
		}
	}


	/**
	 * Bound audio service; it starts null and is cleared in onDestroy, so every caller checks it
	 * or goes through isPlayingPlaylist first.
	 */
	AudioService audioService;
	/**
	 * serviceBound and bindRequested together stop onStart and playTrackAt from binding twice, and
	 * let onStop unbind whenever a bind was asked for.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * One connection instance is used for every bind and unbind, because unbindService must get
	 * the same object that bindService received.
	 */
	private ServiceConnection audioServiceConnection = new AudioConnection(this);
	private Radio41218$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Bound cache service; when it is null, download and delete requests are sent as intents to
	 * AudioCacheService instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	boolean cacheEnabled;
	boolean cacheMenuEnabled = false;
	private ServiceConnection cacheServiceConnection = new LegacyCacheConnection(this);
	/**
	 * With these defaults (ringtone, notification and alarm off, share on), the context menu
	 * offers track info and share, and the options menu drops its share action.
	 */
	private boolean ringtoneMenuEnabled = false;

	// whether to do the refresh progress spinner before the action is ready
	private boolean progressWhenReady;
	// whether the refresh action was added to the menu
	private boolean needRefreshAction;
	private boolean notificationMenuEnabled = false;

	private boolean alarmMenuEnabled = false;

	private boolean shareMenuEnabled = true;

	private boolean shareActionEnabled = false;

	/**
	 * Whether the track list is expanded by the playlist manager. It decides between loading or
	 * expanding and building the playlist inline, and whether onStop saves and onRestart reloads
	 * it.
	 */
	private boolean playlistExpandable;
	/**
	 * Refresh action kept while the options menu contains it; while it is null, a spinner request
	 * is deferred through progressWhenReady.
	 */
	private MenuItem refreshMenuItem;
	
	// listener for ringtone messages from SetRingtoneService
	private Radio41218$SetRingtoneReceiver ringtoneReceiver;
	
	// listener for playlist results from Radio41218_PlaylistManager
	private Radio41218$PlaylistManagerReceiver playlistReceiver;
	private boolean configurationChanging;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask3 loadTask;
	
	/**
	 * Builds "title (artist, album, year)" and skips empty parts; the URI is appended when the
	 * item shows it. For example, "Song", "", "Album", "" gives "Song (Album)". With no title,
	 * only the URI is used. A non-empty result is wrapped in R.string.listening_to; an empty
	 * one is returned as it is.
	 */
	private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
		if( item != null ) {
			nowPlayingText = item.getTitle();
			if( nowPlayingText != null && nowPlayingText.length() > 0 ) {
				// append artist, etc if not disabled
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				if( hasArtist || hasAlbum || hasGenre) {
					nowPlayingText += " (";
					if( hasArtist ) {
						nowPlayingText += artist;
						if( hasAlbum ) {
							nowPlayingText += ", " + album;
						}
						if( hasGenre) {
							nowPlayingText += ", " + genre;
						}
					} else if( hasAlbum ) {
						nowPlayingText += album;
						if( hasGenre ) {
							nowPlayingText += ", " + genre;
						}
					} else if( hasGenre) {
						nowPlayingText += genre;
					}
					
					nowPlayingText += ")";
				}
				
				// The URI is appended only on the titled branch, because an untitled item already
				// uses the URI alone.
				if( item.includeUriInShare() ) {
					if( nowPlayingText.length() > 0) {
						nowPlayingText += " ";
					}
					nowPlayingText += item.getUri();
				}
			} else {
				// no custom text
				// use the track's uri, if set
				String trackTitle = item.getUri();
				if( (trackTitle != null) && (trackTitle.length() > 0) ) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}
		
		return nowPlayingText.length() > 0 ? getString(R.string.listening_to, nowPlayingText) : "";
	}


	/**
	 * Asks the playlist manager to read the saved JSON playlist, sending the given value as the
	 * MAX_AGE extra. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the
	 * receiver calls expandPlaylist for the latter. onCreate passes 0 while a track-info dialog is
	 * being restored and 24 hours otherwise; onRestart passes 24 hours.
	 */
	private void loadPlaylistFile( long minAgeMillis ) {
	    Intent loadIntent = new Intent("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.action.LOAD", null, this, Radio41218_PlaylistManager.class).
	    		putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41218_playlist.json").
	    		putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", minAgeMillis);
	    startService(loadIntent);		
	}
	

	/**
	 * Creates the adapter the first time and afterwards swaps the new playlist into the existing
	 * one. It then restores the scroll position written by saveListState; with nothing saved,
	 * index 0 and top 0 put the list at its start.
	 */
	void updateListView(ListView listView) {
		if( listView != null ) {
			if( getListAdapter() == null ) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio41218));
			} else {
				PlaylistAdapter plAdapter = (PlaylistAdapter)getListAdapter(); 
				if( plAdapter != null ) {
					plAdapter.setPlaylist(playlist);
				}
			}
			
			// restore scroll position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if( prefs != null ) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
			
				getListView().setSelectionFromTop(index, top);
	        }			
		}
 	}


	
    /**
     * Metadata shown by dialog 2; written to and read back from the instance state so an open
     * dialog survives recreation.
     */
    String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Item whose info dialog 3 is loading; when it comes back from saved state, onCreate passes 0
	 * instead of 24 hours as the playlist file age.
	 */
	AudioItem trackInfoItem;
    boolean showingTrackInfo;
	// offset between list rows and playlist positions
	private int listOffset;
    
	/**
	 * Playlist shown by this screen; null until built or loaded, and replaced with a new object
	 * each time the playlist receiver handles a load or an expand.
	 */
	Playlist playlist;
	AudioCache loadTaskCallback;
	private PlaybackMode playerType = PlaybackMode.STREAM;
	private Toast toast = null;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Last text given to setTrackTitle; the audio receiver compares it with the no-track string,
	 * and it is saved with the instance state.
	 */
	String statusText;
	
	private TextView trackTitleView;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	SeekBar seekBar;
	TextView currentTimeView;
	
	/**
	 * Blinks the time display; the audio receiver starts it on Paused and stops it on the other
	 * states.
	 */
	ProgressIndicator progressController = new ProgressIndicator(new LegacyBlinkRunnable(this));
	/**
	 * Used by onPrepareDialog to post error messages instead of showing them from inside dialog
	 * preparation.
	 */
	private final Handler handler = new Handler();
	
    
    /**
     * Applies the mode to both this screen's playlist and the service's playlist, which can be
     * different objects. It then stores the mode under PLAYLIST_MODE in the shared AudioActivity
     * preferences; a null or empty message skips the toast.
     */
    private void setPlaybackMode(PlaylistMode playbackMode, String toastMsg) {
    	// save shuffle mode
    	if( playlist != null ) {
    		playlist.setPlaylistMode(playbackMode);
    	}
    
    	Playlist serviceList = (audioService != null) ? audioService.getPlaylist() : null;
    	if( serviceList != null ) {
    		serviceList.setPlaylistMode(playbackMode);
    	}
    	
    	// update last setting in prefs
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
		if( prefs != null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor != null ) {
				prefsEditor.putString("PLAYLIST_MODE", playbackMode.name());
				prefsEditor.commit();
			}
		}

		if( toastMsg != null && toastMsg.length() > 0 ) {
			showMessage(toastMsg);	    		
		}
    }

	
	
	/**
	 * Repeat goes to the service itself rather than to its playlist, then to this screen's
	 * playlist, and is stored under REPEAT_MODE in the same preferences.
	 */
	private void setRepeatMode( RepeatMode repeatMode, String toastMsg) {
		if( audioService != null ) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if( playlist != null ) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// update last setting in prefs
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
		if( prefs != null ) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if( prefsEditor != null ) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}

		if( toastMsg != null && toastMsg.length() > 0 ) {
			showMessage(toastMsg);	    		
		}
		
	}
	

	/**
	 * One Toast is reused, so quick successive messages replace its text instead of queueing new
	 * toasts; empty messages are ignored.
	 */
	private void showMessage(String message) {
		if( message != null && message.length() > 0) {
			if( toast == null ) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if( toast != null ) {
				toast.setText(message);
				toast.show();
			}
		}
		
	}
	 

	/**
	 * Pause shows only when playing and this screen's playlist is the service's; otherwise play
	 * shows, even if another list is playing. Once both views are found, exactly one of them is
	 * visible.
	 */
	void updatePlayPauseButtons( boolean isPlaying ) {
		boolean showPause = isPlaying && isPlayingPlaylist();

		if( playButton == null ) {
			playButton = (ImageButton)findViewById(R.id.play);		    
		}
		if( playButton != null ) {
			playButton.setVisibility((showPause ? View.GONE : View.VISIBLE));
	    }
		
		if( pauseButton == null ) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if( pauseButton != null ) {
			pauseButton.setVisibility((showPause ? View.VISIBLE : View.GONE));
		}
	}
	

	// whether the given track has a downloaded copy in the cache
	boolean isCached(String uri) {
		// True only when the cache service is bound and a file exists at the path it maps the URI
		// to; a null or empty URI returns false without asking the service.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}


	// forgets the cache service once its connection is lost
	static void resetCacheState(Radio41218 radio) {
		radio.audioCacheService = null;
	}


	/**
	 * Selects the position in the playlist, installs the playlist in the service and sends its
	 * play action with that index. The item is read through the list adapter at the same index.
	 * Nothing is sent while the service reference is null. When serviceBound is still false, a
	 * bind is requested with the same intent; otherwise the now-playing display is refreshed at
	 * once.
	 */
	private void playTrackAt(int position) {
		if( playlist != null ) {			
			playlist.setCurrentIndex(position);
		}
		
		// start the service if it's not playing
		AudioItem selected = (AudioItem)getListAdapter().getItem(position);
		if( selected != null ) {
			if( audioService != null ) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setAutoResume(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				startIntent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", position);
				startService(startIntent);	
				// Clearing the cached title view makes updateNowPlaying look it up again and set
				// the title from the service.
				trackTitleView = null;	
				if( serviceBound == false) {
					bindRequested = true;
			        bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			    } else {
			    	updateNowPlaying();
			    }
			}
			
		}	
	}
	

	// hand a newly loaded playlist to the audio service, keeping its current track selected
	void syncServicePlaylist(Playlist list) {
		if( audioService != null && list != null ) {
			Playlist internalList = audioService.getPlaylist();
			if( internalList != null ) {
				Playlist.ensureInitialized();
				// When the service already holds this screen's playlist object, only the playback
				// state is copied. Otherwise a different list is accepted only if it has the same
				// entries; if it doesn't, the method returns without touching the service.
				if( !internalList.isSameInstance(playlist) ) {
					if( !internalList.isSamePlaylist(list) ) {
						return;
					}
					
					// same entries - check for moved selected item
					int playingIndex = internalList.getCurrentIndex();
					// The stored index is trusted only if it still points at the service's current
					// item. Otherwise the item is looked up in the new list, first as an item and
					// then by URI. Example: the playing track moved from row 2 to row 5, so item 2
					// no longer matches, indexOfItem returns 5, and the new list selects 5.
					if( playingIndex == -1 || !AudioItem.isSameItem(internalList.getItem(playingIndex), audioService.getCurrentItem()) ) {
						// find the new playing index
						AudioItem activeTrack = audioService.getCurrentItem();
						if( activeTrack != null ) {
							playingIndex = list.indexOfItem(activeTrack);
							if( playingIndex == -1 ) {
								playingIndex = list.indexOfUri(activeTrack.getUri());
							}
						} else {
							playingIndex = -1;
						}
					}
					
					// An index of -1 or one out of range leaves the new list's own selection as it
					// is.
					if( list.isValidIndex(playingIndex) ) {
						list.setCurrentIndex(playingIndex);
					}
				}
				
				// restore the playback state
				list.setPlaybackState(audioService.getPlaybackState());
			}
			
			// update active playlist
			audioService.setPlaylist(list);
			// This also runs when the service had no playlist yet, so the given list always
			// becomes the service's active list.
			audioService.refreshPlaylist();
		}
	}
	
	
	/**
	 * Posted by updateNowPlaying one second ahead while the service is playing.
	 */
	Runnable progressUpdater = new LegacyProgressUpdater(this);

		
	/**
	 * Looks the view up on first use and skips silently when the layout has none.
	 */
	void setTimeText(String text) {
		if( currentTimeView == null ) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if( currentTimeView != null ) { 
			currentTimeView.setText(text);
		}
	}

	
	/**
	 * Maps the three RingtoneManager types to display names for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);			
		}
	}

	
	/**
	 * statusText is updated even when the view can't be found, so the text still reaches
	 * onSaveInstanceState.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if( trackTitleView == null ) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if( trackTitleView != null ) {
			trackTitleView.setText(title);
		}
	}

		
	/**
	 * False while unbound, before a playlist exists, or when the service plays a list that
	 * isSamePlaylist doesn't match; most service-driven UI updates depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}


	/**
	 * Share text comes from the service's now-playing text plus the item URI when a track is
	 * loaded. Failing that, it comes from the selected playlist item through buildNowPlayingText,
	 * and failing that, from the app title. The no-track string is never used as the shared title.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if( audioService != null && audioService.hasCurrentTrack() ) {
			// service is loaded - get current track title from it
			String trackTitle = audioService.getNowPlayingText();
			if( trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle); 
			}
		
			// get title of track if playing from playlist
			AudioItem activeItem = audioService.getCurrentItem();
			
			if( activeItem != null && activeItem.includeUriInShare() ) {
				if( shareText.length() > 0) {
					shareText += " ";
				}
				shareText += activeItem.getUri();
			}
		} else if( playlist != null && (playlist.getCurrentIndex() != -1) ) {
			// not playing but a song is selected - get title from playlist
			AudioItem item = playlist.getCurrentItem();
			shareText = buildNowPlayingText(item);
		}
		
		
		if( shareText.length() == 0) {
			shareText = getString(R.string.listening_to, UiHelper.getTitle(this, themeIndex));
		}
		
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	
	/**
	 * If the menu hasn't been built yet, the request is kept in progressWhenReady and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			// action isn't loaded yet
			progressWhenReady = true;
		}
	}
	
	
	/**
	 * The pending flag is always cleared, so hiding before the menu exists cancels an earlier
	 * deferred show.
	 */
	final void hideRefreshProgress() {
		if( refreshMenuItem != null ) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	
	/**
	 * Does nothing unless this screen's playlist is the one playing. The title is set only when
	 * the title view hasn't been found yet, so clearing trackTitleView forces a refresh. A
	 * position of -1 shows 0:00. While playing, progressUpdater is scheduled 1000 ms later on the
	 * time view.
	 */
	final void updateNowPlaying() {
		if( audioService != null && isPlayingPlaylist() ) {
			if( audioService.hasCurrentTrack() ) {
				if( trackTitleView == null ) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// update current time
				int curTime = audioService.getCurrentPosition(); 
				if( curTime != -1 ) {
					setTimeText(TimeFormatter.format(curTime));
				} else {
					setTimeText("0:00");
				}
				
				if( audioService.isPlaying() && currentTimeView != null) {
					// Posting needs the time view as its target, so no update is scheduled without
					// it.
					currentTimeView.postDelayed(progressUpdater, 1000);
				}
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());			
		}
	}
	

	/**
	 * Write the playlist out to private storage
	 */
	final void savePlaylist() {
	    // Sends the current playlist as a parcel with the SAVE action; the manager answers with
	    // PLAYLIST_SAVED, which the receiver ignores.
	    Intent saveIntent = new Intent("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.action.SAVE", null, this, Radio41218_PlaylistManager.class).
	    		putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41218_playlist.json").
	    		putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
	    startService(saveIntent);				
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
	 * Play sends the playlist's current index (0 without a playlist) and player type 3 after
	 * installing the playlist in the service. Prev and next go through the service only when it
	 * plays this playlist; otherwise they move the local selection and redraw the rows.
	 */
	@Override
	public void onClick(View v) {
		if( v != null ) {
			int id = v.getId();
			if( id == R.id.play ) {
				if( audioService != null ) {					
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(startIntent);
					Analytics.trackEvent("Radio", "Play", "Radio41218");
				}
			} else if( id == R.id.pause ) {
				if( audioService != null ) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if( id == R.id.stop ) {
				if( audioService != null ) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));						
				}
			} else if( id == R.id.prev ) {
				// isPlayingPlaylist also guarantees audioService is non-null here.
				if( isPlayingPlaylist() ) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if( playlist != null ) {
					// update the selected item
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
		        	Toast.makeText(this, R.string.error_no_playlist, 
		        			Toast.LENGTH_LONG).show();			
				}
				
			} else if( id == R.id.next ) {
				if( isPlayingPlaylist() ) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if( playlist != null ) {
					// update the selected item
					playlist.moveToNext(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				} else {
		        	Toast.makeText(this, R.string.error_no_playlist, 
		        			Toast.LENGTH_LONG).show();			
				}					

			} else if( id == R.id.indicator_shuffle_box ) {
				// Toggles between the two modes; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if( getPlaybackMode() == PlaylistMode.SEQUENTIAL ) {
					setPlaybackMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaybackMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
				
			} else if( id == R.id.indicator_repeat_box ) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist it
				// starts from OFF.
				switch( playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF ) {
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
	 * Prefers this screen's playlist, then the service's mode, then SEQUENTIAL. The playlist
	 * receiver reads it before replacing the playlist, so the old mode carries over to the new
	 * list.
	 */
	final PlaylistMode getPlaybackMode() {
    	PlaylistMode playbackMode = null;
		if( playbackMode == null ) {
			if( playlist != null ) {
				playbackMode = playlist.getPlaylistMode();
			} else if( audioService != null ) {
				playbackMode = audioService.getPlaylistMode();
			} else {
				playbackMode =PlaylistMode.SEQUENTIAL;
			}
    	}
		
		return playbackMode;
	}


	/**
	 * Each entry carries the list row as its item id and the action as its group id, as added in
	 * onCreateContextMenu; listOffset turns the row back into a playlist position. An unknown
	 * group or an id of -1 falls through to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int pos = item.getItemId();
		if( pos != -1 ) {
			pos = listOffset + pos;
			switch( item.getGroupId() ) {
			case 1:
				// Each ringtone-type group checks its flag again, so a disabled entry does
				// nothing.
				if( ringtoneMenuEnabled ) {
					setItemAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
				}
				
				break;
			case 2:
				if( notificationMenuEnabled ) {
					setItemAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				break;

			case 3:
				if( alarmMenuEnabled ) {
					setItemAsRingtone(pos, RingtoneManager.TYPE_ALARM);
				}
				
				break;
				
			case 4:
				if( shareMenuEnabled ) {
					// share a song
					Intent shareIntent = null;
					if( playlist != null ) {
						AudioItem selected = playlist.getItem(pos);
						if( selected != null ) {
							String shareText = buildNowPlayingText(selected);
							if( shareText.length() == 0) {
								shareText = getString(R.string.listening_to, UiHelper.getTitle(this, themeIndex));
							}
							
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
				        	Toast.makeText(this, R.string.error_could_not_get_selected_item, 
				        			Toast.LENGTH_LONG).show();							
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, 
			        			Toast.LENGTH_LONG).show();			
						
					}
					
					if( shareIntent != null ) {
						startActivity(shareIntent);
					}
				}
				
				break;
				
			case 6:
				// find song and show its info
				if( playlist != null ) {
					AudioItem selected = playlist.getItem(pos);
					if( selected != null ) {
						selected.getTrackType().isLiveStream();
						trackInfoItem = selected;
						// Dialog 3 starts loading metadata for trackInfoItem in onPrepareDialog.
						showDialog(3);
					}
				}
				break;
				
			case 11:
	            if( playlist != null ) {	        		        	
		        	AudioItem selected = playlist.getItem(pos);
					// Only downloadable, non-live items are cached. With the cache service bound
					// the call is direct; otherwise an intent starts the service with AUTOPLAY
					// true.
					if( selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream() ) {
						if( audioCacheService != null ) {
							audioCacheService.downloadFile(selected.getUri(), false, true);
						} else {
							// start download and play
							Intent downloadIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
					        startService(downloadIntent);								
						}
						
						Analytics.trackEvent("Radio", "Play", "Radio41218");
					}	
	            }
			
				break;
				
			case 12:
	            if( playlist != null ) {	        		        	
		        	AudioItem selected = playlist.getItem(pos);
					if( selected != null && selected.isDownloadable() && !selected.getTrackType().isLiveStream() ) {
						if( audioCacheService != null ) {
							// Same as group 11 but without autoplay, so the file is only stored.
							audioCacheService.downloadFile(selected.getUri(), false, false);
						} else {
							// just download
							Intent downloadIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selected.getUri());
							downloadIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
					        startService(downloadIntent);								
						}
						
					}	
	            }
			
				break;

			case 13:
				// cancel download
	            if( playlist != null && audioCacheService != null ) {
		        	AudioItem selected = playlist.getItem(pos);
	
					if( selected != null ) {
						audioCacheService.cancelDownload(selected.getUri());
					}
	            }
			
				break;

			case 14:
			case 15:
				playTrackAt(pos);
				Analytics.trackEvent("Radio", "Play", "Radio41218");
				break;

			case 16:
				// pause if this is the playing track
				if( isPlayingPlaylist() && playlist.isCurrentIndex(pos) ) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:
				// stop if this is the playing track
				if( isPlayingPlaylist() && playlist.isCurrentIndex(pos) ) {
					audioService.refreshPlaylist();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case 18:
				// reset the track's cache state
	            if( audioService != null && playlist != null ) {
					boolean update = false;
		            
		            // advance to next track or stop if playing this track
			        if( isPlayingPlaylist() && playlist.isCurrentIndex(pos)) {
			        	// resetting the playing track
			        	// stop playing and update spinner
			        	audioService.refreshPlaylist();
						audioService.setAutoResume(false);
						audioService.resetPosition();
						
						if( audioCacheService != null ) {
							audioCacheService.setInt(playlist.getItemUri(pos), 0);
						}
						
						update = true;
					} else if( audioCacheService != null ) {
						audioCacheService.setInt(playlist.getItemUri(pos), 0);
						update = true;
		        	}
			        
		
					if( update ) {
						// update the selected item
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if( adapter != null ) {
							adapter.notifyDataSetChanged();
						}
					}
	            }

	            break;
			
			case 19:
				// delete cache file
	            if( playlist != null ) {
		        	AudioItem selected = playlist.getItem(pos);
	
					if( selected != null ) {
						// Without a bound cache service, the delete is sent as an intent instead.
						if( audioCacheService != null ) {
							audioCacheService.deleteCachedFile(selected.getUri());
						} else {
					        Intent deleteIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
					        deleteIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selected.getUri());
					        startService(deleteIntent);							
						}
					}
	            } 
				
				break;
				
			default:
				result = super.onContextItemSelected(item);
			}			
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	
	/**
	 * Inflates the controls, wires the buttons and restores dialog and title state, then decides
	 * how the playlist appears. If the manager is already loading or expanding, nothing new starts
	 * and only the spinner may show. If the playlist is expandable, the saved file is loaded;
	 * otherwise the playlist is built inline from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set the layout manually
		setContentView(R.layout.audio_list);
		
		// load music controls via ViewStub
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if( stub != null ) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated root keeps the id from its own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if( inflated == null ) {
				stub.setVisibility(View.GONE);
			}
		}
        if( playButton == null ) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
		if( playButton != null ) {
	        playButton.setOnClickListener(this);	        
		}
		
        if( pauseButton == null ) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
		if( pauseButton != null ) {
	        pauseButton.setOnClickListener(this);
		}
		
        if( stopButton == null ) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
		if( stopButton != null ) {
	        stopButton.setOnClickListener(this);
		}

	    Analytics.init(this); // setup analytics for app
		
		// themeIndex starts at -1, so the theme colour is read only once per instance.
		if( themeIndex == -1 ) {
			themeIndex = UiHelper.getThemeColor(this);
		}
		
		// set text color, arrows and background to match theme
		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null ) {
			UiHelper.setDisplayHomeAsUp(actionBar, false);
			UiHelper.applyThemeColor(actionBar, themeIndex);
		}
		
		
		
		ListView listView = getListView();
	    registerForContextMenu(listView);
	    
	    backgroundView = (ImageView)findViewById(R.id.background_image);
	    if( backgroundView != null ) {
	    	// load background
	    	ImageLoader.loadImage(backgroundView, getResources(), R.drawable.radio41218_background_image);
	    }

		boolean showTrackInfo = false;
		// Restores the fields written by onSaveInstanceState; a saved trackInfoItem means dialog 3
		// was in progress.
		if( savedInstanceState != null  ) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if( trackInfoItem != null ) {
				showTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if( statusText != null ) {
				setTrackTitle(statusText);
			}
		    progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
		    needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
		    playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		if( !Radio41218_PlaylistManager.isLoadingOrExpanding(this) ) {
			// check for songs from cached playlist
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio41218_track_types,
					R.array.Radio41218_track_files);
					
			if( playlistExpandable ) {
				// expand the playlist from the intent or template
				needRefreshAction = true;

				long playlistFileAge = 0;
				if( showingTrackInfo == false && showTrackInfo == false ) {		
					// rebuild playlist file once a day
					playlistFileAge = (24*60*60*1000); // 24 hours
				}

				
				loadPlaylistFile(playlistFileAge);
				
			} else {
				// no folders to expand against - build from list of songs
				playlist = new PlaylistBuilder(this).
				setAudioFolder("Radio41218/radio_playlist_285378_297912_41218").
				addTracks(this, 
						R.array.Radio41218_track_files,
						R.array.Radio41218_track_titles,
						R.array.Radio41218_track_descriptions,
						R.array.Radio41218_track_types).
				setExpandMode(ExpandMode.AUTOMATIC).
				setPlaylistMode(getPlaybackMode()).				
				setRepeatMode(RepeatMode.OFF).
				setActivityClassName(getClass().getName()).
				build();

				// An inline playlist is ready at once, so the adapter is set here instead of
				// waiting for a broadcast.
				updateListView(listView);
			}
		} else {
			
			// After recreation the saved flags are kept; only a fresh start recomputes them.
			if( savedInstanceState == null ) {
				// check if anything from playlist changed
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio41218_track_types,
					R.array.Radio41218_track_files);
				
				needRefreshAction = playlistExpandable;
			}
			
			// The spinner shows while an expand runs; the playlist receiver hides it on
			// PLAYLIST_EXPANDED or an ERROR_EXPANDING status, and onStop hides it too.
			if( Radio41218_PlaylistManager.isExpanding(this)) {	
				showRefreshProgress();
			} 
		} 
		
		// make media controls adjust music volume 
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		AdHelper.onCreateAds();
		AppInitializer.initialize(this);			
	}
	
	
	/**
	 * Adds entries with the adapter row as item id and the action as group id; track info is added
	 * only when the item exists. Rows outside the playlist get no entries at all.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int pos = info.position + listOffset;
		if( playlist != null && playlist.isValidIndex(pos)) {
			AudioItem selected = playlist.getItem(pos);
			if( selected != null ) {
				menu.setHeaderTitle(selected.getTitle());
				// show track info on streams and local files
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// add the commands
			if( ringtoneMenuEnabled ) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			 
			if( notificationMenuEnabled ) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if( alarmMenuEnabled ) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if( shareMenuEnabled ) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
			
		}		
	}


	/**
	 * 0 is the about dialog, 2 the track-info view and 3 an indeterminate progress dialog while
	 * metadata loads; their content is filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch( id ) {
		case 2:
			LayoutInflater inflater = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
			// views.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			
			dialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).				
				setPositiveButton(android.R.string.ok, new LegacyDialogClickListener(this)).
				setOnCancelListener(new LegacyInfoCancelListener(this)).
				create();
			break;
			
		case 3:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LegacyTaskCancelListener(this));			
			break;

		case 0:
			dialog = DialogHelper.createAboutDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}


	/**
	 * Share is removed unless the action provider is enabled. Refresh stays only when
	 * needRefreshAction is set; the item is then kept, and a deferred spinner request from
	 * showRefreshProgress is applied.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater(); 
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		if( shareActionEnabled == true ) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if( shareItem != null ) {
				ShareActionProvider shareProvider =  (ShareActionProvider)shareItem.getActionProvider();
				shareProvider.setShareHistoryFileName("share_history.xml");
				shareProvider.setShareIntent(createShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(menuInflater, menu);
		
		if( needRefreshAction ) {					
			// keep a reference to the refresh item
			refreshMenuItem = menu.findItem(R.id.refresh);
			// check if we should show progress spinner
			if( progressWhenReady ) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			// make sure refresh isn't present!
			menu.removeItem(R.id.refresh);
		}
		
		
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Cancels the running metadata task and clears references; unbinding and unregistering are
	 * done in onStop.
	 */
	@Override
	protected void onDestroy() {
		AdHelper.onStopAds();
		super.onDestroy();

		// keep a reference to the audio service
		AudioService service = audioService;
		
		// cancel the metadata task
		if( currentTask != null ) {
			currentTask.cancel(true);
			currentTask = null;
		}
		
		// clear references to dialog stuff
		trackInfoItem = null;
		audioService = null;
		
		// Drops the image and background drawables so the view no longer holds them.
		if( backgroundView != null ) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	
	/**
	 * Turns the row into a playlist position and plays it; negative positions are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		int pos = listOffset + position;			
		if( pos >= 0 ) {
			playTrackAt(pos);
			Analytics.trackEvent("Radio", "Play", "Radio41218");
		}
		
		super.onListItemClick(l, v, position, id);
	}


	/**
	 * Shuffle items apply the mode but report unhandled, so common handling and the superclass
	 * still see them; repeat items stay unhandled without a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch( item.getItemId() ) {
		case R.id.stop:
			if( audioService != null ) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));						
			}
			break;
			
		case R.id.refresh:
			// The scroll position is saved before the expanded list replaces the current one.
			saveListState();
			expandPlaylist();
			
			
			Analytics.trackEvent("Radio", "Refresh", "Radio41218");
			Analytics.trackEvent("Radio", "Refresh", null);
			
			break;
			
		case R.id.share:
			startActivity(createShareIntent());
			break;
			
		case R.id.shuffle_mode_on:
			setPlaybackMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
			
		case R.id.shuffle_mode_off:
			setPlaybackMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
			
		case R.id.repeat_mode_off:
			if( playlist != null ) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if( playlist != null ) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
			
		case R.id.repeat_mode_all:
			if( playlist != null ) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			if( playlist != null ) {
				AudioService service = audioService;
			}
        	Toast.makeText(this, R.string.no_current_track, 
        			Toast.LENGTH_LONG).show();			
			break;

			
		default:
			handled = false;
		}
		
		if( !handled ) {
			handled = UiHelper.handleCommonMenuItem(this, item);
			if( !handled ) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		
		return handled;
	}
	
	
	@Override
	protected void onPause() {
		AdHelper.preloadAd();
		AdHelper.onPauseAds();
		super.onPause();
		
		// List position, playback state and selected track are written on every pause.
		saveListState();
		
		configurationChanging = false;
	}


	/**
	 * Sends a template playlist and the resource array ids to the manager with
	 * SAVE_AFTER_EXPANDING, then shows the spinner; the result arrives as PLAYLIST_EXPANDED or
	 * ERROR. If the builder returns null, a toast shows and the current list is redrawn.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.action.EXPAND", null, this, Radio41218_PlaylistManager.class);
		Playlist plTemplate = new PlaylistBuilder(this).
			setAudioFolder("Radio41218/radio_playlist_285378_297912_41218").
			setExpandMode(ExpandMode.AUTOMATIC).
			setPlaylistMode(getPlaybackMode()).				
			setRepeatMode(RepeatMode.OFF).
			setActivityClassName(getClass().getName()).
			build();
		if( plTemplate != null ) {
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", plTemplate);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41218_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41218_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41218_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41218_track_types);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41218_playlist.json");
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        
				showRefreshProgress();

		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			
			// refresh list
			updateListView(getListView());
		}

	}


	/**
	 * Stores the first visible row and its pixel top so setSelectionFromTop can restore the list
	 * exactly; for example, row 12 scrolled 30 px up stores listIndex 12 and listTop -30. The
	 * playback state and current index are stored too when a playlist exists.
	 */
	private void saveListState() {
		int listIndex = getListView().getFirstVisiblePosition();		
		View view = getListView().getChildAt(0);
		// An empty list has no child view, so offset 0 is stored.
		int listTop = (view == null) ? 0 : view.getTop();
		
		// save the playlist position
	    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	    if( prefs != null ) {
		    SharedPreferences.Editor editor = prefs.edit();
		    if( editor != null ) {
		    	editor.putInt("listIndex", listIndex);
		    	editor.putInt("listTop", listTop);
				if( playlist != null ) {
					// save player state and selected track
					editor.putString("playerState", playlist.getPlaybackState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
		    	
		    	editor.commit();	        	
		    }					
	    }
	}
	
	
	/**
	 * Dialog 2 fills five sections (artist, album, year, shoutcast and description), each shown
	 * only when its text is non-empty and hidden otherwise; the title falls back to a no-title
	 * string. Dialog 3 picks a loader: stream info for live streams, asset metadata for bundled
	 * files and remote info for the rest.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if( id == 2 ) {
			if( showingTrackInfo && (trackInfoView != null) ) {
		    	View infoLine = null;
		    	TextView infoText = null;
		    	
		        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
		        if( titleText != null ) {
    		    	if( trackInfoTitle != null && trackInfoTitle.length() > 0) {
    		    		titleText.setText(trackInfoTitle);
    		    	} else {
    		    		// no title
    		    		titleText.setText(getString(R.string.track_has_no_title));
        			}         	
		        }

		        // set visibility for artist line and text
		        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
		        infoLine = trackInfoView.findViewById(R.id.artist_line);
		        infoText = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        	if( trackInfoArtist != null && trackInfoArtist.length() > 0) {
	        		if( artistHeading != null ) {
	        			artistHeading.setVisibility(View.VISIBLE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.VISIBLE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setText(trackInfoArtist);
	        			infoText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if( artistHeading != null ) {
	        			artistHeading.setVisibility(View.GONE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.GONE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setVisibility(View.GONE);
	        		}        		
	        	}

	        	// set visibility for album line and text
		        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
		        infoLine = trackInfoView.findViewById(R.id.album_line);
		        infoText = (TextView)trackInfoView.findViewById(R.id.album_text);
	        	if( trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
	        		if( albumHeading != null ) {
	        			albumHeading.setVisibility(View.VISIBLE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.VISIBLE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setText(trackInfoAlbum);
	        			infoText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if( albumHeading != null ) {
	        			albumHeading.setVisibility(View.GONE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.GONE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setVisibility(View.GONE);
	        		}        
	        	}

	        	// set visibility for year line and text
		        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
		        infoLine = trackInfoView.findViewById(R.id.year_line);
		        infoText = (TextView)trackInfoView.findViewById(R.id.year_text);
	        	if( trackInfoYear != null && trackInfoYear.length() > 0) {
	        		if( yearHeading != null ) {
	        			yearHeading.setVisibility(View.VISIBLE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.VISIBLE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setText(trackInfoYear);
	        			infoText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if( yearHeading != null ) {
	        			yearHeading.setVisibility(View.GONE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.GONE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setVisibility(View.GONE);
	        		}        
	        	}

	        	// set visibility for shoutcast line and text
		        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
		        infoLine = trackInfoView.findViewById(R.id.shoutcast_line);
		        infoText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        	if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	        		if( shoutcastHeading != null ) {
	        			shoutcastHeading.setVisibility(View.VISIBLE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.VISIBLE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setText(trackInfoShoutcast);
	        			infoText.setVisibility(View.VISIBLE);
	        		}
	        	} else {
	        		if( shoutcastHeading != null ) {
	        			shoutcastHeading.setVisibility(View.GONE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.GONE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setVisibility(View.GONE);
	        		}        
	        	}

		        // set visibility for description line and text
		        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
		        infoLine = trackInfoView.findViewById(R.id.description_line);
		        infoText = (TextView)trackInfoView.findViewById(R.id.description_text);
	        	if( trackInfoDescription != null && trackInfoDescription.length() > 0) {
	        		if( descriptionHeading != null ) {
	        			descriptionHeading.setVisibility(View.VISIBLE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.VISIBLE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setText(trackInfoDescription);
	        			infoText.setVisibility(View.VISIBLE);
		    		
			    		ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			    		if( scrollView != null ) {
			    			scrollView.post(new LegacyScrollRunnable(this, scrollView));	        			
			    		}
	        		}
	        	} else {
	        		if( descriptionHeading != null ) {
	        			descriptionHeading.setVisibility(View.GONE);
	        		}
	        		if( infoLine != null ) {
	        			infoLine.setVisibility(View.GONE);
	        		}
	        		if( infoText != null ) {
	        			infoText.setVisibility(View.GONE);
	        		}        
	        	}
			}
			
		} else if( id == 3 ) {
			
			AudioItem info = trackInfoItem;
			if( info != null ) {
				// start loading metadata
	    		if( info.getTrackType().isLiveStream() ) {
	    			trackInfoItem = info;				
		    		TrackInfoLoader loader = new TrackInfoLoader(this, info);
		    		StreamInfoTask task = new StreamInfoTask(loader);
					currentTask = task;
					task.execute(info.getUri());
	    		} else {
	    			// local file - get metadata
	    			trackInfoItem = info;		    			
		    		LegacyTrackInfoCallback callback = new LegacyTrackInfoCallback(this, info);
	    			if( info.isAsset() ) {
		    			MetadataLoadTask task = new MetadataLoadTask(callback);
						currentTask = task;
						try {
							// open the file and get metadata stream
							String filename = info.getUri();
							// Asset names are joined to the playlist's audio folder with a slash,
							// or to the fixed folder when there is no playlist; an empty folder
							// leaves the name as it is.
							String audioFolder = playlist != null ? playlist.getAudioFolder() : "Radio41218/radio_playlist_285378_297912_41218";
							if( audioFolder != null && !"".equals(audioFolder) ) {
								filename = audioFolder + "/" + filename;
							}
							AssetFileDescriptor fd = getAssets().openFd(filename);
							task.execute(fd);
						} catch (IOException e1) {
							e1.printStackTrace();
							
							// unable to set info...
							currentTask = null;
							trackInfoItem = null;
						
							// show message
							if( handler != null ) {
								handler.post(new LegacyTrackInfoErrorTask(this, info));
							}
						}
	    			} else {
		    			RemoteInfoTask task = new RemoteInfoTask(callback);
						currentTask = task;
						task.execute(info.getUri());
	    			}
					    				
	    		}

			} else {
				// unable to set info...
				// show message
				if( handler != null ) {
					handler.post(new LegacyUnableToGetInfoRunnable(this));
				}
				
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if( id == 0 ) {
			DialogHelper.prepareAboutDialog(dialog);
        }

			
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	
	/**
	 * For expandable playlists the stored manager status decides: EXPANDED starts a new expand,
	 * SAVED reloads the file with a 24-hour age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if( playlistExpandable ) {
			AdHelper.isEnabled();
			PlaylistStatus playlistStatus = Radio41218_PlaylistManager.readStatus(this);
			if( playlistStatus == PlaylistStatus.EXPANDED ) {
			    expandPlaylist();
				
			} else if( playlistStatus == PlaylistStatus.SAVED ) {
				// load playlist file
				loadPlaylistFile(24 * 60 * 60 * 1000);
			}

	        
		} 
		
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}
	
	
	/**
	 * The list state is restored once, and clearing it keeps later resumes from scrolling back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		if( listState != null ) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		AdHelper.onActivityResumed(this);
	}


	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag set here is cleared again in onPause.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}


	/**
	 * The info dialog's scroll is captured only while it is showing; the other fields are always
	 * written, null strings included.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if( trackInfoItem != null ) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
	    }
		
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);    
 		if( showingTrackInfo && (trackInfoView != null) ) {
       	   	 View scrollView = trackInfoView.findViewById(R.id.scrollview);
       	   	 if( scrollView != null ) {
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
       	
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);		
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);		
	}
	
	
	/**
	 * Binds once per start with player type 3. Each receiver field doubles as a registered flag,
	 * so each receiver is registered at most once until onStop clears it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdHelper.showAd(this);
		
		// set theme correctly
		UiHelper.applyThemeColor(getSupportActionBar(), themeIndex);
		
		// save this value
		playerType = PodcastPreferences.getPlaybackMode(this);
		if( serviceBound == false && bindRequested == false ) {
			bindRequested = true;
			
			Intent startIntent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
			startIntent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);        	
		}
		
		if( audioServiceReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Radio41218$AudioServiceReceiver(this);
		    if( audioServiceReceiver != null ) {
			    registerReceiver(audioServiceReceiver, filter);	    	
		    }
		}

		if( ringtoneReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    ringtoneReceiver = new Radio41218$SetRingtoneReceiver(this);
		    if( ringtoneReceiver != null ) {
			    registerReceiver(ringtoneReceiver, filter);	    	
		    }
		}

		if( playlistReceiver == null ) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistReceiver = new Radio41218$PlaylistManagerReceiver(this);
		    if( playlistReceiver != null ) {
			    registerReceiver(playlistReceiver, filter);	    	
		    }
		}
		
		updateNowPlaying();
		
		// Send a screen view.
    	Analytics.trackActivityStart(this, "Radio");
	}
	
	
	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding. It then
	 * unbinds when a bind was requested, unregisters the receivers, clears cached views and hides
	 * the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
	
		if( playlistExpandable && !Radio41218_PlaylistManager.isSavingOrExpanding(this) ) {
			savePlaylist();
		}

		
		if( loadTask != null ) {
			loadTask.cancel(true);
			loadTask = null;
		}
		
		// Unbinds whenever a bind was requested, even if the connection hasn't been marked bound
		// yet.
		if( serviceBound == true || bindRequested == true ) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if( audioServiceReceiver != null ) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if( ringtoneReceiver != null ) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if( playlistReceiver != null ) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Cleared views are looked up again on next use; the audio receiver finds the seek bar
		// again on Stopped.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		AdHelper.onDestroyAds();
			
		// Stop the analytics tracking
    	Analytics.trackActivityStop(this);    	
	}


	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	
    
    // view containing the dialog's components
    private View trackInfoView;
    /**
     * Metadata task started for dialog 3; cancelled in onDestroy.
     */
    TrackInfoTask currentTask;
    /**
     * Scroll offset of the info dialog's scroll view, saved and restored with the instance state.
     */
    int trackInfoScrollY;
    /**
     * -1 means not yet read; onCreate fills it from UiHelper.getThemeColor.
     */
    int themeIndex = -1;
}
