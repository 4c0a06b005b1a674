/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a broadcast intent. Each step records a PlaylistStatus both in a
 * field and in private shared preferences, so the static getters can read the latest step from any
 * context. A cancel request is handled in onStartCommand on the main thread rather than waiting in
 * the queue. It raises the volatile cancelled flag, cancels the current serializer or builder, and
 * stops the service. The expand path can chain into savePlaylist, which sends its own saved or
 * error broadcast after the expanded one.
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

public class Radio39311_PlaylistManager extends IntentService {

    /**
     * Written by onStartCommand on the main thread and read by the worker thread, hence volatile.
     * Nothing shown clears it, so it stays set for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * The broadcast helpers read this copy to fill EXTRA_STATUS, while other components read the
     * copy kept in preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Holds references to the objects performing the serialization and building
    // operations so they can be cancelled later.
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;

    /**
     * The name given to super is used for the worker thread that runs onHandleIntent.
     */
    public Radio39311_PlaylistManager() {
        super("Radio39311_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing: no status change and no broadcast.
        if (intent != null) {
            final String action = intent.getAction();
            final String msg = "onHandleIntent() - action: " + action;

            if (Radio39311_PlaylistManager.ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default maximum age is one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                handleLoading(filename, maxAge);
            } else if (Radio39311_PlaylistManager.ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final int fileListResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titleListResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionListResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypeListResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String targetFilename = intent.getStringExtra(EXTRA_FILENAME);
                // Only an empty name turns saving off here. A null name passes this test, and
                // savePlaylist() then rejects it and reports ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(targetFilename)) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                handleExpanding(playlist, fileListResourceId, titleListResourceId,
                        descriptionListResourceId, trackTypeListResourceId,
                        targetFilename, saveAfterExpanding);
            } else if (Radio39311_PlaylistManager.ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (Radio39311_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            final String msg = "onStartCommand() - action: " + action;

            if (Radio39311_PlaylistManager.ACTION_CANCEL.equals(action)) {

                // Handled here because onStartCommand runs as soon as the intent arrives, while
                // onHandleIntent would only reach it after the work already queued.
                cancelled = true;
                
                // Cancel any parsing operations in progress
                if (serializer != null) {
                    // The serializer is cancelled by writing its state field directly; the builder
                    // exposes cancel() instead.
                    serializer.state = TaskState.CANCELLED;
                }

                // Cancel any builder operations in progress
                if (builder != null) {
                    builder.cancel();
                }
                
                stopSelf();
            }
        }
        // super queues the intent for onHandleIntent, so a cancel intent also reaches the worker
        // thread, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleLoading(String filename, long maxAge) {
        // A missing or empty name fails at once; broadcastError leaves out the filename extra when
        // it is null.
        if (filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_LOADING);
            broadcastError(filename, null);
            return;
        }

        final String msg = "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + cancelled;

        // Returns a playlist only when it is read and fresh; otherwise it returns null and has
        // already set STALE, NOT_FOUND or ERROR_LOADING.
        Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAge);

        // Checking for cancellation
        if (cancelled || (serializer != null && serializer.isCancelled()) ||
                (builder != null && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
        } else if (loadedPlaylist != null) {
            broadcastLoaded(loadedPlaylist, filename);
        } else {
            // The not-loaded broadcast carries the status set by loadSavedPlaylist, for example
            // STALE or NOT_FOUND.
            broadcastNotLoaded(filename);
        }
    }

    private void handleExpanding(Playlist playlist, int fileListResourceId, int
            titleListResourceId, int descriptionListResourceId, int trackTypeListResourceId,
                                 String targetFilename, boolean saveAfterExpanding) {

        // With no playlist there is no ID to report, so both extras are left out of the error
        // broadcast.
        if (playlist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, null);
            return;
        }

        final String msg = "handleExpanding: \"" + targetFilename + "\", mCancelled: " + cancelled;

        Playlist expandedPlaylist = null;

        // Checking for cancellation
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
        } else if (playlist != null) {
            final Resources res = getResources();
            if (res != null) {
                // Stored in the field before building so that onStartCommand or onDestroy can
                // cancel it while build() runs.
                builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                if (builder != null) {
                    // The four arrays come from the resource IDs in the intent and go to addTracks
                    // together.
                    String[] fileList = res.getStringArray(fileListResourceId);
                    String[] titleList = res.getStringArray(titleListResourceId);
                    String[] descriptionList = res.getStringArray(descriptionListResourceId);
                    String[] trackTypeList = res.getStringArray(trackTypeListResourceId);

                    // The new playlist copies the audio folder and the expand, playlist and repeat
                    // modes from the one in the intent; only the tracks come from the resources.
                    expandedPlaylist = builder.setAudioFolder(playlist.getAudioFolder()).setExpandMode(playlist.getExpandMode()).
                            setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).
                            addTracks(fileList, titleList, descriptionList, trackTypeList).build();

                    final String msg1 = "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName();

                    final String msg2 = "mPlaylistBuilder ID = " + builder.getPlaylistId();

                    final String msg3 = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName();
                }
            }
        }

        // A cancel during the build wins over a built result, so no expanded broadcast is sent.
        if (builder != null && builder.isCancelled()) {
            // Checking for cancellation
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
        } else if (expandedPlaylist != null) {
            // The expanded broadcast goes out before any save, so receivers get the playlist even
            // if the save then fails. savePlaylist moves the status on to SAVED or ERROR_SAVING
            // and sends its own broadcast.
            setStatus(PlaylistStatus.EXPANDED);
            broadcastExpanded(expandedPlaylist);
            if (saveAfterExpanding) {
                savePlaylist(expandedPlaylist, targetFilename);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlist.getId());
        }
    }

    private void savePlaylist(Playlist playlist, String filename) {
        boolean savedSuccessfully = false; // Assume unsuccessful unless saved successfully

        final String msg0 = "savePlaylist(), filename: " + filename;

        final String msg1 = "playlist: " + playlist;

        // A null playlist or a null or empty name skips straight to ERROR_SAVING and an error
        // broadcast that carries the filename if it is not null.
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Needed on the save-after-expand path, where the status is still EXPANDED at this
            // point.
            setStatus(PlaylistStatus.SAVING);

            final String msg2 = "Saving playlist to: \"" + filename + "\"";

            // Kept in the field so a cancel can reach it; onDestroy leaves it alone while the
            // status is SAVING.
            serializer = new PlaylistSerializer(playlist);

            final String msg3 = "playlist ID = " + playlist.getId();

            final String msg4 = "mPlaylistSerializer ID = " + serializer.playlistId;


            if (serializer != null) {
                try {
                    serializer.save(this, filename);
                    // Reached only when save() returns without an IOException.
                    savedSuccessfully = true;
                } catch (IOException e) {
                    // After an IOException savedSuccessfully stays false, so the error branch
                    // below runs.
                    e.printStackTrace();
                }
            }
        }

        if (savedSuccessfully) {
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Uses a fresh serializer for each load. The result is non-null only when the file is read,
     * not cancelled or failed, and within maxAgeMilliseconds; every outcome except cancellation
     * also sets a status.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMilliseconds) {

        final String msg0 = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMilliseconds;

        Playlist savedPlaylist = null;
        final String msg = "Checking for playlist: " + filename;

        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // Taken before the read, so the time spent parsing is not added to the playlist's
                // age.
                long now = System.currentTimeMillis();
                serializer.load(this, filename);

                // A cancelled load returns null without a status, leaving handleLoading to set
                // CANCELLED_LOADING. A failed one sets ERROR_LOADING first.
                if (serializer.isCancelled() || serializer.isFailed()) {
                    // If parsing has been cancelled or it bailed unsuccessfully, just return null.
                    if (serializer.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }

                final String msg2 = "mPlaylistSerializer ID = " + serializer.playlistId;

                // If there is an age limit in force (maxAgeMilliseconds is greater than 0)
                // check the age of the parsed file. If it is too old, return null.
                long age = now - serializer.savedTimeMillis;
                // Example: with the default limit of 86400000 ms, a file saved 90000000 ms ago
                // gives age > limit and is STALE. A negative age, from a saved time later than
                // now, is STALE too.
                if (maxAgeMilliseconds > 0 && (age < 0 || age > maxAgeMilliseconds)) {
                    final String msg5 = "Playlist deemed stale, age: " + age + "ms, rejected: " + filename;
                    setStatus(PlaylistStatus.STALE);
                } else {
                    savedPlaylist = serializer.readPlaylist(this); // Get playlist from parser

                    final String msg3 = "playlist ID = " + savedPlaylist.getId();

                    final String msg4 = "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename;
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to get NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return savedPlaylist;
    }

    /**
     * commit() writes synchronously, so the new value is in preferences by the time the broadcast
     * that follows is sent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(PREFS, 0);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                // Stored as the enum constant's name; getStatus turns it back with valueOf.
                spe.putString(PREFS_STATUS, status.name());
                spe.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored. Because the value lives in preferences,
     * it outlasts this service instance and shows the last step recorded, not whether work is
     * still running.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFS, 0);
        if (sp != null && sp.contains(PREFS_STATUS)) {
            result = PlaylistStatus.valueOf(sp.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
            final String msg = "got Status from prefs: " + result;
        }
        return result;
    }

    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = getStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isLoading(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading as well as LOADING.
        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    static boolean isSaving(ContextWrapper context) {
        boolean result = false;
        PlaylistStatus status = getStatus(context);
        // EXPANDING also counts as saving, since an expand request can end with a save.
        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    private void broadcastLoaded(Playlist playlist, String filename) {
        final String msg = "broadcastLoaded(), status: " + status;

        // A null playlist sends nothing at all, so receivers get neither a loaded nor an error
        // broadcast.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        final String msg = "broadcastNotLoaded(), status: " + status;

        // Here "status" lets the recipient know why the playlist was not loaded.
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist) {
        final String msg = "broadcastExpanded(), status: " + status;

        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // Receivers get the playlist and its ID as separate extras.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        final String msg = "broadcastSaved(), status: " + status;

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * EXTRA_STATUS is always included. The filename and playlist ID extras are added only when not
     * null, so receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistID) {
        final String msg = "broadcastError(), status: " + status;

        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }

        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Cancel any parsing operations in progress

        if (status != PlaylistStatus.SAVING) {
            if (serializer != null && (serializer.isRunning() || serializer.isPending())) {
                serializer.state = TaskState.CANCELLED;
            }
        }

        // The builder is cancelled whatever the status is.
        if (builder != null && (builder.isRunning() || builder.isPending())) {
            builder.cancel();
        }
        super.onDestroy();
    }

    /**
     * Opened with mode 0, which is Context.MODE_PRIVATE, in both setStatus and getStatus.
     */
    private static final String PREFS = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    // Actions
    public static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.action.LOAD";
    /**
     * Reads EXTRA_PLAYLIST, the four resource-ID extras, EXTRA_FILENAME and
     * EXTRA_SAVE_AFTER_EXPANDING. Each missing resource ID defaults to 0.
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.action.EXPAND";
    /**
     * Reads EXTRA_PLAYLIST and EXTRA_FILENAME and needs both, with a non-empty filename.
     */
    public static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.action.SAVE";
    /**
     * Acted on in onStartCommand; onHandleIntent ignores it.
     */
    public static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.action.CANCEL";

    // Broadcasts
    public static final String ACTION_BROADCAST_LOADED = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Carries EXTRA_STATUS and EXTRA_FILENAME so receivers can tell a stale file from a missing or
     * failed one.
     */
    public static final String ACTION_BROADCAST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_BROADCAST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_BROADCAST_SAVED = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent for failed, cancelled or rejected requests of any action; EXTRA_STATUS tells them
     * apart.
     */
    public static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio39311.PlaylistManager.broadcast.ERROR";

    // Extras
    public static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
    
    /**
     * Used both for the incoming playlist and in the loaded and expanded broadcasts.
     */
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Read as a long number of milliseconds; 86400000 is used when it is absent.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
}
