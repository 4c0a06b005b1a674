/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each result as a broadcast with the default category. onHandleIntent dispatches on the
 * action: loading reads a saved file through PlaylistSerializer and keeps it only if it is young
 * enough, expanding builds a full playlist from four string-array resources with PlaylistBuilder
 * and may then save it, and saving writes a given playlist to a path. Each branch records a
 * PlaylistStatus both in a field and in private shared preferences, which the static status
 * helpers read from any context. A cancel request is acted on in onStartCommand, on the main
 * thread, by flagging the serializer and builder that the worker is using.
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

public class Radio39394_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.action.CANCEL";

	/**
	 * Result actions; the error broadcast carries the current status name, so receivers tell the
	 * failing step apart by that extra rather than by the action.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.ERROR";

	public static final String INTENT_EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
	/**
	 * Max age is in milliseconds; when absent on a load request it defaults to 86400000, which is
	 * 24 hours, and a value of zero or less turns the age check off.
	 */
	public static final String INTENT_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String INTENT_EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
	public static final String INTENT_EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
	public static final String INTENT_EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
	public static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String INTENT_EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
	public static final String INTENT_EXTRA_PLAYLIST_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST_ID";

	public static final String PLAYLIST_MANAGER_PREFS = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager";
	private static final String PLAYLIST_MANAGER_PREFS_STATUS = "STATUS";

	/**
	 * These are volatile because the worker thread assigns them while onStartCommand and onDestroy
	 * read them on the main thread to cancel work.
	 */
	private volatile PlaylistSerializer serializer;
	private volatile PlaylistBuilder builder;
	/**
	 * Set when a cancel request arrives and cleared nowhere in this class, so later loads and
	 * expands handled by the same service instance also end as cancelled.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio39394_PlaylistManager() {
		super("Radio39394_PlaylistManager");
	}

	/**
	 * Returns the stored playlist only when the serializer opened the file and its age passes the
	 * limit; every other outcome returns null and leaves the reason in the status (ERROR_LOADING,
	 * STALE or NOT_FOUND), which the caller forwards to receivers.
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeInMilliSecs) {
		String logMarker1 = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeInMilliSecs;
		Playlist playlist = null;
		String logMarker2 = "Checking for playlist: " + filename;
		this.serializer = new PlaylistSerializer();
		if (this.serializer != null) {
			try {
				long nowInMilliSecs = System.currentTimeMillis();
				this.serializer.load(this, filename);
				// A cancelled or failed open throws nothing, so the status is set to ERROR_LOADING
				// here and null is returned.
				if ((this.serializer.isCancelled()) || (this.serializer.isFailed())) {
					// nothing to load
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					String logMarker3 = "mPlaylistSerializer ID = " + this.serializer.playlistId;
					// Age is the difference in milliseconds between now and the saved time: saved
					// 3600000 ms ago under the 86400000 default is fresh, while a saved time later
					// than now gives a negative age, which counts as stale unless the limit is
					// zero or less.
					long ageInSecs = nowInMilliSecs - this.serializer.savedTimeMillis;
					if ((maxAgeInMilliSecs <= 0L) || ((ageInSecs >= 0L) && (ageInSecs <= maxAgeInMilliSecs))) {
						playlist = this.serializer.readPlaylist(this);
						String logMarker4 = "playlist ID = " + playlist.getId();
						String logMarker5 = "Playlist deemed fresh, age: " + ageInSecs + "ms, loaded: " + filename;
						setStatus(PlaylistStatus.FRESH);
					} else {
						String logMarker4 = "Playlist deemed stale, age: " + ageInSecs + "ms, rejected: " + filename;
						setStatus(PlaylistStatus.STALE);
					}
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
	 * Reads the last status written by setStatus, so it works from any component and even after
	 * the service has stopped; with no stored value it returns UNKNOWN.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus currentStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if ((prefs != null) && (prefs.contains(PLAYLIST_MANAGER_PREFS_STATUS))) {
			String currentStatusStr = prefs.getString(PLAYLIST_MANAGER_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
			// setStatus stores name(), so valueOf gets back the same constant.
			currentStatus = PlaylistStatus.valueOf(currentStatusStr);
			String logMarker = "got Status from prefs: " + currentStatus;
		}
		return currentStatus;
	}

	/**
	 * Checks its inputs first, so a null playlist or a null or empty path ends in ERROR_SAVING
	 * plus an error broadcast without touching the serializer.
	 */
	private void savePlaylist(Playlist playlist, String absoluteFilePath) {
		String logMarker1 = "savePlaylist(), filename: " + absoluteFilePath;
		String logMarker2 = "playlist: " + playlist;
		if ((playlist == null) || (absoluteFilePath == null) || ("".equals(absoluteFilePath))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(absoluteFilePath, null);
		} else {
			setStatus(PlaylistStatus.SAVING);
			String logMarker3 = "Saving playlist to: \"" + absoluteFilePath + "\"";
			this.serializer = new PlaylistSerializer(playlist);
			String logMarker4 = "playlist ID = " + playlist.getId();
			String logMarker5 = "mPlaylistSerializer ID = " + this.serializer.playlistId;
			if (this.serializer == null) {
				return;
			}
			try {
				this.serializer.save(this, absoluteFilePath);
				setStatus(PlaylistStatus.SAVED);
				String logMarker6 = "broadcastSaved(), status: " + this.status;
				Intent broadcast = new Intent();
				broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				broadcast.putExtra(INTENT_EXTRA_FILENAME, absoluteFilePath);
				sendBroadcast(broadcast);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only when save threw an IOException, since the success path returns after
			// broadcasting SAVED.
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(absoluteFilePath, null);
		}
	}

	/**
	 * commit() writes synchronously, so the stored status is already in place when any broadcast
	 * that follows reaches a receiver that calls getStatus.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MANAGER_PREFS_STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Takes its status extra from the field, so callers must call setStatus before this; the
	 * filename and playlist ID extras are added only when non-null.
	 */
	private void broadcastError(String filename, String originalPlaylistId) {
		String logMarker2 = "broadcastError(), status: " + this.status;
		Intent broadcast = new Intent();
		broadcast.setAction(BROADCAST_ERROR);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(INTENT_EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
		}
		if (originalPlaylistId != null) {
			broadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, originalPlaylistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * These helpers reflect the persisted value, so if the process ended mid-task the stored
	 * status can still read EXPANDING, LOADING or SAVING afterwards.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
		return currentStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.LOADING) || (currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus currentStatus = getStatus(context);
		return (currentStatus == PlaylistStatus.SAVING) || (currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A serializer that is still pending or running is marked cancelled unless a save is under
		// way, so a playlist file write is not interrupted by shutdown; a busy builder is always
		// cancelled.
		if ((this.status != PlaylistStatus.SAVING) && (this.serializer != null)
				&& ((this.serializer.isPending()) || (this.serializer.isRunning()))) {
			this.serializer.state = TaskState.CANCELLED;
		}
		if ((this.builder != null) && ((this.builder.isPending()) || (this.builder.isRunning()))) {
			this.builder.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			String logMarker1 = "onHandleIntent() - action: " + action;
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				// A missing max-age extra falls back to 24 hours.
				long maxAgeInMilliSecs = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					String logMarker2 = "handleLoading: \"" + filename + "\", " + maxAgeInMilliSecs + ", mCancelled: "
							+ this.cancelled;
					Playlist playlist = loadSavedPlaylist(filename, maxAgeInMilliSecs);
					// Cancellation wins over a result: a playlist that was read but whose load or
					// builder was cancelled is reported as CANCELLED_LOADING instead of loaded;
					// the builder checked here may be left from an earlier expand in this
					// instance.
					if ((this.cancelled)
							|| ((this.serializer != null) && (this.serializer.isCancelled()))
							|| ((this.builder != null) && (this.builder.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						String logMarker3 = "broadcastLoaded(), status: " + this.status;
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(INTENT_EXTRA_PLAYLIST, playlist);
							broadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					} else {
						// The status extra carries the reason set in loadSavedPlaylist, such as
						// STALE or NOT_FOUND, so receivers can decide whether to rebuild.
						String logMarker3 = "broadcastNotLoaded(), status: " + this.status;
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra(INTENT_EXTRA_STATUS, this.status.name());
						broadcast.putExtra(INTENT_EXTRA_FILENAME, filename);
						sendBroadcast(broadcast);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist shortPlaylist = (Playlist) intent.getParcelableExtra(INTENT_EXTRA_PLAYLIST);
				if (shortPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					String originalPlaylistId = shortPlaylist.getId();
					// Each resource ID defaults to 0 when its extra is absent, so the caller must
					// supply all four arrays for the build to use.
					int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the save flag set the
					// later savePlaylist call ends in ERROR_SAVING and an error broadcast after
					// EXPANDED was sent.
					boolean saveAfterExpanding = (!"".equals(filename))
							&& (intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false));

					String logMarker2 = "handleExpanding: \"" + filename + "\", mCancelled: " + this.cancelled;
					Playlist expandedPlaylist = null;
					// A cancel that arrived earlier stops the build before any resource is read.
					if (this.cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, shortPlaylist.getId());
						return;
					} else if (shortPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							this.builder = new PlaylistBuilder(shortPlaylist.getId(), shortPlaylist.getActivityClassName());
							if (this.builder != null) {
								String[] filesArray = resources.getStringArray(filesResId);
								String[] titlesArray = resources.getStringArray(titlesResId);
								String[] descriptionsArray = resources.getStringArray(descriptionsResId);
								String[] trackTypesArray = resources.getStringArray(trackTypesResId);

								expandedPlaylist = this.builder.setAudioFolder(shortPlaylist.getAudioFolder())
										.setExpandMode(shortPlaylist.getExpandMode())
										.setPlaylistMode(shortPlaylist.getPlaylistMode())
										.setRepeatMode(shortPlaylist.getRepeatMode())
										.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
										.build();

								String logMarker3 = "playlist ID = " + shortPlaylist.getId() + ", activityClassName = "
										+ shortPlaylist.getActivityClassName();
								String logMarker4 = "mPlaylistBuilder ID = " + this.builder.getPlaylistId();
								String logMarker5 = "expandedPlaylist ID = " + expandedPlaylist.getId()
										+ ", activityClassName = " + shortPlaylist.getActivityClassName();
							}
						}
					}
					// The builder can be cancelled from the main thread during build(), which
					// takes precedence over whatever build() returned.
					if ((this.builder != null) && (this.builder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						String logMarker6 = "broadcastExpanded(), status: " + this.status;
						if (expandedPlaylist != null) {
							// The expanded broadcast goes out before any save, so receivers get
							// the playlist even if saving then fails, and the status moves on from
							// EXPANDED to SAVING and then SAVED or ERROR_SAVING.
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra(INTENT_EXTRA_PLAYLIST, expandedPlaylist);
							broadcast.putExtra(INTENT_EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is stored before the extras are read so that onDestroy will not cancel
				// the serializer during the save.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = (Playlist) intent.getParcelableExtra(INTENT_EXTRA_PLAYLIST);
				String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}//end onHandleIntent()

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy with an earlier request instead of waiting its turn.
		if (intent != null) {
			String action = intent.getAction();
			String logMarker1 = "onStartCommand() - action: " + action;
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.serializer != null) {
					this.serializer.state = TaskState.CANCELLED;
				}
				if (this.builder != null) {
					this.builder.cancel();
				}
				stopSelf();
			}
		}
		// Every intent, including a cancel, is still passed on to the queue; the cancel intent
		// then reaches onHandleIntent, which does nothing for it.
		return super.onStartCommand(intent, flags, startId);
	}

}//end Radio39394_PlaylistManager
