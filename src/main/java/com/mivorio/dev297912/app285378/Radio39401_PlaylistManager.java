/*
 * Runs playlist load, save and expand requests on a background worker and reports each outcome
 * through broadcasts and a status string persisted in private shared preferences. Callers start
 * the service with a LOAD, SAVE, EXPAND or CANCEL action. The worker reads a saved playlist and
 * checks it against a maximum age, writes one to a file, or builds a full playlist from four
 * string-array resources and may then save it. Each step records its status first, and the status
 * is then reported in the broadcasts. CANCEL is handled on the main thread by flagging the current
 * serializer and builder so the worker can detect it. Static helpers read the persisted status so
 * other components can ask what the service is doing without binding to it.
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
 * As an IntentService, intents reach onHandleIntent one at a time on a single worker thread, while
 * onStartCommand runs on the main thread for every intent, including ones still queued.
 */
public class Radio39401_PlaylistManager extends IntentService {

    /**
     * Every action string is this prefix plus a verb, and onHandleIntent and onStartCommand match
     * them with equals.
     */
    static private final String PLAYLIST_MANAGER_ACTION_BASE = "com.mivorio.dev297912.app285378.Radio39401.PlaylistManager.action.";
    static private final String PLAYLIST_MANAGER_CANCEL_INTENT_ACTION = PLAYLIST_MANAGER_ACTION_BASE + "CANCEL";
    static private final String PLAYLIST_MANAGER_LOAD_INTENT_ACTION   = PLAYLIST_MANAGER_ACTION_BASE + "LOAD";
    static private final String PLAYLIST_MANAGER_SAVE_INTENT_ACTION   = PLAYLIST_MANAGER_ACTION_BASE + "SAVE";
    static private final String PLAYLIST_MANAGER_EXPAND_INTENT_ACTION = PLAYLIST_MANAGER_ACTION_BASE + "EXPAND";

    /**
     * An extra consisting of a {@link Playlist} object.
     */
    static private final String PLAYLIST_MANAGER_PLAYLIST_EXTRA_NAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    /**
     * An extra consisting of a String containing the filename of the playlist referred to by
     * the broadcast or Intent.
     */
    static private final String PLAYLIST_MANAGER_FILENAME_EXTRA_NAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";

    /**
     * A long giving the largest accepted age, in milliseconds, of a saved playlist; LOAD uses
     * 86,400,000 (one day) when it is absent, and zero or a negative value accepts any age.
     */
    static private final String PLAYLIST_MANAGER_MAX_AGE_MILLISECS_EXTRA_NAME        = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String    PLAYLIST_MANAGER_STATUS_EXTRA_NAME                      = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
    /**
     * The four *_RES_ID extras name string-array resources holding the files, titles, descriptions
     * and track types passed together to PlaylistBuilder.addTracks.
     */
    private static final String    PLAYLIST_MANAGER_FILES_RES_ID_EXTRA_NAME                = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    private static final String    PLAYLIST_MANAGER_TITLES_RES_ID_EXTRA_NAME               = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    private static final String    PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID_EXTRA_NAME         = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String    PLAYLIST_MANAGER_TRACK_TYPES_RES_ID_EXTRA_NAME          = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Only honoured when the filename extra is not empty; savePlaylist still rejects a null
     * filename.
     */
    private static final String    PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING_EXTRA_NAME        = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Sent in EXPANDED broadcasts and in error broadcasts from expanding, where no filename is
     * attached.
     */
    static private final String PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA_NAME              = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";

    static private final String PLAYLIST_MANAGER_PLAYLIST_LOADED_BROADCAST  = "com.mivorio.dev297912.app285378.Radio39401.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static private final String PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED_BROADCAST  = "com.mivorio.dev297912.app285378.Radio39401.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static private final String PLAYLIST_MANAGER_PLAYLIST_SAVED_BROADCAST   = "com.mivorio.dev297912.app285378.Radio39401.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static private final String PLAYLIST_MANAGER_PLAYLIST_EXPANDED_BROADCAST = "com.mivorio.dev297912.app285378.Radio39401.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static private final String PLAYLIST_MANAGER_ERROR_EVENT_BROADCAST         = "com.mivorio.dev297912.app285378.Radio39401.PlaylistManager.broadcast.ERROR";

    /**
     * Status is kept here as the enum constant name under a single key, so it outlives the service
     * instance and can be read by the static helpers.
     */
    static private final String PLAYLIST_MANAGER_PREFS_FILE = "com.mivorio.dev297912.app285378.Radio39401.PlaylistManager";
    static private final String PLAYLIST_MANAGER_PREFS_STATUS_ITEM = "STATUS";

    private static final String TAG = "PlaylistManager";

    /**
     * These fields are volatile because onStartCommand and onDestroy on the main thread read and
     * change them while onHandleIntent works on the worker thread.
     */
    private volatile     PlaylistSerializer serializer;
    private volatile     PlaylistBuilder    builder;
    private volatile boolean         cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; the broadcasts read this copy rather
     * than the preference.
     */
    private volatile     PlaylistStatus    status = PlaylistStatus.UNKNOWN;

    public Radio39401_PlaylistManager() {
        super( "Radio39401_PlaylistManager" );
    }

    /**
     * Falls back to UNKNOWN when the preference is missing or has never been written.
     * PlaylistStatus.valueOf throws on any string that is not a constant name, which holds as long
     * as setStatus is the only writer.
     */
    static PlaylistStatus readStatus( ContextWrapper context ) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences( PLAYLIST_MANAGER_PREFS_FILE, MODE_PRIVATE );
        if ( prefs != null ) {
            if ( prefs.contains( PLAYLIST_MANAGER_PREFS_STATUS_ITEM ) ) {
                status = PlaylistStatus.valueOf( prefs.getString( PLAYLIST_MANAGER_PREFS_STATUS_ITEM, PlaylistStatus.UNKNOWN.name() ) );
                if ( BuildConfig.DEBUG ) Log.d( TAG, "got Status from prefs: " + status );
            }
        }
        return status;
    }

    /**
     * True only while an EXPAND request is being worked on.
     */
    static boolean isExpanding( ContextWrapper context ) {
        return readStatus( context ) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading too, so a caller asking isLoading during an expand gets true.
     */
    static boolean isLoading( ContextWrapper context ) {
        PlaylistStatus status = readStatus( context );
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving as well, since an expand may end with a save.
     */
    static boolean isSaving( ContextWrapper context ) {
        PlaylistStatus status = readStatus( context );
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns the playlist only when the file was read and is fresh enough, otherwise null, with
     * the reason left in status. A new serializer is stored in the field before loading so that a
     * CANCEL arriving meanwhile can reach it.
     */
    private Playlist loadPlaylist( String filename, long freshnessPeriod ) {
        if ( BuildConfig.DEBUG ) Log.d( TAG, "loadSavedPlaylist: \"" + filename + "\", " + freshnessPeriod );
        Playlist playlist = null;
        if ( BuildConfig.DEBUG ) Log.d( TAG, "Checking for playlist: " + filename );
        serializer = new PlaylistSerializer();
        if ( serializer != null ) {
            try {
                // The time is taken before loading, so reading time is not added to the age.
                long now = System.currentTimeMillis();
                serializer.load( this, filename );
                // A cancelled load sets no status here and a timed-out one sets ERROR_LOADING; both
                // return null.
                if ( !serializer.isCancelled() && !serializer.isFailed() ) {
                    if ( BuildConfig.DEBUG ) Log.d( TAG, "mPlaylistSerializer ID = " + serializer.playlistId );
                    // Example: saved 3,600,000 ms before now with the default period of 86,400,000
                    // gives an age of 3,600,000, which is FRESH. A saved time later than now gives
                    // a negative age, which is STALE unless the period is zero or less.
                    long age = now - serializer.savedTimeMillis;
                    // a non-positive freshness period accepts a saved playlist of any age
                    if ( freshnessPeriod <= 0 || ( age >= 0  &&  age <= freshnessPeriod )) {
                        playlist = serializer.readPlaylist( this );
                        if ( BuildConfig.DEBUG ) Log.d( TAG, "playlist ID = " + playlist.getId() );
                        if ( BuildConfig.DEBUG ) Log.d( TAG, "Playlist deemed fresh, age: " + age + "ms, loaded: " + filename );
                        setStatus( PlaylistStatus.FRESH );
                    }
                    else {
                        if ( BuildConfig.DEBUG ) Log.d( TAG, "Playlist deemed stale, age: " + age + "ms, rejected: " + filename );
                        setStatus( PlaylistStatus.STALE );
                    }
                }
                else if ( serializer.isFailed() ) {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                }
            }
            catch ( FileNotFoundException e ) {
                Log.w( TAG, "File not found, VAVAVOOM: " + filename );
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch ( IOException io ) {
                io.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }
        return playlist;
    }

    @Override
    protected void onHandleIntent( Intent intent ) {
        // A null intent is skipped.
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( BuildConfig.DEBUG) Log.d( TAG, "onHandleIntent() - action: " + action );

            // LOAD: status goes to LOADING first, so readStatus reports it while the file is read.
            if ( PLAYLIST_MANAGER_LOAD_INTENT_ACTION.equals( action )) {
                setStatus( PlaylistStatus.LOADING );
                String filename = intent.getStringExtra( PLAYLIST_MANAGER_FILENAME_EXTRA_NAME );
                long freshnessPeriod = intent.getLongExtra( PLAYLIST_MANAGER_MAX_AGE_MILLISECS_EXTRA_NAME,  86400000L );
                // A null or empty filename skips loading and ends in ERROR_LOADING with an error
                // broadcast.
                if ( filename != null  &&  !"".equals( filename )  ) {
                    if ( BuildConfig.DEBUG ) Log.d( TAG, "handleLoading: \"" + filename + "\", " + freshnessPeriod + ", mCancelled: " + cancelled );
                    Playlist playlist = loadPlaylist( filename, freshnessPeriod );
                    // Cancellation is checked only after the load returns, using the service flag
                    // and the serializer and builder states set by onStartCommand. Any of them
                    // turns the result into CANCELLED_LOADING, even when a playlist was read.
                    if ( !cancelled  && ( serializer == null || !serializer.isCancelled() ) && ( builder == null || !builder.isCancelled() ) ) {
                        if ( playlist != null ) {
                            if ( BuildConfig.DEBUG ) Log.d( TAG, "broadcastLoaded(), status: " + status );
                            if ( playlist != null ) {
                                Intent playlistLoadedBroadcastIntent = new Intent();
                                playlistLoadedBroadcastIntent.setAction( PLAYLIST_MANAGER_PLAYLIST_LOADED_BROADCAST );
                                playlistLoadedBroadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                                // The playlist is sent as a parcelable extra alongside the
                                // filename it came from.
                                playlistLoadedBroadcastIntent.putExtra( PLAYLIST_MANAGER_PLAYLIST_EXTRA_NAME, playlist );
                                playlistLoadedBroadcastIntent.putExtra( PLAYLIST_MANAGER_FILENAME_EXTRA_NAME, filename );
                                sendBroadcast( playlistLoadedBroadcastIntent );
                            }
                        }
                        else {
                            // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                            if ( BuildConfig.DEBUG ) Log.d( TAG, "broadcastNotLoaded(), status: " + status );
                            Intent PlaylistNotLoadedBroadcastIntent = new Intent();
                            PlaylistNotLoadedBroadcastIntent.setAction( PLAYLIST_MANAGER_PLAYLIST_NOT_LOADED_BROADCAST );
                            PlaylistNotLoadedBroadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            // Receivers get the reason as the status name string, not the enum.
                            PlaylistNotLoadedBroadcastIntent.putExtra( PLAYLIST_MANAGER_STATUS_EXTRA_NAME, status.name() );
                            PlaylistNotLoadedBroadcastIntent.putExtra( PLAYLIST_MANAGER_FILENAME_EXTRA_NAME, filename );
                            sendBroadcast( PlaylistNotLoadedBroadcastIntent );
                        }
                    }
                    else {
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                }
                else {
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            }

            else if ( PLAYLIST_MANAGER_SAVE_INTENT_ACTION.equals( action ) ) {
                setStatus( PlaylistStatus.SAVING );
                Playlist playlist = intent.getParcelableExtra( PLAYLIST_MANAGER_PLAYLIST_EXTRA_NAME );
                String filename = intent.getStringExtra( PLAYLIST_MANAGER_FILENAME_EXTRA_NAME );
                savePlaylist( playlist, filename );
            }

            else if ( PLAYLIST_MANAGER_EXPAND_INTENT_ACTION.equals( action ) ) {
                // EXPAND: status goes to EXPANDING first, which makes isLoading and isSaving true
                // until the request ends.
                setStatus( PlaylistStatus.EXPANDING );
                Playlist playlist = intent.getParcelableExtra( PLAYLIST_MANAGER_PLAYLIST_EXTRA_NAME );
                if ( playlist != null ) {
                    String                            playlistId                 = playlist.getId();
                    // Each id defaults to 0. Resources.getStringArray throws for an id that does
                    // not exist, so callers must supply all four arrays.
                    int filesResId            = intent.getIntExtra( PLAYLIST_MANAGER_FILES_RES_ID_EXTRA_NAME, 0 );
                    int titlesResId           = intent.getIntExtra( PLAYLIST_MANAGER_TITLES_RES_ID_EXTRA_NAME, 0 );
                    int descriptionsResId     = intent.getIntExtra( PLAYLIST_MANAGER_DESCRIPTIONS_RES_ID_EXTRA_NAME, 0 );
                    int trackTypesResId       = intent.getIntExtra( PLAYLIST_MANAGER_TRACK_TYPES_RES_ID_EXTRA_NAME, 0 );
                    String                            filename                   = intent.getStringExtra( PLAYLIST_MANAGER_FILENAME_EXTRA_NAME );
                    boolean                           saveAfterExpanding         = false;
                    // A null filename passes this check. With the flag set, the save is then
                    // attempted and ends in ERROR_SAVING after the EXPANDED broadcast.
                    if ( !"".equals( filename )  &&  intent.getBooleanExtra( PLAYLIST_MANAGER_SAVE_AFTER_EXPANDING_EXTRA_NAME, false ) ) saveAfterExpanding = true;
                    if ( BuildConfig.DEBUG ) Log.d( TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled );
                    Playlist expandedPlaylist = null;
                    // A CANCEL already seen by onStartCommand ends the request here, before any
                    // resource is read or a builder is made.
                    if ( cancelled ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlist.getId() );
                        return;
                    }
                    else if ( playlist != null ) {
                        Resources res = getResources();
                        if ( res != null ) {
                            // The builder is stored in the field before building so that
                            // onStartCommand can cancel it while build() runs.
                            builder = new PlaylistBuilder( playlist.getId(), playlist.getActivityClassName() );
                            if ( builder != null ) {
                                String[] files = res.getStringArray( filesResId );
                                String[] titles = res.getStringArray( titlesResId );
                                String[] descriptions = res.getStringArray( descriptionsResId );
                                String[] trackTypes = res.getStringArray( trackTypesResId );
                                // The audio folder and the expand, playlist and repeat modes are
                                // copied from the incoming playlist; only the tracks come from
                                // resources.
                                expandedPlaylist = builder
                                        .setAudioFolder( playlist.getAudioFolder() )
                                        .setExpandMode( playlist.getExpandMode() ).setPlaylistMode( playlist.getPlaylistMode() )
                                        .setRepeatMode( playlist.getRepeatMode() )
                                        .addTracks( files, titles, descriptions, trackTypes )
                                        .build();
                                if ( BuildConfig.DEBUG ) Log.d( TAG, "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName() );
                                if ( BuildConfig.DEBUG ) Log.d( TAG, "mPlaylistBuilder ID = " + builder.getPlaylistId() );
                                if ( BuildConfig.DEBUG ) Log.d( TAG, "expandedPlaylist ID = " + expandedPlaylist.getId() + ", activityClassName = " + playlist.getActivityClassName() );
                            }
                        }
                    }
                    // The cancel check comes before the result check, so a build cancelled midway
                    // reports CANCELLED_EXPANDING even if it returned a playlist.
                    if ( ( builder != null  &&  builder.isCancelled() ) ) {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                    else if ( expandedPlaylist != null ) {
                        setStatus( PlaylistStatus.EXPANDED );
                        if ( BuildConfig.DEBUG ) Log.d( TAG, "broadcastExpanded(), status: " + status );
                        if ( expandedPlaylist != null ) {
                            Intent playlistExpandedBroadcastIntent = new Intent();
                            playlistExpandedBroadcastIntent.setAction( PLAYLIST_MANAGER_PLAYLIST_EXPANDED_BROADCAST );
                            playlistExpandedBroadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                            playlistExpandedBroadcastIntent.putExtra( PLAYLIST_MANAGER_PLAYLIST_EXTRA_NAME, expandedPlaylist );
                            // The id is sent separately so receivers can match the broadcast
                            // without reading the parcelable.
                            playlistExpandedBroadcastIntent.putExtra( PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA_NAME, expandedPlaylist.getId() );
                            sendBroadcast( playlistExpandedBroadcastIntent );
                        }
                        // The save runs after the EXPANDED broadcast, so receivers see the
                        // expanded playlist first and a SAVED or error broadcast later.
                        if ( saveAfterExpanding ) savePlaylist( expandedPlaylist, filename );
                    }
                    else {
                        // The builder returned null without being cancelled, or no resources were
                        // available.
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
                else {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
            }

            else if ( PLAYLIST_MANAGER_CANCEL_INTENT_ACTION.equals( action ) ) {
                // nothing to do here; cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Ends in exactly one of two ways: SAVED with a saved broadcast, or ERROR_SAVING with an error
     * broadcast carrying the filename. A null playlist or a null or empty filename goes straight
     * to the error path.
     */
    private void savePlaylist( Playlist playlist, String filename ) {
        if ( BuildConfig.DEBUG ) Log.d( TAG, "savePlaylist(), filename: " + filename );
        if ( BuildConfig.DEBUG ) Log.d( TAG, "playlist: " + playlist );
        if ( playlist != null  &&  filename != null  &&  !"".equals( filename ) ) {
            // Status is set to SAVING again because after an expand it reads EXPANDED, and
            // readStatus should show the save in progress.
            setStatus( PlaylistStatus.SAVING );
            if ( BuildConfig.DEBUG ) Log.d( TAG, "Saving playlist to: \"" + filename + "\"" );
            // The serializer field is replaced, so a CANCEL or onDestroy during the save acts on
            // this one.
            serializer = new PlaylistSerializer( playlist );
            if ( BuildConfig.DEBUG ) Log.d( TAG, "playlist ID = " + playlist.getId() );
            if ( BuildConfig.DEBUG ) Log.d( TAG, "mPlaylistSerializer ID = " + serializer.playlistId );
            if ( serializer == null ) return;
            try {
                serializer.save( this, filename );
                setStatus( PlaylistStatus.SAVED );
                if ( BuildConfig.DEBUG ) Log.d( TAG, "broadcastSaved(), status: " + status );
                Intent playlistSavedBroadcastIntent = new Intent();
                playlistSavedBroadcastIntent.setAction( PLAYLIST_MANAGER_PLAYLIST_SAVED_BROADCAST );
                playlistSavedBroadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
                playlistSavedBroadcastIntent.putExtra( PLAYLIST_MANAGER_FILENAME_EXTRA_NAME, filename );
                sendBroadcast( playlistSavedBroadcastIntent );
                // Returning here keeps a successful save from falling through to the error path
                // below.
                return;
            }
            catch ( IOException io ) {
                io.printStackTrace();
            }
        }
        setStatus( PlaylistStatus.ERROR_SAVING );
        broadcastError( filename, null );
    }

    /**
     * commit writes synchronously, so a readStatus call from another component right after sees
     * the new value. The in-memory field is set first so the broadcasts that follow report the
     * same status.
     */
    private void setStatus( PlaylistStatus status ) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences( PLAYLIST_MANAGER_PREFS_FILE, MODE_PRIVATE );
        if ( prefs != null ) {
            SharedPreferences.Editor editor = prefs.edit();
            if ( editor != null ) {
                editor.putString( PLAYLIST_MANAGER_PREFS_STATUS_ITEM, status.name() );
                editor.commit();
            }
        }
    }

    /**
     * The status extra is the current in-memory status, so callers set the failing status before
     * calling. The filename and playlist id extras are added only when not null, which lets
     * receivers tell a failed load or save (filename) from a failed expand (id).
     */
    private void broadcastError( String filename, String playlistId ) {

        if ( BuildConfig.DEBUG ) Log.d( TAG, "broadcastError(), status: " + status );
        Intent errorBroadcastIntent = new Intent();
        errorBroadcastIntent.setAction( PLAYLIST_MANAGER_ERROR_EVENT_BROADCAST );
        errorBroadcastIntent.addCategory( Intent.CATEGORY_DEFAULT );
        errorBroadcastIntent.putExtra( PLAYLIST_MANAGER_STATUS_EXTRA_NAME, status.name() );
        if ( filename != null ) errorBroadcastIntent.putExtra( PLAYLIST_MANAGER_FILENAME_EXTRA_NAME, filename );
        if ( playlistId != null ) errorBroadcastIntent.putExtra( PLAYLIST_MANAGER_PLAYLIST_ID_EXTRA_NAME, playlistId );
        sendBroadcast( errorBroadcastIntent );
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancelling happens here because this runs on the main thread as each intent arrives, while
     * the worker may be blocked in a load or build.
     */
    @Override
    public int onStartCommand( Intent intent, int flags, int startId ) {
        if ( intent != null ) {
            final String action = intent.getAction();
            if ( BuildConfig.DEBUG ) Log.d( TAG, "onStartCommand() - action: " + action );
            if ( PLAYLIST_MANAGER_CANCEL_INTENT_ACTION.equals( action ) ) {
                cancelled = true;
                // Flagging the serializer and builder lets the worker see the cancel from
                // isCancelled after its current call returns.
                if ( serializer != null ) serializer.state = TaskState.CANCELLED;
                if ( builder != null  ) builder.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent still goes to super and is queued, reaching onHandleIntent, where it
        // does nothing.
        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    public void onDestroy() {
        // A serializer left pending or running is marked cancelled unless a save is under way;
        // during SAVING its state is left alone.
        if ( status != PlaylistStatus.SAVING  &&  serializer != null  &&  ( serializer.isPending() || serializer.isRunning() ) )
            serializer.state = TaskState.CANCELLED;
        // A builder still pending or running is cancelled so it does not go on after the service
        // has stopped.
        if ( builder != null &&  ( builder.isPending() || builder.isRunning()) )
            builder.cancel();
        super.onDestroy();
    }
}
