/*
 * Runs playlist work queued as intents on one worker thread: loading a saved playlist and checking
 * its age, expanding a playlist from string-array resources, and saving one. onHandleIntent picks
 * the branch by action, with a PlaylistSerializer doing file work and a PlaylistBuilder assembling
 * tracks. Each outcome is sent as a broadcast. Every step writes a PlaylistStatus both to a field
 * and to shared preferences, so the static getters can report progress to other components. A
 * cancel request is caught in onStartCommand on the main thread and sets flags that the worker
 * checks after each long step.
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
 * Loads, expands and saves playlists on a worker thread and reports the results by broadcast.
 * The debug messages built in this class are not written to the log.
 */
public class Radio41221_PlaylistManager extends IntentService
{
	/**
	 * Volatile because the worker thread replaces these objects while onStartCommand and onDestroy
	 * read them on the main thread; a cancel always reaches whichever one was created last.
	 */
	private volatile PlaylistSerializer playlistSerializer;
	private volatile PlaylistBuilder playlistBuilder;
	/**
	 * Latest value passed to setStatus; the broadcasts copy its name into EXTRA_STATUS, and
	 * onDestroy reads it to decide whether to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Only onStartCommand sets this, and only to true; no shown code resets it, so later load or
	 * expand intents on the same instance report cancellation.
	 */
	private volatile boolean cancelled;

	/**
	 * 60 * 60 * 24 * 1000 = 86,400,000 ms, the default maximum age of a saved playlist for a load
	 * request.
	 */
	private static final long MILLISECS_IN_DAY = 60 * 60 * 24 * 1000;

	/**
	 * A constructor is required, and must call the super {@link IntentService#IntentService(String)}
	 * constructor with a name for the worker thread.
	 */
	public Radio41221_PlaylistManager()
	{
		super("Radio41221_PlaylistManager");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(final Intent inIntent)
	{
		// A null intent does nothing: no status change and no broadcast.
		if (inIntent != null)
		{
			final String action = inIntent.getAction();
			final String actionMsg = "onHandleIntent() - action: " + action;
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = inIntent.getStringExtra(EXTRA_FILENAME);
				final long maxAge = inIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_IN_DAY);
				// A missing or empty filename ends in ERROR_LOADING; broadcastError then adds no
				// filename extra for null but does add an empty one.
				final boolean valid = (filename != null && !"".equals(filename));
				if (!valid)
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					final String loadingMsg = "handleLoading: " + '"' + filename + '"' + ", " + maxAge + ", mCancelled: " + cancelled;
					// loadSavedPlaylist sets the status itself (FRESH, STALE, NOT_FOUND or
					// ERROR_LOADING) and returns null for every case except FRESH.
					final Playlist playlist = loadSavedPlaylist(filename, maxAge);
					// Checked after the load returns, so a cancel that arrived during the load
					// wins over any result, even a loaded playlist.
					final boolean loading = ((!cancelled) && 
											(playlistSerializer == null || !playlistSerializer.isCancelled()) &&
											(playlistBuilder == null || !playlistBuilder.isCancelled()));
					if (!loading)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						broadcastLoaded(playlist, filename);
					}
					else
					{
						// The status sent with this broadcast tells receivers why nothing was
						// loaded, such as STALE or NOT_FOUND.
						broadcastNotLoaded(filename);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist unexpanded = inIntent.getParcelableExtra(EXTRA_PLAYLIST);
				if (unexpanded != null)
				{
					final String playlistID = unexpanded.getId();
					// A missing resource-ID extra defaults to 0, and that value is passed straight
					// to getStringArray below.
					final int filesResID = inIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = inIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descrResID = inIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = inIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = inIntent.getStringExtra(EXTRA_FILENAME);
					// Saving needs the extra to be true and the filename to be non-empty. A null
					// filename still passes this check; savePlaylist then rejects it and
					// broadcasts ERROR_SAVING after the expanded playlist has already been
					// broadcast.
					final boolean saveAfterExpanding = !"".equals(filename) && inIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					final String expandingMsg = "handleExpanding: " + '"' + filename + '"' + ", mCancelled: " + cancelled;
					Playlist expanded = null;
					// A cancel that arrived before this intent was handled stops the work before
					// any resources are read or a builder is made.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpanded.getId());
						return;
					}
					else if (unexpanded != null)
					{
						final Resources res = getResources();
						if (res != null)
						{
							// Stored in the field before building, so a cancel from onStartCommand
							// can stop it during addTracks or build.
							playlistBuilder = new PlaylistBuilder(unexpanded.getId(), unexpanded.getActivityClassName());
							if (playlistBuilder != null)
							{
								final String[] files = res.getStringArray(filesResID);
								final String[] titles = res.getStringArray(titlesResID);
								final String[] descriptions = res.getStringArray(descrResID);
								final String[] trackTypes = res.getStringArray(trackTypesResID);
								
								// The new playlist takes its folder and its expand, playlist and
								// repeat modes from the unexpanded one; only the tracks come from
								// the four resource arrays.
								expanded = playlistBuilder.setAudioFolder(unexpanded.getAudioFolder()).
										  setExpandMode(unexpanded.getExpandMode()).
										  setPlaylistMode(unexpanded.getPlaylistMode()).
										  setRepeatMode(unexpanded.getRepeatMode()).
										  addTracks(files, titles, descriptions, trackTypes).
										  build();
								final String playlistMsg = "playlist ID = " + unexpanded.getId() + ", activityClassName = " + unexpanded.getActivityClassName();
								final String builderMsg = "mPlaylistBuilder ID = " + playlistBuilder.getPlaylistId();
								final String expandedMsg = "expandedPlaylist ID = " + expanded.getId() + ", activityClassName = " + unexpanded.getActivityClassName();
							}
						}
					}
					// Builder cancellation is checked before the result, so a playlist that
					// build() returned after being cancelled is discarded and CANCELLED_EXPANDING
					// is sent.
					final boolean expansionCanceled = (playlistBuilder != null && playlistBuilder.isCancelled());
					if (expansionCanceled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
					}
					else if (expanded != null)
					{
						// EXPANDED is set and broadcast before the optional save, so listeners get
						// the playlist even if saving fails; the save then moves the status on to
						// SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expanded);
						if (saveAfterExpanding)
						{
							savePlaylist(expanded, filename);
						}							
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				}
				else
				{
					// Without a playlist extra there is no ID to report, so the error carries
					// neither filename nor ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = inIntent.getParcelableExtra(EXTRA_PLAYLIST);
				final String filename = inIntent.getStringExtra(EXTRA_FILENAME);
				// savePlaylist checks both values and broadcasts the outcome, so this branch needs
				// no checks of its own.
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startID)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			final String actionMsg = "onStartCommand() - action: " + action;
			// onStartCommand runs on the main thread as soon as the intent arrives, while
			// onHandleIntent would wait behind the current job. That is why cancellation sets the
			// flag, marks the serializer by writing its state directly and cancels the builder
			// here, then calls stopSelf. The intent is still passed to super and queued, and its
			// branch in onHandleIntent does nothing.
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
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startID);
	}

	@Override
	public void onDestroy()
	{
		// A pending or running serializer is cancelled unless the status is SAVING, so a save in
		// progress is left to finish. A pending or running builder is always cancelled.
		if (status != PlaylistStatus.SAVING &&
			playlistSerializer != null && (playlistSerializer.isPending() || playlistSerializer.isRunning()))
		{
			playlistSerializer.state = TaskState.CANCELLED;
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()))
		{
			playlistBuilder.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Makes a new serializer in the field so a cancel can reach it, loads the file's saved time
	 * and ID, and reads the playlist only when it is fresh enough. It returns null on cancel,
	 * failure, staleness, a missing file or an I/O error.
	 */
	private Playlist loadSavedPlaylist(final String inPlaylistFile, final long inMaxAgeMillis)
	{
		final String loadMsg = "loadSavedPlaylist: " + '"' + inPlaylistFile + '"' + ", " + inMaxAgeMillis;

		Playlist playlist = null;
		final String msg = "Checking for playlist: " + inPlaylistFile;
		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null)
		{
			try
			{
				// The current time is taken before the load, so the age is measured from when the
				// request began.
				final long nowMillis = System.currentTimeMillis();
				playlistSerializer.load(this, inPlaylistFile);
				if (playlistSerializer != null && (playlistSerializer.isCancelled() || playlistSerializer.isFailed()))
				{
					// Cancelled or failed: nothing to return
					if (playlistSerializer.isFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					if (playlistSerializer != null)
					{
						final String serializerMsg = "mPlaylistSerializer ID = " + playlistSerializer.playlistId;
						final long ageMillis = nowMillis - playlistSerializer.savedTimeMillis;
						// A max age of zero or less turns the check off. A negative age, meaning
						// the saved time is later than now, counts as stale. Example: max age
						// 86,400,000 and saved 90,000,000 ms ago gives 90,000,000 > 86,400,000, so
						// STALE and null.
						final boolean expired = (inMaxAgeMillis > 0L && (ageMillis < 0L || ageMillis > inMaxAgeMillis));
						if (expired)
						{
							final String staleMsg = "Playlist deemed stale, age: " + ageMillis + "ms, rejected: " + inPlaylistFile;
							setStatus(PlaylistStatus.STALE);
						}
						else
						{
							playlist = playlistSerializer.readPlaylist(this);
							final String playlistMsg = "playlist ID = " + playlist.getId();
							final String freshMsg = "Playlist deemed fresh, age: " + ageMillis + "ms, loaded: " + inPlaylistFile;
							setStatus(PlaylistStatus.FRESH);
						}
					}					
				}
			}
			catch (final FileNotFoundException e)
			{
				// This catch must stay before the IOException catch because FileNotFoundException
				// is a subclass; it is what separates NOT_FOUND from ERROR_LOADING.
				Log.w(LOG_TAG, "File not found, VAVAVOOM: " + inPlaylistFile);
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (final IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Only a successful save returns early. A null playlist, a null or empty filename and an
	 * IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist inPlaylist, final String inFilename)
	{
		final String saveMsg = "savePlaylist(), filename: " + inFilename;
		final String playlistMsg = "playlist: " + inPlaylist;
		if (inPlaylist != null && inFilename != null && !"".equals(inFilename))
		{
			setStatus(PlaylistStatus.SAVING);
			final String savingMsg = "Saving playlist to: " + '"' + inFilename + '"';
			// Replacing the field while the status is SAVING is what makes onDestroy leave this
			// save running.
			playlistSerializer = new PlaylistSerializer(inPlaylist);
			final String playlistIdMsg = "playlist ID = " + inPlaylist.getId();        
			final String serializerMsg = "mPlaylistSerializer ID = " + playlistSerializer.playlistId;
			if (playlistSerializer == null)
			{
				return;
			}
			else try
			{
				playlistSerializer.save(this, inFilename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(inFilename);
				return;
			}
			catch (final IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(inFilename, null);
	}

	/**
	 * Reads the status stored by setStatus, so any component with a context can check progress
	 * without holding a reference to the service. It returns UNKNOWN when nothing has been stored
	 * yet.
	 */
	static PlaylistStatus getStatus(final ContextWrapper inContextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = inContextWrapper.getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null && prefs.contains(PREF_STATUS))
		{
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			final String statusMsg = "got Status from prefs: " + status;
		}
		return status;
	}
	
	/**
	 * The field is set first and commit() writes synchronously, so every broadcast sent after this
	 * call carries the new status and getStatus already returns it.
	 */
	private void setStatus(final PlaylistStatus inStatus)
	{
		status = inStatus;
		final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null)
		{
			final SharedPreferences.Editor prefsEdit = prefs.edit();
			if (prefsEdit != null)
			{
				prefsEdit.putString(PREF_STATUS, inStatus.name());
				prefsEdit.commit();
			}
		}
	}

	/**
	 * The following three helpers each read the stored status once and compare it against fixed
	 * states.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper inContextWrapper)
	{
		PlaylistStatus status = getStatus(inContextWrapper);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(final ContextWrapper inContextWrapper)
	{
		PlaylistStatus status = getStatus(inContextWrapper);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper inContextWrapper)
	{
		PlaylistStatus status = getStatus(inContextWrapper);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	private void broadcastExpanded(final Playlist inPlaylist)
	{
		final String statusMsg = "broadcastExpanded(), status: " + status;
		// Nothing is sent for a null playlist; the broadcast carries the whole playlist plus its
		// ID separately.
		if (inPlaylist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, inPlaylist);
			intent.putExtra(EXTRA_PLAYLIST_ID, inPlaylist.getId());
			sendBroadcast(intent);
		}
	}

	private void broadcastLoaded(final Playlist inPlaylist, final String inFilename)
	{
		// Nothing is sent for a null playlist; unlike the error and not-loaded broadcasts, this
		// one carries no status extra.
		final String statusMsg = "broadcastLoaded(), status: " + status;
		if (inPlaylist != null)
		{
			final Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_PLAYLIST, inPlaylist);
			intent.putExtra(EXTRA_FILENAME, inFilename);
			sendBroadcast(intent);
		}
	}

	private void broadcastNotLoaded(final String inFilename)
	{
		final String statusMsg = "broadcastNotLoaded(), status: " + status;
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart.
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, inFilename);
		sendBroadcast(intent);
	}
	
	private void broadcastSaved(final String inFilename)
	{
		final String statusMsg = "broadcastSaved(), status: " + status;
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, inFilename);
		sendBroadcast(intent);
	}

	private void broadcastError(final String inFilename, final String inPlaylistID)
	{
		final String statusMsg = "broadcastError(), status: " + status;
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status name tells which phase failed. The filename and playlist ID are added only
		// when they are non-null, so receivers must handle both being absent.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (inFilename != null)
		{
			intent.putExtra(EXTRA_FILENAME, inFilename);
		}
		if (inPlaylistID != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, inPlaylistID);
		}
		sendBroadcast(intent);
	}

	
	/**
	 * Action strings for incoming intents and broadcasts, extra keys shared by both, and the
	 * preferences file and key that hold the persisted status.
	 */
	private static final String LOG_TAG = "PlaylistManager";
	private static final String PACKAGE_NAME = "com.mivorio.dev297912.app285378";
	public static final String ACTION_LOAD = PACKAGE_NAME + ".Radio41221.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = PACKAGE_NAME + ".Radio41221.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = PACKAGE_NAME + ".Radio41221.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = PACKAGE_NAME + ".Radio41221.PlaylistManager.action.CANCEL";
	public static final String BROADCAST_ERROR = PACKAGE_NAME + ".Radio41221.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_NAME + ".Radio41221.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_NAME + ".Radio41221.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_NAME + ".Radio41221.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_NAME + ".Radio41221.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_PLAYLIST = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST";
	public static final String EXTRA_MAX_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String PREFS_NAME = PACKAGE_NAME + ".Radio41221.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
}
