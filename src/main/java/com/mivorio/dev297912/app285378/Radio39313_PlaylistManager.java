/*
 * Runs playlist loading, expanding and saving as queued background work, driven by intents whose
 * action selects the job. onHandleIntent handles one request at a time on a worker thread: a load
 * goes through loadSavedPlaylist, which reads the file with a PlaylistSerializer and applies an
 * age check; an expand builds a new playlist with a PlaylistBuilder from string-array resources
 * and can then call savePlaylist. Each stage records a PlaylistStatus both in a volatile field and
 * in private shared preferences, which the static helpers read, and each result is announced by
 * broadcast. Cancellation arrives through onStartCommand, which flags whichever serializer or
 * builder is in flight.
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

public class Radio39313_PlaylistManager extends IntentService {

	private static final String TAG = "PlaylistManager";

	private static final String PREFS_NAME = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";

	private static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio39313.PlaylistManager.broadcast.PLAYLIST_SAVED";

	private static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * 86400000 ms is 24 hours; a load intent without the max-age extra uses this freshness limit.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	/**
	 * Last value passed to setStatus; the broadcast methods copy its name into EXTRA_STATUS, so it
	 * must be set before they are called.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, hence volatile.
	 * Nothing here clears it, so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;

	/**
	 * Hold the most recent task objects so the cancel path and onDestroy, which run on the main
	 * thread, can reach work running on the worker thread.
	 */
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;

	public Radio39313_PlaylistManager() {
		super("Radio39313_PlaylistManager");
	}

	/**
	 * Returns the saved playlist only when the load is neither cancelled nor failed and passes the
	 * age check; every other path returns null. A maxAgeMillis of zero or less turns the age check
	 * off.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
		Playlist premadePlaylist = null;
		String msg = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;
		msg = "Checking for playlist: " + filename;
		serializer = new PlaylistSerializer();
		if (null != serializer) {
			try {
				// Taken before the load so the time spent reading the file does not count toward
				// the playlist's age.
				long currentTime = System.currentTimeMillis();
				serializer.load(this, filename);
				// If the load is cancelled, the status is left unchanged and null is returned; a
				// failed load sets ERROR_LOADING.
				if (!serializer.isCancelled() && !serializer.isFailed()) {
					msg = "mPlaylistSerializer ID = " + serializer.playlistId;
					// Example: with the default limit of 86400000 and a save made 90000000 ms ago,
					// the age exceeds the limit and the result is STALE with null. A negative age,
					// meaning the saved time is later than now, is also treated as stale.
					long ageMillis = currentTime - serializer.savedTimeMillis;
					if ((maxAgeMillis > 0)
							&& ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
						msg = "Playlist deemed stale, age: " + ageMillis
								+ "ms, rejected: " + filename;
						setStatus(PlaylistStatus.STALE);
					} else {
						premadePlaylist = serializer.readPlaylist(this);
						msg = "playlist ID = " + premadePlaylist.getId();
						msg = "Playlist deemed fresh, age: " + ageMillis
								+ "ms, loaded: " + filename;
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (serializer.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return premadePlaylist;
	}

	/**
	 * Reads the persisted status, so it works from any context, not only inside this service. It
	 * returns UNKNOWN if setStatus has never run. The stored text must be a PlaylistStatus
	 * constant name, as setStatus writes it, or valueOf throws.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				PREFS_NAME, MODE_PRIVATE);
		if (null != prefs) {
			if (prefs.contains(PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS,
						PlaylistStatus.UNKNOWN.name()));
				String msg = "got Status from prefs: " + status;
			}
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * EXPANDING counts as busy for both loading and saving checks, because an expand can end in a
	 * save.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * A null playlist or a null or empty filename skips the save entirely and ends in ERROR_SAVING
	 * plus an error broadcast. On success the method returns right after broadcasting, so only
	 * failures reach the error lines at the end; an IOException also falls through to them.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		String msg = "savePlaylist(), filename: " + filename;
		msg = "playlist: " + playlist;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			msg = "Saving playlist to: \"" + filename + "\"";
			serializer = new PlaylistSerializer(playlist);
			msg = "playlist ID = " + playlist.getId();
			msg = "mPlaylistSerializer ID = " + serializer.playlistId;
			if (null != serializer) {
				try {
					serializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously on the worker thread, so the new status is stored before any
	 * broadcast that follows, and a receiver calling getStatus sees it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (null != prefs) {
			SharedPreferences.Editor editor = prefs.edit();
			if (null != editor) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Both identifiers are optional extras. Callers pass a filename for load and save errors and a
	 * playlist ID for expand errors.
	 */
	private void broadcastError(String filename, String playlistId) {
		String msg = "broadcastError(), status: " + status;
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		if (null != filename) {
			broadcast.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcast);
	}

	private void broadcastSaved(String filename) {
		String msg = "broadcastSaved(), status: " + status;
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}

	/**
	 * Sends nothing for a null playlist. The playlist travels as a parcelable extra, the same way
	 * the expand and save intents deliver it.
	 */
	private void broadcastLoaded(Playlist playlist, String filename) {
		String msg = "broadcastLoaded(), status: " + status;
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_PLAYLIST, playlist);
			broadcast.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcast);
		}
	}

	private void broadcastNotLoaded(String filename) {
		String msg = "broadcastNotLoaded(), status: " + status;
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(EXTRA_STATUS, status.name());
		broadcast.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(broadcast);
	}

	/**
	 * Adds the ID as a separate extra so receivers can match the result without unpacking the
	 * playlist.
	 */
	private void broadcastExpanded(Playlist playlist) {
		String msg = "broadcastExpanded(), status: " + status;
		if (playlist != null) {
			Intent broadcast = new Intent();
			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			broadcast.putExtra(EXTRA_PLAYLIST, playlist);
			broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(broadcast);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// An in-progress save is left alone so the file is not abandoned half written; a load or
		// other serializer task is marked cancelled. The builder is cancelled whenever it is still
		// running or pending.
		if (status != PlaylistStatus.SAVING) {
			if (null != serializer) {
				if (serializer.isRunning() || serializer.isPending()) {
					serializer.state = TaskState.CANCELLED;
				}
			}
		}
		if (null != builder) {
			if (builder.isRunning() || builder.isPending()) {
				builder.cancel();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			{
				String msg = "onHandleIntent() - action: " + action;
			}
			// LOADING is stored first, so status queries report a load in progress while the file
			// is read.
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMillis = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					{
						String msg = "handleLoading: \"" + filename + "\", "
								+ maxAgeMillis + ", mCancelled: " + cancelled;
					}
					Playlist preLoadedPlaylist = loadSavedPlaylist(filename,
							maxAgeMillis);
					// Cancellation wins over the result: even a playlist that loaded successfully
					// is dropped and CANCELLED_LOADING is reported.
					if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (preLoadedPlaylist != null) {
							broadcastLoaded(preLoadedPlaylist, filename);
						} else {
							broadcastNotLoaded(filename);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// The four resource IDs default to 0 when absent. Each must name a string array,
				// because getStringArray throws Resources.NotFoundException for an ID it cannot
				// find.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					// Kept so the error broadcasts below can name the source playlist even when no
					// expanded playlist exists.
					String expCheckId = playlist.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent
							.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. The save is still attempted, and
					// savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filename) && intent
							.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					{
						String msg = "handleExpanding: \"" + filename
								+ "\", mCancelled: " + cancelled;
					}
					// A cancel that arrived before expansion started stops here without creating a
					// builder.
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The builder takes its ID and activity class from the source
							// playlist, and the four modes are copied across, so the result
							// differs only in the tracks added from the resource arrays.
							builder = new PlaylistBuilder(playlist.getId(),
									playlist.getActivityClassName());
							if (builder != null) {
								String[] files = resources
										.getStringArray(filesResId);
								String[] titles = resources
										.getStringArray(titlesResId);
								String[] descriptions = resources
										.getStringArray(descriptionsResId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResId);
								expandedPlaylist = builder
										.setAudioFolder(playlist.getAudioFolder())
										.setExpandMode(playlist.getExpandMode())
										.setPlaylistMode(playlist.getPlaylistMode())
										.setRepeatMode(playlist.getRepeatMode())
										.addTracks(files, titles, descriptions,
												trackTypes).build();
								{
									String msg = "playlist ID = "
											+ playlist.getId()
											+ ", activityClassName = "
											+ playlist.getActivityClassName();
									msg = "mPlaylistBuilder ID = "
											+ builder.getPlaylistId();
									msg = "expandedPlaylist ID = "
											+ expandedPlaylist.getId()
											+ ", activityClassName = "
											+ playlist.getActivityClassName();
								}
							}
						}
					}
					// A cancelled builder takes priority over a built result. The EXPANDED
					// broadcast goes out before the optional save, so receivers get the expanded
					// playlist even if saving then fails.
					if (null != builder && builder.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expCheckId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						broadcastExpanded(expandedPlaylist);
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expCheckId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist; setting it here covers the
				// time spent reading the intent extras.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = intent
						.getParcelableExtra(EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				return;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(null != intent) {
			final String action = intent.getAction();
			{
				String msg = "onStartCommand() - action: " + action;
			}
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(null != serializer) {
					serializer.state = TaskState.CANCELLED;
				}
				if(null != builder) {
					builder.cancel();
				}
				// Stopping the service also leads to onDestroy, which cancels any builder still
				// running or pending.
				stopSelf();
			}
		}
		// Every intent, including a cancel, is still passed to the superclass, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
