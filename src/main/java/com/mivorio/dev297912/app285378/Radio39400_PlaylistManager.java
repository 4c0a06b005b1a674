/*
 * Runs playlist requests one at a time on the IntentService worker thread and reports each result
 * as a broadcast intent. A load request reads a saved file through PlaylistSerializer and accepts
 * it only if it is young enough. An expand request turns a compact playlist plus four string-array
 * resources into a full playlist through PlaylistBuilder, and can then save it. Each step first
 * records a PlaylistStatus in the status field and in shared preferences, so the static helpers
 * can report progress to other components. Cancel requests skip the queue: onStartCommand flags
 * the running serializer and builder, and the worker checks those flags after each step.
 */
package com.mivorio.dev297912.app285378;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcelable;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

// IntentService that loads, expands and saves playlists on its worker thread and reports the results
// through broadcast intents, independent of the component that requested the playlist.
public class Radio39400_PlaylistManager extends IntentService {
    // Actions handled by this service
    public static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.action.CANCEL";
    // Broadcast types
    public static final String ACTION_ERROR = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.ERROR";
    /**
     * Loaded and expanded broadcasts carry the Playlist in EXTRA_PLAYLIST. Not-loaded and error
     * broadcasts carry EXTRA_STATUS so receivers can tell the cause.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_SAVED";
    // Key in the shared preferences that holds the status
    private static final String KEY_STATUS = "STATUS";

    // Name of the shared preferences file that stores the status
    private static final String KEY_PREFIX = "com.mivorio.dev297912.app285378.Radio39400.PlaylistManager";
    // Prefix of the Intent Extra names
    private static final String EXTRA_PREFIX = "com.mivorio.dev297912.app285378.PlaylistManager";
    /**
     * Read by the load, save and expand-with-save requests, and echoed back in the loaded,
     * not-loaded, saved and, when present, error broadcasts.
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
    // Playlist Extras for ACTION_LOAD intent to PlaylistManager
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
    /**
     * Holds the result in loaded and expanded broadcasts. In requests it holds the compact
     * playlist to expand or the playlist to save.
     */
    public static final String EXTRA_PLAYLIST = EXTRA_PREFIX + ".extra.PLAYLIST";
    // Playlist Extras for ACTION_EXPAND intent to PlaylistManager
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
    /**
     * The four resource IDs name string arrays that are fed to PlaylistBuilder.addTracks. A
     * missing extra reads as 0 and is still passed to Resources.getStringArray.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
    /**
     * Holds PlaylistStatus.name(), so receivers can turn it back with PlaylistStatus.valueOf.
     */
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";
    /**
     * Saving after expansion is skipped only for an empty filename. A missing filename still
     * reaches savePlaylist, which then reports ERROR_SAVING.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
    // The PlaylistBuilder that builds the expanded playlist for the ACTION_EXPAND intent
    private volatile PlaylistBuilder builder;
    // The PlaylistSerializer that reads or writes the playlist file for ACTION_LOAD / ACTION_SAVE
    private volatile PlaylistSerializer serializer;
    // Set when an ACTION_CANCEL request arrives
    private volatile boolean cancelled;
    // The last status of the PlaylistManager, also stored in the shared preferences
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * IntentService uses the name passed to super to name its worker thread.
     */
    public Radio39400_PlaylistManager() {
        super("Radio39400_PlaylistManager");
    }

    /**
     *
     * @param filename     name of the playlist file
     * @param maxAgeMillis A maxAge value of 0 or less means the playlist age is not significant, any other value
     *                     defines the maximum age of the playlist file to be loaded
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        // Debug messages are built but not logged
        String message = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;
        Playlist loadedPlaylist = null;
        message = "Checking for playlist: " + filename;

        // Get a playlist from app storage
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // The clock is read before the load, so the age is measured from the moment the
                // request started rather than after file I/O.
                long currentTimeMillis = System.currentTimeMillis();
                serializer.load(this, filename);
                // A cancelled load leaves the status at LOADING and a failed one sets ERROR_LOADING;
                // both return null.
                if (!(serializer.isCancelled() || serializer.isFailed())) {
                    message = "mPlaylistSerializer ID = " + serializer.playlistId;

                    // Accept the loaded playlist only if it is not older than maxAgeMillis
                    long loadedAgeMillis = currentTimeMillis - serializer.savedTimeMillis;
                    // A maxAgeMillis of 0 or less accepts any age. With the default 86400000 and a
                    // file saved 1000 ms earlier, the age is 1000 and the playlist is accepted. A
                    // savedTimeMillis later than now gives a negative age, which is rejected as
                    // STALE.
                    if (maxAgeMillis <= 0 || loadedAgeMillis >= 0 && loadedAgeMillis <= maxAgeMillis) {
                        loadedPlaylist = serializer.readPlaylist(this);
                        message = "playlist ID = " + loadedPlaylist.getId();
                        message = "Playlist deemed fresh, age: " + loadedAgeMillis + "ms, loaded: " + filename;
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        message = "Playlist deemed stale, age: " + loadedAgeMillis + "ms, rejected: " + filename;
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (serializer.isFailed()) {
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

        return loadedPlaylist;
    }

    /**
     * Reads the persisted status, so any component with a Context can query it without binding to
     * the service. Returns UNKNOWN when nothing has been stored yet. PlaylistStatus.valueOf throws
     * IllegalArgumentException if the stored string is not a constant name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPreferences = context.getSharedPreferences(KEY_PREFIX, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(KEY_STATUS)) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            String message = "got Status from prefs: " + status;
        }
        return status;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. On success it returns right after the
     * saved broadcast. Invalid arguments or an IOException fall through to ERROR_SAVING and an
     * error broadcast, with the filename attached only when it is non-null.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Debug messages are built but not logged
        String message = "savePlaylist(), filename: " + filename;
        message = "playlist: " + playlist;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            message = "Saving playlist to: \"" + filename + "\"";
            serializer = new PlaylistSerializer(playlist);
            message = "playlist ID = " + playlist.getId();
            message = "mPlaylistSerializer ID = " + serializer.playlistId;
            if (serializer == null) {
                return;
            }
            try {
                serializer.save(this, filename);
                // The status is stored before broadcasting, so a receiver calling getStatus sees
                // SAVED.
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit() writes synchronously, so the value is on disk before the broadcast that callers
     * send next. Every caller sets the status first, because the broadcast methods read the status
     * field.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(KEY_PREFIX, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * EXTRA_STATUS comes from the status field, so it reports whichever status the caller set just
     * before. Null arguments simply leave out their extras.
     */
    private void broadcastError(String filename, String playlistId) {
        String message = "broadcastError(), status: " + status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    private void broadcastSaved(String filename) {
        String message = "broadcastSaved(), status: " + status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * A null playlist sends nothing at all. Callers therefore check for null first and send the
     * not-loaded broadcast instead.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        String message = "broadcastLoaded(), status: " + status;
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * The status extra lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
     */
    private void broadcastNotLoaded(String filename) {
        String message = "broadcastNotLoaded(), status: " + status;
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * The playlist ID is sent as a separate extra as well, so receivers can match the result
     * without reading the Playlist.
     */
    private void broadcastExpanded(Playlist playlist) {
        String message = "broadcastExpanded(), status: " + status;
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(broadcastIntent);
        }
    }

    /**
     * These helpers read only the stored status. A value stays stored until the next setStatus
     * call, including across service restarts.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving. A check for either therefore
        // also reports an expansion in progress.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the serializer is left alone. In every other status a pending
        // or running serializer is marked cancelled before the service is torn down.
        if (status != PlaylistStatus.SAVING) {
            if (serializer != null) {
                // Cancel a load in progress, but never interrupt a save
                if (serializer.isPending() || serializer.isRunning()) {
                    serializer.state = TaskState.CANCELLED;
                }
            }
        }
        // The builder is cancelled whatever the status, so an expansion still running when the
        // service is destroyed is flagged as cancelled.
        if (builder != null) {
            // Cancel an expansion in progress
            if (builder.isPending() || builder.isRunning()) {
                builder.cancel();
            }
        }

        super.onDestroy();
    }

    // Handles the queued requests one after another on the worker thread.
    @Override
    protected void onHandleIntent(Intent intent) {
        // Requests arrive here one at a time on the worker thread, in the order they were started.
        // The status set at the start of each branch is what the static helpers see while the
        // request runs.
        String action;
        if (intent != null) {
            action = intent.getAction();
            // Debug messages are built but not logged
            String message = "onHandleIntent() - action: " + action;
            if (ACTION_LOAD.equals(action)) {
                // Load a saved playlist from a file and broadcast it to the listening receivers.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra the maximum age defaults to 86400000 ms, which is 24 hours.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // A null or empty filename skips the load and reports ERROR_LOADING. The error
                // broadcast carries the filename only when it is non-null.
                if (filename != null && !"".equals(filename)) {

                    message = "handleLoading: \"" + filename + "\", " + maxAgeMillis + ", mCancelled: " + cancelled;
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);

                    // Cancellation is checked after the load and overrides even a successfully
                    // loaded playlist. It can come from the flag set in onStartCommand, the
                    // serializer's state, or the builder left from an earlier request.
                    if (cancelled || serializer != null && serializer.isCancelled() || builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastLoaded(playlist, filename);
                        } else {
                            // The status extra gives the reason: STALE, NOT_FOUND or ERROR_LOADING.
                            broadcastNotLoaded(filename);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the compact playlist passed in the Intent with the tracks from the resource IDs
                // passed in the Intent, and broadcast the expanded playlist
                Parcelable tempCompactParcelable = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (tempCompactParcelable != null) {
                    Playlist compactPlaylist = (Playlist) tempCompactParcelable;
                    Playlist playlist = null;
                    String playlistId = compactPlaylist.getId();
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this check, so save is true whenever the save
                    // extra is true and the filename is not empty.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    message = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;
                    // The cancelled flag was set in onStartCommand while this request waited in
                    // the queue. The expansion is abandoned before any resources are read.
                    if (cancelled) {
                        // A cancel request arrived before this request was handled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, compactPlaylist.getId());
                        return;
                    } else if (compactPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder is replaced for each request, so onDestroy and
                            // onStartCommand always cancel the most recent expansion.
                            builder = new PlaylistBuilder(compactPlaylist.getId(), compactPlaylist.getActivityClassName());
                            if (builder != null) {
                                // Resources.getStringArray throws Resources.NotFoundException for
                                // an ID that names no string array, such as the default 0.
                                String[] files = res.getStringArray(filesId);
                                String[] titles = res.getStringArray(titlesId);
                                String[] descriptions = res.getStringArray(descriptionsId);
                                String[] trackTypes = res.getStringArray(trackTypesId);
                                playlist = builder.setAudioFolder(compactPlaylist.getAudioFolder())
                                        .setExpandMode(compactPlaylist.getExpandMode()).setPlaylistMode(compactPlaylist.getPlaylistMode())
                                        .setRepeatMode(compactPlaylist.getRepeatMode()).addTracks(files, titles,
                                        descriptions, trackTypes)
                                        .build();
                                message = "playlist ID = " + compactPlaylist.getId() + ", activityClassName = " + compactPlaylist.getActivityClassName();
                                message = "mPlaylistBuilder ID = " + builder.getPlaylistId();
                                message = "expandedPlaylist ID = " + playlist.getId() + ", activityClassName = " + compactPlaylist.getActivityClassName();
                            }
                        }
                    }
                    // A builder cancelled during build() wins over any playlist it returned.
                    // Otherwise a null playlist is reported as ERROR_EXPANDING, with the compact
                    // playlist's ID.
                    if (builder == null || !builder.isCancelled()) {
                        if (playlist != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            broadcastExpanded(playlist);
                            // Receivers get the expanded playlist before the file is written.
                            // savePlaylist then changes the status to SAVING and then SAVED or
                            // ERROR_SAVING, and sends its own broadcast.
                            if (save) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The status is SAVING even if the extras turn out to be invalid. In that case
                // savePlaylist replaces it with ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancel requests are handled in onStartCommand()
            }
        }
    }

    // Cancel requests are handled right away on the calling thread instead of waiting in the queue.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as each request is started, before IntentService queues it.
        // That lets a cancel reach the serializer or builder that the worker thread is using now.
        String action;
        if (intent != null) {
            action = intent.getAction();
            String message = "onStartCommand() - action: " + action;
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    // Only the serializer's state field is set here. The load code sees it through
                    // isCancelled, and the load branch then reports CANCELLED_LOADING.
                    serializer.state = TaskState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
                // stopSelf triggers onDestroy, which cancels any pending or running builder. It
                // also cancels the serializer, unless the stored status is SAVING.
                stopSelf();
            }
        }
        // The cancel intent is still passed to super and queued, but onHandleIntent does nothing
        // with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
