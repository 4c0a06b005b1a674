/*
 * Shows a radio playlist as a list with play, pause and stop controls and drives an AudioService
 * that does the playing. onStart binds the service and registers receivers for player,
 * playlist-manager and ringtone broadcasts; onStop unbinds and unregisters them. Commands go out
 * as startService intents built from the service's action strings, and updates come back through
 * the receivers calling this class's package-visible methods. The playlist is built from resource
 * arrays or, when expandable, loaded or expanded by Radio41222_PlaylistManager. List scroll and
 * modes persist in SharedPreferences, and dialog and title state in the instance Bundle.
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

public class Radio41222 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it.
	 */
	private static final int GET_TRACK_INFO_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;
	private static final int ABOUT_DIALOG = 0;

	private static final String PLAYLIST_FOLDER = "Radio41222/radio_playlist_285378_297912_41222";
	private static final String PLAYLIST_FILENAME = "Radio41222_playlist.json";
	private static final String PREFS_NAME = "com.mivorio.dev297912.app285378.AudioActivity";

	/**
	 * One day in milliseconds: 1000 × 60 × 60 × 24 = 86,400,000, the max age used when loading the
	 * saved playlist.
	 */
	private static final long PLAYLIST_MAX_AGE = 1000 * 60 * 60 * 24;

	/**
	 * Running metadata task for the track info dialog; cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Item whose info is being fetched; saved in the Bundle so a pending fetch is known after
	 * recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Fetched metadata shown by the track info dialog; a null or empty field hides its rows.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	
	/**
	 * -1 means the theme color has not been read yet; onCreate reads it once.
	 */
	int themeIndex = -1;
	
	/**
	 * Added to each adapter position to get the playlist index, both for list clicks and for
	 * context menus.
	 */
	private int listOffset;
	/**
	 * List scroll state restored in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no-track string.
	 */
	String statusText;

	private PlaybackMode playerType = PlaybackMode.STREAM;
	
	Playlist playlist;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	TextView currentTimeView;
	
	SeekBar seekBar;
	
	private Toast toast = null;
	
	private ImageView backgroundImage;
	
	private MenuItem refreshItem;

	/**
	 * True while the track info dialog shows fetched data; gates filling the dialog in
	 * onPrepareDialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Set when refresh progress is requested before the refresh menu item exists;
	 * onCreateOptionsMenu then shows it.
	 */
	private boolean progressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	
	private boolean retainingConfig;

	AudioCache trackLoader;
	
	/** Async task that synchronizes cache contents */
	private CacheSyncTaskAlt cacheSyncTask;

	/** Views for track info */
	private View trackInfoView;
	
	/** Current track title */
	private TextView trackTitleView;

	/**
	 * Together with serviceBinding, keeps onStart and playTrack from binding twice and tells
	 * onStop whether to unbind.
	 */
	boolean serviceConnected = false;
	private boolean serviceBinding = false;

	AudioCacheService audioCacheService;
	AudioService audioService;

	/**
	 * Each receiver is created and registered in onStart, then unregistered and nulled in onStop.
	 */
	private Radio41222$AudioServiceReceiver audioServiceReceiver;
	private Radio41222$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio41222$SetRingtoneReceiver setRingtoneReceiver;

	private ServiceConnection audioConnection = new AudioServiceConnection3(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection5(this);
	
    /**
     * These flags both add the context menu entries and guard their handlers.
     */
    private boolean ringtoneEnabled = false; 
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false; 
    private boolean shareEnabled = true;
    
    /**
     * Chooses between a share action provider and removing the share item from the options menu.
     */
    private boolean showShareAction = false;

	boolean serviceReady;
	boolean playbackStarted = false;

	/**
	 * Posts the error runnables from onPrepareDialog so they run after the dialog setup returns.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Posted on the time view one second after updatePlaybackUi while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdater3(this);
	ProgressIndicator progressIndicator = new ProgressIndicator(new BlinkRunnable4(this));
	
    /**
     * Hands the item at pos to SetRingtoneService as a ringtone, notification or alarm sound. Each
     * refusal shows a toast: external storage not mounted, no playlist, invalid index, a live
     * stream, or a ringtone on a device whose phone type is none. If no TelephonyManager is
     * returned, the device is treated as having telephony.
     */
    private void setAsSound(int pos, int type) {
    	// We can only write sounds to external storage
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	        if (playlist != null) {
	        	AudioItem selectedItem = null;
	        	
	        	// An out-of-range pos leaves selectedItem null and reaches the could-not-get-item
	        	// toast.
	        	if (playlist.isValidIndex(pos)) {
	        	    selectedItem = playlist.getItem(pos); 
	        	}
	
	            if (selectedItem != null) {
	            	if (selectedItem.getTrackType().isLiveStream()) {
						String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
						Toast.makeText(Radio41222.this, message, Toast.LENGTH_LONG).show();	
	            	}
	            	else {
	        			// A ringtone can't be set on a device without telephony
	        			boolean unlimitedData = true;
	        			TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
	        			if (manager != null) {
	        				unlimitedData = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	        			}

	        			if (!unlimitedData && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(Radio41222.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();	
	        			}
	        			else {
			        		Intent intent = new Intent(this, SetRingtoneService.class);
			        		intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", selectedItem);			            		
			        		intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
			        		startService(intent);
	        			}
	            	}
	            }
	            else {
					Toast.makeText(Radio41222.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	
	            }
	        }
	        else {
				Toast.makeText(Radio41222.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
	        }
    	}
    	else {
    		// We can't write the media file
			String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
			Toast.makeText(Radio41222.this, message, Toast.LENGTH_LONG).show();	
    	}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
    	// The ad helper runs before super, which by default finishes the activity.
    	AdHelper.onBackPressed(this);
    	super.onBackPressed();
    }
    
	/** Called when a button is clicked */
	public void onClick(View view) {
		// Dispatches by view id. Play hands the current playlist to the service and starts it at
		// the playlist cursor, or at 0 without a playlist. Prev and next go to the service only
		// while it plays this playlist; otherwise they move the local cursor and redraw the rows.
		if (view == null) {
			return;
		}

		int id = view.getId();
		if (id == R.id.play) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);         		
				audioService.refreshPlaylist();
			
				// Start the service
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				// Player type 3 is the same value onStart sends when binding.
				intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
				startService(intent);
				Analytics.trackEvent("Radio","Play", "Radio41222");
			}
		}
		else if (id == R.id.pause) {
			if (audioService != null) {
				// Pause playback
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));			
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				// Stop playback
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));			
			}
		}
		else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				// Skip to the previous track in the playlist
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));			
			}
			else if (playlist != null) {
				// If playback isn't started, move the cursor
				playlist.moveToPrevious();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(Radio41222.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
			}
		}
		else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				// Skip to the next track in the playlist
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));			
			}
			else if (playlist != null) {
				// If playback isn't started, move the cursor
				playlist.moveToNext(AdvanceMode.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else {
				Toast.makeText(Radio41222.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();	
			}
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Toggles between sequential and shuffle and confirms the new state with a toast.
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			}
			else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		}
		else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF. With no playlist it
			// starts from OFF, so the tap asks for ONE_TRACK.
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
    
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    // Item ids carry the adapter position given in onCreateContextMenu and group ids select
	    // the action. listOffset is added here to get the playlist index, and -1 goes to the
	    // superclass.
	    int position = item.getItemId();
	    boolean handled = true;

	    if (position != -1) {
		    position += listOffset;
		    
		    switch (item.getGroupId()) {
		    // Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
		    // while that option is enabled.
		    case 1:
    			if (ringtoneEnabled) {
    				setAsSound(position, RingtoneManager.TYPE_RINGTONE);
    			}
		    	break;
		    	
		    case 2:
    			if (notificationEnabled) {
    				setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
    			}
		    	break;
		    	
		    case 3:
    			if (alarmEnabled) {
    				setAsSound(position, RingtoneManager.TYPE_ALARM);
    			}
		    	break;

		    // Share sends a plain-text description, falling back to listening_to with the app
		    // title when the track yields none.
		    case 4:
    			if (shareEnabled) {
        			Intent intent = null;
	
        			if (playlist != null) {
	            		AudioItem selectedItem = playlist.getItem(position);
	            		if (selectedItem != null) {
	            			String description = buildTrackDescription(selectedItem);
	            			if (description.length() == 0) {
			    	    		description = getString(R.string.listening_to, UiHelper.getTitle(Radio41222.this, themeIndex));
	            			}
	            			
			    	    	intent = new Intent(Intent.ACTION_SEND);
			    	        intent.setType("text/plain");
			    	        intent.putExtra(Intent.EXTRA_TEXT, description);
	            		}
	            		else {
							Toast.makeText(Radio41222.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();	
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
		    	
		    // Stores the item and shows the spinner dialog; onPrepareDialog starts the metadata
		    // fetch.
		    case 6:
    			if (playlist != null) {
		    		AudioItem selectedItem = playlist.getItem(position);
    				if (selectedItem != null) {
			    		selectedItem.getTrackType().isLiveStream();
		 	            trackInfoItem = selectedItem;
		 	            showDialog(GET_TRACK_INFO_DIALOG);
    				}
    			}
		    	break;

		    // Downloads the track into the cache and plays it. This goes through the bound cache
		    // service, or else starts AudioCacheService with a DOWNLOAD intent and AUTOPLAY true.
		    // Live streams and non-downloadable items are skipped.
		    case 11:
    			if (playlist != null) {
	    	        AudioItem selectedItem = playlist.getItem(position);
	    	        if (selectedItem != null && selectedItem.isDownloadable()) { 
	        			String key = selectedItem.getUri();
	        	        if (!selectedItem.getTrackType().isLiveStream()) {

	        	        	//  Download the cache file and play it
	        	        	if (audioCacheService != null) {
	        	        		audioCacheService.downloadFile(key, false, true);         		
	        	        	}
	    	        		else {
		    	        		// Initiate the cache job
		    	        		Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
		    	        		intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selectedItem.getUri());
		    	        		intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
		    	        		startService(intent);
	    	        		}
	        				Analytics.trackEvent("Radio","Play", "Radio41222");
	        	        }
	    	        }
    			}
		    	break;
		    	
		    // Same as group 11 but with autoplay false, so the file is only cached.
		    case 12:
    			if (playlist != null) {
			        AudioItem selectedItem = playlist.getItem(position);
			        if (selectedItem != null && selectedItem.isDownloadable()) {
	        			String key = selectedItem.getUri();
		    	        if (!selectedItem.getTrackType().isLiveStream()) {
		    	        	// Just download the file into the cache
		    	        	if (audioCacheService != null) {
		    	        		audioCacheService.downloadFile(key, false, false);         		
		    	        	}
		    	        	else {
				        		// Initiate the cache job
				        		Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
				        		intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selectedItem.getUri());
				        		intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
				        		startService(intent);
		    	        	}
		    	        }
			        }
    			}
		    	break;
		    	
		    // Cancelling needs the bound cache service; without it nothing happens.
		    case 13:
    			if (playlist != null && audioCacheService != null) {
	    	        AudioItem selectedItem = playlist.getItem(position);
	    	        if (selectedItem != null) {
	        			String key = selectedItem.getUri();
		    	        audioCacheService.cancelDownload(key);
	    	        }
    			}
		    	break;
		    	
		    // Groups 14 and 15 both play the track at position.
		    case 14:
    			playTrack(position);
    			Analytics.trackEvent("Radio","Play", "Radio41222");
		    	break;
		    	
		    case 15:
    			playTrack(position);
    			Analytics.trackEvent("Radio","Play", "Radio41222");
		    	break;
		    	
		    // Pause here, and stop in group 17, act only when the row is the service's current
		    // track in this same playlist; auto-resume is turned off first.
		    case 16:
		    	if (audioService != null && playlist != null) {
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
		    				playlist.isCurrentIndex(position)) {

			        	audioService.refreshPlaylist();
			        	audioService.setAutoResume(false);
			        	
						// Pause playback
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));			
		    		}
		    	}
		    	break;
		    	
		    case 17:
		    	if (audioService != null && playlist != null) {
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
		    				playlist.isCurrentIndex(position)) {

			        	audioService.refreshPlaylist();
			        	audioService.setAutoResume(false);			        	

						// Stop playback
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));			
		    		}
		    	}
		    	break;
		    	
		    // Resets the service's position if the row is its current track, and in either case
		    // sets the cache value for the item's URI to 0. The list redraws only when the cache
		    // service was bound.
		    case 18:
		    	if (audioService != null && playlist != null) {
		    		boolean changed = false;
		    		
		    		if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
		    				playlist.isCurrentIndex(position)) {

				        audioService.refreshPlaylist();
				        audioService.setAutoResume(false);
				        
		                audioService.resetPosition();

		                // Delete the file
		                if (audioCacheService != null) {
        					audioCacheService.setInt(playlist.getItemUri(position), 0);
        					changed = true;
                        }
		    		}
		    		else {
	                    if (audioCacheService != null) {
		    				audioCacheService.setInt(playlist.getItemUri(position), 0);
		    				changed = true;
	                    }
		    		}
		    		
		    		if (changed) {
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                    	adapter.notifyDataSetChanged();
	                    }
		    		}
		    	}
		    	break;
		    	
		    // Deletes the cached file, through the bound service or by starting AudioCacheService
		    // with a DELETE intent.
		    case 19:
		    	if (playlist != null) {
		    		AudioItem selectedItem = playlist.getItem(position);
		    		if (selectedItem != null) {
		    			if (audioCacheService != null) {
			    			audioCacheService.deleteCachedFile(selectedItem.getUri());		    				
		    			}
		    			else {
		                	// Initiate the cache job
		                	Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
		                	intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", selectedItem.getUri());
		                	startService(intent);
		    			}
		    		}
		    	}
		    	break;

		    default:
		        handled = super.onContextItemSelected(item);
		    }
	    }
	    else {
	    	handled = super.onContextItemSelected(item);
	    }
	    
	    return handled;
	}
	    
	// Playlist expansion button handler
	final void expandPlaylist() {
		// Asks Radio41222_PlaylistManager to build the playlist from the track resource arrays and
		// save it afterwards. It then shows the refresh spinner until PlaylistManagerReceiver gets
		// PLAYLIST_EXPANDED or ERROR. The template carries the folder, automatic expand mode,
		// current playlist mode and repeat OFF.
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.EXPAND", null, this, Radio41222_PlaylistManager.class);
        Playlist newList = new PlaylistBuilder(this)
        	.setAudioFolder(PLAYLIST_FOLDER)
        	.setExpandMode(ExpandMode.AUTOMATIC)
        	.setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setActivityClassName(getClass().getName())
            .build();

        if (newList != null) {
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", newList);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41222_track_files);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41222_track_titles);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41222_track_descriptions);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41222_track_types);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	    	startService(intent);
	    	
	        showRefreshProgress();
        }
        else {
        	// Without a template, the current playlist, if any, stays on screen.
        	Toast.makeText(Radio41222.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();	
        	
        	// Load and display the playlist
    		updateListView(getListView());
        }
	}
	
    /**
     * Builds the listening_to text from the item: the title, then the non-empty album, artist and
     * year in parentheses, then the URI when the item allows it. For title Song, album A, year
     * 1999 and no artist, the inner text is "Song (A, 1999)". With no title the URI alone is used,
     * and an empty string is returned when nothing is found.
     */
    private String buildTrackDescription(AudioItem item) {
    	String description = "";
        	    
    	if (item != null) {
	    	description = item.getTitle();
	    	if (description != null && description.length() > 0) {
	    		// Add the year, album, and/or artist
	    		String album = item.getAlbum();
	    		String artist = item.getArtist();
	    		String year = item.getYear();
	    		
	    		boolean foundAlbum = (album != null && album.length() > 0);
	    		boolean foundArtist = (artist != null && artist.length() > 0);
	    		boolean foundYear = (year != null && year.length() > 0);
	
	    		if (foundAlbum || foundArtist || foundYear) {
		    		description += " (";
		    		
		    		if (foundAlbum) {
		    			description += album;
		    			if (foundArtist) {
		    				description += ", " + artist;
		    			}
		    			if (foundYear) {
		    				description += ", " + year;
		    			}
		    		}
		    		else if (foundArtist) {
		    			description += artist;
		    			if (foundYear) {
		    				description += ", " + year;
		    			}
		    		}
		    		else if (foundYear) {
		    			description += year;
		    		}
		    		
		    		description += ")";
	    		}
	    			    			    		
	    		if (item.includeUriInShare()) {
	    			if (description.length() > 0) {
	    				description += " ";
	    			}
	    			description += item.getUri();
	    		}
	    	}
	    	else {
	    		// There is no description. At least use the file name 
	    		String fileName = item.getUri();
	    		if (fileName != null && fileName.length() > 0) {
	    			description = item.getUri();			    		
	    		}
	    		else {
	    			description = "";
	    		}
	    	}
    	}
    	else {
    		description = "";
    	}
        	
        // Only non-empty text is wrapped in the listening_to format, so callers can test for
        // length 0.
        return description.length() > 0 ? getString(R.string.listening_to, description) : ""; 
    }
    
    // Returns the playlist mode, sequential by default
    final PlaylistMode getPlaylistMode() {
    	// Prefers the activity's playlist, then the service's mode, then SEQUENTIAL.
    	PlaylistMode mode = null;
    	if (mode == null) {
    		if (playlist != null) {
    			mode = playlist.getPlaylistMode();
    		}
    		else if (audioService != null) { 
    			mode = audioService.getPlaylistMode();
    		}
    		else {
    			mode = PlaylistMode.SEQUENTIAL;
    		}
    	}
    	
    	return mode;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the buttons and restores dialog and title state. It then
        // asks the playlist manager to load a saved expandable playlist, or builds the playlist
        // from resources. When the manager is already loading or expanding, no request is made;
        // the result arrives through the receiver registered in onStart.
        super.onCreate(savedInstanceState);	
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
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
		
		Analytics.init(this);

		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeColor(this);
		}

        ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
	        UiHelper.setDisplayHomeAsUp(actionBar, false);
	        UiHelper.applyThemeColor(actionBar, themeIndex); 
        }
		
		// Register a context menu for the playlist
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio41222_background_image);
		}
		
		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending fetch and an open info dialog both count as getting track info.
			gettingTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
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
			
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			// Starting up for the first time
			gettingTrackInfo = false;
		}
		
		// Load an expandable playlist, or build the default one from the resources
		if (!Radio41222_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio41222_track_types, R.array.Radio41222_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
				
				// Load and display the playlist
				long maxAgeMills = (!showingTrackInfo && !gettingTrackInfo ? PLAYLIST_MAX_AGE : 0);
				loadPlaylist(maxAgeMills);
			}
			else {
				// Build the default playlist from the resource arrays
				playlist = new PlaylistBuilder(this)
					.setAudioFolder(PLAYLIST_FOLDER)
		        	.addTracks(this, R.array.Radio41222_track_files, R.array.Radio41222_track_titles,	R.array.Radio41222_track_descriptions, R.array.Radio41222_track_types)
		        	.setExpandMode(ExpandMode.AUTOMATIC)
		        	.setPlaylistMode(getPlaylistMode())
			        .setRepeatMode(RepeatMode.OFF)
			        .setActivityClassName(getClass().getName())
			        .build();
				
	    		updateListView(listView);
			}
		}
		else {
			// After recreation these flags come from the Bundle; on a fresh start they are
			// recomputed.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio41222_track_types, R.array.Radio41222_track_files);
			}
			
			if (Radio41222_PlaylistManager.isExpanding(this)) {
				// In the middle of expansion
		        showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.onCreateAds();
		AppInitializer.initialize(this);
    }

	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
        // Item ids below keep the raw adapter position, so onContextItemSelected adds the offset
        // again.
        int trackIndex = adapterMenuInfo.position + listOffset;

        // Invalid indices get no menu items at all.
        if (playlist != null && playlist.isValidIndex(trackIndex)) { 
	        AudioItem selectedItem = playlist.getItem(trackIndex);
	        if (selectedItem != null) {
	    	    menu.setHeaderTitle(selectedItem.getTitle());
	    	
	    		menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);		        
	        }
	        else {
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
		
	/** Called to create a dialog */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	
	    switch(id) {
	    case ABOUT_DIALOG:
	    	dialog = DialogHelper.createAboutDialog(this);
	    	break;
	
	    case TRACK_INFO_DIALOG:
		    LayoutInflater factory = LayoutInflater.from(this);
		    trackInfoView = factory.inflate(R.layout.audio_track_info, null); 
		    // The info dialog reuses trackInfoView, which onPrepareDialog fills when data is
		    // present.
		    dialog =
		        new AlertDialog.Builder(Radio41222.this)
	        	.setTitle(R.string.track_info_dialog_title)
	        	.setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
	            .setOnCancelListener(new DialogCancelListener(this))
	        .create();
	        break;
	        
	    case GET_TRACK_INFO_DIALOG:
	    	ProgressDialog spinner = new ProgressDialog(this);
	    	dialog = spinner;
	    	spinner.setMessage(getString(R.string.getting_track_info));
	    	spinner.setIndeterminate(true);
		    spinner.setOnCancelListener(new CancelTaskListener(this));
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
		
		if (showShareAction) {
			// Find the share item
	    	MenuItem shareItem = menu.findItem(R.id.share);
	    	if (shareItem != null) {
			    // Fetch the share action provider
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
	
	    		// Set the share history file
				provider.setShareHistoryFileName("share_history.xml");
	
		    	provider.setShareIntent(createShareIntent());
	    	}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		UiHelper.addCommonMenuItems(inflater, menu);
    	
		// The refresh item is kept only when needed. A spinner requested earlier through
		// showRefreshProgress is applied now that the item exists.
		if (needRefreshAction) {
        	refreshItem = menu.findItem(R.id.refresh);
        	if (progressWhenReady) {
        		showRefreshProgress();
        	}
        }
        else {
        	refreshItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdHelper.onStopAds();
		
		super.onDestroy();
		
		AudioService localService = audioService;
		
		// Cancels any running metadata fetch and drops the pending item.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		audioService = null;
		
		// Cleanup
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	    // Compensate for the offset of the list
		int trackIndex = position + listOffset;

		// Negative indices are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.trackEvent("Radio","Play", "Radio41222");
	    }
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
	    switch (item.getItemId()) {
	    
	    case R.id.stop:
			if (audioService != null) {
				// Stop playback
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));			
			}
			handled = true;
	    	break;
	    	
	    case R.id.refresh:
	        // Initiate playlist expansion
    		savePlaybackState();
	    	expandPlaylist();	// Show progress bar in ActionBar
	        
			Analytics.trackEvent("Radio","Refresh", "Radio41222");
	        Analytics.trackEvent("Radio", "Refresh", null);
	        handled = true;
	    	break;
	    	
	    case R.id.share:
    		startActivity(createShareIntent());
    		handled = true;
	    	break;
	    	
	    // Shuffle items return handled false, so they also pass to the common and superclass
	    // handlers.
	    case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
	        break;
	        
	    case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
	        break;
	        
	    case R.id.repeat_mode_off:
	    	// Repeat items count as handled only when there is a playlist.
	    	if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
				break;
	    	}
	    	handled = false;
	        break;
	        
	    case R.id.repeat_mode_single:
	    	if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
				break;
	    	}
	    	handled = false;
	        break; 
	        
	    case R.id.repeat_mode_all:
	    	if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
				break;
	    	}
	    	handled = false;
	        break;

        case R.id.goto_current_track:
        	if (playlist != null) {
        		AudioService service = audioService;
        	}
    		// This item always ends with the no-current-track toast.
    		Toast.makeText(Radio41222.this, R.string.no_current_track, Toast.LENGTH_LONG).show();	
    		handled = true;
        	break;
	        
        default:
        	handled = false;
        	break;
	    }
		
		// Short-circuits: the common menu items are tried only when this switch did not handle the
		// item, then the superclass.
		return handled || UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		AdHelper.preloadAd();

		AdHelper.onPauseAds();

		super.onPause();

    	// The list position and playback state are saved each time the activity leaves the
    	// foreground.
    	savePlaybackState();
    	
	    retainingConfig = false;
	}
	
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
         super.onPrepareDialog(id, dialog);
         
         // Filled only when fetched data is present and onCreateDialog has inflated the view.
         if (id == TRACK_INFO_DIALOG) {
	         if (showingTrackInfo) {
	        	 if (trackInfoView != null) {
			         TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
			         if (titleView != null) {
			        	 // An empty title shows the no-title text instead.
			        	 if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
			        		 titleView.setText(trackInfoTitle);
			        	 }
			        	 else {
			        		 titleView.setText(getString(R.string.track_has_no_title));
			        	 }
			         }
			         
			         View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			         View artistLine = trackInfoView.findViewById(R.id.artist_line);
			         TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
			         // Each optional field shows its heading, divider and text when non-empty and
			         // hides all three otherwise. Album, year, stream info and description follow
			         // the same pattern.
			         if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
			        	 if (artistHeading != null) {
			        		 artistHeading.setVisibility(View.VISIBLE);
			        	 }
			        	 if (artistLine != null) {
			        		 artistLine.setVisibility(View.VISIBLE);
			        	 }
			        	 if (artistView != null) {
			        		 artistView.setText(trackInfoArtist);
			        		 artistView.setVisibility(View.VISIBLE);
			        	 }
			         }
			         else {
			        	 if (artistHeading != null) {
			        		 artistHeading.setVisibility(View.GONE);
			        	 }
			        	 if (artistLine != null) {
			        		 artistLine.setVisibility(View.GONE);
			        	 }
			        	 if (artistView != null) {
			        		 artistView.setVisibility(View.GONE);
			        	 }
			         }
			         
			         View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			         View albumLine = trackInfoView.findViewById(R.id.album_line);
			         TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
			         if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
			        	 if (albumHeading != null) {
			        		 albumHeading.setVisibility(View.VISIBLE);			        		 
			        	 }
			        	 if (albumLine != null) {
			        		 albumLine.setVisibility(View.VISIBLE);			        		 
			        	 }
			        	 if (albumView != null) {
			        		 albumView.setText(trackInfoAlbum);
			        		 albumView.setVisibility(View.VISIBLE);			        		 
			        	 }
			         }
			         else {
			        	 if (albumHeading != null) {
			        		 albumHeading.setVisibility(View.GONE);
			        	 }
			        	 if (albumLine != null) {
			        		 albumLine.setVisibility(View.GONE);
			        	 }
			        	 if (albumView != null) {
			        		 albumView.setVisibility(View.GONE);
			        	 }
			         }
			         
			         View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			         View yearLine = trackInfoView.findViewById(R.id.year_line);
			         TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
			         if (trackInfoYear != null && trackInfoYear.length() > 0) {
			        	 if (yearHeading != null) {
			        		 yearHeading.setVisibility(View.VISIBLE);	 
			        	 }
			        	 if (yearLine != null) {
			        		 yearLine.setVisibility(View.VISIBLE);			        		 
			        	 }
			        	 if (yearView != null) {
			        		 yearView.setText(trackInfoYear);
			        		 yearView.setVisibility(View.VISIBLE);
			        	 }
			         }
			         else {
			        	 if (yearHeading != null) {
			        		 yearHeading.setVisibility(View.GONE);	 
			        	 }
			        	 if (yearLine != null) {
			        		 yearLine.setVisibility(View.GONE);
			        	 }
			        	 if (yearView != null) {
			        		 yearView.setVisibility(View.GONE);
			        	 }
			         }
			         
			         View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			         View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			         TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			         if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
			        	 if (shoutcastHeading != null) {
			        		 shoutcastHeading.setVisibility(View.VISIBLE);			        		 
			        	 }
			        	 if (shoutcastLine != null) {
			        		 shoutcastLine.setVisibility(View.VISIBLE);
			        	 }
			        	 if (shoutcastView != null) {
			        		 shoutcastView.setText(trackInfoShoutcast);
			        		 shoutcastView.setVisibility(View.VISIBLE);
			        	 }
			         }
			         else {
			        	 if (shoutcastHeading != null) {
			        		 shoutcastHeading.setVisibility(View.GONE);			        		 
			        	 }
			        	 if (shoutcastLine != null) {
			        		 shoutcastLine.setVisibility(View.GONE);
			        	 }
			        	 if (shoutcastView != null) {
			        		 shoutcastView.setVisibility(View.GONE);
			        	 }
			         }

			         View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			         View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			         TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
			         if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
			        	 if (descriptionHeading != null) {
			        		 descriptionHeading.setVisibility(View.VISIBLE);
			        	 }
			        	 if (descriptionLine != null) {
			        		 descriptionLine.setVisibility(View.VISIBLE);			        		 
			        	 }
			        	 if (descriptionView != null) {
			        		 descriptionView.setText(trackInfoDescription);
			        		 descriptionView.setVisibility(View.VISIBLE);
			        		 
			        		 // Scroll after the layout is done
			        		 ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
			        		 if (scrollView != null) {
			        			 scrollView.post(new ScrollRunnable2(Radio41222.this, scrollView));
			        		 }
			        	 }
			         }
			         else {
			        	 if (descriptionHeading != null) {
			        		 descriptionHeading.setVisibility(View.GONE);
			        	 }
			        	 if (descriptionLine != null) {
			        		 descriptionLine.setVisibility(View.GONE);			        		 
			        	 }
			        	 if (descriptionView != null) {
			        		 descriptionView.setVisibility(View.GONE);
			        	 }
			         }
			         
	        	 }
	         }
	 	}
	    else if (id == GET_TRACK_INFO_DIALOG) {
	    	// Each time the spinner is prepared, a fetch starts for trackInfoItem. Live streams
	    	// use StreamInfoTask, asset files MetadataLoadTask and other URIs RemoteInfoTask, and
	    	// each task reports to a callback helper given the item.
	    	AudioItem item = trackInfoItem;
	    	if (item != null) {
	    		if (item.getTrackType().isLiveStream()) {
	        		trackInfoItem = item;
	        		TrackInfoListener2 listener = new TrackInfoListener2(this, item);

	        		StreamInfoTask task = new StreamInfoTask(listener);
	        		trackInfoTask = task;
	            	task.execute(item.getUri());
	    		}
	    		else {
	        		trackInfoItem = item;
	    			
	        		MediaMetadataCallback2 listener = new MediaMetadataCallback2(this, item);
	        		if (item.isAsset()) {
	        			// Get metadata from the asset file
	        			MetadataLoadTask task = new MetadataLoadTask(listener);
	        			trackInfoTask = task;
	                    try {
	                    	String localFile = item.getUri();
	                    	// The asset path joins the folder and the URI. For URI a.mp3 and the
	                    	// default folder it is
	                    	// Radio41222/radio_playlist_285378_297912_41222/a.mp3, and an empty
	                    	// folder leaves the URI as is.
	                    	String folder = playlist != null ? playlist.getAudioFolder() : PLAYLIST_FOLDER;
	                    	if (folder != null && !"".equals(folder)) {
	                    		localFile = folder + '/' + localFile;
	                    	}
		                    task.execute(getAssets().openFd(localFile));
	                    }
	                    catch (IOException e) {
	                        e.printStackTrace();
	                    	trackInfoTask = null;
	                    	trackInfoItem = null;

	                		if (uiHandler != null) {
	                			uiHandler.post(new ErrorInfoRunnable(this, item));
	                		}
	                    }
	        		}
	        		else {
	        			// Get metadata from the item's location
	            		RemoteInfoTask task = new RemoteInfoTask(listener);
	            		trackInfoTask = task;
	                	task.execute(item.getUri());
	        		}
	    		}
	    	}
	    	else {
        		// Without an item, the unable-to-get-info runnable is posted and an analytics
        		// event is recorded.
        		if (uiHandler != null) {
        			UnableToGetInfoRunnable2 r = new UnableToGetInfoRunnable2(this);
        			uiHandler.post(r);
        		}
				
        		Analytics.trackEvent("Radio","Show Track Info", "Error (AudioItem null)");
	    	}
	    }
	    else if (id == ABOUT_DIALOG) {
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
	
   		// For expandable playlists, a manager status of EXPANDED starts another expansion and
   		// SAVED reloads within one day; other statuses leave the playlist alone.
   		if (playlistExpandable) {
   			AdHelper.isEnabled();
   			
	   		PlaylistStatus status = Radio41222_PlaylistManager.getStatus(this);
   	   		if (status == PlaylistStatus.EXPANDED) {
   	   			expandPlaylist();
   			}
   	   		else if (status == PlaylistStatus.SAVED) {
   	   			loadPlaylist(PLAYLIST_MAX_AGE);
   	   		}
   		}
    }
    
	// Asks the playlist manager to load the saved playlist if it isn't older than the given age
	private void loadPlaylist(long maxAgeMilliSecs) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED; the latter makes
		// PlaylistManagerReceiver expand instead.
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.LOAD", null, this, Radio41222_PlaylistManager.class);
    	intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
    	startService(intent);
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        
        // Held until onResume, after the adapter exists, then cleared so it applies only once.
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        ListView listView = getListView();
        
        // The list state goes into the field as well as the Bundle.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // If it's still running, retain the item until onDestroy() is called
        AudioItem trackInfoItem = this.trackInfoItem;
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
        
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // The scroll offset is captured only while the info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
	         View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
	         if (scrollViewView != null) {
	        	 trackInfoScrollY = scrollViewView.getScrollY();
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
    
    // Save the current playlist state for the next time we restart the activity
	private void savePlaybackState() {
		// Stores the first visible row and the pixel offset of its top in the activity's private
		// preferences, which updateListView reads back with setSelectionFromTop. A list at row 5
		// with that row 20 px above the top stores listIndex 5 and listTop -20. An empty list
		// stores 0 for the top.
		ListView listView = getListView();
        
        // Save listView state
        int listIndex = listView.getFirstVisiblePosition();
        
        // Get the top of the first item 
        View firstItem = listView.getChildAt(0);
        int listTop = firstItem == null ? 0 : firstItem.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
	        if (editor != null) {
	            editor.putInt("listIndex", listIndex); 
	            editor.putInt("listTop", listTop);
	            // The player state and current track are written only when a playlist exists.
	            if (playlist != null) {
	                editor.putString("playerState", playlist.getPlaybackState().name());
	                editor.putInt("currentTrack", playlist.getCurrentIndex());
	            }
	            // commit writes synchronously before returning.
	            editor.commit();
	        }
        }
	}

	@Override
	protected void onStart() {
		super.onStart();

        AdHelper.showAd(this);
		
		UiHelper.applyThemeColor(getSupportActionBar(), themeIndex);
			
	    // Start and bind the service
        playerType = PodcastPreferences.getPlaybackMode(this);
        
		// serviceBinding is set before bindService, so a second onStart before the connection
		// callback does not bind again.
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
		
			// Start the media player service
			Intent intent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
        // Create the broadcast receiver
        if (audioServiceReceiver == null) {
            // Each receiver is registered only while its field is null; onStop unregisters and
            // nulls it, so registrations stay paired with onStop.
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");            
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio41222$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
            	registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");        
            intentFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio41222$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
            	registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.ERROR");        
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio41222$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        
       	// Syncs the buttons and time with an already bound service; returns early when there is
       	// none.
       	updatePlaybackUi();
        
        Analytics.trackActivityStart(this, "Radio");
	}
    
	@Override
	protected void onStop() {
		super.onStop();
		
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio41222_PlaylistManager.isSavingOrExpanding(this)) {
        	savePlaylist();
        }

        // Cancel the cache sync task
        if (cacheSyncTask != null) {
        	cacheSyncTask.cancel(true);
        	cacheSyncTask = null;
        }
        
        // Unbinding also covers a bind still in progress.
        if (serviceConnected || serviceBinding) {
        	unbindService(audioConnection);
        	serviceConnected = false;
        	serviceBinding = false;
        }
        
		// Remove broadcast receiver
        if (audioServiceReceiver != null) {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        // Remove broadcast receiver
        if (setRingtoneReceiver != null) {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }
        
        if (playlistManagerReceiver != null) {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }

        // Clear the widget references
        trackTitleView = null;
    	// The nulled view references are looked up again by the setters on next use.
    	seekBar = null;
        
        // Also clears a pending spinner request.
        hideRefreshProgress();

        AdHelper.onDestroyAds();
        Analytics.trackActivityStop(this);
	}

	/**
	 * The share text comes from the service's now-playing text and item URI, else from the
	 * playlist's current item, else from the app title, so the intent always carries text.
	 */
	private Intent createShareIntent() {
		String description = "";
		
		if (this.audioService != null && audioService.hasCurrentTrack()) {
	    	// Share the currently playing track title
	    	String title = audioService.getNowPlayingText();
	    	// The no-track placeholder is not shared.
	    	if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
	    		description = getString(R.string.listening_to, title);
			}
	
	    	AudioItem selectedItem = audioService.getCurrentItem();
	    	if (selectedItem != null && selectedItem.includeUriInShare()) {
				if (description.length() > 0) {
					description += " ";
				}
				description += selectedItem.getUri();	    							
	    	}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
    		description = buildTrackDescription(this.playlist.getCurrentItem());
		}

		if (description.length() == 0) {
    		description = getString(R.string.listening_to, UiHelper.getTitle(Radio41222.this, themeIndex));
		}
	    	        
    	Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);

        return intent;
	}

	// Shows the progress indicator on the refresh item, or once the item exists
	private void showRefreshProgress() {
		// Without the menu item yet, the request is kept in progressWhenReady and applied by
		// onCreateOptionsMenu.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			progressWhenReady = true;
		}
	}
	
	final void hideRefreshProgress() {
		// Also clears a pending request, so onCreateOptionsMenu does not show the spinner later.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressWhenReady = false;
	}
	
	final boolean isPlayingPlaylist() {
		AudioService localService = audioService;
   		// True only with a bound service, a playlist, and the service holding the same playlist.
   		return (localService != null && playlist != null && playlist.isSamePlaylist(localService.getPlaylist()));
	}
	
	final void updatePlaybackUi() {
		// Nothing is updated unless this activity's playlist is the one playing.
		if (audioService == null || !isPlayingPlaylist()) {
			return;
		}
	
		if (audioService.hasCurrentTrack()) {
    		// The title is fetched from the service only when the view reference was cleared, as
    		// playTrack and onStop do.
    		if (trackTitleView == null) {
    			String title = audioService.getNowPlayingText();
    	    	setTrackTitle(title);
    		}
    		
			int position = audioService.getCurrentPosition();
			// A position of -1 shows 0:00.
			if (position != -1) {
				setCurrentTime(TimeFormatter.format(position));
			}
			else {
				setCurrentTime("0:00");
			}

			if (audioService.isPlaying()) {
				if (currentTimeView != null) {
					currentTimeView.postDelayed(progressRunnable, 1000);
				}
			}
    	}
    	else {
    		setCurrentTime("0:00");
    	}

		updatePlayPauseButtons(this.audioService.isPlaying());
	}
	
    /** Updates the play and pause buttons */
    void updatePlayPauseButtons(boolean playing) {
    	// Shows the pause button while this playlist is playing, the play button otherwise
		boolean pause = false;
		boolean play = true;
				
		// Exactly one of play and pause ends up visible; pause shows only while this playlist is
		// playing.
		if (playing && isPlayingPlaylist()) {
    		play = false;
    		pause = true;
    	}
			
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (play) {
				playButton.setVisibility(View.VISIBLE);
			}
			else {
				playButton.setVisibility(View.GONE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/** Plays a track via the player service */
	private void playTrack(int selectedTrack) {
		// Update the playlist (in case the current position changed)
		if (playlist != null) {
			// The cursor moves even if the adapter has no item at that position.
			playlist.setCurrentIndex(selectedTrack);
		}
		
		// Get the item at the selected position
		AudioItem selectedItem = (AudioItem)getListAdapter().getItem(selectedTrack);
			
		// Ignore positions without an item
		if (selectedItem == null) {
			return;
		}

		if (audioService != null) {
	        audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoResume(false);

	        // Starts playback at selectedTrack with auto-resume off.
	        Intent intent = new Intent(audioService.getPlayAction(), null, Radio41222.this, audioService.getClass());
	        intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", selectedTrack);
	        startService(intent);
	        
	        // Cleared so that updatePlaybackUi fetches the new title.
	        trackTitleView = null;
	        
	        // When not connected, it binds with the play intent; otherwise the UI is refreshed at
	        // once.
	        if (!serviceConnected) {
		        serviceBinding = true;
		        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	        }
	        else {
	       		updatePlaybackUi();	        	
	        }
		}
	}
	
	final void savePlaylist() {
		// Sends the current playlist to the manager for saving under PLAYLIST_FILENAME;
		// PlaylistManagerReceiver handles the PLAYLIST_SAVED or ERROR reply.
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.SAVE", null, this, Radio41222_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
    	startService(intent);
	}
	
    void setCurrentTime(String time) {
    	// The view is looked up once and kept until onStop.
    	if (currentTimeView == null) {
    		currentTimeView = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeView != null) {
        	currentTimeView.setText(time);
    	}
    }
    
    private String getSoundTypeName(int type) {
    	String name = null;
    	
        // Maps a RingtoneManager type to its display name; any other type throws
        // IllegalArgumentException.
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
        	name = getString(R.string.ringtone);
        	break;
        	
        case RingtoneManager.TYPE_NOTIFICATION:
        	name = getString(R.string.notification_sound);
        	break;
        	
        case RingtoneManager.TYPE_ALARM:
        	name = getString(R.string.alarm_sound);
        	break;
        	
        default:
        	throw new IllegalArgumentException("Invalid type: " + type); 
        }
        
        return name;
    }
	
	void setTrackTitle(String title) {
		// Recorded even if the view is missing, so the title survives recreation through the
		// Bundle.
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
	
	// Updates the list adapter with the current playlist and restores the saved list position
	void updateListView(ListView listView) {
        if (listView != null) {
        	// The adapter is created once and afterwards only given the new playlist.
        	if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio41222.this, playlist, R.layout.audio_list_row_radio41222);
		        setListAdapter(adapter);
        	}
        	else {
        		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        		if (adapter != null) {
	        		adapter.setPlaylist(playlist);
        		}
        	}

        	// Restores the scroll saved by savePlaybackState; the defaults are row 0 at offset 0.
        	SharedPreferences settings = getPreferences(MODE_PRIVATE);
        	if (settings != null) {
	        	int listIndex = settings.getInt("listIndex", 0); 
	        	int listTop = settings.getInt("listTop", 0);
	        	getListView().setSelectionFromTop(listIndex, listTop);
        	}
        }
	}

	/** Saves the new playlist mode and sets it on the service's playlist */
	private void setPlaylistMode(PlaylistMode mode, String toastText) {
		// Set the playlist mode on the current playlist
		if (playlist != null) {
			// The mode is applied to both playlists, since the service may hold a different
			// instance, and its name is stored under PLAYLIST_MODE.
			playlist.setPlaylistMode(mode);
		}
		
		// Set the playlist mode on the audio service's playlist as well
		AudioService localService = audioService;
		Playlist audioServicePlaylist = null;
		if (localService != null) {
			audioServicePlaylist = localService.getPlaylist();
		}

		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlaylistMode(mode);
		}
		            			
		// Save in preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {				
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
        }

		// Show message if not null
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	
	/** Saves the new repeat mode and sets it on the audio service */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		// Set the audio service's repeat mode along with the playlist
		
		if (audioService != null) {
			// The service and the playlist both get the mode, and its name is stored under
			// REPEAT_MODE.
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		            			
		// Save in preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        if (settings != null) {
	        SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {				
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
        }

		// Show message if not null
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}
	
	/** Displays a short-length Toast message */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One Toast is reused, so rapid taps replace its text rather than queue messages.
			if (toast == null) {
				toast = Toast.makeText(Radio41222.this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/** Returns whether the cache holds a file for the given key */
	boolean isCachedFileAvailable(String key) {
		// True only with a bound cache service, a non-empty key and an existing file at the cache
		// path.
		return audioCacheService != null && key != null && key.length() > 0
				&& new File(audioCacheService.getPath(key)).exists();
	}

	/** Forgets the cache service once its connection is lost */
	void clearCacheState() {
		audioCacheService = null;
	}

	// Carries the service's current track over to the new playlist and hands that playlist to the service
	void syncServicePlaylist(Playlist newPlaylist) {
		// Without a service playlist, the new one is simply handed over. If the service holds
		// another instance of a different playlist, nothing changes. For the same playlist, the
		// service's index is kept while it still points at its current item; otherwise the item is
		// looked up in the new playlist, first as an item, then by URI. For example, index -1 with
		// the current item found at 2 in the new playlist moves the cursor to 2.
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.ensureInitialized();
				if (!currentPlaylist.isSameInstance(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							// Look up the track by item, then by its URI
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}

					// This handles playlists with songs removed
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The playback state is copied whether or not the service held the same instance.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/** Starts the progress indicator and shows the current time */
	void showProgressIndicator() {
		// Does nothing until setCurrentTime has looked up the time view.
		if (progressIndicator != null && currentTimeView != null) {
			progressIndicator.startBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Stops the progress indicator */
	void pauseProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.stopBlinking();
		}
	}

	/** Clears the seek bar and the current time */
	void resetSeekBar() {
		// The seek bar is looked up lazily and then reset together with the time text.
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

}
