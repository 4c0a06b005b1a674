/*
 * Runs playlist work as an Android IntentService: LOAD reads a saved playlist and checks its age,
 * EXPAND builds a full playlist from an original plus string-array resources and can save it, and
 * SAVE writes a playlist to a file. onStartCommand sees every intent first on the main thread and
 * handles CANCEL at once, then queues all intents for onHandleIntent on the worker thread. The
 * in-flight serializer and builder are kept in volatile fields so the main thread can cancel them
 * during work. The status field is assigned only in its initializer and setStatus, which also
 * writes it to SharedPreferences, where the static helpers read it. Each outcome is announced by
 * broadcast.
 */
package com.mivorio.dev297912.app285378;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService runs onHandleIntent for one queued intent at a time on a single worker thread, so
 * LOAD, EXPAND and SAVE never overlap within one instance, while onStartCommand and onDestroy run
 * on the main thread.
 */
public class Radio39312_PlaylistManager extends IntentService {

    /**
     * Set only by a CANCEL intent and never reset here; the worker reads it before expanding and
     * after loading.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status written to preferences; onDestroy reads it to decide
     * whether the serializer may be cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and save, so it always refers to the most recent serializer, which
     * CANCEL or onDestroy can mark cancelled.
     */
    private volatile PlaylistSerializer playlistSerializer;
    /**
     * Assigned only by EXPAND and kept afterwards, so the cancellation check after a LOAD also
     * consults the builder from an earlier expand.
     */
    private volatile PlaylistBuilder playlistBuilder;

    /**
     * The name passed to super is used by IntentService to name its worker thread.
     */
    public Radio39312_PlaylistManager() {
        super("Radio39312_PlaylistManager");
    }

    /**
     * Returns a playlist only when the file loads, the serializer is neither cancelled nor failed,
     * and the age check passes; otherwise returns null with status STALE, NOT_FOUND or
     * ERROR_LOADING. A cancelled load is also recorded as ERROR_LOADING here, and onHandleIntent
     * overwrites that status afterwards.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;

        String str = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMilliSecs;
        String checkStr = "Checking for playlist: " + filename;

        // The serializer goes into the field before load so that a CANCEL or onDestroy
        // arriving mid-read can reach it and mark it cancelled.
        playlistSerializer = new PlaylistSerializer();

        if (playlistSerializer != null) {

            // Current sys time so we can determine the age of the playlist we find.
            long currDateMilliSecs = System.currentTimeMillis();

            try {
                // Attempt to re-create the playlist from the saved file...
                // This throws FileNotFoundException if no saved playlist exists.
                playlistSerializer.load(Radio39312_PlaylistManager.this, filename);

                // We got one, so check if it's still valid...
                if ((!(playlistSerializer.isCancelled())) && (!(playlistSerializer.isFailed()))) {
                    String pidStr = "mPlaylistSerializer ID = " + playlistSerializer.playlistId;

                    // Example: saved at 1,000,000 ms and read at 1,500,000 ms gives an age of
                    // 500,000 ms, which is within the 86,400,000 ms default, so the playlist is
                    // fresh.
                    long playlistAge = (currDateMilliSecs - playlistSerializer.savedTimeMillis);
                    // A limit of zero or less turns the age check off. A negative age, which means
                    // the saved time is later than now, counts as stale unless the check is off.
                    if ((maxAgeMilliSecs <= 0) || ((playlistAge >= 0) && (playlistAge <= maxAgeMilliSecs))) {

                        loadedPlaylist = playlistSerializer.readPlaylist(Radio39312_PlaylistManager.this);
                        String pidStr2 = "playlist ID = " + loadedPlaylist.getId();

                        str = "Playlist deemed fresh, age: " + playlistAge + "ms, loaded: " + filename;

                        setStatus(PlaylistStatus.FRESH);

                    } else {
                        str = "Playlist deemed stale, age: " + playlistAge + "ms, rejected: " + filename;

                        setStatus(PlaylistStatus.STALE);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException fnfe) {
                // No serialized playlist exists yet; the returned playlist stays null.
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
     * Loads the status of the PlaylistManager from SharedPreferences.
     *
     * @param ctxtWrapper The context wrapper for the Activity or Service loading this status.
     * @return The status of the PlaylistManager.
     */
    static PlaylistStatus loadStatus(ContextWrapper ctxtWrapper) {
        // Returned when no status has been stored yet.
        PlaylistStatus theStatus = PlaylistStatus.UNKNOWN;

        // The preferences name and the STATUS key must stay the same as in setStatus, or readers
        // and the writer will use different stores.
        SharedPreferences prefs = ctxtWrapper.getSharedPreferences("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager", Context.MODE_PRIVATE);

        if ((prefs != null) && (prefs.contains("STATUS"))) {
            String statusName = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored name matches no constant.
            // Renaming or removing a PlaylistStatus constant breaks statuses already saved
            // on the device.
            theStatus = PlaylistStatus.valueOf(statusName);
            String statusStr = "got Status from prefs: " + theStatus;
        }

        return theStatus;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. On success it records SAVED,
     * broadcasts and returns early; invalid input or an IOException falls through to ERROR_SAVING
     * and an error broadcast that carries only the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        String str = "savePlaylist(), filename: " + filename;
        str = "playlist: " + playlist;

        if ((playlist != null) && (filename != null) && (!("".equals(filename)))) {

            // SAVING is recorded before the write starts so that an onDestroy during the write
            // leaves the serializer running.
            setStatus(PlaylistStatus.SAVING);

            String str2 = "Saving playlist to: \"" + filename + "\"";

            // Stored in the field, replacing any loading serializer. A CANCEL in onStartCommand
            // marks it whatever the status is; only onDestroy spares it while SAVING.
            playlistSerializer = new PlaylistSerializer(playlist);
            String pidStr = "playlist ID = " + playlist.getId();
            String pidStr2 = "mPlaylistSerializer ID = " + playlistSerializer.playlistId;

            if (playlistSerializer == null) {
                return;
            }

            try {
                playlistSerializer.save(Radio39312_PlaylistManager.this, filename);

                setStatus(PlaylistStatus.SAVED);

                broadcastSaved(filename);

                // Returning here keeps the success path from reaching the error status and
                // broadcast below.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * The field is assigned before the preferences, so any broadcast sent right after this call
     * carries the new status. commit() writes synchronously, so a static status check made right
     * after sees the new value.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences prefs = Radio39312_PlaylistManager.this.getSharedPreferences("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());

                editor.commit();
            }
        }
    }

    /**
     * Carries only the filename; receivers that need the playlist already have it from the SAVE or
     * EXPAND request.
     */
    private void broadcastSaved(String filename) {
        String str = "broadcastSaved(), status: " + status;

        Intent broadcast = new Intent();

        broadcast.setAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_SAVED");

        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);

        this.sendBroadcast(broadcast);
    }

    /**
     * Sends nothing when the playlist is null; onHandleIntent sends broadcastNotLoaded in that
     * case instead.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        String str = "broadcastLoaded(), status: " + status;

        if (playlist != null) {
            Intent broadcast = new Intent();

            broadcast.setAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_LOADED");

            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
            broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);

            this.sendBroadcast(broadcast);
        }
    }

    /**
     * The STATUS extra lets receivers tell apart the reasons left by loadSavedPlaylist, such as
     * NOT_FOUND or STALE.
     */
    private void broadcastNotLoaded(String filename) {
        String str = "broadcastNotLoaded(), status: " + status;

        Intent broadcast = new Intent();

        broadcast.setAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS", status.name());
        broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);

        this.sendBroadcast(broadcast);
    }

    /**
     * Carries the playlist ID next to the playlist, matching the extra that the EXPAND error
     * broadcasts use.
     */
    private void broadcastExpanded(Playlist playlist) {
        String str = "broadcastExpanded(), status: " + status;

        if (playlist != null) {
            Intent broadcast = new Intent();

            broadcast.setAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

            broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
            broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());

            this.sendBroadcast(broadcast);
        }
    }

    /**
     * Shared by all three actions; the STATUS extra names the failure. FILENAME and PLAYLIST_ID
     * are left out when null, so receivers must allow for both being absent.
     */
    private void broadcastError(String filename, String playlistId) {
        String str2 = "broadcastError(), status: " + status;

        Intent broadcast = new Intent();

        broadcast.setAction("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.broadcast.ERROR");

        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcast.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        this.sendBroadcast(broadcast);
    }

	/*
	 * UTILITY METHODS - mostly to test the `status` of the PlaylistManager
	 */

    /**
     * Is the context associated with this PlaylistManager currently expanding a playlist?
     *
     * @param ctxtWrapper Context wrapper for the Activity or Service to test.
     * @return true if the app is currently EXPANDING, otherwise false.
     */
    static boolean isExpanding(ContextWrapper ctxtWrapper) {
        // Reads the stored status rather than a live service, so it works from any component. The
        // stored value remains until the next setStatus call, so it shows the last recorded state,
        // not whether the service is running.
        PlaylistStatus status = loadStatus(ctxtWrapper);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Is this application currently in a loading or expanding state?
     *
     * @param ctxtWrapper Context wrapper for the Activity or Service to test.
     * @return true if the app is currently LOADING or EXPANDING, otherwise false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctxtWrapper) {
        // Same stored-status lookup as isExpanding, also matching LOADING.
        PlaylistStatus status = loadStatus(ctxtWrapper);

        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Is this application currently in a saving or expanding state?
     *
     * @param ctxtWrapper Context wrapper for the Activity or Service to test.
     * @return true if the app is currently SAVING or EXPANDING, otherwise false.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctxtWrapper) {
        // Same stored-status lookup, matching SAVING or EXPANDING.
        PlaylistStatus status = loadStatus(ctxtWrapper);

        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Don't cancel the PlaylistSerializer if its executing a save operation.
        if (status != PlaylistStatus.SAVING) {
            // Only a running or pending serializer is marked, so one that has finished keeps its
            // final state.
            if (playlistSerializer != null)
                if ((playlistSerializer.isRunning() == true) || (playlistSerializer.isPending()))
                    playlistSerializer.state = TaskState.CANCELLED;
        }

        // Unlike the serializer, the builder is cancelled whatever the current status is.
        if (playlistBuilder != null)
            if ((playlistBuilder.isRunning() == true) || (playlistBuilder.isPending()))
                playlistBuilder.cancel();

        // super is called last so that the cancellation flags are set before IntentService shuts
        // down its worker.
        super.onDestroy();
    }

    /**
     * Each action records its in-progress status first, so even rejected requests leave a status
     * trail such as LOADING followed by ERROR_LOADING.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String str = "onHandleIntent() - action: " + action;

            if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);


                String filename = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the age limit defaults to 86,400,000 ms, which is 24
                // hours.
                long maxAgeMilliSecs = intent.getLongExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if ((filename != null) && (!("".equals(filename)))) {
                    // Try and reconstitute the playlist from the saved file.
                    String str2 = "handleLoading: \"" + filename + "\", " + maxAgeMilliSecs + ", mCancelled: " + cancelled;

                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMilliSecs);

                    // Checked after loading whatever the load returned. Any cancellation replaces
                    // the status set by loadSavedPlaylist, even FRESH, with CANCELLED_LOADING, and
                    // the loaded playlist is discarded.
                    if (cancelled || ((playlistSerializer != null) && (playlistSerializer.isCancelled())) || ((playlistBuilder != null) && (playlistBuilder.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);

                    }
                    else {
                        if (playlist != null) {
                            // We created the playlist successfully.
                            broadcastLoaded(playlist, filename);
                        }
                        else {
                            // The status set by loadSavedPlaylist travels in this broadcast.
                            broadcastNotLoaded(filename);
                        }
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }

            }
            else if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // If the playlist extra is missing, the else branch reports ERROR_EXPANDING with
                // no filename or ID.
                Playlist originalPlaylist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");

                if (originalPlaylist != null) {

                    String playlistId = originalPlaylist.getId();

                    // All four resource IDs must be supplied; with the default 0, getStringArray
                    // throws Resources.NotFoundException, which nothing here catches.
                    int filesResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME");

                    // An empty filename turns saving off. A null filename still reads the flag,
                    // and if that flag is true, savePlaylist rejects the null name with
                    // ERROR_SAVING.
                    boolean saveAfterExpanding = ("".equals(filename)) ? false : intent.getBooleanExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    String str2 = "handleExpanding: \"" + filename + "\", " +
                            "mCancelled: " + cancelled;

                    // Create an expanded version of the original playlist.
                    Playlist expandedPlaylist = null;

                    // Checked before any builder is created; the early return skips the remaining
                    // checks and broadcasts.
                    if (cancelled) {
                        // If we are trying to stop the service, all bets are off.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, originalPlaylist.getId());
                        return;
                    }
                    else if (originalPlaylist != null) {
                        Resources res = getResources();

                        if (res != null) {
                            // Stored in the field before building starts, so CANCEL or onDestroy
                            // can cancel it during the build.
                            playlistBuilder = new PlaylistBuilder(originalPlaylist.getId(), originalPlaylist.getActivityClassName());

                            if (playlistBuilder != null) {
                                // Track metadata from the supplied resource arrays.
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descs = res.getStringArray(descsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                // Build the expanded playlist from the original's settings and the track metadata.
                                expandedPlaylist = playlistBuilder.
                                        setAudioFolder(originalPlaylist.getAudioFolder()).
                                        setExpandMode(originalPlaylist.getExpandMode()).
                                        setPlaylistMode(originalPlaylist.getPlaylistMode()).
                                        setRepeatMode(originalPlaylist.getRepeatMode()).
                                        addTracks(files, titles, descs, trackTypes).
                                        build();

                                String pidStr = "playlist ID = " + originalPlaylist.getId() + ", activityClassName = " + originalPlaylist.getActivityClassName();
                                String pidStr2 = "mPlaylistBuilder ID = " + playlistBuilder.getPlaylistId();
                                String pidStr3 = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + originalPlaylist.getActivityClassName();
                            }
                        }
                    }

                    // Check again for cancellation once the build is done.
                    if ((playlistBuilder != null) && (playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistId);

                    }
                    else if (expandedPlaylist != null) {
                        // The expansion is broadcast before any save, so receivers get it even if
                        // the save then fails. savePlaylist moves the status on to SAVING, then
                        // SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        broadcastExpanded(expandedPlaylist);

                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }

                    }
                    else {
                        // Also reached when getResources() returned null, because no builder ran
                        // in that case.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistId);

                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);

                }

            }
            else if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.SAVE".equals(action)) {

                // Set here before the extras are validated; savePlaylist sets SAVING again only
                // when its inputs are valid.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
                String filename = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);

            }
            else if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.CANCEL".equals(action)) {
                // CANCEL requests are handled in onStartCommand().
            }
        }
    }

    /**
     * Runs on the main thread while the worker may be busy, so a CANCEL takes effect at once
     * instead of waiting behind queued intents.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            String str = "onStartCommand() - action: " + action;

            if ("com.mivorio.dev297912.app285378.Radio39312.PlaylistManager.action.CANCEL".equals(action)) {
                // Set before the serializer and builder are marked, so the worker's checks before
                // expanding and after loading see it.
                cancelled = true;

                if (playlistSerializer != null) playlistSerializer.state = TaskState.CANCELLED;

                if (playlistBuilder != null) playlistBuilder.cancel();

                // Stopping the service leads to onDestroy, which cancels a running builder again
                // and marks the serializer unless a save is in progress.
                stopSelf();
            }
        }

        // Every intent, CANCEL included, goes to super, which queues it for onHandleIntent and
        // returns the default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

}
