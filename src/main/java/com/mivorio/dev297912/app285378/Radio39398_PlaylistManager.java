/*
 * Runs playlist jobs one at a time on a background worker thread: loading a saved playlist from a
 * file, expanding a playlist's tracks from string-array resources, and saving a playlist to a
 * file. Each job moves a PlaylistStatus through its steps, and setStatus stores every step both in
 * a volatile field and in private shared preferences, so the static helpers let other components
 * check progress without binding to the service. Results leave only as broadcasts in the default
 * category, carrying the filename, playlist or playlist id, plus the status name on failure. A
 * cancel request is handled in onStartCommand, outside the job queue, by setting a flag and
 * cancelling the current serializer or builder, which each job checks once its step returns.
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

public class Radio39398_PlaylistManager extends IntentService
{
    private static final String TAG = "PlaylistManager";
    private static final String PREFS_NAME = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager";
    private static final String STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio39398.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Holds the last status passed to setStatus. It is volatile because onDestroy and
     * onStartCommand read it on the main thread while onHandleIntent writes it on the worker
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistSerializer playlistSerializer = null;
    private volatile PlaylistBuilder playlistBuilder = null;
    /**
     * Set only by a cancel request and never cleared on this instance, so afterwards every load
     * ends as CANCELLED_LOADING and every expand as CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled = false;

    public Radio39398_PlaylistManager()
    {
        super("Radio39398_PlaylistManager");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save that has started is left to run on. A pending or running load is marked cancelled
        // by setting the serializer's state directly, while the builder is cancelled through its
        // own method.
        if (status != PlaylistStatus.SAVING) {
            if (playlistSerializer != null) {
                if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            String action = intent.getAction();
            // Checked here because onStartCommand runs on the main thread as soon as the intent
            // arrives, while onHandleIntent only sees it after the current job ends. The intent is
            // still passed to super, so it also reaches onHandleIntent, where it does nothing.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename is reported as ERROR_LOADING through the error
                // broadcast, not the not-loaded broadcast.
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = handleLoading(filename, maxAgeMillisecs);
                    // Any of the three cancel signals wins over the load result, so even a loaded
                    // playlist is dropped and only an error broadcast is sent.
                    if (cancelled || (playlistSerializer != null && playlistSerializer.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (loadedPlaylist != null) {
                        broadcastLoaded(filename, loadedPlaylist);
                    } else {
                        // A null result means the status was left as STALE, NOT_FOUND or
                        // ERROR_LOADING, and broadcastNotLoaded sends that status so receivers can
                        // tell why.
                        broadcastNotLoaded(filename, loadedPlaylist);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist checks both extras itself, so a missing playlist or filename ends
                // as ERROR_SAVING.
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (playlist != null) {
                    final String playlistId = playlist.getId();
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes the empty-string test here; if the flag is set,
                    // savePlaylist then rejects that null and reports ERROR_SAVING after the
                    // expanded broadcast.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = handleExpanding(playlist, filesResId, titlesResId, descriptionsResId, trackTypesResId);
                    // handleExpanding sets this status only on its early cancel path, and it has
                    // already sent the error broadcast, so returning here avoids sending a second
                    // one.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        return;
                    }
                    if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (expandedPlaylist != null) {
                        // The expanded broadcast goes out before the optional save, which then
                        // moves the status to SAVED or ERROR_SAVING and sends its own broadcast.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }


    // ====================
    //      Load
    // ====================

    private Playlist handleLoading(String filename, long maxAgeMillisecs)
    {
        return loadSavedPlaylist(filename, maxAgeMillisecs);
    }

    private void broadcastLoaded(String filename, Playlist playlist)
    {
        // A null playlist produces no broadcast at all.
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename, Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;
        playlistSerializer = new PlaylistSerializer();
        if (playlistSerializer != null) {
            try {
                // The clock is read before the load, so the time spent reading the file does not
                // count toward the age.
                long nowMillisecs = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                // On cancel, null is returned with the status still LOADING, and the check in
                // onHandleIntent turns that into CANCELLED_LOADING. Only a failure sets
                // ERROR_LOADING here.
                if (playlistSerializer.isCancelled() || playlistSerializer.isFailed()) {
                    if (playlistSerializer.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return null;
                }
                long ageMillisecs = nowMillisecs - playlistSerializer.savedTimeMillis;
                // A maxAge of zero or less turns the age check off. Example: with the one-day
                // default of 86400000, a file saved 90000000 ms ago is STALE, one saved 3600000 ms
                // ago is read as FRESH, and a saved time later than now gives a negative age,
                // which is also STALE.
                if (maxAgeMillisecs > 0l && (ageMillisecs < 0l || ageMillisecs > maxAgeMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistSerializer.readPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            } catch (FileNotFoundException e) {
                // Caught before IOException because it is a subclass of it. A missing file becomes
                // NOT_FOUND and reaches receivers as a not-loaded broadcast, not an error
                // broadcast.
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    // ====================
    //      Save
    // ====================

    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // Returns UNKNOWN when no status has been stored. Otherwise valueOf maps the name written
        // by setStatus back to the constant, and it throws if the stored name matches no constant.
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(STATUS)) {
            readStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return readStatus;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        // Reads the stored status, not the field, so callers outside the service instance can use
        // it.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        // Treats loading and expanding as one busy state for callers that must wait before reading
        // a playlist.
        PlaylistStatus readStatus = readStatus(context);
        return (readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus readStatus = readStatus(context);
        // Treats saving and expanding as one busy state, since an expand may go on to save its
        // result.
        return (readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING);
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // A null playlist or a null or empty filename skips straight to ERROR_SAVING and an error
        // broadcast carrying that filename.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the shared serializer reference lets a cancel request reach this save,
            // while onDestroy leaves it running because the status is SAVING.
            playlistSerializer = new PlaylistSerializer(playlist);
            if (playlistSerializer == null) {
                return;
            }
            try {
                playlistSerializer.save(this, filename);
                // SAVED is stored before the broadcast, so a receiver that calls readStatus
                // already sees it.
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

    private void broadcastSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }


    // ====================
    //      Expand
    // ====================

    private Playlist handleExpanding(Playlist playlist, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId)
    {
        Playlist expandedPlaylist = null;
        // An earlier cancel request ends the expand before any resources are read, and the error
        // broadcast is sent here.
        if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return null;
        }
        if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
                // A new builder is made for each expand and kept in the field so that cancel and
                // onDestroy can stop it.
                playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                if (playlistBuilder != null) {
                    // The four arrays are handed to addTracks together. An id extra that was never
                    // supplied arrives as 0, and getStringArray throws for an id it cannot find.
                    String[] files = resources.getStringArray(filesResId);
                    String[] titles = resources.getStringArray(titlesResId);
                    String[] descriptions = resources.getStringArray(descriptionsResId);
                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                    // The audio folder and the expand, playlist and repeat modes are copied from
                    // the input playlist, while the tracks come only from the resource arrays.
                    expandedPlaylist = playlistBuilder.setAudioFolder(playlist.getAudioFolder()).setExpandMode(playlist.getExpandMode())
                            .setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode())
                            .addTracks(files, titles, descriptions, trackTypes).build();
                }
            }
        }
        return expandedPlaylist;
    }

    private void broadcastExpanded(Playlist playlist)
    {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // The id is also sent as its own extra so that receivers can match the result to their
            // request without unparceling the playlist.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }


    // ====================
    //       Util
    // ====================

    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // The field is set first and commit() writes synchronously, so the stored status is
        // current before any broadcast that follows.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which job failed and why. The filename and playlist id
        // are added only when they are not null, so a receiver may get neither.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

}
