/*
 * Loads a saved playlist from a file, expands a playlist template into tracks taken from
 * string-array resources, and saves playlists, reporting each outcome as a broadcast. Every step
 * records a PlaylistStatus through setStatus, which also writes it to private shared preferences,
 * so the static helpers can read it from any ContextWrapper without reaching the service. LOAD,
 * EXPAND and SAVE run one at a time in onHandleIntent on the worker thread. CANCEL is acted on in
 * onStartCommand on the main thread, which flags the service and cancels the current serializer or
 * builder. Those fields are volatile because both threads use them.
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
 * Used to load, expand, and save playlists.
 * - loadSavedPlaylist calls PlaylistSerializer directly (not via Intent)
 * - the current status is kept in shared preferences so it can be read statically
 */

public class Radio41218_PlaylistManager extends IntentService {
	/**
	 * Set only by ACTION_CANCEL in onStartCommand and never cleared here; it is checked after a
	 * load and before an expansion.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced at the start of each expansion and kept afterwards, so onStartCommand and onDestroy
	 * can cancel it from the main thread.
	 */
	private volatile PlaylistBuilder builder;
    /**
     * Replaced by each load and each save, so a cancel request reaches whichever one is current.
     */
    private volatile PlaylistSerializer serializer; // for loadSavedPlaylist & savePlaylist
	/**
	 * In-memory copy of the last status; setStatus keeps it equal to the preferences entry, and
	 * broadcastError sends it as EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * The name passed to IntentService names its worker thread.
	 */
	public Radio41218_PlaylistManager() {
		super("Radio41218_PlaylistManager");
	}

    /**********************
     * Actions, broadcasts and extras of PlaylistManager
     */

    static final String PLAYLIST_MANAGER_PREFS_NAME = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager";

    static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.action.SAVE";
    /**
     * onStartCommand acts on a CANCEL intent and still queues it, so it later reaches
     * onHandleIntent, where the branch does nothing.
     */
    static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.action.CANCEL";

    // status broadcasts
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio41218.PlaylistManager.broadcast.ERROR";

    static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
	static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    /**
     * A missing extra means one day (86400000 ms); a value of zero or less turns off the age
     * check.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * The four resource-id extras default to 0 when absent and are passed straight to
     * getStringArray.
     */
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Holds PlaylistStatus.name(), the same form stored in preferences.
	 */
	static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
	/**
	 * Only honoured when the EXPAND intent also carries a filename other than the empty string.
	 */
	static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Returns a playlist only when the file loads without cancel or failure and is fresh enough;
     * otherwise it returns null and leaves a status of STALE, NOT_FOUND or ERROR_LOADING for
     * onHandleIntent to broadcast.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMilliseconds) {
        String TAG1 = "loadSavedPlaylist";
        String s = TAG1 + ": \"" + filename + "\", " + maxAgeMilliseconds;

        Playlist p = null;
        s = "Checking for playlist: " + filename;
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The time is taken before loading, so the time spent loading doesn't count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                serializer.load(this, filename);
                // If the serializer reports failure without throwing, the status is set to
                // ERROR_LOADING here and the caller broadcasts it.
                if (serializer.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                // A cancelled load returns null with the status still LOADING; onHandleIntent then
                // sees serializer.isCancelled() and reports CANCELLED_LOADING.
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    s = "mPlaylistSerializer ID = " + serializer.playlistId;
                    long age = now - serializer.savedTimeMillis;
                    // Example: with maxAge 86400000 and a save time 90000000 ms ago, age exceeds
                    // maxAge and the playlist is STALE; a negative age, from a save time after
                    // now, is also rejected.
                    if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                        s = "Playlist deemed stale, age: " + age + "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);
                        // broadcast by the caller
                    } else {
                        // The full playlist is read only after the age check passes.
                        p = serializer.readPlaylist(this);
                        s = "playlist ID = " + p.getId();

                        s = "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);
                        // broadcast by the caller
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException, its superclass, so a missing
                // file is reported as NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
                // broadcast by the caller
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                // broadcast by the caller
            }
        }

        return p;
    }
    /**
     * Reads the status that setStatus stored, returning UNKNOWN when none has been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus p = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = c.getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // setStatus stores name(), which valueOf turns back into the same constant.
                p = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
                String s = "got Status from prefs: " + p;
            }
        }

        return p;
    }
    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING and an error broadcast; a
     * successful save sets SAVED and sends BROADCAST_PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        String TAG1 = "savePlaylist";
        String s = TAG1 + "(), filename: " + filename;
        s = "playlist: " + playlist;
        if (playlist != null && filename != null && !"".equals(filename)) {
            // While the status is SAVING, onDestroy leaves the serializer alone, so stopping the
            // service does not mark a save as cancelled.
            setStatus(PlaylistStatus.SAVING);
            s = "Saving playlist to: \"" + filename + "\"";
            // The new serializer replaces the field, so a CANCEL arriving now targets this save.
            serializer = new PlaylistSerializer(playlist);
            s = "playlist ID = " + playlist.getId();
            s = "mPlaylistSerializer ID = " + serializer.playlistId;
            if (serializer == null) return;
            try {
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here skips the shared error path below, which serves both bad input
                // and an IOException.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // invalid input or failed save
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The status extra comes from the field, so callers must call setStatus first; filename and id
     * are added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        String TAG1 = "broadcastError";
        String s = TAG1 + "(), status: " + status;
        Intent i = new Intent();
        i.setAction(Radio41218_PlaylistManager.BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(Radio41218_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) i.putExtra(Radio41218_PlaylistManager.EXTRA_FILENAME, filename);
        if (id != null) i.putExtra(Radio41218_PlaylistManager.EXTRA_PLAYLIST_ID, id);
        sendBroadcast(i);
    }
    /**
     * Sends the filename only; receivers can read the SAVED status through readStatus.
     */
    private void broadcastSaved(String filename) {
        String TAG1 = "broadcastSaved";
        String s = TAG1 + "(), status: " + status;
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(i);
    }
    /**
     * The field is updated first for this instance. commit() writes synchronously, so once this
     * returns, readStatus sees the new value.
     */
    private void setStatus(PlaylistStatus st) {
        status = st;

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null) {
                e.putString("STATUS", st.name());
                e.commit();
            }
        }
    }

    /**********************
     * PlaylistManager - start, status, and cancel
     */

	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public void onDestroy() {
        // A save in progress is not cancelled here; a pending or running builder is always
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (serializer != null && (serializer.isPending() || serializer.isRunning())) {
                serializer.state = TaskState.CANCELLED;
            }
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }
		super.onDestroy();
	}

	/**
	 * Intents arrive one at a time, so each LOAD, EXPAND or SAVE finishes before the next starts.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
            String s = "onHandleIntent() - action: " + action;
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before any work, so isLoadingOrExpanding reports true for the
				// whole load.
				setStatus(PlaylistStatus.LOADING);

                // load only if no cancel was requested & neither the serializer nor the builder was cancelled
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    String TAG1 = "handleLoading";
                    s = TAG1 + ": \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled;
                    Playlist playlist = loadSavedPlaylist(filename, maxAge);
                    // Cancellation is checked after loading and takes priority, so even a fresh
                    // playlist is not broadcast once a cancel has been seen.
                    if (cancelled || ((serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // A non-null playlist means loadSavedPlaylist set FRESH.
                        if (playlist != null) {
                            s = "broadcastLoaded()";
                            s += ", status: " + status;
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra(EXTRA_PLAYLIST, playlist);
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else { // status is already set by loadSavedPlaylist
                            s = "broadcastNotLoaded()";
                            s += ", status: " + status;
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    }
                } else {
                    // filename was null or empty
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename extra is left out when the filename is null.
                    broadcastError(filename, null);
                }
			} else if (ACTION_EXPAND.equals(action)) {
				// EXPANDING is stored before the extras are read, so isExpanding and the other
				// static checks see it for the whole expansion.
				setStatus(PlaylistStatus.EXPANDING);

                // expand only if no cancel was requested & the builder is NOT cancelled
                Playlist p = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (p != null) {
                    final String playlistID = p.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so saveAfter can be true and
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfter = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    String TAG1 = "handleExpanding";
                    s = TAG1 + ": \"" + filename + "\", mCancelled: " + cancelled;
                    Playlist playlist = null;
                    // The cancel flag is checked before any building; the error broadcast carries
                    // the template's id, because no filename applies here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    } else if (p != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder is stored in the field before build() runs, so a CANCEL
                            // handled on the main thread can stop it partway.
                            builder = new PlaylistBuilder(p.getId(), p.getActivityClassName());
                            if (builder != null) {
                                String[] fileList = res.getStringArray(filesResId);
                                String[] titleList = res.getStringArray(titlesResId);
                                String[] descriptionList = res.getStringArray(descriptionsResId);
                                String[] typeList = res.getStringArray(typesResId);
                                // Folder, expand, playlist and repeat modes are copied from the
                                // template p; the tracks come from the four resource arrays.
                                playlist = builder.setAudioFolder(p.getAudioFolder()).setExpandMode(p.getExpandMode()).setPlaylistMode(p.getPlaylistMode()).setRepeatMode(p.getRepeatMode()).addTracks(fileList, titleList, descriptionList, typeList).build();
                                s = "playlist ID = " + p.getId() + ", activityClassName = " + p.getActivityClassName();
                                s = "mPlaylistBuilder ID = " + builder.getPlaylistId();
                                s = "expandedPlaylist ID = " + playlist.getId() + ", activityClassName = " + p.getActivityClassName();
                            }
                        }
                    }
                    // builder is a field and is only replaced when a new expansion starts, so it
                    // can be the builder from an earlier intent.
                    if (builder != null && builder.isCancelled()) {
                        // A builder cancelled during build wins over its result, so a playlist
                        // that was built is still not broadcast.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else {
                        if (playlist != null) {
                            // EXPANDED is broadcast before any save; with saveAfter, the stored
                            // status then moves on to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            s = "broadcastExpanded()";
                            s += ", status: " + status;
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                i.putExtra(EXTRA_PLAYLIST, playlist);
                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(i);
                            }
                            if (saveAfter) savePlaylist(playlist, filename);
                        } else {
                            // Reached when getResources() returned null, leaving playlist null.
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistID);
                        }
                    }
                } else {
                    // No template playlist was in the intent, so there is neither a filename nor
                    // an id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Set again inside savePlaylist; setting it here marks the save as in progress
                // before the extras are read.
                setStatus(PlaylistStatus.SAVING);
                // A missing playlist or filename is caught by savePlaylist, which reports
                // ERROR_SAVING.
                Playlist p = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(p, filename);
			} else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a cancel takes
	 * effect while the worker is still busy with earlier work.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
            String s = "onStartCommand() - action: " + action;

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
				if (serializer != null) {
					// The serializer is cancelled by setting its state directly, and here this
					// happens even during SAVING, unlike in onDestroy.
					serializer.state = TaskState.CANCELLED;
				}
				if (builder != null) {
					builder.cancel();
                }
				// stopSelf ends the service, and onDestroy then cancels anything still pending or
				// running.
				stopSelf();
            }
		}
		return super.onStartCommand(intent, flags, startId);
	}
    /**
     * The static checks read the stored status, so they work without a service instance and still
     * return the last status after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper c) {
        return (readStatus(c) == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus p = readStatus(c);
        return (p == PlaylistStatus.LOADING|| p == PlaylistStatus.EXPANDING);
    }
    static boolean isSavingOrExpanding(ContextWrapper c) {
        PlaylistStatus p = readStatus(c);
        return (p == PlaylistStatus.SAVING || p == PlaylistStatus.EXPANDING);
    }
}
