/*
 * Runs playlist loading, expanding and saving on the IntentService worker thread and reports each
 * outcome through broadcasts. Each step records its status both in mStatus and in a private
 * SharedPreferences file, so the static helpers can tell other components whether work is under
 * way without holding the service. LOAD reads a saved file through PlaylistSerializer and accepts
 * it only if it is young enough. EXPAND builds a full playlist with PlaylistBuilder from four
 * string-array resources and can then save it. CANCEL acts at once on the main thread by marking
 * the current serializer and builder cancelled, while queued requests check those flags.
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

public class Radio39397_PlaylistManager extends IntentService
{
    /**
     * Serves both as the SharedPreferences file name and as the prefix of every action and
     * broadcast string.
     */
    private static final String PACKAGE_NAME = "com.mivorio.dev297912.app285378.Radio39397.PlaylistManager";
    // Extras use a prefix without the "Radio39397" part
    private static final String EXTRA_PACKAGE_NAME = "com.mivorio.dev297912.app285378.PlaylistManager";

    // Broadcasts
    private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".broadcast." + "PLAYLIST_LOADED";
    /**
     * Every broadcast is sent with CATEGORY_DEFAULT, so receivers match on one of these actions
     * plus that category.
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".broadcast." + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".broadcast." + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".broadcast." + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = PACKAGE_NAME + ".broadcast." + "ERROR";

    // Extras
    public static final String EXTRA_STATUS = EXTRA_PACKAGE_NAME + "." + "extra.STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PACKAGE_NAME + "." + "extra.FILENAME";
    public static final String EXTRA_PLAYLIST = EXTRA_PACKAGE_NAME + "." + "extra.PLAYLIST";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PACKAGE_NAME + "." + "extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PACKAGE_NAME + "." + "extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PACKAGE_NAME + "." + "extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PACKAGE_NAME + "." + "extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PACKAGE_NAME + "." + "extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PACKAGE_NAME + "." + "extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PACKAGE_NAME + "." + "extra.SAVE_AFTER_EXPANDING";

    // Intent Actions
    public static final String ACTION_LOAD = PACKAGE_NAME + ".action.LOAD";
    public static final String ACTION_EXPAND = PACKAGE_NAME + ".action.EXPAND";
    public static final String ACTION_SAVE = PACKAGE_NAME + ".action.SAVE";
    public static final String ACTION_CANCEL = PACKAGE_NAME + ".action.CANCEL";

    // Default values
    private static final String DEFAULT_STRING = "";
    private static final int DEFAULT_INT       = 0;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int before it is widened to long. This is
     * the LOAD age limit when the intent gives none.
     */
    private static final long MAX_AGE_MILLISECS24HOURS = 24 * 60 * 60 * 1000;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread. Each load or save replaces the serializer, and
     * each expand replaces the builder, so a cancel reaches whichever one was created last.
     */
    private volatile PlaylistSerializer mPlaylistSerializer;
    private volatile PlaylistBuilder mPlaylistBuilder;
    /**
     * Set by ACTION_CANCEL in onStartCommand and read by the LOAD and EXPAND branches of
     * onHandleIntent.
     */
    private volatile boolean mCancelled = false;
    /**
     * Holds the last value passed to writeStatus, and its name becomes EXTRA_STATUS in the
     * not-loaded and error broadcasts.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    /**
     * Reads the "STATUS" key that writeStatus commits and returns UNKNOWN when the key is absent.
     * It is static, so any context can query the last state without binding to the service.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = context.getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            String logMessage = "got Status from prefs: " + status;
        }
        return status;
    }

    /**
     * True only while the last recorded status is LOADING or EXPANDING. Other states, such as
     * FRESH or ERROR_LOADING, give false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        boolean retVal = false;

        PlaylistStatus status = readStatus(context);
        retVal = status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

        return retVal;
    }

    /**
     * True only while the last recorded status is SAVING or EXPANDING.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        boolean retVal = false;

        PlaylistStatus status = readStatus(context);
        retVal = status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;

        return retVal;
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    public Radio39397_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super(Radio39397_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // release resources
        if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null && (mPlaylistSerializer.isPending() || mPlaylistSerializer.isRunning()))
        {
            // A serializer doing a save (status SAVING) is left alone here. Any other pending or
            // running serializer is marked cancelled by setting its state field directly.
            mPlaylistSerializer.state = TaskState.CANCELLED;
        }
        if (mPlaylistBuilder != null && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning()))
        {
            mPlaylistBuilder.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            String logMessage = "onStartCommand() - action: " + action;

            // Cancel is handled here, before the intent is queued, because onHandleIntent handles
            // one intent at a time and would only see the cancel after the current load, expand or
            // save had finished.
            if (ACTION_CANCEL.equals(action))
            {
                mCancelled = true;
                if (mPlaylistSerializer != null)
                {
                    mPlaylistSerializer.state = TaskState.CANCELLED;
                }
                if (mPlaylistBuilder != null)
                {
                    mPlaylistBuilder.cancel();
                }
                // release resources
                stopSelf();
            }
        }
        // The super call still queues the intent, so a cancel intent later reaches the empty
        // ACTION_CANCEL branch of onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            String logMessage = "onHandleIntent() - action: " + action;

            if (ACTION_LOAD.equals(action))
            {
                // LOADING is written before the filename is checked, so observers briefly see
                // LOADING even for a request that ends in ERROR_LOADING.
                writeStatus(PlaylistStatus.LOADING);

                // Extract parameters
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 hours. A value of zero or less turns off the age check in
                // loadSavedPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_AGE_MILLISECS24HOURS);

                if (filename != null && !DEFAULT_STRING.equals(filename))
                {
                    logMessage = "handleLoading: \"" + filename + "\", " + maxAgeMillisecs + ", mCancelled: " + mCancelled;
                    Playlist playlist = loadSavedPlaylist(filename, maxAgeMillisecs);

                    // mPlaylistBuilder is whatever the last EXPAND in this service instance left,
                    // so a cancelled builder from that expand also routes a load to the cancelled
                    // branch.
                    if (!mCancelled && (mPlaylistSerializer == null || !mPlaylistSerializer.isCancelled()) && (mPlaylistBuilder == null || !mPlaylistBuilder.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            broadcastLoaded(playlist, filename);
                        }
                        else
                        {
                            // The broadcast carries the status set while loading: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            broadcastNotLoaded(filename);
                        }
                    }
                    else
                    {
                        // This overwrites whatever status loadSavedPlaylist wrote, such as FRESH,
                        // so the broadcast reports CANCELLED_LOADING.
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // Reached when the filename extra is null or empty. The error broadcast then
                    // carries no filename.
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                writeStatus(PlaylistStatus.EXPANDING);

                // Extract parameters
                final Playlist unexpandedPlaylist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (unexpandedPlaylist != null)
                {
                    String unexpandedPlaylistId = unexpandedPlaylist.getId();
                    // Callers must supply all four array resource IDs. A missing extra leaves 0,
                    // which is not a valid resource ID.
                    final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, DEFAULT_INT);
                    final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, DEFAULT_INT);
                    final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, DEFAULT_INT);
                    final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, DEFAULT_INT);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still yields true here. savePlaylist then rejects it with
                    // ERROR_SAVING, after the expanded broadcast has been sent.
                    boolean saveAfterExpanding = (!DEFAULT_STRING.equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    logMessage = "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled;

                    Playlist expandedPlaylist = null;
                    // The flag is checked only once, before building. A cancel that arrives during
                    // the build reaches the builder instead and is detected by the isCancelled
                    // check below.
                    if (mCancelled)
                    {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    }
                    else if (unexpandedPlaylist != null)
                    {
                        Resources resources = getResources();
                        if (resources != null)
                        {
                            // A new builder is stored in the field before building starts, so a
                            // concurrent cancel in onStartCommand reaches this one.
                            mPlaylistBuilder = new PlaylistBuilder(unexpandedPlaylist.getId(), unexpandedPlaylist.getActivityClassName());
                            if (mPlaylistBuilder != null)
                            {
                                final String[] songFileNames = resources.getStringArray(filesResID);
                                final String[] titles = resources.getStringArray(titlesResID);
                                final String[] descriptions = resources.getStringArray(descriptionsResID);
                                final String[] trackTypes = resources.getStringArray(trackTypesResID);
                                // The expanded playlist takes its audio folder, expand mode,
                                // playlist mode and repeat mode from the unexpanded one. Tracks
                                // come from four parallel arrays, so index i of each array
                                // describes the same track.
                                expandedPlaylist = mPlaylistBuilder.setAudioFolder(unexpandedPlaylist.getAudioFolder()).setExpandMode(unexpandedPlaylist.getExpandMode())
                                        .setPlaylistMode(unexpandedPlaylist.getPlaylistMode()).setRepeatMode(unexpandedPlaylist.getRepeatMode())
                                        .addTracks(songFileNames, titles, descriptions, trackTypes).build();

                                logMessage = "playlist ID = " + unexpandedPlaylist.getId() + ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
                                logMessage = "mPlaylistBuilder ID = " + mPlaylistBuilder.getPlaylistId();
                                logMessage = "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + unexpandedPlaylist.getActivityClassName();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a cancel wins even when
                    // build() returned a playlist.
                    if (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())
                    {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                    else if (expandedPlaylist != null)
                    {
                        // EXPANDED is recorded and broadcast before any save. savePlaylist then
                        // moves the status on to SAVING and then SAVED or ERROR_SAVING.
                        writeStatus(PlaylistStatus.EXPANDED);
                        broadcastExpanded(expandedPlaylist);
                        if (saveAfterExpanding)
                        {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else
                    {
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                }
                else
                {
                    // The playlist extra was missing, so the error broadcast carries neither a
                    // filename nor a playlist ID.
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // A null playlist or a null or empty filename ends in ERROR_SAVING inside
                // savePlaylist.
                writeStatus(PlaylistStatus.SAVING);

                // Extract parameters
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Do nothing
            }
        }
    }

    /**
     * Returns a playlist only when the file loads and its age is within the limit. Every other
     * outcome returns null, and the status written here tells why, which broadcastNotLoaded later
     * reports.
     */
    private Playlist loadSavedPlaylist(final String filename, final long maxAgeMilliSecs)
    {
        String logMessage = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMilliSecs;
        Playlist playlist = null;

        // Try loading from path
        logMessage = "Checking for playlist: " + filename;
        // The serializer is kept in the field so that onStartCommand and onDestroy can cancel it
        // while load runs.
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null)
        {
            try
            {
                // Taken before load, so the time spent reading does not count toward the
                // file's age.
                final long now = System.currentTimeMillis();
                mPlaylistSerializer.load(Radio39397_PlaylistManager.this, filename);
                // On a cancelled header read, no status is written here and the playlist stays
                // null; a failed one writes ERROR_LOADING.
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.isFailed())
                {
                    logMessage = "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId;
                    // Check file age
                    long fileAge = now - mPlaylistSerializer.savedTimeMillis;
                    if (maxAgeMilliSecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMilliSecs))
                    {
                        playlist = mPlaylistSerializer.readPlaylist(Radio39397_PlaylistManager.this);
                        logMessage = "playlist ID = " + playlist.getId();
                        logMessage = "Playlist deemed fresh, age: " + fileAge + "ms, loaded: " + filename;
                        writeStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        logMessage = "Playlist deemed stale, age: " + fileAge + "ms, rejected: " + filename;
                        writeStatus(PlaylistStatus.STALE);
                    }
                }
                else if (mPlaylistSerializer.isFailed())
                {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                writeStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Validates the arguments, serializes the playlist, then broadcasts either saved or an error.
     * The error path runs on invalid arguments and on IOException, because the flag below is
     * cleared only after a successful save and broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        String logMessage = "savePlaylist(), filename: " + filename;
        logMessage = "playlist: " + playlist;

        boolean broadcastError = true;

        if (playlist != null && filename != null && !DEFAULT_STRING.equals(filename))
        {
            // SAVING is written again because the expand path calls this method while the status
            // is EXPANDED. It also keeps onDestroy from cancelling this serializer.
            writeStatus(PlaylistStatus.SAVING);
            logMessage = "Saving playlist to: \"" + filename + "\"";
            // The serializer built for saving replaces any serializer left from a load.
            mPlaylistSerializer = new PlaylistSerializer(playlist);

            logMessage = "playlist ID = " + playlist.getId();
            logMessage = "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId;
            if (mPlaylistSerializer != null)
            {
                try
                {
                    mPlaylistSerializer.save(Radio39397_PlaylistManager.this, filename);
                    writeStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                    broadcastError = false;
                }
                catch (IOException e)
                {
                    // NOP - broadcastError is already true
                    e.printStackTrace();
                }
            }
        }

        if (broadcastError)
        {
            // With a null or empty filename, the error broadcast carries no filename, because
            // broadcastError only adds non-null extras.
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Sends nothing when the playlist is null. The receiver gets the playlist as a parcelable
     * together with the filename it came from.
     */
    private void broadcastLoaded(Playlist playlist, String filename)
    {
        String logMessage = "broadcastLoaded(), status: " + mStatus;
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename)
    {
        String logMessage = "broadcastNotLoaded(), status: " + mStatus;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status is sent as its enum name, which receivers can turn back into a value with
        // PlaylistStatus.valueOf.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist playlist)
    {
        String logMessage = "broadcastExpanded(), status: " + mStatus;
        if (playlist != null)
        {
            Intent intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            // The ID is sent alongside the playlist so that receivers can match the result to
            // their request without unpacking the parcelable.
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename)
    {
        String logMessage = "broadcastSaved(), status: " + mStatus;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId)
    {
        String logMessage = "broadcastError(), status: " + mStatus;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status extra is always present. Filename and playlist ID are added only when they
        // are non-null, so receivers must allow for their absence.
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Updates the in-memory status first, then stores it with commit(), which writes
     * synchronously. Any readStatus call made after this returns therefore sees the new value.
     */
    private void writeStatus(PlaylistStatus status)
    {
        mStatus = status;

        SharedPreferences preferences = getSharedPreferences(PACKAGE_NAME, MODE_PRIVATE);
        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
}
