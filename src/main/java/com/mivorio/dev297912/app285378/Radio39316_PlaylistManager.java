/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. Each step first records a PlaylistStatus through
 * setStatus, which writes it to a private SharedPreferences file that the static helpers read
 * back, so other components can poll progress without binding. Loading asks a PlaylistSerializer
 * for the saved file and checks its age; expanding feeds string-array resources into a
 * PlaylistBuilder and may then save the result. A cancel request is handled in onStartCommand on
 * the main thread, outside the queue, so it can flag the running serializer and builder while
 * onHandleIntent is still busy.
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
 * {@link IntentService} that loads, expands and saves {@link Playlist}s in the background
 * and reports the results via broadcasts. The current status is also kept in SharedPreferences
 * so that it can be queried from other components.
 */
public class Radio39316_PlaylistManager extends IntentService {
    // Intent Actions sent to this Service:
    private static final String actionCancelAllPlaylistLoads = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.action.CANCEL";
    private static final String actionLoadPlaylist6 = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.action.LOAD";
    private static final String actionExpandPlaylist6 = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.action.EXPAND";
    private static final String actionSavePlaylist6 = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.action.SAVE";

    // Broadcast Intents sent by this Service after events are complete:
    public static final String broadcastPlaylistSaved = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String broadcastPlaylistLoaded = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String broadcastPlaylistNotLoaded = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String broadcastPlaylistExpanded = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String broadcastPlaylistError = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.ERROR";

    /**
     * Preference file shared by setStatus (writer) and readStatus (reader); both must use the same
     * name and mode for polling to work.
     */
    public static final String SHARED_PREFERENCES_FILENAME = "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager";

    /**
     * Holds the enum constant name of the latest status, for example "LOADING".
     */
    public static final String keyStatus = "STATUS";

    // Broadcast Intent / Receiver Extras:
    public static final String extraFilename = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    public static final String extraPlaylist = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    public static final String extraPlaylistID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    public static final String extraMaxAge = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String extraPlaylistStatus = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";

    public static final String extraFilesResID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    public static final String extraTitlesResID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    public static final String extraDescriptionsResID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String extraTrackTypesResID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String extraSaveAfterExpanding = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String TAG = "PlaylistManager";

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * replaces these references on the worker thread.
     */
    private volatile PlaylistBuilder builder;
    private volatile PlaylistSerializer serializer;

    /**
     * In-memory copy of the last status set; broadcastError and broadcastNotLoaded read it, so
     * setStatus must run before they are called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel intent and never cleared, so once set it stays true for the rest of
     * this service instance's life.
     */
    private volatile boolean cancelled;

    public Radio39316_PlaylistManager() {
        super(Radio39316_PlaylistManager.class.getSimpleName());
    }

    /**
     * Reads the persisted status rather than the field, so it answers the same from any component,
     * even after the service has stopped.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return playlistStatus == PlaylistStatus.LOADING
                || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlstStatus = readStatus(context);
        return playlstStatus == PlaylistStatus.SAVING || playlstStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Adds nothing beyond the IntentService setup.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // If Serializer is currently NOT saving, cancel it (if sensible):
        if (!(status == PlaylistStatus.SAVING)
                && serializer != null && (serializer.isPending() || serializer.isRunning())) {
            // Cancellation is signalled by writing the serializer's state field directly; a
            // serializer whose status is SAVING is not marked.
            serializer.state = TaskState.CANCELLED;
        }
        // If PlaylistBuilder is currently expanding, cancel it (if sensible):
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            // A builder that is pending or running is told to cancel; the expand branch then sees
            // isCancelled() and reports CANCELLED_EXPANDING.
            builder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (actionLoadPlaylist6.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(extraFilename);
                // Default maximum age: 24 hours
                final long maxAge = intent.getLongExtra(extraMaxAge, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    // Blocks the worker thread until the serializer returns; loadSavedPlaylist has
                    // already set FRESH, STALE, NOT_FOUND or ERROR_LOADING, or left LOADING if the
                    // serializer was cancelled.
                    Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAge);
                    // Only report the result if nothing was cancelled in the meantime:
                    if (!cancelled
                            && (serializer == null || !serializer.isCancelled())
                            && (builder == null || !builder.isCancelled())) {
                        if (loadedPlaylist != null) {
                            broadcastLoaded(loadedPlaylist, filename);
                        } else {
                            // The broadcast carries the status that explains the null result, such
                            // as NOT_FOUND or STALE.
                            broadcastNotLoaded(filename);
                        }
                    } else {
                        // Set before broadcasting because broadcastError sends the current
                        // status.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (actionExpandPlaylist6.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Only a non-null playlist gets its id into the error broadcasts; otherwise the
                // else branch below reports with neither filename nor id.
                Playlist playlist = intent.getParcelableExtra(extraPlaylist);
                if (playlist != null) {
                    final String id = playlist.getId();
                    // Missing resource-id extras default to 0 and are passed to getStringArray
                    // unchanged.
                    final int files_res_id = intent.getIntExtra(extraFilesResID, 0);
                    final int titles_res_id = intent.getIntExtra(extraTitlesResID, 0);
                    final int descriptions_res_id = intent.getIntExtra(extraDescriptionsResID, 0);
                    final int track_types_res_id = intent.getIntExtra(extraTrackTypesResID, 0);
                    final String filename = intent.getStringExtra(extraFilename);
                    // A null filename makes "".equals false, so the flag can still be true;
                    // savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(extraSaveAfterExpanding, false);
                    final Playlist expandedPlaylist;

                    // Checked before building, so a cancel that arrived while earlier intents were
                    // still queued skips the build entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if (playlist != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            // Assigned to the field so that onStartCommand and onDestroy can reach
                            // and cancel this build from the main thread.
                            builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (builder != null) {
                                final String[] files = res.getStringArray(files_res_id);
                                final String[] titles = res.getStringArray(titles_res_id);
                                final String[] descriptions = res.getStringArray(descriptions_res_id);
                                final String[] track_types = res.getStringArray(track_types_res_id);
                                expandedPlaylist = builder.setAudioFolder(playlist.getAudioFolder())
                                        .setExpandMode(playlist.getExpandMode())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, track_types)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    } else {
                        expandedPlaylist = null;
                    }
                    // If the build was cancelled...
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The expanded playlist is broadcast before any save, so status moves
                        // EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                        broadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (actionSavePlaylist6.equals(action)) {
                // Set right away so isSavingOrExpanding turns true while the intent is being
                // handled; savePlaylist sets it again.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(extraPlaylist);
                final String filename = intent.getStringExtra(extraFilename);
                // savePlaylist reports ERROR_SAVING for a null playlist or a null or empty
                // filename.
                savePlaylist(playlist, filename);

            } else if (actionCancelAllPlaylistLoads.equals(action)) {
                // Cancellation is handled in onStartCommand().
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // IntentService queues intents for onHandleIntent one by one, so a cancel handled
            // there would only run after the load or expand it is meant to stop.
            if (actionCancelAllPlaylistLoads.equals(action)) {
                // Cancel any running load or expansion:
                cancelled = true;

                if (serializer != null) serializer.state = TaskState.CANCELLED;
                if (builder != null) builder.cancel();
                // Stopping the service also runs onDestroy, which repeats the cancellation.
                stopSelf();
            }
        }

        // The cancel intent is still queued, and onHandleIntent ignores it when it is reached.
        return super.onStartCommand(intent, flags, startId);
    }

    /*************************************************
     * SAVE
     */
    private void savePlaylist(Playlist playlistToSave, String filename) {
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so onDestroy can tell a save in progress from a load and leave it
            // alone.
            serializer = new PlaylistSerializer(playlistToSave);
            if (serializer != null) {
                try {
                    // Writes synchronously; SAVED is set and broadcast only if save returns
                    // without an IOException.
                    serializer.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /*************************************************
     * LOAD
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // A fresh serializer for each load, stored in the field so a cancel request can mark it
        // while load is running.
        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // Taken before reading, so the time spent in load does not count toward the
                // age.
                final long now = System.currentTimeMillis();
                serializer.load(this, filename);
                // If the serializer was cancelled, no status is set here and null is returned; a
                // failure without throwing sets ERROR_LOADING.
                if (!serializer.isCancelled() && !serializer.isFailed()) {
                    // Example with maxAge 86400000: a file saved 90000000 ms before now gives diff
                    // 90000000 > maxAge, so STALE is set and null is returned. A savedTimeMillis
                    // later than now gives a negative diff, which also counts as stale.
                    final long diff = now - serializer.savedTimeMillis;
                    // A non-positive maxAge accepts playlists of any age
                    if (maxAge > 0 && (diff < 0 || diff > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only in this branch is the playlist actually read; a stale file is never
                        // parsed into a Playlist.
                        playlist = serializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!serializer.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                // A missing file gets its own status, so receivers can tell "never saved" apart
                // from a read error.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /*************************************************
     * STATUS
     */
    private void setStatus(PlaylistStatus newStatus) {
        // Updated before the preference write so the broadcasts sent right afterwards carry the
        // new status.
        status = newStatus;

        // Write the new status to SharedPreferences:
        final SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(keyStatus, newStatus.name());
                // commit writes synchronously rather than in the background, so readStatus in
                // another component sees the new value before the matching broadcast goes out.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status was ever written; a stored name that is not a PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = ctx.getSharedPreferences(SHARED_PREFERENCES_FILENAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(keyStatus)) {
            final String name = prefs.getString(keyStatus, PlaylistStatus.UNKNOWN.name());
            currentStatus = PlaylistStatus.valueOf(name);
        }
        return currentStatus;
    }

    /*************************************************
     * BROADCASTS
     */
    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistSaved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraFilename, filename);

        sendBroadcast(intent);
    }

    /**
     * Sent for a load that finished without a playlist and was not cancelled.
     */
    private void broadcastNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistNotLoaded);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraPlaylistStatus, status.name());
        intent.putExtra(extraFilename, filename);

        sendBroadcast(intent);
    }

    /**
     * A null playlist sends nothing, so callers must report null results through
     * broadcastNotLoaded instead.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(broadcastPlaylistLoaded);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(extraPlaylist, playlist);
            intent.putExtra(extraFilename, filename);

            sendBroadcast(intent);
        }
    }

    /**
     * The id is sent as its own extra so receivers can match the result to their request without
     * unpacking the Parcelable.
     */
    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(broadcastPlaylistExpanded);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(extraPlaylist, playlist);
            intent.putExtra(extraPlaylistID, playlist.getId());

            sendBroadcast(intent);
        }
    }

    /**
     * A single error action covers loading, expanding, saving and cancellation; receivers tell
     * them apart through the status extra, which must be set by setStatus first.
     */
    private void broadcastError(String filename, String id) {
        Intent intent = new Intent();
        intent.setAction(broadcastPlaylistError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(extraPlaylistStatus, status.name());
        // Null values are left out rather than put as null extras, so receivers see these extras
        // as absent.
        if (filename != null) intent.putExtra(extraFilename, filename);
        if (id != null) intent.putExtra(extraPlaylistID, id);

        sendBroadcast(intent);
    }
}
