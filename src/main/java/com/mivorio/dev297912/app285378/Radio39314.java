/*
 * Plays a fixed radio playlist through a bound AudioService. onCreate builds the views and either
 * builds the playlist from resource arrays or asks the playlist manager service to load it, and
 * the results come back through receivers registered in onStart and removed in onStop, alongside
 * binding and unbinding the service. Buttons, list taps and the context and options menus become
 * intents for AudioService, SetRingtoneService, AudioCacheService or the playlist manager. The
 * playlist, audioService and view fields are shared with the receivers and helper classes, which
 * is why views are looked up lazily and null-checked. Track info dialogs fetch metadata in
 * background tasks, and their state is kept across configuration changes in the saved bundle.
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
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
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

/**
 * Main activity for playing audio.
 */
public class Radio39314 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * showDialog ids; onCreateDialog builds the about dialog for DIALOG_ERROR.
	 */
	final static int DIALOG_ERROR = 0;
	final static int DIALOG_TRACK_INFO = 2;
	final static int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Replaced by the preferred playback mode in each onStart.
	 */
	private PlaybackMode playerType = PlaybackMode.STREAM;
	
	/**
	 * Null until the service is bound; every use checks for null, and onDestroy clears it.
	 */
	AudioService audioService;
    private Radio39314$AudioServiceReceiver audioServiceReceiver;
	private Radio39314$SetRingtoneReceiver ringtoneReceiver;
	private Radio39314$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means the theme color has not been read yet; onCreate reads it once.
     */
    int themeIndex = -1;
	
	/**
	 * Scroll state restored from the bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	/**
	 * Added to adapter positions to get playlist positions; nothing in this class assigns it, so
	 * it stays 0 and the two positions match.
	 */
	private int listOffset;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the options menu existed, so onCreateOptionsMenu can
	 * show it later; it is also saved across rotation.
	 */
	private boolean progressVisible;
	private boolean retainingInstance;
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	private Toast statusToast = null;

	/**
	 * Set by the service connection; bindingRequested covers the gap between bindService and that
	 * callback, so onStart does not bind twice, and onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindingRequested = false;

	/**
	 * These private flags gate context menu entries and nothing here changes them, so only the
	 * share entry and the track info entry are added, and the share action item is always removed
	 * from the options menu.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean shareActionEnabled = false;
	boolean trackInfoEnabled = false;	
	/**
	 * Created with the activity on the main thread, so the error runnables posted from
	 * onPrepareDialog run on the UI thread.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * bindService and unbindService must be given this same connection instance.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnectionAlt(this);

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Package-visible because the receivers reset and reassign it; onStop clears it so it is
	 * looked up again.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	

	// UI references
	private TextView trackTitleText;
	/**
	 * Also hosts the progressUpdater callbacks posted by updateNowPlaying.
	 */
	TextView currentTimeText;
	/**
	 * Last title passed to setTrackTitle; it is saved in the bundle and compared with the no-track
	 * string by the receivers.
	 */
	String statusText;
	
	/**
	 * Null until it is built in onCreate or delivered by the playlist manager's broadcast.
	 */
	Playlist playlist;

	AudioCache trackInfoTask;
	
	// Track description dialog
	private View trackInfoView;
	/**
	 * Track info dialog state; onSaveInstanceState stores it and onCreate restores it so the
	 * dialog can be refilled after rotation, while a non-null trackInfoItem marks a fetch that was
	 * still pending.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	/**
	 * The running metadata fetch; onDestroy cancels it.
	 */
	TrackInfoTask currentTask;

	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
	
	/**
	 * Blinks the time text while paused; the receivers start and stop it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new TrackInfoBlinkRunnableAlt(this));

	/**
	 * Posted one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressUpdater = new RadioProgressTicker(this);

	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private CacheRefreshTask2 loadTask;

    /**
     * Helper method for creating user readable description of an item.
     *
     * @param item is the item describe.
     * @return description
     */
    private String describeItem(AudioItem item) {
        // Stays empty for a null item, and for an item with neither title nor URI, so the caller
        // can substitute the activity title.
        String desc = "";
        if (item != null) {
            String baseDesc = item.getTitle();
            if ((baseDesc != null) && (baseDesc.length() > 0)) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                // Details are joined by ", " in album, artist, year order, skipping missing ones:
                // title "Song", no album, artist "Ann", year "1999" gives "Song (Ann, 1999)"; with
                // all three missing the title stands alone.
                if (hasAlbum || hasArtist || hasYear) {
                    desc = baseDesc + " (";
                    if (hasAlbum) {
                        desc += album;
                        if (hasArtist) {
                            desc += ", " + artist;
                        }
                        if (hasYear) {
                            desc += ", " + year;
                        }
                    }
                    else {
                        if (hasArtist) {
                            desc += artist;
                            if (hasYear) {
                                desc += ", " + year;
                            }
                        }
                        else {
                            if (hasYear) {
                                desc += year;
                            }
                        }
                    }
                    desc += ")";
                }
                else {
                    desc = baseDesc;
                }

                // The URI follows a space only for items that ask for it in shares; desc cannot be
                // empty here because the title is non-empty.
                if (item.includeUriInShare()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }

                    desc += item.getUri();
                }
            }
            else {
                // Without a title the URI alone is used and includeUriInShare is not consulted.
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0)) {
                	desc = item.getUri();
                }
            }
        }
        
        // A non-empty description is wrapped in the listening_to format string; otherwise "" is
        // returned unwrapped.
        return desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
    }

    /**
     * Set a track as a sound (ringtone, notification sound or alarm sound).
     * 
     * @param position is the position in the playlist of the sound.
     * @param type is the type to set (RINGTONE, NOTIFICATION or ALARM).
     */
    private void setAsSound(int position, int type) {

    	String state = Environment.getExternalStorageState();
        // Without mounted external storage nothing is started, and the toast names the sound type
        // through soundTypeName, which throws for anything but the three RingtoneManager types.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                
                if (selectedItem != null) {
                    
                    // Live streams are refused because they cannot be set as a sound.
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast toast = Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, soundTypeName(type)),
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                    else {
                        // Check if it's okay to set the ringtone (only with phone network, not WiFi).

                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as a phone network, and only
                        // PHONE_TYPE_NONE counts as no phone; without one only ringtones are
                        // refused, while notification and alarm sounds go ahead.
                        boolean isPhoneNetwork = true;
                        if (tm != null) {
                            int phoneType = tm.getPhoneType();
                            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                                isPhoneNetwork = false;
                            }
                        }

                        if (!isPhoneNetwork && (type == RingtoneManager.TYPE_RINGTONE)) {
                            Toast toast = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        else {
                        	// SetRingtoneService does the work with the item, the playlist's audio
                        	// folder and the sound type, and it answers with broadcasts to
                        	// SetRingtoneReceiver.
                        	Intent intent = new Intent(this, SetRingtoneService.class);
                        	intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        	intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        	intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
                        	startService(intent);
                        }
                    }
                }
                else {
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            }
            else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG); 
                toast.show();
            }
        }
        else {
            Toast toast = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    soundTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }
	
	private void loadPlaylist(long maxCache) {
		// Asks the playlist manager to load the saved JSON playlist, passing maxCache as a maximum
		// age in milliseconds; onCreate passes 0 or 86400000 (one day) and onRestart one day. The
		// answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.action.LOAD", null,
				this, Radio39314_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", 
				"Radio39314_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCache);
		startService(intent);
	}
	

	/**
	 * Refresh list and restore position in list.
	 * 
	 * @param l is the list control.
	 */
    void refreshList(ListView l) {
        // A null list view is ignored; the first call creates a PlaylistAdapter, and later calls
        // swap the playlist into the existing adapter, which must be a PlaylistAdapter for the
        // cast.
        if (l != null) {
            PlaylistAdapter adapter = null;
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio39314);
                setListAdapter(adapter);
            }
            else {
                adapter = (PlaylistAdapter) listAdapter;
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            // Restores the first visible row and its pixel offset that savePlaybackState stored,
            // defaulting to the top (0, 0); it scrolls getListView() rather than l.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the current track selected.
     *
     * @param newPlaylist is the new playlist.
     */
    void assignPlaylistToService(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist; when the service has no playlist yet,
        // the new one is assigned directly without copying an index or a state.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                Playlist.ensureInitialized();
                // From the playlist manager's receiver, playlist already is newPlaylist here, so
                // this branch runs whenever the service holds a different object; a logically
                // different playlist returns early and the service keeps its own list.
                if (!currentList.isSameInstance(playlist)) {
                    if (!currentList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service list's index is kept when it still points at the service's
                    // current item; otherwise the current item is searched in the new list by
                    // item, then by URI, and -1 results when there is no current item.
                    int index = currentList.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSameItem(currentList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOfItem(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index that is out of range, including -1, leaves newPlaylist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's playback state, so it reports whether its track
                // is playing or paused.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Sets the mode on both the activity's playlist and the service's playlist, which may be
     * different objects, then stores it under PLAYLIST_MODE; commit writes synchronously, and a
     * null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
    	
        // Set on playlist.
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    	}
    	
        // Set on current playlist in audioService.
        Playlist serviceEnvList = null;
        if (audioService != null) {
            serviceEnvList = audioService.getPlaylist();
        }
        if (serviceEnvList != null) {
        	serviceEnvList.setPlaylistMode(mode);
        }
        
        // Save setting.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except that the service is told directly instead of through
     * its playlist, and the key is REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save setting.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * One Toast is reused, so quick successive toggles replace its text instead of queuing new
     * toasts.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }    
    
    /**
     * Update Play and Pause buttons depending on playing state.
     * 
     * @param running true if audioService is currently playing. False if paused. 
     */
    void updatePlayPauseButtons(boolean running) {

        // The pause button shows only when running is true and this activity's playlist is the one
        // playing; otherwise the play button shows, so exactly one of the two is visible when both
        // exist.
        boolean playingHere = false;
        if (running) {
            playingHere = isPlayingHere();
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playingHere) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playingHere) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks whether the track with the given uri has been downloaded to the cache.
     *
     * @param uri is the uri of the track.
     * @return true if the cached file exists.
     */
    boolean isTrackCached(String uri) {
        // False without a cache service or with a null or empty URI; otherwise it checks for a
        // file at the path the cache service maps the URI to.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Drops the audio cache service when its connection is lost.
     */
    void clearCacheState() {
        // Later cache actions then fall back to sending intents to AudioCacheService.
        audioCacheService = null;
    }

    /**
     * Plays track identified by position.
     * 
     * @param position is the position in the playlist of the track to play.
     */
    private void playTrack(int position) {

        if (playlist != null) {
            // The index is set on the activity's playlist before it is handed to the service, so
            // the service sees the chosen track as current; getListAdapter() must already exist.
            playlist.setCurrentIndex(position);
        }
        
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {

            if (audioService != null) {
            	
            	// Load song info into the audio service
        	    audioService.setPlaylist(this.playlist);
            	audioService.refreshPlaylist();
	            audioService.setAutoResume(false);	            

	            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", position);
	            startService(intent);
	
	            // Clearing the title view makes updateNowPlaying look it up again and write the
	            // service's now-playing text, since it only sets the title when this view is null.
	            trackTitleText = null;

	            if (!serviceBound) {
	                // When not bound yet, the play intent is also used to bind; when already
	                // bound, the panel is refreshed at once.
	                bindingRequested = true;
	                bindService(intent, audioConnection, BIND_AUTO_CREATE);
	            }
	            else {
	                updateNowPlaying();
	            }
            }
        }
    }

    /**
     * Set text in Now Playing panel.
     * 
     * @param message is the text. To set the default use "No track".
     */
	void setTrackTitle(String message) {
    	
        // Save message.
        this.statusText = message;
        
        // statusText is stored first, so the message survives in the bundle even when the view
        // does not exist yet.
        if (trackTitleText == null) {
            trackTitleText = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitleText != null) {
        	trackTitleText.setText(message);
        }
    }
	
    /**
     * Looks the time view up lazily, because onCreate does not and the receivers call this before
     * any other lookup.
     */
    void setCurrentTime(String timeText) {
        
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        
        if (currentTimeText != null) {
            currentTimeText.setText(timeText);
        }
    }
    
	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String soundTypeName(int type) {
		String name;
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

	/**
	 * Builds an empty template playlist with the audio folder and modes, then asks the manager to
	 * fill it from the resource arrays and save the result as JSON; PLAYLIST_EXPANDED or ERROR
	 * later hides the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.action.EXPAND", null,
				this, Radio39314_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		// This local playlist shadows the field, which stays unchanged until the expanded playlist
		// arrives in the receiver.
		Playlist playlist = builder.setAudioFolder("Radio39314/radio_playlist_285378_297912_39314")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setActivityClassName(getClass().getName())
			.build();
		
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio39314_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio39314_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio39314_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio39314_track_types);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", 
					"Radio39314_playlist.json");
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
			
		}
		else {
			// When the builder returns null, the existing list is redisplayed and no spinner is
			// shown.
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			refreshList(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		// Priority is the activity's playlist, then the service's mode, then SEQUENTIAL, so a
		// fresh start without either is sequential.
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

	private void savePlaybackState() {

        // Save list position.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		// Save state.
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

	final boolean isPlayingHere() {
		// Compares playlists with isSamePlaylist rather than by identity, so a reloaded copy of
		// the same playlist still counts as playing here.
		if ((audioService != null) && (playlist != null)) {
			return playlist.isSamePlaylist(audioService.getPlaylist());
		}
		else {
			return false;
		}
	}

	private Intent buildShareIntent() {
		String desc = "";

		// The service's now-playing text is used unless it is empty or the no-track string, with
		// the item's URI appended when the item asks for it.
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();
			if ((nowPlayingText != null) && (nowPlayingText.length() > 0)) {
				if (!nowPlayingText.equals(getString(R.string.no_track))) {
					desc = getString(R.string.listening_to, nowPlayingText);
				}
			}

			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && (item.includeUriInShare())) {
				if (desc.length() > 0) {
					desc += " ";
				}

				desc += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			// Without a current track in the service, the activity playlist's selected item is
			// described, and describeItem adds the URI itself.
			desc = describeItem(playlist.getCurrentItem());
		}
		
		// The themed screen title is the last fallback, so the shared text is never empty.
		if (desc.length() == 0) {
			String description = UiHelper.getTitle(this, themeIndex);
			desc = getString(R.string.listening_to, description);
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, desc);
		return intent;
	}

	private void showRefreshProgress() {
		// Before the options menu exists the request is only recorded, and onCreateOptionsMenu
		// replays it; showing the spinner directly clears the flag.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else {
			progressVisible = true;
		}
	}
	
	/**
	 * Also clears a pending spinner request, so the menu will not show it later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}
	
	final void updateNowPlaying() {

		// Only acts while this activity's playlist is the one in the service.
		if ((audioService != null) && isPlayingHere()) {
			if (audioService.hasCurrentTrack()) {
		    	// Show now playing text.
				if (trackTitleText == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				
				// Set current time.
				int pos = audioService.getCurrentPosition();
		    	// A position of -1 is shown as "0:00".
		    	if (pos != -1) {
		    		setCurrentTime(TimeFormatter.format(pos));
		    	}
		    	else {
		    		setCurrentTime("0:00");
		    	}
	            if (audioService.isPlaying()) {

	            	// Set up regular updates of time.
					if (currentTimeText != null) {
						// Each call while playing posts another progressUpdater callback one
						// second ahead, hosted on the time view.
						currentTimeText.postDelayed(progressUpdater, 1000);
					}
	            }
			}
			else {
				setCurrentTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	final void savePlaylist() {
		// Sends the current playlist to the manager for saving as JSON; a null playlist is passed
		// as it is.
		Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.action.SAVE", null,
				this, Radio39314_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", 
				"Radio39314_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
    public void onBackPressed() {
    	// Lets AdHelper see the back press before the default handling finishes the activity.
    	AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

	@Override
	public void onClick(View v) {
		if (v != null) {
			
			int id = v.getId();
			if (id == R.id.play) {
	            // Play always hands this activity's playlist to the service first, so pressing it
	            // moves playback to this list; with no playlist track 0 is requested, and the
	            // player type value matches the one used for binding in onStart.
	            if (audioService != null) {

	            	// Load song into the audio service
					audioService.setPlaylist(this.playlist);
		            audioService.refreshPlaylist();	            
		            
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
					startService(intent);

				    Analytics.trackEvent("Radio", "Play", "Radio39314");
	            }
			}
			else if (id == R.id.pause) {
	            if (audioService != null) {
					// Pause and stop are sent only while a service reference exists.
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
	            }
			}
			else if (id == R.id.stop) {
	            if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	            }
			}
			else if (id == R.id.prev) {
	            // Play previous track.
	            if (isPlayingHere()) {
	                // Send intent to audioService.
	                startService(new Intent(audioService.getPreviousAction(), null, this,
	                        audioService.getClass()));
	            }
	            else {
	                if (playlist != null) {
	                    // When another playlist is playing, only the selection in this list moves
	                    // and the rows are redrawn; nothing starts playing.
	                    playlist.moveToPrevious();
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                }
	                else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	            }
			}
			else if (id == R.id.next) {
	            // Play next track.
	            if (isPlayingHere()) {
	                // Send intent to audioService.
	                startService(new Intent(audioService.getNextAction(), null, this,
	                        audioService.getClass()));
	            }
	            else {
	                if (playlist != null) {
	                    playlist.moveToNext(AdvanceMode.MANUAL);
	                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
	                    if (adapter != null) {
	                        adapter.notifyDataSetChanged();
	                    }
	                }
	                else {
	                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                }
	            }
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the toggle switches it back to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box) {
	            // Each press cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist
	            // the mode counts as OFF, so the first press selects ONE_TRACK.
	            RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	            switch (repeatMode) {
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
        boolean handled;

        // Context items carry the list position as their item id and the action as their group id;
        // an id of -1 goes straight to super.
        int id = item.getItemId();
        if (id != -1) {
            int menuGroup = item.getGroupId();
            // onCreateContextMenu stores the plain list position as the id, so the offset is added
            // back here.
            int position = listOffset + id;

            switch (menuGroup) {
            case 1:
                // Each sound entry checks its flag again before setAsSound.
                if (ringtoneAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                if (shareAllowed) {
                    Intent intent = null;
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            // An item that yields no description is shared as the themed screen
                            // title.
                            String desc = describeItem(item2);
                            if (desc.length() == 0) {
                                desc = getString(R.string.listening_to, UiHelper.getTitle(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, desc);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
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
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                    	item2.getTrackType().isLiveStream();
                    	// The item is stored for onPrepareDialog, which starts the fetch when the
                    	// progress dialog is shown.
                    	trackInfoItem = item2;
                    	showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
            	}
            	break;
            case 11:
            	if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    // Groups 11 and 12 differ only in the autoplay flag (true here, false there)
                    // and in the analytics event; a bound cache service is called directly,
                    // otherwise a DOWNLOAD intent starts AudioCacheService.
                    if ((item2 != null) && (item2.isDownloadable())
                            && !item2.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(item2.getUri(),
                            		false, true);
                        }
                        else {
                        	Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD",
                        			null, this, AudioCacheService.class);
                        	intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item2.getUri());
                        	intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
                        	startService(intent);
                        }	

                        Analytics.trackEvent("Radio", "Play", "Radio39314");
                    }
            	}
            	break;
            case 12:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if ((item2 != null) && (item2.isDownloadable())
                            && !item2.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.downloadFile(item2.getUri(),
                            		false, false);
                        }
                        else {
                        	Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD",
                        			null, this, AudioCacheService.class);
                        	intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item2.getUri());
                        	intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
                        	startService(intent);
                        }	
                    }
                }
                break;
            case 13:
                // Cancelling needs a bound cache service; without one the entry does nothing.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        audioCacheService.cancelDownload(item2.getUri());
                    }
                }
                break;
            case 14:
            	playTrack(position);
			    Analytics.trackEvent("Radio", "Play", "Radio39314");
                break;
            case 15:
            	playTrack(position);
			    Analytics.trackEvent("Radio", "Play", "Radio39314");
                break;
            case 16:
            	if ((audioService != null) && (playlist != null)) {
                	// Pause applies only when this list is playing and the chosen row is its
                	// current track.
                	boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist());
                	if (isPlayingHere) {
                		isPlayingHere = playlist.isCurrentIndex(position);
                	}
                	
                	if (isPlayingHere) {
	        			audioService.refreshPlaylist();
                		audioService.setAutoResume(false);
            			Intent intent = new Intent(audioService.getPauseAction(), 
                				null, this, audioService.getClass());
            			startService(intent);
                	}
            	}
            	break;
            case 17:
            	if ((audioService != null) && (playlist != null)) {
                	// Same test as pause: stop is sent only for the current track of the playlist
                	// that is playing here.
                	boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist());
                	if (isPlayingHere) {
                		isPlayingHere = playlist.isCurrentIndex(position);
                	}
                	
                	if (isPlayingHere) {
	        			audioService.refreshPlaylist();
                		audioService.setAutoResume(false);
            			Intent intent = new Intent(audioService.getStopAction(), 
                				null, this, audioService.getClass());
            			startService(intent);
                	}
            	}
                break;
            case 18:
            	if ((audioService != null) && (playlist != null)) {
                	boolean isPlayingHere = playlist.isSamePlaylist(audioService.getPlaylist());
                	if (isPlayingHere) {
                		isPlayingHere = playlist.isCurrentIndex(position);
                	}
                	
                	// For the playing track the service position is reset and the cache value for
                	// its URI is set to 0; for other tracks only the cache value changes, and rows
                	// are redrawn only when something changed.
                	boolean changed = false;
                	if (isPlayingHere) {
	        			audioService.refreshPlaylist();
                		audioService.setAutoResume(false);
                		audioService.resetPosition();
                		    
                		if (audioCacheService != null) {
                			audioCacheService.setInt(playlist.getItemUri(position), 0);
                		}
                		changed = true;
                	}
                	else if (audioCacheService != null) {
                		audioCacheService.setInt(playlist.getItemUri(position), 0);
                		changed = true;
                	}
                		
                	if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
                	}
            	}
                break;
            case 19:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        // Deletes through the bound cache service, or through a DELETE intent that
                        // starts it.
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(item2.getUri());
                        }
                        else {
                        	Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE",
                        			null, this, AudioCacheService.class);
                        	intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item2.getUri());
                        	startService(intent);
                        }	
                    }
                }
                break;
            default:
                // Unknown groups return super's answer directly, skipping handled.
                return super.onContextItemSelected(item);
            }
            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The controls stub is swapped to the radio layout before inflation; NO_ID lets the
		// inflated root keep the id from its own layout, and a null result hides the stub.
		setContentView(R.layout.audio_list);

		ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			musicControlsStub.setInflatedId(ViewGroup.NO_ID);
			View musicControls = musicControlsStub.inflate();
			if (musicControls == null) {
				musicControlsStub.setVisibility(View.GONE);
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
        
		// The theme color is read only once per instance.
		if (themeIndex == -1) {
			themeIndex = UiHelper.getThemeColor(this);
		}
		
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			UiHelper.setDisplayHomeAsUp(bar, false);
			UiHelper.applyThemeColor(bar, themeIndex);
		}
		
		ListView listView = getListView();
		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		
        // Load the current background image motif.
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
			Resources res = getResources();
			ImageLoader.loadImage(backgroundImage, res, R.drawable.radio39314_background_image);
        }

        // Restore Track Info if it was previously showing.
        boolean fetchTrackInfo = false;
        // A dialog that was showing, or a fetch that was still pending when the state was saved,
        // sets fetchTrackInfo.
        if (savedInstanceState != null) {
        	fetchTrackInfo = false;
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	if (showingTrackInfo) {
        		fetchTrackInfo = true;
        	}
        	
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	if (trackInfoItem != null) {
        		fetchTrackInfo = true;
        	}

        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	
        	// Restore status text.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restores a spinner request that onCreateOptionsMenu will replay.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
		// With the manager idle, an expandable playlist is loaded from the saved JSON with a
		// maximum age of 0 when track info must be restored, or one day otherwise; a
		// non-expandable playlist is built at once from the resource arrays.
		if (!Radio39314_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio39314_track_types, R.array.Radio39314_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Expand the playlist in the background, if more than 24 hours old.
				long maxAge = showingTrackInfo || fetchTrackInfo ? 0 :
						86400000L; 
				loadPlaylist(maxAge);
			}
			else {
		        // Build static playlist and refresh view.
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder.setAudioFolder("Radio39314/radio_playlist_285378_297912_39314")
					.addTracks(this,
							R.array.Radio39314_track_files,
							R.array.Radio39314_track_titles,
							R.array.Radio39314_track_descriptions,
							R.array.Radio39314_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setActivityClassName(getClass().getName())
					.build();
				refreshList(listView);
			}
		}
		else {
			// While the manager is still loading or expanding, no new request is made; flags are
			// set only on a fresh start, and the spinner shows while it is expanding, with the
			// result arriving through the playlist receiver.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio39314_track_types, R.array.Radio39314_track_files);
				needRefreshAction = playlistExpandable; 
			}
			if (Radio39314_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Make hardware volume keys change media volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.onCreateAds();
		AppInitializer.initialize(this);
    }

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Entries are added only for a valid playlist position, and each keeps the unshifted
		// info.position as its item id.
		int position = info.position + listOffset;
		if (playlist != null) {
			
			// Add relevant options.
			if (playlist.isValidIndex(position)) {
			    AudioItem item = playlist.getItem(position);
			    if (item != null) {
			        menu.setHeaderTitle(item.getTitle());
			        menu.add(6, info.position, 0, 
			                R.string.audio_context_menu_track_info);
			    }
			    else {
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
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		
		// Dialogs are created once by the framework and refilled in onPrepareDialog on every
		// showDialog call.
		case DIALOG_ERROR:
			dialog = DialogHelper.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO: {
			// The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its
			// fields and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder = builder.setTitle(R.string.track_info_dialog_title);
			builder = builder.setView(trackInfoView);
			builder = builder.setPositiveButton(android.R.string.ok, new ResetFlagOnClick2(this));
			builder = builder.setOnCancelListener(new ResetFlagOnCancel2(this));
			dialog = builder.create();
			break;
		}
		
		case DIALOG_GETTING_TRACK_INFO: {
			// Create progress dialog.
			ProgressDialog pDialog = new ProgressDialog(this);
			pDialog.setMessage(getString(R.string.getting_track_info));
			pDialog.setIndeterminate(true);
			// Cancelling the progress dialog is handed to a helper that holds the activity.
			pDialog.setOnCancelListener(new CancelTrackInfoOnCancel2(this));
			dialog = pDialog;
			break;
		}
		
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// shareActionEnabled is never set here, so the share item is always removed.
		if (shareActionEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				provider.setShareIntent(buildShareIntent());
			}
		}
		else {
			menu.removeItem(R.id.share);
		}

		// Add custom options from current theme.
		UiHelper.addCommonMenuItems(inflater, menu);

		// Get reference to refresh button.
		if (needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if (progressVisible) {
		    	showRefreshProgress();
		    }
		}
		else {
		    refreshMenuItem = null;
		    menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

    @Override
	protected void onDestroy() {
    	AdHelper.onStopAds();
    	super.onDestroy();

		// A running fetch is cancelled with interruption so its result does not reach a destroyed
		// activity.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		// Remove any image.
		if (backgroundImage != null) {
			// Both the image and the background are cleared so the view no longer references the
			// drawables.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        
		int listPosition = position + listOffset;
	    // Negative positions, such as header rows, are ignored.
	    if (listPosition >= 0) {
	        playTrack(listPosition);
		    Analytics.trackEvent("Radio", "Play", "Radio39314");
	    }
	
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		
		boolean handled = false;
		int id = item.getItemId();
		
		if (id == R.id.stop) {
			handled = true;
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
        }
		else if (id == R.id.refresh) {
			handled = true;

	        // The list position is stored first, so refreshList can restore it once the expanded
	        // playlist arrives.
	        savePlaybackState();

	        // Restart expansion and creation process.
	        expandPlaylist();

	        Analytics.trackEvent("Radio", "Refresh", "Radio39314");
	        Analytics.trackEvent("Radio", "Refresh", null);
		}
		else if (id == R.id.share) {
			handled = true;
			Intent intent = buildShareIntent();
			startActivity(intent);
		}
		else if (id ==  R.id.shuffle_mode_on) {
	        // The shuffle items set the mode but leave handled false, so UiHelper and super still
	        // see them.
	        setPlaylistMode(PlaylistMode.SHUFFLE, null);
		}
		else if ( id == R.id.shuffle_mode_off) {
	        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		}
        else if (id == R.id.repeat_mode_off) {
        	// Repeat items count as handled only when a playlist exists; otherwise they fall
        	// through to the common handlers.
        	if (playlist != null) {
	            handled = true;
	            setRepeatMode(RepeatMode.OFF, null);
        	}
        }
        else if (id == R.id.repeat_mode_single) {
        	if (playlist != null) {
	            handled = true;
	            setRepeatMode(RepeatMode.ONE_TRACK, null);
        	}
        }
        else if (id == R.id.repeat_mode_all) {
        	if (playlist != null) {
	            handled = true;
	            setRepeatMode(RepeatMode.ALL_TRACKS, null);
        	}
        }
        else if (id == R.id.goto_current_track) {
            handled = true;
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        }
		
		// Unhandled items go to UiHelper's common items, then to the superclass.
		if (!handled) {
			handled = UiHelper.handleCommonMenuItem(this, item);
		}
		
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		
		return handled;
	}

	@Override
	protected void onPause() {
		AdHelper.preloadAd();
		AdHelper.onPauseAds();
		super.onPause();
		// List position and playback state are stored every time the screen is left.
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		switch (id) {
		case DIALOG_TRACK_INFO:
			// Each section shows its heading, divider line and text only for a non-empty value; a
			// missing title shows the no-title string instead.
			if (showingTrackInfo) {
				if (trackInfoView != null) {

					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							tv.setText(trackInfoTitle);
						}
						else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					
					// Set Artist.
					View divider = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					// Set Album.
					divider = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					// Set Year.
					divider = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					
					// Set Shoutcast.
					divider = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					}
					else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					
					// Set description.
					divider = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null)
							&& (trackInfoDescription.length() > 0)) {
						if (divider != null) {
							divider.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							
							// Run scroller in background.
							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// The scroll is posted to the scroll view's queue so it runs after
								// this method returns.
								sv.post(new ScrollToPositionTask2(this, sv));
							}
						}
					}
					else {
						if (divider != null) {
							divider.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
			break;
		
		case DIALOG_GETTING_TRACK_INFO:
			if (trackInfoItem != null) {
        		// Live streams use StreamInfoTask with the stream URI, assets use MetadataLoadTask
        		// on an asset file descriptor, and all other tracks use RemoteInfoTask with the
        		// URI.
        		if (trackInfoItem.getTrackType().isLiveStream()) {
        			TrackInfoStreamListenerAlt listener =
        					new TrackInfoStreamListenerAlt(this, trackInfoItem);
        			currentTask = new StreamInfoTask(listener);
                	String [] params = { trackInfoItem.getUri() };
					((StreamInfoTask) currentTask).execute(params);
        		}
        		else {
                	ShowTrackInfoCallback callback =
                			new ShowTrackInfoCallback(this, trackInfoItem);
	                	
                	if (trackInfoItem.isAsset()) {
                		currentTask = new MetadataLoadTask(callback);
                		try {
                        	String uri = trackInfoItem.getUri();
                        	// The fallback folder equals the one used when the playlist is built,
                        	// and a non-empty folder is prefixed, so folder "F" and URI "a.mp3"
                        	// open "F/a.mp3".
                        	String folder = playlist != null ? playlist.getAudioFolder() : "Radio39314/radio_playlist_285378_297912_39314";
                        	if ((folder != null) && !"".equals(folder)) {
                        		uri = folder + "/" + uri;
                        	}
							((MetadataLoadTask) currentTask).execute(
									getAssets().openFd(uri));
                		}
                		catch (IOException e) {
                			// File is missing?
                			e.printStackTrace();
                			// When the asset cannot be opened, the task and the item are cleared
                			// before the error runnable is posted, so no fetch is considered
                			// pending.
                			AudioItem failedItem = trackInfoItem;
                			currentTask = null;
                			trackInfoItem = null;
                			if (handler != null) {
                				handler.post(new ShowTrackInfoErrorTask(this, failedItem));
                        	}
                		}
                	}
                	else {
                		currentTask = new RemoteInfoTask(callback);
                    	String [] params = { trackInfoItem.getUri() };
                    	((RemoteInfoTask) currentTask).execute(params);
                	}
        		}
			}
            else {
        		// Without an item, a toast runnable is posted and an analytics error event is
        		// recorded.
        		if (handler != null) {
        			handler.post(new UnableToGetTrackInfoToast(this));
            	}
            	Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null" 
            			+ ")");
            }
			break;
			
		case DIALOG_ERROR:
			// The about dialog is refilled by the helper each time it is shown.
			DialogHelper.prepareAboutDialog(dialog);
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    @Override
    protected void onRestart() {
        super.onRestart();

        // Load or resume saved state.
        if (playlistExpandable) {
        	AdHelper.isEnabled();
        	
        	PlaylistStatus status = Radio39314_PlaylistManager.getStatus(this);
        	
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	}
        	else if (status == PlaylistStatus.SAVED) {
		        // Expand the playlist in the background if more than a day old.
		        loadPlaylist(86400000L);
        	}
        }
    }

    @Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
        // Kept until onResume, when the list view exists to receive it.
        listState = state.getParcelable("listState");
	}

    @Override
	protected void onResume() {
		super.onResume();
        
        // Restore list state.
        if (listState != null) {
        	// Applied once and cleared, so later resumes keep the current scroll.
        	getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        
        AdHelper.onActivityResumed(this);
	}

    @Override
	public Object onRetainNonConfigurationInstance() {
		// Set just before a configuration change and reset in onPause.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

    @Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
        // Save list position.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		
		// The item is saved only while a fetch is pending, and onCreate treats its presence as a
		// fetch to restart.
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value stays in the field.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View v = trackInfoView.findViewById(R.id.scrollview);
				if (v != null) {
					trackInfoScrollY = v.getScrollY();
					state.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);

		state.putBoolean("StartProgressWhenActionReady", progressVisible);

		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
        state.putString("StatusText", statusText);
	}

    @Override
	protected void onStart() {
		super.onStart();
		
		AdHelper.showAd(this);
		
		// Re-theme actionbar.
		UiHelper.applyThemeColor(getSupportActionBar(), themeIndex);

		// Get the preferred player type.
		playerType = PodcastPreferences.getPlaybackMode(this);
		
		// Bind to audioService if not already done.
		if (!serviceBound && !bindingRequested) {
			bindingRequested = true;
			Intent intent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// Register broadcast receiver for audioService.
		if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
            		"com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio39314$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
		}

		// Register the ringtone broadcast receiver.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio39314$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		// Register broadcast receiver for playlist manager.
		if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
            		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio39314$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
		}
		
		// Uses any service reference kept from an earlier binding and does nothing while
		// audioService is null.
		updateNowPlaying();

        Analytics.trackActivityStart(this, "Radio");
	}

    @Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Radio39314_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbinds even when only a binding was requested, since bindService was already called
		// with this connection.
		if (serviceBound || bindingRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindingRequested = false;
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
		
		// View references are dropped so they are looked up again on the next start, and
		// hideRefreshProgress also clears any pending spinner request.
		trackTitleText = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		AdHelper.onDestroyAds();
        Analytics.trackActivityStop(this);
	}

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves the activity.
    }
}
