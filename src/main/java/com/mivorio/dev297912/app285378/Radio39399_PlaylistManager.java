/*
 * Loads, expands and saves playlists on the IntentService worker thread, and reports each outcome
 * to the rest of the app as a broadcast. Clients send ACTION_LOAD, ACTION_EXPAND or ACTION_SAVE
 * intents, and onHandleIntent handles them one at a time. ACTION_CANCEL is acted on earlier, in
 * onStartCommand on the main thread, so it can flag cancellation and stop the task that is
 * running. Each status change goes through setStatus, which updates the volatile field and also
 * writes the status name to private shared preferences, so the static isLoading, isExpanding,
 * isSaving and getStatus queries can read it from any context. The serializer and builder fields
 * hold the task in flight so that cancellation and onDestroy can reach it.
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

public class Radio39399_PlaylistManager extends IntentService {
    public static final String  ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.action.LOAD";
    public static final String  ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.action.EXPAND";
    public static final String  ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.action.SAVE";
    public static final String  ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.action.CANCEL";
    public static final String  EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    public static final String  EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    public static final String  EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String  EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String  EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    public static final String  EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    public static final String  EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String  EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String  EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
    public static final String  EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
    public static final String  BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String  BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String  BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String  BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String  BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager.broadcast.ERROR";
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in int arithmetic before widening to long;
     * it is the default maximum age when a load intent carries no EXTRA_MAX_AGE_MILLISECS.
     */
    private static final long   AGE_MILLISECS_ONE_DAY = 1000 * 60 * 60 * 24;
    private static final String SHARED_PREFS_FILE_NAME = "com.mivorio.dev297912.app285378.Radio39399.PlaylistManager";
    private static final String SHARED_PREF_KEY_STATUS = "STATUS";
    /**
     * This is an in-memory copy of the persisted status. broadcastError and broadcastNotLoaded
     * copy it into EXTRA_STATUS, and onDestroy reads it to decide whether a serializer may be
     * cancelled.
     */
    private volatile PlaylistStatus         status = PlaylistStatus.UNKNOWN;
    /**
     * This flag is written on the main thread by onStartCommand and read on the worker thread,
     * hence volatile. This class only ever sets it to true.
     */
    private volatile boolean                cancelled;
    /**
     * This holds whichever serializer the last load or save created, replaced on each call, so a
     * cancel from the main thread can mark it CANCELLED.
     */
    private volatile PlaylistSerializer     playlistSerializer;
    private volatile PlaylistBuilder        playlistBuilder;

    //------------------------------------------------------------------------------
    // clients call this to find whether playlist manager is presently loading
    //------------------------------------------------------------------------------
    static boolean isLoading(ContextWrapper context) {
        // An expand counts as loading too, so clients waiting for a usable playlist treat both
        // phases alike.
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    //------------------------------------------------------------------------------
    // clients call this to find whether playlist manager is presently expanding
    //------------------------------------------------------------------------------
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    //------------------------------------------------------------------------------
    // clients call this to find whether playlist file is presently being saved
    //------------------------------------------------------------------------------
    static boolean isSaving(ContextWrapper context) {
        // EXPANDING also counts as saving, because an expand can end with a save when
        // EXTRA_SAVE_AFTER_EXPANDING is set.
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    
    //------------------------------------------------------------------------------
    // clients call this to get the status of the playlist manager
    //------------------------------------------------------------------------------
    static PlaylistStatus getStatus(ContextWrapper context) {
        // The result stays UNKNOWN when no status has been written yet, for example before the
        // service first runs.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            if(sharedPreferences.contains(SHARED_PREF_KEY_STATUS)) {
                // The stored string always comes from setStatus via name(), so valueOf maps it
                // back to the same constant.
                status = PlaylistStatus.valueOf(sharedPreferences.getString(SHARED_PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
                if(BuildConfig.DEBUG) Log.i(getTag(), "got Status from prefs: " + status);
            }
        }
        return status;
    }

    public Radio39399_PlaylistManager() {
        // This name is given to the IntentService worker thread.
        super("Radio39399_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if(BuildConfig.DEBUG) Log.d(getTag(), "onHandleIntent() - action: " + action);
            if(ACTION_LOAD.equals(action)) {
                // LOADING is persisted before validating the extras, so getStatus already reports
                // loading while the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A value of zero or less disables the age check in loadSavedPlaylist, so any
                // saved playlist is accepted.
                final long max_age_milliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, AGE_MILLISECS_ONE_DAY);
                if(filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    if(BuildConfig.DEBUG) Log.d(getTag(), "handleLoading: \"" + filename + "\", " + max_age_milliseconds + ", mCancelled: " + cancelled);
                    final Playlist savedPlaylist = loadSavedPlaylist(filename, max_age_milliseconds);
                    // Cancellation is checked only after the load returns, so a cancel wins even
                    // if a playlist was read. All three sources are checked: the service flag, the
                    // serializer and the builder.
                    if(cancelled
                            || (playlistSerializer != null && playlistSerializer.isCancelled())
                            || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(savedPlaylist != null) {
                        broadcastLoaded(savedPlaylist, filename);
                    } else {
                        // savedPlaylist is null here. The status normally holds NOT_FOUND, STALE
                        // or ERROR_LOADING as set by loadSavedPlaylist, and it travels in
                        // EXTRA_STATUS.
                        broadcastNotLoaded(savedPlaylist, filename);
                    }
                }
            } else if(ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                Playlist expandedPlaylist = null;
                if(playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The ID is kept aside so every error broadcast on this path can name the
                    // playlist that failed.
                    final String playlistID = playlist.getId();
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String saveToFileName = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces no save. A null filename still honours the boolean
                    // extra, and savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding = "".equals(saveToFileName) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    if(BuildConfig.DEBUG) Log.d(getTag(), "handleExpanding: \"" + saveToFileName + "\", mCancelled: " + cancelled);
                    // A cancel that arrived before this point returns without creating a builder
                    // or reading any resources.
                    if(cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else if(playlist != null) {
                        final Resources resources = getResources();
                        if(resources != null) {
                            // expand the playlist
                            playlistBuilder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if(playlistBuilder != null) {
                                final String[] files = resources.getStringArray(filesResID);
                                final String[] titles = resources.getStringArray(titlesResID);
                                final String[] descriptions = resources.getStringArray(descriptionsResID);
                                final String[] trackTypes = resources.getStringArray(trackTypesResID);
                                // The expanded playlist copies the folder and the expand, playlist
                                // and repeat modes of the compact one, then adds tracks from the
                                // four resource arrays.
                                expandedPlaylist = playlistBuilder.setAudioFolder(playlist.getAudioFolder()).setExpandMode(playlist.getExpandMode()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).addTracks(files, titles, descriptions, trackTypes).build();
                                if(BuildConfig.DEBUG) Log.d(getTag(), "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                                if(BuildConfig.DEBUG) Log.d(getTag(), "mPlaylistBuilder ID = " + playlistBuilder.getPlaylistId());
                                if(BuildConfig.DEBUG) Log.d(getTag(), "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName());
                            }
                        }
                    }
                    // The builder's cancel state is checked before the result, so a cancelled
                    // build reports CANCELLED_EXPANDING even if build returned a playlist.
                    if(playlistBuilder != null && playlistBuilder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    } else if(expandedPlaylist != null) {
                        // EXPANDED is broadcast before any save, so clients get the playlist
                        // without waiting for the file write. savePlaylist then moves the status
                        // on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if(saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, saveToFileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                }
            } else if(ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Null or empty extras are not checked here; savePlaylist rejects them and
                // broadcasts ERROR_SAVING.
                savePlaylist(intent.getParcelableExtra(EXTRA_PLAYLIST), intent.getStringExtra(EXTRA_FILENAME));
            } else if(ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // onStartCommand runs on the main thread before the intent is queued for the worker.
        // Checking for cancel here lets it take effect while a long load or expand blocks the
        // queue.
        if(intent != null) {
            final String action = intent.getAction();
            if(BuildConfig.DEBUG) Log.d(getTag(), "onStartCommand() - action: " + action);
            if(ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if(playlistSerializer != null) {
                    // The serializer is cancelled by setting its state directly, while the builder
                    // has its own cancel method.
                    playlistSerializer.state = TaskState.CANCELLED;
                }
                if(playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                // stopSelf with no start ID stops the service even if other start requests are
                // still queued, so those queued requests are dropped.
                Radio39399_PlaylistManager.this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startID);
    }

    @Override
    public void onDestroy() {
        // A save in progress is left to finish so the file is not cut short. Only a pending or
        // running load is cancelled here.
        if(status != PlaylistStatus.SAVING) {
            if(playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning())) {
                playlistSerializer.state = TaskState.CANCELLED;
            }
        }
        // A builder still building is cancelled whatever the status, since its result would have
        // no one to deliver it to.
        if(playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if(BuildConfig.DEBUG) Log.d(getTag(), "savePlaylist(), filename: " + filename + ", playlist: " + playlist);
        // A null playlist and a null or empty filename are all rejected the same way. No filename
        // is put in the error broadcast when the name is null.
        if(playlist == null || filename == null || "".equals(filename) ) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            if(BuildConfig.DEBUG) Log.d(getTag(), "Saving playlist to: \"" + filename + "\"");
            // The new serializer wraps the playlist and replaces any serializer a load left in the
            // field.
            playlistSerializer = new PlaylistSerializer(playlist);
            if(BuildConfig.DEBUG) Log.d(getTag(), "playlist ID = " + playlist.getId());
            if(BuildConfig.DEBUG) Log.d(getTag(), "mPlaylistSerializer ID = " + playlistSerializer.playlistId);
            if(playlistSerializer != null) {
                try {
                    playlistSerializer.save(this, filename);
                    // broadcastSaved also sets the status to SAVED. An IOException skips that call
                    // and leaves ERROR_SAVING in its place.
                    broadcastSaved(filename, playlist);
                } catch(IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    private Playlist loadSavedPlaylist(String filename, long max_age_milliseconds) {
        if(BuildConfig.DEBUG) Log.d(getTag(), "loadSavedPlaylist: \"" + filename + "\", " + max_age_milliseconds);
        Playlist result = null;
        if(BuildConfig.DEBUG) Log.v(getTag(), "Checking for playlist: " + filename);
        playlistSerializer = new PlaylistSerializer();
        if(playlistSerializer != null) {
            try {
                // The timestamp is taken before the load, so the age is measured from when loading
                // began.
                final long timestamp = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                if(!playlistSerializer.isCancelled() && !playlistSerializer.isFailed()) {
                    if(BuildConfig.DEBUG) Log.d(getTag(), "mPlaylistSerializer ID = " + playlistSerializer.playlistId);
                    // For example, a file saved two hours earlier gives age 7,200,000 ms, which is
                    // at most the 86,400,000 ms default, so it is fresh. A saved time later than
                    // now gives a negative age, which is treated as stale.
                    final long age = timestamp - playlistSerializer.savedTimeMillis;
                    if(max_age_milliseconds <= 0 || (age >= 0 && age <= max_age_milliseconds)) {
                        result = playlistSerializer.readPlaylist(this);
                        if(BuildConfig.DEBUG) Log.d(getTag(), "playlist ID = " + result.getId());
                        if(BuildConfig.DEBUG) Log.v(getTag(), "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        if(BuildConfig.DEBUG) Log.v(getTag(), "Playlist deemed stale, age: " + age + "ms, rejected: " + filename);
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistSerializer.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException e) {
                Log.w(getTag(), "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }
    
    private void broadcastError(String filename, String playlistID) {
        if(BuildConfig.DEBUG) Log.d(getTag(), "broadcastError(), status: " + status);
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is read from the field at the time of the call, so callers set the error
        // status before calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if(filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if(playlistID != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        Radio39399_PlaylistManager.this.sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist expandedPlaylist) {
        if(BuildConfig.DEBUG) Log.d(getTag(), "broadcastExpanded(), status: " + status);
        // A null playlist sends no broadcast at all, so receivers get neither a success nor an
        // error.
        if(expandedPlaylist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
            intent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
            Radio39399_PlaylistManager.this.sendBroadcast(intent);
        }
    }
    
    private void broadcastLoaded(final Playlist playlist, final String filename) {
        if(BuildConfig.DEBUG) Log.d(getTag(), "broadcastLoaded(), status: " + status);
        // onHandleIntent only calls this with a non-null playlist, so the check does not drop a
        // broadcast on that path.
        if(playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            Radio39399_PlaylistManager.this.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final Playlist playlist, final String filename) {
        if(BuildConfig.DEBUG) Log.d(getTag(), "broadcastNotLoaded(), status: " + status);
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Unlike the loaded broadcast, this one carries the status, so receivers can tell a
        // missing file from a stale one or a read error.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        Radio39399_PlaylistManager.this.sendBroadcast(intent);
    }
    
    private void broadcastSaved(final String filename, final Playlist playlist) {
        // SAVED is set before sending, so a receiver that calls getStatus on receipt already sees
        // SAVED.
        setStatus(PlaylistStatus.SAVED);
        if(BuildConfig.DEBUG) Log.d(getTag(), "broadcastSaved(), status: " + status);
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        Radio39399_PlaylistManager.this.sendBroadcast(intent);
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // Preferences are written on every change so the static queries, which have no service
        // instance, can read the status.
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS_FILE_NAME, Context.MODE_PRIVATE);
        if(sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if(editor != null) {
                editor.putString(SHARED_PREF_KEY_STATUS, status.name());
                // commit writes synchronously, so the new status is on disk before the broadcast
                // that follows is sent.
                editor.commit();
            }
        }
    }

    /**
     * The method is static so the static getStatus can log with the same tag as the instance
     * methods.
     */
    private static String getTag() {
        return "PlaylistManager";
    }
   
}
