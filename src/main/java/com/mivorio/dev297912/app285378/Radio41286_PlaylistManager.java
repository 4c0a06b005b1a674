/*
 * Runs playlist load, expand and save jobs one intent at a time on the IntentService worker
 * thread, and reports each outcome by broadcast. onStartCommand sees cancel requests on the main
 * thread before they are queued, and flags the serializer and builder that the running job keeps
 * in volatile fields. Every job records its progress through setStatus in a private
 * SharedPreferences entry, which the static helpers read back from any context. Loading accepts a
 * file only when its saved timestamp is within a maximum age, and expanding builds tracks from
 * string-array resources, optionally followed by a save.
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

public class Radio41286_PlaylistManager extends IntentService {

    /**
     * Intent actions that onHandleIntent switches on; CANCEL is acted on earlier, in
     * onStartCommand.
     */
    public static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.action.CANCEL";

    /**
     * Extra keys shared by incoming requests and outgoing broadcasts; FILENAME, PLAYLIST,
     * PLAYLIST_ID and STATUS appear in both directions.
     */
    public static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Outgoing broadcast actions; every one is sent with CATEGORY_DEFAULT, and receivers tell
     * failures apart by the STATUS extra of ERROR and NOT_LOADED.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.ERROR";


    /**
     * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
     * them on the main thread to cancel the running task.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    private volatile PlaylistBuilder mPlaylistBuilder;
    /**
     * Only onStartCommand sets this, to true, and nothing in this class clears it, so later LOAD
     * and EXPAND intents handled by the same instance also see a cancellation.
     */
    private volatile boolean mCancelled;
    private static final String PREFS_NAME = "com.mivorio.dev297912.app285378.Radio41286.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";
    /**
     * In-memory copy of the persisted status; broadcastError and broadcastNotLoaded put its name
     * into their STATUS extra, so set it before calling them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The name given to super is used for the worker thread.
     */
    public Radio41286_PlaylistManager() {
        super("Radio41286_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Runs on the main thread as soon as an intent arrives, so a cancel reaches a job that is
     * already running instead of waiting behind it; the intent is still passed on and later
     * reaches onHandleIntent as a no-op.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null) {
                    mPlaylistSerializer.state = TaskState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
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
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // defaults to one day
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 86400000L);
                Playlist playlist = null;
                // A null or empty filename skips loading entirely and is reported as ERROR_LOADING
                // through the error broadcast.
                if ((filename != null) && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, so a playlist that finished
                    // loading just as a cancel arrived is discarded and reported as
                    // CANCELLED_LOADING.
                    if (mCancelled
                        || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                        || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        broadcastLoaded(playlist, filename);
                     } else {
                        // Status here is STALE, NOT_FOUND or ERROR_LOADING from loadPlaylist, or
                        // still LOADING if the serializer reported cancellation.
                        broadcastNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Without a playlist extra nothing can be expanded, so the else branch reports
                // ERROR_EXPANDING with neither a filename nor an id.
                final Playlist inPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (inPlaylist != null) {
                    final String playlistId = inPlaylist.getId();
                    // These ids default to 0 when absent and are passed straight to
                    // getStringArray, so callers must supply all four array resources.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces save off; a null filename still reads EXTRA_SAVE,
                    // and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean save = ("".equals(filename)) ? false : intent.getBooleanExtra(EXTRA_SAVE, false);
                    // A cancel flagged before the build starts ends the job here, before any
                    // resources are read.
                    if (mCancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, inPlaylist.getId());
                        return;
                    } else if (inPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field so that onStartCommand or onDestroy can cancel
                            // the build while it runs.
                            mPlaylistBuilder = new PlaylistBuilder(inPlaylist.getId(), inPlaylist.getActivityClassName());
                            if (mPlaylistBuilder != null) {
                                final String[] fileNames = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = mPlaylistBuilder
                                    .setAudioFolder(inPlaylist.getAudioFolder())
                                    .setExpandMode(inPlaylist.getExpandMode())
                                    .setPlaylistMode(inPlaylist.getPlaylistMode())
                                    .setRepeatMode(inPlaylist.getRepeatMode())
                                    .addTracks(fileNames, titles, descriptions, trackTypes)
                                    .build();
                            }
                        }
                    }
                    // A builder cancelled during the build takes precedence over any playlist it
                    // returned.
                    if ((mPlaylistBuilder != null) && mPlaylistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        // The expanded broadcast goes out before saving, so listeners get the
                        // expansion even if the save then fails; savePlaylist moves the status on
                        // to SAVING and then SAVED or ERROR_SAVING.
                        if (save) savePlaylist(expandedPlaylist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // savePlaylist validates both values itself and reports ERROR_SAVING if either is
                // missing.
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand()!
            }
        }
    }


    /**
     * commit writes synchronously, so a readStatus call made right after this returns sees the new
     * value; the field is set first so the broadcasts that follow use it.
     */
    private void setStatus(PlaylistStatus state) {
        status = state;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, state.name());
                editor.commit();
            }
        }
    }


    /**
     * Sent for cancellation and for failure alike; the STATUS extra separates them, and the
     * filename or id is attached only when known.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        this.sendBroadcast(intent);
    }


    /**
     * Returns UNKNOWN when no status has been stored yet; stored values come from state.name(), so
     * valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus state = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                final String statusName =
                    prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name());
                state = PlaylistStatus.valueOf(statusName);
            }
        }
        return state;
    }


    /**
     * Returns a playlist only when the file is fresh, otherwise null, and leaves FRESH, STALE,
     * NOT_FOUND or ERROR_LOADING in status for the caller's broadcast.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // The time is taken before loading, so time spent reading the file does not count
                // toward its age; for example, with savedTimeMillis 1000, a now of 86402000 and
                // the default maxAge of 86400000, the age is 86401000 and the file is STALE.
                long nowMillis = System.currentTimeMillis();
                mPlaylistSerializer.load(this, filename);
                if (!(mPlaylistSerializer.isCancelled()
                                || mPlaylistSerializer.isFailed()
                             )) {
                    // A savedTimeMillis later than now gives a negative age, which counts as stale
                    // unless maxAge is non-positive.
                    long age = nowMillis - mPlaylistSerializer.savedTimeMillis;
                    // a non-positive maxAge accepts a playlist of any age
                    if (maxAge <= 0 || ((age >= 0) && (age <= maxAge))) {
                        // The playlist is read only after the age check passes, so a stale file is
                        // never parsed into a Playlist.
                        playlist = mPlaylistSerializer.readPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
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
     * Nothing is sent for a null playlist; onHandleIntent only calls this with a non-null one.
     */
    private void broadcastLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            this.sendBroadcast(intent);
        }
    }


    /**
     * The STATUS extra carries whatever loadPlaylist left, telling receivers whether the file was
     * stale, missing or unreadable.
     */
    private void broadcastNotLoaded(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        this.sendBroadcast(intent);
    }


    private void broadcastExpanded(Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // The id is also sent as a plain string extra alongside the parcelled playlist.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            this.sendBroadcast(intent);
        }
    }


    /**
     * Every rejected input and every IO failure ends as ERROR_SAVING plus an error broadcast; only
     * a save that completes without an exception gives SAVED and the saved broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            if ((filename != null) && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                // Replacing the field means a later cancel or onDestroy checks this saving
                // serializer, not the one used by an earlier load.
                mPlaylistSerializer = new PlaylistSerializer(playlist);
                if (mPlaylistSerializer != null) {
                    try {
                        mPlaylistSerializer.save(this, filename);
                        setStatus(PlaylistStatus.SAVED);
                        broadcastSaved(filename);
                    } catch (IOException e) {
                        e.printStackTrace();
                        setStatus(PlaylistStatus.ERROR_SAVING);
                        broadcastError(filename, null);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }


    private void broadcastSaved(String filename) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        this.sendBroadcast(intent);
    }


    /**
     * Marks any pending or running serializer and builder as cancelled so that a job still on the
     * worker thread can observe it and stop.
     */
    @Override
    public void onDestroy() {
        // an in-progress save is left to finish
        if ((status != PlaylistStatus.SAVING)
            && (mPlaylistSerializer != null)
            && ((mPlaylistSerializer.isPending()) || (mPlaylistSerializer.isRunning()))
            ) {
            mPlaylistSerializer.state = TaskState.CANCELLED;
        }
        // The builder is cancelled whatever the status, unlike the serializer above.
        if ((mPlaylistBuilder != null)
            && ((mPlaylistBuilder.isPending()) || (mPlaylistBuilder.isRunning()))
            ) {
            mPlaylistBuilder.cancel();
        }
        super.onDestroy();
    }


    /**
     * EXPANDING also counts as loading, so callers waiting for a playlist treat an expansion the
     * same way.
     */
    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING);
    }


    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }


    /**
     * EXPANDING also counts as saving because an expand request can end with a save of the
     * expanded playlist.
     */
    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus s = readStatus(context);
        return (s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING);
    }

}
