/*
 * An IntentService that loads, expands and saves a Playlist on its worker thread and reports each
 * outcome by broadcast. Callers send ACTION_LOAD with a filename and optional maximum age,
 * ACTION_EXPAND with a Playlist plus string-array resource ids to build tracks from, or
 * ACTION_SAVE with a Playlist and filename, and onHandleIntent handles them one at a time.
 * Progress is kept both in the volatile status field and in SharedPreferences, so other components
 * can query it through the static status helpers. ACTION_CANCEL is handled in onStartCommand on
 * the main thread, so it can reach the serializer or builder the worker thread is using.
 */
package com.mivorio.dev297912.app285378;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio41285_PlaylistManager extends IntentService {

	// BroadcastReceiver intent actions/extras...
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * Sent when a load ends with no playlist and was not cancelled; EXTRA_STATUS holds whatever
	 * loadSavedPlaylist last set, such as NOT_FOUND or STALE.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * Carries EXTRA_STATUS plus, when known, EXTRA_FILENAME for load and save errors or
	 * EXTRA_PLAYLIST_ID for expansion errors.
	 */
	public static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.broadcast.ERROR";
	public static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";

	// IntentService actions/extras...
	public static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.action.SAVE";
	/**
	 * Acted on in onStartCommand before queueing; onHandleIntent has no branch for it, so the
	 * queued copy does nothing.
	 */
	public static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager.action.CANCEL";
	/**
	 * A value of zero or less turns the age check off in loadSavedPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    // SharedPreferences names and default values...
    public static final String SHARED_PREFS = "com.mivorio.dev297912.app285378.Radio41285.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";
    public static final PlaylistStatus DEFAULT_STATUS = PlaylistStatus.UNKNOWN;
    /**
     * 24 * 3600000 is 86,400,000 ms, computed in int arithmetic and well within int range.
     */
    public static final long DEFAULT_MAX_AGE_MSECS = 24 * 3600000;   // 24 hours...

    /**
     * Written on the main thread by a cancel and read on the worker thread. Nothing here clears
     * it, so later loads and expansions in this instance report cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the stored preference; broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = DEFAULT_STATUS;
    
    /**
     * Replaced by each load and save so cancel and onDestroy can reach the one currently in use.
     */
    private volatile PlaylistSerializer playlistSerializer;			// To load and save the playlist
    private volatile PlaylistBuilder playlistBuilder;			// To expand the playlist
    
    public Radio41285_PlaylistManager() {
        super("Radio41285_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	// A serializer is not marked cancelled while status is SAVING, so onDestroy leaves a save
    	// in progress alone; a builder is cancelled in any case.
    	if (status != PlaylistStatus.SAVING && playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
    		playlistSerializer.state = TaskState.CANCELLED;
    	}
    	if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
    		playlistBuilder.cancel();
    	}
        
    	super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent joins the worker queue, so a cancel acts at
        // once instead of waiting behind queued work.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
            	cancelled = true;
            	if (playlistSerializer != null) {
            		playlistSerializer.state = TaskState.CANCELLED;
            	}
            	if (playlistBuilder != null) {
            		playlistBuilder.cancel();
            	}
            	// The flags are set before stopping so the worker thread sees them when its
            	// current load or build returns.
            	stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
            	// Stored first so isLoadingOrExpanding reports true for the whole load.
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = intent.getStringExtra(Radio41285_PlaylistManager.EXTRA_FILENAME);
            	final long maxAgeMillisecs = intent.getLongExtra(Radio41285_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MSECS);
                // A null or empty filename skips loading and ends in ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                	final Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillisecs);

                	// A cancel request or a cancelled load/expansion suppresses the loaded broadcast
                    if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                    	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    	broadcastError(filename, null);
                	} else if (loadedPlaylist == null) {
                		// Reached for NOT_FOUND, STALE or ERROR_LOADING, and also if readPlaylist
                		// returned null with status FRESH.
                		Intent intent1 = new Intent();
                		intent1.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                		intent1.addCategory(Intent.CATEGORY_DEFAULT);
                		intent1.putExtra(EXTRA_STATUS, status.name());
                		intent1.putExtra(EXTRA_FILENAME, filename);
                		sendBroadcast(intent1);
                	} else {
                        if (loadedPlaylist != null) {
                    		// The loaded broadcast carries no EXTRA_STATUS; the stored status is
                    		// FRESH at this point.
                    		Intent intent1 = new Intent();
                    		intent1.setAction(BROADCAST_PLAYLIST_LOADED);
                    		intent1.addCategory(Intent.CATEGORY_DEFAULT);
                    		intent1.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
                    		intent1.putExtra(EXTRA_FILENAME, filename);
                    		sendBroadcast(intent1);
                        }
                	}
                } else {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
            	// Set before reading extras, so even a missing Playlist briefly shows EXPANDING.
            	setStatus(PlaylistStatus.EXPANDING);
            	final Playlist plist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
            	if (plist != null) {
            		final String expandingPlaylistId = plist.getId();
	            	// Absent ids default to 0; all four must name string-array resources, since
	            	// getStringArray is called on each and its exceptions are not caught here.
	            	final int filesResid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	            	final int titlesResid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	            	final int descriptionsResid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	            	final int trackTypesResid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	            	// An empty filename turns saving off. A null filename is passed on, and
	            	// savePlaylist then reports ERROR_SAVING.
	            	final boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

	        		Playlist expandedPlaylist = null;
	            	// Checked before the builder is made, so a cancel that arrived earlier aborts
	            	// without building.
	            	if (cancelled) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, plist.getId());
	                	return;
	            	} else if (plist != null){
	            		Resources resources = getResources();
	            		if (resources != null) {
	                		// Kept in the field so cancel and onDestroy can stop the build; audio
	                		// folder, expand, playlist and repeat modes are copied from the
	                		// incoming playlist before the tracks are added from the four resource
	                		// arrays.
	                		playlistBuilder = new PlaylistBuilder(plist.getId(), plist.getActivityClassName());
	                		if (playlistBuilder != null) {
		                		final String[] filenames = resources.getStringArray(filesResid);
		                		final String[] titles = resources.getStringArray(titlesResid);
		                		final String[] descriptions = resources.getStringArray(descriptionsResid);
		                		final String[] types = resources.getStringArray(trackTypesResid);
		                		expandedPlaylist = playlistBuilder.setAudioFolder(plist.getAudioFolder()).setExpandMode(plist.getExpandMode()).setPlaylistMode(plist.getPlaylistMode()).setRepeatMode(plist.getRepeatMode()).addTracks(filenames, titles, descriptions, types).build();
	                		}
	            		}
	            	}
	    			// Report the error with the original playlist ID if the expansion was cancelled.
	                if (playlistBuilder != null && playlistBuilder.isCancelled()) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	                	broadcastError(null, expandingPlaylistId);
	            	} else if (expandedPlaylist == null) {
	                	setStatus(PlaylistStatus.ERROR_EXPANDING);
	                	broadcastError(null, expandingPlaylistId);
	                } else {
	                	// Stored before broadcasting; a following save moves the status on to
	                	// SAVING and then SAVED or ERROR_SAVING with its own broadcast.
	                	setStatus(PlaylistStatus.EXPANDED);
	                    if (expandedPlaylist != null) {
		            		Intent intent1 = new Intent();
		            		intent1.setAction(BROADCAST_PLAYLIST_EXPANDED);
		            		intent1.addCategory(Intent.CATEGORY_DEFAULT);
		            		intent1.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
		            		intent1.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
		            		sendBroadcast(intent1);
	                    }
	            		// The save runs on the same worker thread after the expanded broadcast has
	            		// been sent.
	            		if (saveAfterExpanding) {
	            			savePlaylist(expandedPlaylist, filename);
	            		}
	                }
	            } else {
	            	// No Playlist extra, so there is neither filename nor id to report.
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	broadcastError(null, null);
	            }
            } else if (ACTION_SAVE.equals(action)) {
            	// savePlaylist sets SAVING again when its inputs are valid; invalid inputs go
            	// straight to ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	final Playlist plist = (Playlist) intent.getParcelableExtra(EXTRA_PLAYLIST);
            	final String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(plist, filename);
            }
        }
    }


    /**
     * Succeeds only with a non-null playlist and non-empty filename and no IOException; every
     * other path falls through to the ERROR_SAVING broadcast with the given filename.
     */
    private void savePlaylist(Playlist plist, String filename) {
        if (plist != null && filename != null && !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
    		// Stored in the field while saving; onDestroy skips it because status is SAVING, but
    		// ACTION_CANCEL still marks it cancelled.
    		playlistSerializer = new PlaylistSerializer(plist);
    		if (playlistSerializer == null) {
    			return;
    		}
            try {
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
        		Intent intent = new Intent();
        		intent.setAction(BROADCAST_PLAYLIST_SAVED);
        		intent.addCategory(Intent.CATEGORY_DEFAULT);
        		intent.putExtra(EXTRA_FILENAME, filename);
        		sendBroadcast(intent);

                // Skips the shared error tail below.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
    }

    
	/**
	 * Returns a playlist only when the file loads and is fresh; on cancel the status stays LOADING
	 * and null is returned, and the caller then reports CANCELLED_LOADING.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null) {
	        try {
        		// Taken before loading, so age counts from when the load started.
        		final long now = System.currentTimeMillis();
	        	playlistSerializer.load(this, filename);
	        	if (playlistSerializer.isCancelled() || playlistSerializer.isFailed()) {
	        		// Cancelled or failed: nothing is loaded
	        		if (playlistSerializer.isFailed()) {
	        			setStatus(PlaylistStatus.ERROR_LOADING);
	        		}
	        	} else {
	        		final long age = now - playlistSerializer.savedTimeMillis;
	            	// Example: max age 86,400,000 and a save 30 hours old gives age 108,000,000,
	            	// so STALE. A negative age, saved time after now, is also STALE; a max age of
	            	// 0 accepts any age.
	            	if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
	                	setStatus(PlaylistStatus.STALE);
	            	} else {
	            		playlist = playlistSerializer.readPlaylist(this);
	                	setStatus(PlaylistStatus.FRESH);
	            	}
	        	}
	    	} catch (FileNotFoundException e) {
	            Log.w(TAG, "File not found, VAVAVOOM: " + filename);
	        	setStatus(PlaylistStatus.NOT_FOUND);
	    	} catch (IOException e) {
	    		e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
		}
		return playlist;
	}

	/**
	 * Reads the stored status, so any component can call it without binding; the stored value
	 * outlives the service, so a process that dies mid-task leaves its last status behind.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static PlaylistStatus readStatus(ContextWrapper context) {
    	PlaylistStatus status = DEFAULT_STATUS;
		// Mode 0 is MODE_PRIVATE.
		SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFS, 0);
    	if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) {
        	// valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
        	// name.
        	status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, DEFAULT_STATUS.name()));
        }
    	return status;
	}

	/**
	 * Updates the field and the preference together; commit writes synchronously, so the stored
	 * value is in place before any broadcast that follows.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFS, 0);
		if (sharedPrefs != null) {
			SharedPreferences.Editor sharedPrefEditor = sharedPrefs.edit();
            if (sharedPrefEditor != null) {
    			sharedPrefEditor.putString(PREF_STATUS, newStatus.name());
    			sharedPrefEditor.commit();
            }
        }
	}

	/**
	 * Reads the status field, so callers set the status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

    private static final String TAG = "PlaylistManager";
}
