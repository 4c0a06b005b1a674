/*
 * Runs playlist loading, expansion and saving one request at a time on an IntentService worker
 * thread, and reports each outcome as a broadcast carrying the filename, playlist or playlist id.
 * A LOAD intent reads a saved playlist and accepts it only if it is young enough. An EXPAND intent
 * builds a full playlist from string-array resources plus settings copied from a pre-expanded
 * playlist, and can save it afterwards. A SAVE intent writes a playlist to a file. Each step
 * records its PlaylistStatus both in a field and in private SharedPreferences, so the static
 * helpers can report progress to other components without holding the service. CANCEL is handled
 * on the main thread in onStartCommand, which marks the serializer and builder held in fields as
 * cancelled while the worker may still be using them.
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
 * Manage play lists in a background thread.
 */
public class Radio41287_PlaylistManager extends IntentService {
    private static final boolean DEBUG = false;
    private static final String TAG = "PlaylistManager";

    /**
     * Name of the private preferences file and the key under which setStatus stores the status
     * name and readStatus reads it back.
     */
    private static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager";
    private static final String PLAYLIST_MANAGER_PREFS_PLAYLIST_STATUS = "STATUS";

    /**
     * Intent actions this service accepts; CANCEL is acted on in onStartCommand, the others in
     * onHandleIntent.
     */
    public static final String PLAYLIST_MANAGER_ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.action.LOAD";
    public static final String PLAYLIST_MANAGER_ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.action.EXPAND";
    public static final String PLAYLIST_MANAGER_ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.action.SAVE";
    public static final String PLAYLIST_MANAGER_ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.action.CANCEL";
    /**
     * Broadcast actions sent back: NOT_LOADED and ERROR carry the current status name in the
     * STATUS extra, while LOADED and EXPANDED carry the playlist itself.
     */
    public static final String PLAYLIST_MANAGER_BROADCAST_LOADED = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_MANAGER_BROADCAST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_MANAGER_BROADCAST_EXPANDED = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String PLAYLIST_MANAGER_BROADCAST_SAVED = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_MANAGER_BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio41287.PlaylistManager.broadcast.ERROR";
    /**
     * Extra keys shared by incoming intents and outgoing broadcasts; the RES_ID extras are ids of
     * string-array resources read during expansion, and MAX_AGE_MILLISECS bounds how old a loaded
     * playlist may be.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    public static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    public static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String PLAYLIST_MANAGER_EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both sides read and write them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * Set by CANCEL and never cleared, so for the rest of this instance's life LOAD and EXPAND
     * requests report cancellation; SAVE does not check it.
     */
    private volatile boolean mCancelled;

    /**
     * Returns UNKNOWN until setStatus has stored something; the stored string goes through
     * Enum.valueOf, which throws IllegalArgumentException for a name that is not a PlaylistStatus
     * constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(PLAYLIST_MANAGER_PREFS_PLAYLIST_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_PREFS_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));

                if (DEBUG) Log.d(TAG, "got Status from prefs: " + status);
            }
        }
        return status;
    }

    /**
     * Each helper reads the persisted status afresh rather than an instance field, so callers get
     * the last status committed even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    public Radio41287_PlaylistManager() {
        super("Radio41287_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A serializer is left alone while status is SAVING, so an in-progress save is not marked
     * cancelled here; a pending or running builder is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        // Cancel any background tasks
        if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isPending() || serializer.isRunning())) {
            serializer.state = TaskState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued for the worker, so CANCEL takes
        // effect even while a long request is still in progress there.
        if (intent != null) {
            final String action = intent.getAction();
            if (DEBUG) Log.d(TAG, "onStartCommand() - action: " + action);
            if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
                // The flag also covers a serializer or builder created after this point, which the
                // cancel calls on the current fields cannot reach.
                mCancelled = true;
                if (serializer != null) {
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // Stopping here leads to onDestroy, which cancels a pending or running builder
                // again; the intent is still handed to super.onStartCommand below.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Handle actions in a background thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (DEBUG) Log.d(TAG, "onHandleIntent() - action: " + action);

            if (PLAYLIST_MANAGER_ACTION_LOAD.equals(action)) {
                // Stored before any work starts so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                // default maximum age: one day
                final long maxAge = intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, 86400000L);
                // A null or empty filename skips loading entirely and reports ERROR_LOADING with
                // the filename as given.
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = handleLoading(filename, maxAge);
                    // Cancellation outranks any result: even after a successful read, a set flag
                    // or a cancelled serializer or builder makes this report CANCELLED_LOADING
                    // through an error broadcast.
                    if (mCancelled || serializer != null && serializer.isCancelled() || builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                    } else {
                        // The broadcast reports whatever loadSavedPlaylist left: STALE, NOT_FOUND
                        // or ERROR_LOADING.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (PLAYLIST_MANAGER_ACTION_EXPAND.equals(action)) {
                // Stored first so isExpanding and isLoadingOrExpanding report true while the
                // builder runs.
                setStatus(PlaylistStatus.EXPANDING);

                // Get the parameters
                final Playlist preExpandedPlaylist = intent.getParcelableExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST);
                // Without a pre-expanded playlist there is no id or settings to build from, so the
                // error broadcast carries neither filename nor id.
                if (preExpandedPlaylist != null) {
                    String playlistId = preExpandedPlaylist.getId();
                    // Missing resource-id extras default to 0.
                    int filesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
                    int namesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                    // Saving needs both the SAVE_AFTER_EXPANDING extra and a non-empty filename; a
                    // null filename passes this test, and handleSaving then ends in ERROR_SAVING.
                    final boolean save = !"".equals(filename)
                            && intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist playlist = handleExpanding(preExpandedPlaylist, filesResId, namesResId, descriptionsResId, trackTypesResId, filename);

                    // Checking the status first keeps a cancellation caught on entry to
                    // handleExpanding from being broadcast a second time.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // handleExpanding has already reported the cancellation.
                    } else if (builder != null && builder.isCancelled()) {
                        // The builder was cancelled mid-build, so any playlist it returned is
                        // discarded.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // The expanded playlist is broadcast before any save, so listeners get it
                        // without waiting for the file write; the save then moves the status on to
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(playlist);
                        if (save) {
                            handleSaving(playlist, intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME));
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (PLAYLIST_MANAGER_ACTION_SAVE.equals(action)) {
                // Recorded before the playlist and filename are checked, so SAVING is visible even
                // if handleSaving rejects them at once.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent.getParcelableExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST);
                handleSaving(playlist, intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME));
            } else if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
                // We're wrapped in a Service so this has already happened by the time we get here.
            }
        }
    }

    /**
     * Yields a playlist only when the serializer was neither cancelled nor failed and the age test
     * passes. A cancelled load leaves the status at LOADING and returns null, and onHandleIntent's
     * cancellation check then reports it.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {
        if (DEBUG) Log.d(TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAge);
        Playlist playlist = null;

        if (DEBUG) Log.d(TAG, "Checking for playlist: " + filename);
        // Stored in the field before load starts so CANCEL or onDestroy can mark this serializer
        // cancelled while it reads.
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the age.
                final long now = System.currentTimeMillis();
                serializer.load(this, filename);
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    if (DEBUG) Log.d(TAG, "mPlaylistSerializer ID = " + serializer.playlistId);
                    long age = now - serializer.savedTimeMillis;
                    // A maxAge of 0 or less accepts any age, and a negative age, meaning the saved
                    // time lies ahead of the clock, counts as stale. Example: saved 25 hours ago
                    // under the default maxAge, age is 90,000,000 ms, above 86,400,000, so the
                    // playlist is STALE.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        if (DEBUG)
                            Log.d(TAG, "Playlist deemed stale, age: " + age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.readPlaylist(this);
                        if (DEBUG) Log.d(TAG, "playlist ID = " + playlist.getId());
                        if (DEBUG)
                            Log.d(TAG, "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (serializer.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException nf) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * The builder is kept in a field so CANCEL or onDestroy can cancel it while it builds. The id
     * and activity class name come from the pre-expanded playlist, and its audio folder and its expand,
     * playlist and repeat modes are copied across.
     */
    private Playlist handleExpanding(Playlist preExpandedPlaylist, int filesResId, int namesResId, int descriptionsResId, int trackTypesResId, String filename) {
        if (DEBUG)
            Log.d(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled);
        Playlist playlist = null;
        // A cancel that arrived before this request reached the worker stops it here, before any
        // resource is read, and the cancellation is broadcast from here.
        if (mCancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, preExpandedPlaylist.getId());
        } else if (preExpandedPlaylist != null) {
            final Resources resources = getResources();
            if (resources != null) {
                builder = new PlaylistBuilder(preExpandedPlaylist.getId(), preExpandedPlaylist.getActivityClassName());
                if (builder != null) {
                    // Read the Files string array
                    final String[] fileUrls = resources.getStringArray(filesResId);
                    // Read the Names string array
                    final String[] fileTitles = resources.getStringArray(namesResId);
                    // Read the Descriptions string array
                    final String[] fileDescriptions = resources.getStringArray(descriptionsResId);
                    // Read the Track Types string array
                    final String[] tracks = resources.getStringArray(trackTypesResId);
                    // If CANCEL cancels the builder while build runs, onHandleIntent discards the
                    // result by checking builder.isCancelled.
                    playlist = builder
                            .setAudioFolder(preExpandedPlaylist.getAudioFolder())
                            .setExpandMode(preExpandedPlaylist.getExpandMode())
                            .setPlaylistMode(preExpandedPlaylist.getPlaylistMode())
                            .setRepeatMode(preExpandedPlaylist.getRepeatMode())
                            .addTracks(fileUrls, fileTitles, fileDescriptions, tracks)
                            .build();

                    if (DEBUG)
                        Log.d(TAG, "playlist ID = " + preExpandedPlaylist.getId() + ", activityClassName = " + preExpandedPlaylist.getActivityClassName());
                    if (DEBUG)
                        Log.d(TAG, "mPlaylistBuilder ID = " + builder.getPlaylistId());
                    if (DEBUG)
                        Log.d(TAG, "expandedPlaylist ID = " + playlist.getId() + ", activityClassName = " + preExpandedPlaylist.getActivityClassName());
                }
            }
        }
        return playlist;
    }

    /**
     * Only delegates to loadSavedPlaylist; cancellation is judged afterwards by the caller.
     */
    private Playlist handleLoading(String filename, long maxAge) {
        if (DEBUG) Log.d(TAG, "handleLoading: \"" + filename + "\", " + maxAge + ", mCancelled: " + mCancelled);

        // Load any saved playlist and check if it's fresh or stale
        Playlist playlist = loadSavedPlaylist(filename, maxAge);

        return playlist;
    }

    /**
     * Nothing is sent for a null playlist, and onHandleIntent only calls this with a non-null one.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (DEBUG) Log.d(TAG, "broadcastLoaded(), status: " + status);
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(PLAYLIST_MANAGER_BROADCAST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST, playlist);
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    /**
     * The STATUS extra tells receivers why nothing was loaded, using the status loadSavedPlaylist
     * left behind.
     */
    private void broadcastNotLoaded(String filename) {
        if (DEBUG) Log.d(TAG, "broadcastNotLoaded(), status: " + status);
        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_BROADCAST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        intent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * A successful save returns early after storing SAVED and broadcasting SAVED with the
     * filename. A null playlist, a null or empty filename, or an IOException from the write all
     * fall through to ERROR_SAVING and an error broadcast with the filename.
     */
    private void handleSaving(Playlist playlist, String filename) {
        if (DEBUG) Log.d(TAG, "savePlaylist(), filename: " + filename);
        if (DEBUG) Log.d(TAG, "playlist: " + playlist);
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            if (DEBUG) Log.d(TAG, "Saving playlist to: \"" + filename + "\"");
            // Replacing the field exposes the writing serializer to onDestroy, which skips
            // cancelling it while status is SAVING, and to CANCEL, which does not skip it.
            serializer = new PlaylistSerializer(playlist);
            if (DEBUG) Log.d(TAG, "playlist ID = " + playlist.getId());
            if (DEBUG) Log.d(TAG, "mPlaylistSerializer ID = " + serializer.playlistId);
            if (serializer == null) {
                return;
            }
            try {
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                if (DEBUG) Log.d(TAG, "broadcastSaved(), status: " + status);
                final Intent intent = new Intent();
                intent.setAction(PLAYLIST_MANAGER_BROADCAST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                return;
            } catch (IOException ioEx) {
                ioEx.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sends the playlist plus its id in a separate extra, the same id key that ERROR broadcasts
     * use when an expansion fails.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (DEBUG) Log.d(TAG, "broadcastExpanded(), status: " + status);
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(PLAYLIST_MANAGER_BROADCAST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST, playlist);
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    /**
     * The field is updated first, then the name is written with commit, which blocks until the
     * write finishes. That is acceptable on the worker thread and means readStatus elsewhere sees
     * the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MANAGER_PREFS_PLAYLIST_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is whatever status holds now, so each caller sets its failure or
     * cancellation status before calling this. Filename and id are added only when non-null, so
     * receivers must allow for either being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        if (DEBUG) Log.d(TAG, "broadcastError(), status: " + status);

        final Intent intent = new Intent();
        intent.setAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }
}
