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
 * Handles LOAD, SAVE and EXPAND one intent at a time on the IntentService worker thread. Results
 * go out as broadcasts with CATEGORY_DEFAULT, and every status change is also persisted so other
 * components can query it with getStatus().
 */
public class Radio39314_PlaylistManager extends IntentService {

	// Handling of Playlist saving/loading

	// set once a CANCEL action has been received
	private volatile boolean cancelled = false;
	// current status of this PlaylistManager
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// workers
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;

	// preferences file holding the persisted status, read by "getStatus()"
	private static final String PREF_FILE_NAME =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager";

	// INTENT ACTIONS to which we respond:

	// load our new Playlist by deserializing it from local storage
	public static final String ACTION_LOAD =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.action.LOAD";

	// save the Playlist passed in the intent to local storage
	public static final String ACTION_SAVE =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.action.SAVE";

	// expand (that is, complete) the compressed Playlist passed in the intent
	public static final String ACTION_EXPAND =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.action.EXPAND";

	// stop the current operation
	public static final String ACTION_CANCEL =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.action.CANCEL";

	// INTENT EXTRAS (given to Intent via extras bundle):

	// via LOAD and optional SAVE operations
	public static final String EXTRA_FILENAME =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";

	// (optionally) specify the number of milliseconds that you want to enforce
	// as a maximum limit (from now) for the fetched Playlist before it is
	// considered to be "stale" - this must be used ONLY for the LOAD operation
	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";

	// via a SAVE after EXPAND operation
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// SAVE and EXPAND operations
	public static final String EXTRA_PLAYLIST =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";

	// playlist ID sent with EXPANDED and ERROR broadcasts
	public static final String EXTRA_PLAYLIST_ID =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";

	// via EXPAND operation
	public static final String EXTRA_FILES_RES_ID =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// EXTRA from broadcasts to specify a status via PlaylistStatus.name()
	public static final String EXTRA_STATUS =
		"com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";

	// INTENT BROADCAST ACTIONS from which interested components may listen
	public static final String BROADCAST_PLAYLIST_LOADED =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	// error broadcast, carries the status name and optionally the filename
	// and playlist_id strings
	public static final String BROADCAST_ERROR =
		"com.mivorio.dev297912.app285378.Radio39314.PlaylistManager.broadcast.ERROR";

	/**
	 * The name passed to super is used for the worker thread.
	 */
	public Radio39314_PlaylistManager() { super("Radio39314_PlaylistManager"); }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * CANCEL is intercepted here on the main thread so it takes effect while an earlier intent is
	 * still running on the worker, instead of waiting in the queue behind it. The volatile fields
	 * let that worker see the change.
	 */
	@Override
	public int onStartCommand( final Intent intent, int flags, int startId ) {
		if( null != intent ) {
			final String action = intent.getAction();

			// always handle cancelled operations immediately
			if( ACTION_CANCEL.equals( action ) ) {
				// set the cancelled flag
				cancelled = true;
				// cancel any existing serializer
				if( null != serializer ) {
					serializer.state = TaskState.CANCELLED;
				}
				// and any existing playlist builder
				if( null != builder ) {
					builder.cancel();
				}
				// attempt to stop self
				stopSelf();
			}
		}
		// super still queues the intent, so CANCEL also reaches onHandleIntent, which ignores it.
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	protected void onHandleIntent( final Intent intent ) {
		if( null != intent ) {
			final String action = intent.getAction();

			if( ACTION_LOAD.equals( action ) ) {
				// set processing status
				setStatus( PlaylistStatus.LOADING );
				// signature/key for new Playlist
				final String filename =
					intent.getStringExtra( EXTRA_FILENAME );

				// default age = 24 hrs in millisecs
				long mamsecs = intent.getLongExtra(
					EXTRA_MAX_AGE_MILLISECS,
					86400000L );

				if( null != filename && ! "".equals( filename ) ) {
					// handle this operation
					final Playlist loadedPlaylist =
						loadSavedPlaylist( filename, mamsecs );
					// loadSavedPlaylist returns null when cancelled. Without this check, a
					// cancelled load would be reported as NOT_LOADED instead of ERROR with
					// CANCELLED_LOADING.
					if( cancelled ||
						( null != serializer && serializer.isCancelled() ) ||
						( null != builder && builder.isCancelled() ) ) {
						setStatus( PlaylistStatus.CANCELLED_LOADING );
						broadcastError( filename, null );
					}
					else {
						// on success broadcast LOADED intent
						if( null != loadedPlaylist ) {
							if( null != loadedPlaylist ) {
								final Intent broadcast = new Intent()
									.setAction( BROADCAST_PLAYLIST_LOADED )
									.addCategory( Intent.CATEGORY_DEFAULT )
									.putExtra(
										EXTRA_PLAYLIST, loadedPlaylist )
									.putExtra( EXTRA_FILENAME, filename );
								sendBroadcast( broadcast );
							}
						}
						// on failure broadcast NOT LOADED intent
						else {
							final Intent broadcast = new Intent()
								.setAction( BROADCAST_PLAYLIST_NOT_LOADED )
								.addCategory( Intent.CATEGORY_DEFAULT )
								.putExtra( EXTRA_STATUS, status.name() )
								.putExtra( EXTRA_FILENAME, filename );
							sendBroadcast( broadcast );
						}
					}
				}
				else {
					setStatus( PlaylistStatus.ERROR_LOADING );
					// A null filename is simply left out of the error broadcast.
					broadcastError( filename, null );
				}
			}
			else if( ACTION_EXPAND.equals( action ) ) {
				// set processing status
				setStatus( PlaylistStatus.EXPANDING );
				// use compressed Playlist from intent as basis for
				// expanded version
				final Playlist compressedPlaylist =
					intent.getParcelableExtra( EXTRA_PLAYLIST );
				// Kept outside the block so the later error broadcasts can still name the
				// playlist.
				String pid = null;
				if( null != compressedPlaylist ) {
					// set local variable
					pid = compressedPlaylist.getId();
					// resource ids of the string arrays holding the tracks
					final int filesResId = intent.getIntExtra(
						EXTRA_FILES_RES_ID, 0 );
					final int titlesResId = intent.getIntExtra(
						EXTRA_TITLES_RES_ID, 0 );
					final int descriptionsResId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID,
						0 );
					final int trackTypesResId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID,
						0 );
					// file to persist the expanded Playlist to, if saving
					// after expanding was requested
					final String filename =
						intent.getStringExtra( EXTRA_FILENAME );
					// Only an empty filename is excluded here. A null filename still sets the
					// flag, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
						! "".equals( filename ) &&
						intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false );
					Playlist expandedPlaylist = null;
					// if cancelled or no Playlist then break out of here
					if( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, compressedPlaylist.getId() );
						return;
					}
					else if( null != compressedPlaylist ) {
						// build the Playlist if we got a handle to one
						final Resources res = getResources();
						if( null != res ) {
							// create builder with Playlist's unique ID and
							// activity class name
							builder = new PlaylistBuilder(
								compressedPlaylist.getId(),
								compressedPlaylist.getActivityClassName() );
							if( null != builder ) {
								final String[] files =
									res.getStringArray( filesResId );
								final String[] titles =
									res.getStringArray( titlesResId );
								final String[] descriptions =
									res.getStringArray(
										descriptionsResId );
								final String[] trackTypes =
									res.getStringArray(
										trackTypesResId );
								// copy the compressed Playlist's settings
								expandedPlaylist = builder
									.setAudioFolder( compressedPlaylist.getAudioFolder() )
									.setExpandMode( compressedPlaylist.getExpandMode() )
									.setPlaylistMode( compressedPlaylist.getPlaylistMode() )
									.setRepeatMode( compressedPlaylist.getRepeatMode() )
									// populate it fully with contents
									.addTracks( files, titles, descriptions,
										trackTypes )
									.build();
								final String id1 =
									"playlist ID = " +
										compressedPlaylist.getId() +
									", activityClassName = " +
										compressedPlaylist.getActivityClassName();
								final String id2 =
									"mPlaylistBuilder ID = " +
										builder.getPlaylistId();
								final String id3 =
									"expandedPlaylist ID = " +
										expandedPlaylist.getId() +
									", activityClassName = " +
										compressedPlaylist.getActivityClassName();
							}
						}
					}
					// now let's check (again!) to see if we want to bail
					// ... and give feedback for failed or *cancelled*
					// expansion
					if( null != builder && builder.isCancelled() ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, pid );
					}
					else if( null != expandedPlaylist ) {
						setStatus( PlaylistStatus.EXPANDED );
						// and finally broadcast it
						if( null != expandedPlaylist ) {
							final Intent broadcast = new Intent()
								.setAction( BROADCAST_PLAYLIST_EXPANDED )
								.addCategory( Intent.CATEGORY_DEFAULT )
								.putExtra(
									EXTRA_PLAYLIST, expandedPlaylist )
								.putExtra(
									EXTRA_PLAYLIST_ID,
									expandedPlaylist.getId() );
							sendBroadcast( broadcast );
						}
						// do we save the expanded Playlist to storage?
						if( saveAfterExpanding ) {
							savePlaylist(
								expandedPlaylist, filename );
						}
					}
					else {
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, pid );
					}
				}
				else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if( ACTION_SAVE.equals( action ) ) {
				// set processing status
				setStatus( PlaylistStatus.SAVING );
				final Playlist playlist = intent.getParcelableExtra(
					EXTRA_PLAYLIST );
				final String filename =
					intent.getStringExtra( EXTRA_FILENAME );
				// let's do the saving in one convenience method...
				savePlaylist( playlist, filename );
			}
			else if( ACTION_CANCEL.equals( action ) ) {
				// handled in onStartCommand
			}
		}
	}

	private Playlist loadSavedPlaylist(
		final String filename, final long mamsecs )
	{
		final String msg1 = "loadSavedPlaylist: \"" +
			filename + "\", " + mamsecs;
		// our saved, deserialized Playlist that we'll return
		Playlist savedPlaylist = null;
		// read both the Playlist AND its save time from local storage
		serializer = new PlaylistSerializer();
		if( null != serializer ) {
			try {
				// when we started this operations was "now"
				final long startTimeMs = System.currentTimeMillis();
				// load up all data in one go
				serializer.load( this, filename );
				// return early if we were cancelled or interrupted
				if( serializer.isCancelled() || serializer.isFailed() ) {
					// A failed load is marked as an error. The caller tells cancellation apart
					// through the cancel flags.
					if( ! serializer.isCancelled() ) {
						setStatus( PlaylistStatus.ERROR_LOADING );
					}
					return null;
				}
				final String id2 =
					"mPlaylistSerializer ID = " + serializer.playlistId;
				// age of the playlist since it was saved
				final long age =
					startTimeMs - serializer.savedTimeMillis;
				// last check before we send it down the pipe
				if( mamsecs > 0 && (
					age < 0 || age > mamsecs ) )
				{
					// the age is either unintelligible (start time
					// before creation) or greater than allowed
					// playlist is stale
					setStatus( PlaylistStatus.STALE );
				}
				else {
					// set return value
					savedPlaylist = serializer.readPlaylist( this );
					final String id3 =
						"playlist ID = " + savedPlaylist.getId();
					// playlist has been loaded!
					setStatus( PlaylistStatus.FRESH );
				}
			}
			catch( final FileNotFoundException e ) {
				// thrown when the Playlist has not been saved yet
				Log.w( "PlaylistManager",
					"File not found, VAVAVOOM: " + filename );
				// signal the reason for NOT loading, both immediately
				// and via the status stored in our saved prefs
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch( final IOException e ) {
				e.printStackTrace();
				// signal the reason for NOT loading, both immediately
				// and via a static status indicator - one that can be
				// queried via our saved prefs
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		// all done with data loading
		return savedPlaylist;
	}

	/**
	 * Reads the persisted value, so it can be called from any component without the service
	 * running. If the process died mid-operation, a status such as LOADING stays stored. valueOf
	 * would throw on a name that is not a PlaylistStatus constant, but setStatus only ever stores
	 * name().
	 */
	static PlaylistStatus getStatus( final ContextWrapper ctx ) {
		final PlaylistStatus status;
		PlaylistStatus s = PlaylistStatus.UNKNOWN;
		// remember where we stand, status-wise, between boots / restarts
		final SharedPreferences prefs ;
		prefs = ctx.getSharedPreferences( PREF_FILE_NAME,
			Context.MODE_PRIVATE );
		// if it's there, read the stored status
		if( null != prefs && prefs.contains( "STATUS" ) ) {
			s = PlaylistStatus
				.valueOf( prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name() ) );
		}
		status = s;
		return status;
	}

	/**
	 * All three helpers read the persisted status, not the live field.
	 */
	static boolean isExpanding( final ContextWrapper ctx ) {
		return getStatus( ctx ) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding( final ContextWrapper ctx ) {
		final PlaylistStatus state = getStatus( ctx );
		return state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding( final ContextWrapper ctx ) {
		final PlaylistStatus state = getStatus( ctx );
		return state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING;
	}

	/**
	 * A save is left to finish so the stored file is not cut short. The builder is always
	 * cancelled.
	 */
	@Override
	public void onDestroy() {
		// cancel running workers, but never interrupt a save
		if( status != PlaylistStatus.SAVING &&
			null != serializer &&
			( serializer.isRunning() || serializer.isPending() ) )
		{
			serializer.state = TaskState.CANCELLED;
		}
		if( null != builder &&
			( builder.isRunning() || builder.isPending() ) )
		{
			builder.cancel();
		}
		super.onDestroy();
	}

	/**
	 * commit() writes synchronously, so the stored status is visible before the broadcast that
	 * follows it. Callers must call this before broadcastError, which reports the current field.
	 */
	private void setStatus( final PlaylistStatus s ) {
		status = s;
		// persist the status so that getStatus() can read it
		final SharedPreferences prefs =
			getSharedPreferences( PREF_FILE_NAME, MODE_PRIVATE );
		if( null != prefs ) {
			final SharedPreferences.Editor ed = prefs.edit();
			if( null != ed ) {
				ed.putString( "STATUS", s.name() );
				ed.commit();
			}
		}
	}

	private void savePlaylist( final Playlist playlist, final String filename ) {
		final String msg1 = "savePlaylist(), filename: " + filename;
		final String msg2 = "playlist: " + playlist;
		// A null playlist, or a null or empty filename, goes straight to ERROR_SAVING.
		if( null != playlist && null != filename && ! "".equals( filename ) )
		{
			// onDestroy checks for SAVING to avoid cancelling the serializer mid-write. After an
			// EXPAND this replaces EXPANDED.
			setStatus( PlaylistStatus.SAVING );
			// serialize and save it for the future!
			serializer = new PlaylistSerializer( playlist );
			final String id =
				"playlist ID = " + playlist.getId();
			final String id2 =
				"mPlaylistSerializer ID = " + serializer.playlistId;
			if( null == serializer ) {
				// bail out without a broadcast
				return;
			}
			try {
				if( false ) {
					throw new IOException();
				}
				// save this playlist to local storage
				serializer.save( this, filename );
				setStatus( PlaylistStatus.SAVED );
				final Intent broadcast = new Intent()
					.setAction( BROADCAST_PLAYLIST_SAVED )
					.addCategory( Intent.CATEGORY_DEFAULT )
					.putExtra( EXTRA_FILENAME, filename );
				sendBroadcast( broadcast );
				// Returning here skips the shared failure path below.
				return;
			}
			catch( final IOException e ) {
				e.printStackTrace();
				// fall through...
			}
		}
		// doesn't matter where we jump from here, we have failed
		setStatus( PlaylistStatus.ERROR_SAVING );
		broadcastError( filename, null );
	}

	/**
	 * EXTRA_STATUS is taken from the status field, so it reflects whatever setStatus last stored.
	 */
	private void broadcastError(
		final String filename, final String playlistId )
	{
		final Intent broadcast = new Intent()
			.setAction( BROADCAST_ERROR )
			.addCategory( Intent.CATEGORY_DEFAULT )
			.putExtra( EXTRA_STATUS, status.name() );
		if( null != filename ) {
			broadcast.putExtra( EXTRA_FILENAME, filename );
		}
		if( null != playlistId ) {
			broadcast.putExtra( EXTRA_PLAYLIST_ID, playlistId );
		}
		sendBroadcast( broadcast );
	}
}
