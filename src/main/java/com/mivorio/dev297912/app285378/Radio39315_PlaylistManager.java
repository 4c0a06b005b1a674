/*
 * Runs playlist work on an IntentService worker thread, which handles queued load, expand and save
 * intents one at a time and announces each outcome by broadcast. Loading reads a saved file
 * through a serializer and rejects it as stale when it is older than a maximum age. Expanding
 * builds a new playlist from four string-array resources through a builder, and can save the
 * result right after. Status is kept in a volatile field and mirrored to shared preferences, which
 * the static helpers read. A cancel intent is caught on the main thread in onStartCommand, which
 * sets a flag, marks the current tasks cancelled and stops the service.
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists in a background thread.
 */
public class Radio39315_PlaylistManager extends IntentService {

    /**
     * Intent extras.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    /**
     * Maximum age in milliseconds of a saved playlist that loading will accept. When absent, the
     * load path uses 86400000 (24 hours), and a value of zero or less turns the age check off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
    /**
     * Carries a Playlist as a Parcelable, both in request intents and in the expanded and loaded
     * broadcasts.
     */
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Read only by the expand action, where it is combined with the filename extra to decide
     * whether to save the built playlist.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * The four resource-ID extras name string arrays holding the track files, titles, descriptions
     * and types. Any of them that is absent reads as 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Actions accepted by IntentService (see {@link #onHandleIntent(Intent)}).
     */
    private static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.action.EXPAND";
    /**
     * Intercepted in onStartCommand before it reaches the queue, so it can reach work already in
     * progress; onHandleIntent does nothing with it.
     */
    private static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.action.CANCEL";

    /**
     * Preference names.
     */
    public static final String PREFS_NAME = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager";
    /**
     * Holds the name of a PlaylistStatus constant. setStatus writes it and the static helpers turn
     * it back into the enum with valueOf.
     */
    public static final String PREF_STATUS = "STATUS";

    /**
     * Broadcast actions.
     */
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Receivers get the reason in the status extra, alongside the filename.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.ERROR";

    private static final String TAG = "PlaylistManager";

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile. No
     * shown code sets it back to false.
     */
    private volatile boolean cancelled;

    /**
     * Last value given to setStatus. broadcastError and broadcastNotLoaded copy its name into the
     * broadcast, so the status must be set before either is called.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each expand and each load or save. The main thread reads these fields in
     * onStartCommand and onDestroy to cancel the task they hold.
     */
    private volatile PlaylistBuilder playlistBuilder;
    private volatile PlaylistSerializer playlistSerializer;

    public Radio39315_PlaylistManager() {
        // Names the worker thread that IntentService runs onHandleIntent on.
        super("Radio39315_PlaylistManager");
    }

    /**
     * Utility method to retrieve the current status of PlaylistManager, ie, whether it is Saving data, etc. Call
     * {@link #isLoading(android.content.ContextWrapper)} and {@link #isSaving(ContextWrapper)} to quickly test for those conditions.
     *
     * @param context {@link android.content.ContextWrapper} object with context passed in, eg, (Activity)this.
     *
     * @return the last known status of the PlaylistManager.
     */
    static PlaylistStatus loadStatus(final ContextWrapper context)
    {
        // Stays UNKNOWN when nothing has been stored yet. valueOf throws IllegalArgumentException
        // if the stored string is not a PlaylistStatus constant name.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREF_STATUS))
        {
            result = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Utility method to test whether PlaylistManager is currently expanding a Playlist from its resource metadata.
     *
     * @param context {@link android.content.ContextWrapper} object with context passed in, eg, (Activity)this.
     *
     * @return true if Expanding, false otherwise.
     */
    static boolean isExpanding(final ContextWrapper context)
    {
        boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREF_STATUS))
        {
            PlaylistStatus status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            // Only the exact EXPANDING state counts here, unlike isLoading and isSaving, which
            // both also count EXPANDING.
            result = (status == PlaylistStatus.EXPANDING);
        }
        return result;
    }

    /**
     * Utility method to test whether PlaylistManager is currently loading a saved Playlist from File.
     *
     * @param context {@link android.content.ContextWrapper} object with context passed in, eg, (Activity)this.
     *
     * @return true if Loading or Expanding, false otherwise.
     */
    static boolean isLoading(final ContextWrapper context)
    {
        boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREF_STATUS))
        {
            PlaylistStatus status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            result = (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
        }
        return result;
    }

    /**
     * Utility method to test whether PlaylistManager is currently saving a Playlist to File.
     *
     * @param context {@link android.content.ContextWrapper} object with context passed in, eg, (Activity)this.
     *
     * @return true if Saving or Expanding, false otherwise.
     */
    static boolean isSaving(final ContextWrapper context)
    {
        boolean result = false;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null && prefs.contains(PREF_STATUS))
        {
            PlaylistStatus status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            result = (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
        }
        return result;
    }

    /**
     * Helper method to preserve current Status in memory and write Status to SharedPreferences.
     *
     * @param stat PlaylistStatus to be set.
     */
    private void setStatus(final PlaylistStatus stat)
    {
        // The field is updated first, so broadcasts sent right after see the new status even when
        // preferences are unavailable. commit writes synchronously, so another thread reading
        // preferences after this returns sees the new value.
        status = stat;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(PREF_STATUS, stat.name());
                editor.commit();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A serializer is not marked cancelled while status is SAVING, so a save in progress can
        // finish; a load in progress is marked cancelled.
        if (status != PlaylistStatus.SAVING && playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning()))
        {
            playlistSerializer.state = TaskState.CANCELLED;
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
        {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Runs on the worker thread, one queued intent at a time, so only one load, expand or save
        // is ever in progress.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename))
                {
                    Playlist playlist = handleLoading(filename, maxAgeMillis);
                    // Cancellation takes priority: if the flag or either task reports cancelled,
                    // the outcome is CANCELLED_LOADING even when a playlist was read.
                    if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        broadcastLoaded(filename, playlist);
                    }
                    else
                    {
                        broadcastNotLoaded(filename);
                    }
                }
                else
                {
                    // A missing or empty filename fails at once, without touching the serializer.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // When the filename extra is absent, "".equals(null) is false, so doSave
                    // follows the boolean extra alone; savePlaylist then finds no filename and
                    // broadcasts ERROR_SAVING.
                    final boolean doSave = !("".equals(filename))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = handleExpanding(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    // handleExpanding sets this status and has already broadcast the error when
                    // the cancel flag was set, so returning here keeps a second error from being
                    // sent.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING)
                    {
                        return;
                    }
                    // Covers a cancel that arrives while the builder is running, after the flag
                    // check in handleExpanding.
                    if (playlistBuilder != null && playlistBuilder.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // EXPANDED is broadcast before the save, so listeners get the playlist
                        // even if saving then fails. savePlaylist sends its own SAVED or error
                        // broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (doSave)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    // No playlist extra, so there is no id to report in the error.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // A null playlist or filename is not checked here; savePlaylist reports it as
                // ERROR_SAVING.
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread and can run while onHandleIntent is busy, which is why a cancel
        // takes effect here instead of waiting in the queue.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (playlistSerializer != null)
                {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null)
                {
                    playlistBuilder.cancel();
                }
                // Asks the service to stop; onDestroy then cancels any task still pending or
                // running.
                stopSelf();
            }
        }
        // Every intent, the cancel one included, still goes to the superclass to be queued for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Broadcast helpers
     */

    private void broadcastExpanded(final Playlist playlist) {
        // A null playlist sends nothing at all.
        if (playlist != null)
        {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            // The id goes out next to the playlist, under the same extra that error broadcasts use
            // for this playlist.
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastLoaded(final String filename, final Playlist playlist) {
        if (playlist != null)
        {
            final Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra(EXTRA_PLAYLIST, playlist);
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastNotLoaded(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // For a not-loaded result this carries STALE, NOT_FOUND or ERROR_LOADING.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The filename and id extras are added only when non-null, so receivers must allow for
        // either one being missing.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Helper methods for LOADING data in a worker thread.
     */

    private Playlist loadSavedPlaylist(final String filename, final long maxAgeMillis)
    {
        Playlist playlist = null;
        // A new serializer for each load replaces the field, so a cancel or onDestroy acts on this
        // read.
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // The time is taken before the read, so the time spent reading does not add to the
                // computed age.
                long now = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                // A cancelled read returns null and leaves status at LOADING; a failed one sets
                // ERROR_LOADING. The caller then broadcasts a cancel error or NOT_LOADED.
                if (!playlistSerializer.isCancelled() && !playlistSerializer.isFailed())
                {
                    // With the default 86400000 ms limit, a playlist saved 25 hours ago has age
                    // 90000000, which is over the limit, so it is STALE and null is returned. A
                    // saved time later than now gives a negative age, which is also stale.
                    long age = now - playlistSerializer.savedTimeMillis;
                    // a non-positive max age accepts playlists of any age
                    if ((maxAgeMillis > 0) && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // The playlist is only read from the serializer after the age check
                        // passes.
                        playlist = playlistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistSerializer.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException ex) {
                // Caught before IOException because FileNotFoundException is a subclass of it,
                // giving NOT_FOUND a status of its own.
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
     * Helper methods for SAVING data in a worker thread.
     */

    private void savePlaylist(Playlist playlist, final String filename)
    {
        // A null playlist or a null or empty filename skips the save and falls through to the
        // error status below.
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            playlistSerializer = new PlaylistSerializer(playlist);
            if (playlistSerializer == null) return;
            try {
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returning here keeps the error status and broadcast below for failures only.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns null whenever loadSavedPlaylist did not set FRESH; the status it set explains why.
     */
    private Playlist handleLoading(final String filename, final long maxAgeMillis) {
        Playlist playlist = null;
        playlist = loadSavedPlaylist(filename, maxAgeMillis);
        return playlist;
    }

    private Playlist handleExpanding(Playlist playlist, final int filesResId, final int titlesResId, final int descriptionsResId, final int trackTypesResId) {
        Playlist expandedPlaylist = null;
        // The cancel flag is checked only once, before building. A cancel that arrives later is
        // seen through the builder's cancelled state.
        if (cancelled)
        {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return expandedPlaylist;
        }
        if (playlist != null)
        {
            final Resources resources = getResources();
            if (resources != null)
            {
                playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                if (playlistBuilder != null)
                {
                    // An ID of 0, the value used when an extra is absent, names no resource, so
                    // getStringArray throws Resources.NotFoundException.
                    final String[] files = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                    final String[] trackTypes = resources.getStringArray(trackTypesResId);

                    // The expanded playlist copies audio folder, expand, playlist and repeat modes from the
                    // incoming one. Only the tracks come from the resource arrays.
                    expandedPlaylist = playlistBuilder.setAudioFolder(playlist.getAudioFolder()).setExpandMode(playlist.getExpandMode())
                            .setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode())
                            .addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }

        // Stays null when resources are unavailable, which the caller reports as ERROR_EXPANDING.
        return expandedPlaylist;
    }

}
