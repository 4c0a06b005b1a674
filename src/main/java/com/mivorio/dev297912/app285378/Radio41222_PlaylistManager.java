/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, and reports each outcome as a broadcast. onHandleIntent picks a branch by action. LOAD
 * reads a saved playlist through a serializer and rejects it if it is too old. EXPAND builds a
 * playlist from four string-array resources through a builder and can then save it. SAVE writes a
 * given playlist. Each step records a PlaylistStatus both in a volatile field and in shared
 * preferences, so the static helpers can read progress from any context. A CANCEL intent is
 * handled in onStartCommand on the calling thread, and onDestroy cancels tasks that are still
 * pending or running.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio41222_PlaylistManager extends IntentService {
	
    /**
     * Name of the preferences file holding the current status.
     */
	static final private String PREF_NAME = "com.mivorio.dev297912.app285378.Radio41222.PlaylistManager";
	
	/**
	 * Key under which setStatus stores the enum constant's name; getStatus turns it back into a
	 * constant with valueOf.
	 */
	static final private String PREF_KEY_STATUS = "STATUS";
	
	/**
	 * Last status set by this instance. onDestroy reads it on the main thread while onHandleIntent
	 * writes it on the worker thread, so the field is volatile.
	 */
	private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;
	
	/**
	 * Hold the most recent serializer and builder, replaced by each load, save or expand, so
	 * onStartCommand and onDestroy can reach the task in progress and cancel it.
	 */
	private volatile PlaylistSerializer mPlaylistSerializer;
	private volatile PlaylistBuilder mPlaylistBuilder;
	/**
	 * Set by a CANCEL intent and never cleared, so in this instance every later LOAD reports
	 * CANCELLED_LOADING and every later EXPAND reports CANCELLED_EXPANDING.
	 */
	private volatile boolean mCancelled;
	
	public Radio41222_PlaylistManager() {
		// The name passed to super names the worker thread that IntentService creates.
		super("Radio41222_PlaylistManager");
	}	

	/**
	 * Returns the playlist saved under filename, or null if it is stale, missing or unreadable, or
	 * if the serializer was cancelled. Sets the status to FRESH, STALE, NOT_FOUND or
	 * ERROR_LOADING; it is left unchanged on cancel. A maxAge of zero or less turns off the age
	 * check.
	 */
	private Playlist loadSavedPlaylist(final String filename, final long maxAge) {
		final String LOAD_MSG = "loadSavedPlaylist: \"" + filename + "\", " + maxAge;
		
		Playlist playlist = null;
		
        final String FETCHING_MSG = "Checking for playlist: " + filename;
		
		// Stored in the field before load is called, so a CANCEL arriving during the load can mark
		// this serializer cancelled.
		mPlaylistSerializer = new PlaylistSerializer();
		if (null != mPlaylistSerializer) {
			try {
				final long now = System.currentTimeMillis();
				mPlaylistSerializer.load(this, filename);
				// If the serializer was cancelled, null is returned without changing the status; if
				// it failed, the status is ERROR_LOADING. The caller then reports either a cancel or
				// PLAYLIST_NOT_LOADED.
				if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed()) {
					final String SERIALIZER_ID_MSG = "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId;
					
					// Example: with maxAge 86400000 and a file saved 90000000 ms before now, age
					// is 90000000 > maxAge, so it is STALE; a negative age (saved time after now)
					// is also treated as stale.
					final long age = now - mPlaylistSerializer.savedTimeMillis;
					if (0 < maxAge && (age < 0 || age > maxAge)) {
						final String STALE_MSG = "Playlist deemed stale, age: " + age + "ms, rejected: " + filename;
						setStatus(PlaylistStatus.STALE);
					} else {
						// The playlist is only read after the age check passes, so a stale file is
						// never read.
						playlist = mPlaylistSerializer.readPlaylist(this);
						final String PLAYLIST_ID_MSG = "playlist ID = " + playlist.getId();
						final String FRESH_MSG = "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename;
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (mPlaylistSerializer.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
    		} catch (FileNotFoundException e) {
        		Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
        		setStatus(PlaylistStatus.NOT_FOUND);
        	} catch (IOException e) {
        		e.printStackTrace();
        		setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
    
	/**
     * Get the {@link PlaylistStatus} anywhere. If no status is saved yet, it defaults to
     * {@link PlaylistStatus#UNKNOWN}.
     * 
     * @param context Context used to get the SharedPreferences.
     * @return Stored status or {@link PlaylistStatus#UNKNOWN} if no status is stored yet.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        
        // Mode 0 is Context.MODE_PRIVATE; this is the same file that setStatus writes.
        final SharedPreferences pref = context.getSharedPreferences(PREF_NAME, 0);
        if(null != pref && pref.contains(PREF_KEY_STATUS)) {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(pref.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            final String STATUS_MSG = "got Status from prefs: " + status;
        }
        
        return status;
    }
    
	/**
	 * On success, sets SAVED and broadcasts PLAYLIST_SAVED. A null playlist, a null or empty
	 * filename, or an IOException leads to ERROR_SAVING and an ERROR broadcast that carries the
	 * filename.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		final String SAVE_MSG = "savePlaylist(), filename: " + filename;
		final String PLAYLIST_MSG = "playlist: " + playlist;
		
		if (null != playlist && null != filename && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			final String SAVING_MSG = "Saving playlist to: \"" + filename + "\"";
			
			// Stored in the field like the load serializer, but onDestroy does not cancel it while
			// the status is SAVING.
			mPlaylistSerializer = new PlaylistSerializer(playlist);
			final String PLAYLIST_ID_MSG = "playlist ID = " + playlist.getId();
			final String SERIALIZER_ID_MSG = "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId;
			
			if (null == mPlaylistSerializer) {
				return;
			}
			try {
				mPlaylistSerializer.save(this, filename);
		    	setStatus(PlaylistStatus.SAVED);
		        broadcastSaved(filename);
		        // The early return skips the ERROR_SAVING path below, which is reached only by
		        // invalid input or a failed save.
		        return;
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}
    	
		setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
	}

    /**
     * Stores the given status in memory and in the shared preferences.
     *
     * @param status Status to set.
     */
    private void setStatus(final PlaylistStatus status) {
    	// The field is updated before the preferences, so broadcasts sent right after this call
    	// carry the new status.
    	mStatus = status;
    	
        final SharedPreferences pref = getSharedPreferences(PREF_NAME, 0);
        if(null != pref) {
            final SharedPreferences.Editor editor = pref.edit();
            if(null != editor) {
            	editor.putString(PREF_KEY_STATUS, status.name());
            	// commit writes synchronously, so a getStatus call made after setStatus returns
            	// sees the new value.
            	editor.commit();
            }
        }
    }   
    
    /**
     * Sends the ERROR broadcast with the current mStatus name, which tells receivers which step
     * failed or was cancelled, so callers set the status first. The filename and playlistID extras
     * are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistID) {
    	final String ERROR_MSG = "broadcastError(), status: " + mStatus;
        
    	final String ACTION_ERROR = "com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.ERROR";
    	final Intent intent = new Intent();
    	intent.setAction(ACTION_ERROR);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS", mStatus.name());
		
    	if (null != filename) {
    		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);
    	}
    	
    	if (null != playlistID) {
    		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID", playlistID);
    	}    	
        sendBroadcast(intent);
    }    
	
	// Convenience method for determining if an 'expanding' task is currently in progress.
    static boolean isExpanding(final ContextWrapper context) {
        return (PlaylistStatus.EXPANDING == getStatus(context));
    }	
	
    // Convenience method for determining if a 'loading' or 'expanding' task is currently in progress.
    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status);
    }

    // Convenience method for determining if a 'saving' or 'expanding' task is currently in progress.
    static boolean isSavingOrExpanding(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return (PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status);
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Only cancel the serializer while it is not saving.
		if (PlaylistStatus.SAVING != mStatus && null != mPlaylistSerializer && (mPlaylistSerializer.isRunning() || mPlaylistSerializer.isPending())) {
			mPlaylistSerializer.state = TaskState.CANCELLED;
		}
		if (null != mPlaylistBuilder && (mPlaylistBuilder.isRunning() || mPlaylistBuilder.isPending())) {
			mPlaylistBuilder.cancel();
		}		
		super.onDestroy();
	}
	
    /**
     * Called on the worker thread with one queued intent at a time, in arrival order.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (null != intent) {
            final String action = intent.getAction();
            final String ACTION_MSG = "onHandleIntent() - action: " + action;
            if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.LOAD".equals(action)) {
            	// LOADING is set before the filename is checked, so an invalid request still moves
            	// on to a final ERROR_LOADING status.
            	setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME");
                // The default max age of 86400000 ms is 24 hours; a value of 0 or less accepts a
                // saved playlist of any age.
                final long maxAge = intent.getLongExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (null != filename && !"".equals(filename)) {
					final String LOG_MESSAGE = "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + mCancelled;
					
					final Playlist playlist = loadSavedPlaylist(filename, maxAge);
					
					// The cancel checks run after loading and take priority over its result. A
					// builder left cancelled by an earlier EXPAND in this instance also counts
					// here, because the field is not cleared.
					if (mCancelled || (null != mPlaylistSerializer && mPlaylistSerializer.isCancelled()) 
							|| (null != mPlaylistBuilder && mPlaylistBuilder.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (null != playlist) {
							broadcastLoaded(playlist, filename);
						} else {
							// Without a cancel, a null playlist means the status is STALE,
							// NOT_FOUND or ERROR_LOADING, and the NOT_LOADED broadcast carries it.
							broadcastNotLoaded(filename);
						}
					}
					
				} else {
					// no filename given
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
                
            } else if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                
                final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
                String playlistID = null;
                
                Playlist expandedPlaylist = null;
				
                if (null != playlist) {
                	playlistID = playlist.getId();
                	
	                // The four resource IDs default to 0; each must name a string array, or
	                // getStringArray throws Resources.NotFoundException.
	                final int filesResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", 0);
	                final int titlesResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", 0);
	                final int descriptionsResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	                final int trackTypesResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	                final String filename = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME");
	        		// save is true only if the flag is set and filename is not empty. A null
	        		// filename passes this test, and savePlaylist then reports ERROR_SAVING.
	        		final boolean save = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					
					final String LOG_MESSAGE = "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled;
		    	
					// mCancelled is checked before any building, and the early return skips the
					// builder completely.
					if (mCancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					} else if (null != playlist) {
						final Resources resources = getResources();
						if (null != resources) {
							// Stored in the field before build runs, so onStartCommand or
							// onDestroy can call cancel() on it during the build.
							mPlaylistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
				        	if (null != mPlaylistBuilder) {
								final String[] FILES = resources.getStringArray(filesResId);
								final String[] TITLES = resources.getStringArray(titlesResId);
								final String[] DESCRIPTIONS = resources.getStringArray(descriptionsResId);
								final String[] TRACK_TYPES = resources.getStringArray(trackTypesResId);
								
								// The builder takes the input playlist's folder and its expand,
								// playlist and repeat modes, then the tracks from the four
								// resource arrays passed together.
								expandedPlaylist = mPlaylistBuilder
									.setAudioFolder(playlist.getAudioFolder())
									.setExpandMode(playlist.getExpandMode())
									.setPlaylistMode(playlist.getPlaylistMode())
									.setRepeatMode(playlist.getRepeatMode())
									.addTracks(FILES, TITLES, DESCRIPTIONS, TRACK_TYPES)
									.build();
	
								final String PLAYLIST_ID_MSG = "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName();
								final String BUILDER_ID_MSG = "mPlaylistBuilder ID = " + mPlaylistBuilder.getPlaylistId();
								final String EXPANDED_ID_MSG = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName();
				        	}
				        }
					}
					
					// The builder itself may have been cancelled while building, so check it rather than this service.
					if (null != mPlaylistBuilder && mPlaylistBuilder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					} else {
						if (null != expandedPlaylist) {
							// EXPANDED is broadcast before saving, so receivers get the expanded
							// playlist even if the save fails. savePlaylist then moves the status
							// through SAVING to SAVED or ERROR_SAVING.
							setStatus(PlaylistStatus.EXPANDED);
							broadcastExpanded(expandedPlaylist);
							if (save) {
								savePlaylist(expandedPlaylist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistID);								
						}
					}						
                } else {
					// no playlist given
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
                
            } else if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.SAVE".equals(action)) {
            	// SAVING is also set inside savePlaylist; a missing playlist or filename extra
            	// leads there to ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	final Playlist playlist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
            	final String filename = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME");
            	savePlaylist(playlist, filename);
            	
            } else if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.CANCEL".equals(action)) {
            	// cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread before super queues the intent, so a CANCEL takes effect while
     * onHandleIntent is still busy with an earlier request.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (null != intent) {
            final String action = intent.getAction();
            final String ACTION_MSG = "onStartCommand() - action: " + action;
            if ("com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.action.CANCEL".equals(action)) {
        		// Sets the serializer's state field directly to CANCELLED, where the builder below
        		// is cancelled through its cancel() method.
        		mCancelled = true;
        		if (null != mPlaylistSerializer) {
        			mPlaylistSerializer.state = TaskState.CANCELLED;
				}
        		if (null != mPlaylistBuilder) {
            		mPlaylistBuilder.cancel();
        		}
            	// The CANCEL intent is still passed to super below, and onHandleIntent does
            	// nothing for it.
            	stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
   
    /**
     * Sends PLAYLIST_LOADED with the playlist as a parcelable extra plus the filename; a null
     * playlist sends nothing.
     */
    private void broadcastLoaded(final Playlist playlist, final String filename) {
    	final String LOADED_MSG = "broadcastLoaded(), status: " + mStatus;
        if (null != playlist) {
        	final String ACTION_LOADED = "com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_LOADED";
        	final Intent intent = new Intent();
        	intent.setAction(ACTION_LOADED);
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
        	intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
        	intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intent);
        }
    }

    /**
     * The STATUS extra lets receivers tell STALE apart from NOT_FOUND or ERROR_LOADING.
     */
    private void broadcastNotLoaded(final String filename) {
    	final String NOT_LOADED_MSG = "broadcastNotLoaded(), status: " + mStatus;
    	final String ACTION_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    	final Intent intent = new Intent();
    	intent.setAction(ACTION_NOT_LOADED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
    	intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS", mStatus.name());
    	intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
    
    /**
     * Sends PLAYLIST_EXPANDED with both the playlist and its ID; a null playlist sends nothing.
     */
    private void broadcastExpanded(final Playlist playlist) {
    	final String EXPANDED_MSG = "broadcastExpanded(), status: " + mStatus;
        if (null != playlist) {
        	final String ACTION_EXPANDED = "com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        	final Intent intent = new Intent();
        	intent.setAction(ACTION_EXPANDED);
        	intent.addCategory(Intent.CATEGORY_DEFAULT);
     		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
     		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(intent);
        }
    }
    
    /**
     * Only the filename is included; receivers do not get the saved playlist back.
     */
    private void broadcastSaved(final String filename) {
    	final String SAVED_MSG = "broadcastSaved(), status: " + mStatus;
    	final String ACTION_SAVED = "com.mivorio.dev297912.app285378.Radio41222.PlaylistManager.broadcast.PLAYLIST_SAVED";
    	final Intent intent = new Intent();
    	intent.setAction(ACTION_SAVED);
    	intent.addCategory(Intent.CATEGORY_DEFAULT);
 		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
