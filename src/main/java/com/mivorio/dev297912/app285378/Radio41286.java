/*
 * Shows one radio playlist in a list, plays it through a bound AudioService and keeps the play,
 * pause, title and time views in step with service broadcasts. The playlist is built from resource
 * arrays or, when expandable, loaded, expanded and saved by the Radio41286_PlaylistManager
 * service, whose answers arrive through the playlist-manager receiver. onStart binds the service
 * and registers three receivers; onStop saves, unbinds and unregisters, so the two must stay
 * paired. Fields such as playlist, audioService, statusText and seekBar are package-visible for
 * the receivers and helpers. Mode choices go to shared preferences, the list position to activity
 * preferences.
 */
package com.mivorio.dev297912.app285378;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Also serves as the click listener for the transport buttons; onClick picks the action from the
 * clicked view's id.
 */
public class Radio41286 extends SherlockListActivity implements View.OnClickListener 
    {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
		super.onActivityResult(requestCode, resultCode, data);
		}

	private CacheSyncTask22 loadTask;
	private View trackInfoView;
	/**
	 * Fields of the last track-info result; they are saved and restored with the instance state
	 * and read by onPrepareDialog to fill dialog 2.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details dialog 3 is fetching; it is saved under GettingTrackInfo, and a non-null
	 * value after a restart counts as a pending info request.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info fetch started by onPrepareDialog; onDestroy cancels it.
	 */
	TrackInfoTask infoTask;

	/**
	 * True when the playlist comes from the manager service rather than straight from resources;
	 * onStop then saves it and onRestart reloads or re-expands it.
	 */
	private boolean playlistExpandable;
	/**
	 * Set while a configuration change retains the instance and cleared in onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state saved with the instance, applied once in onResume and then dropped.
	 */
	private Parcelable listState; 
	
	private MenuItem refreshItem;
	/**
	 * Remembers a spinner request made before the options menu exists, so onCreateOptionsMenu can
	 * show it.
	 */
	private boolean showProgress;
	/**
	 * Decides whether the options menu keeps its refresh item.
	 */
	private boolean needRefresh;

	boolean showingTrackInfo;
	
	/**
	 * Added to list positions to get playlist indices; this class leaves it at its default of 0,
	 * so the two are equal.
	 */
	private int listOffset;
	
	Playlist playlist;
	AudioCache dialogTask;

	/**
	 * Seek bar and time text used by the receivers; onStop drops the seek bar, and the lookups
	 * find both again from the layout when null.
	 */
	SeekBar seekBar;
	TextView timeCurrent;
	
	private TextView trackTitle;

	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle, kept even while the title view is missing so it can be
	 * saved and compared by the receivers.
	 */
	String statusText;

	/**
	 * Bound player service; null before binding and after onDestroy.
	 */
	AudioService audioService;
	private Radio41286$AudioServiceReceiver audioServiceReceiver;
	private Radio41286$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio41286$SetRingtoneReceiver setRingtoneReceiver;
	boolean ready;

	AudioCacheService audioCacheService;

    /**
     * -1 marks a colour not yet read; onCreate reads it from UiHelper only while it is still -1.
     */
    int themeColor = -1;
    
    private PlaybackMode playbackMode = PlaybackMode.STREAM;
    /**
     * One toast reused by showToast for every message.
     */
    private Toast toast = null;
    
    /**
     * These two keep bindService and unbindService paired: onStart binds only when neither is set,
     * and onStop unbinds when either is set and clears both.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    
    /**
     * These start false, so the ringtone, notification and alarm entries are left out of the
     * context menu and their handlers do nothing.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    
    /**
     * Gates the share entry of the context menu.
     */
    private boolean canShare = true;
    
    /**
     * False makes onCreateOptionsMenu remove the share item.
     */
    private boolean hasShareAction = false;

	boolean extraFlag = false;
	
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(
            final Bundle savedInstanceState) 
        {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

		// The control bar comes from a stub filled with the radio controls layout; an inflated id
		// of -1 (View.NO_ID) keeps the root's own id, and the stub is hidden if nothing is
		// inflated.
		final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null)
			{
			controlsStub.setLayoutResource(R.layout.radio_controls);
			controlsStub.setInflatedId(-1);
			if (controlsStub.inflate() == null)
				{
				controlsStub.setVisibility(View.GONE);
				}
			}

    	// Each button is looked up only if not yet known, then wired to onClick; a layout without
    	// a button leaves its field null, which later code checks.
    	if (this.playButton == null)
	    	{
	    	this.playButton = (ImageButton) findViewById(R.id.play);
	    	}
    	if (this.playButton != null)
    		{
        	this.playButton.setOnClickListener(this);
    		}

    	if (this.pauseButton == null)
	    	{
	    	this.pauseButton = (ImageButton) findViewById(R.id.pause);
	    	}
    	if (this.pauseButton != null)
    		{
        	this.pauseButton.setOnClickListener(this);
    		}

    	if (this.stopButton == null)
	    	{
	    	this.stopButton = (ImageButton) findViewById(R.id.stop);
	    	}
    	if (this.stopButton != null)
    		{
        	this.stopButton.setOnClickListener(this);
    		}

        Analytics.init(this);
        
        if (this.themeColor == -1)
	    	{
	    	this.themeColor = UiHelper.getThemeColor((Context) this);
	    	}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			{
	        UiHelper.setDisplayHomeAsUp(actionBar, false);
	        UiHelper.applyThemeColor(actionBar, this.themeColor);
			}

    	// Long presses on rows open the menu built in onCreateContextMenu.
    	final ListView listView = getListView();
    	registerForContextMenu(listView);

    	this.backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (this.backgroundImage != null)
    		{
    		ImageLoader.loadImage(this.backgroundImage, getResources(), R.drawable.radio41286_background_image);
    		}
    	
    	final Bundle state = savedInstanceState; 

    	// set when the track info dialog was showing or still loading
    	boolean trackInfoPending = false;

    	// A restored state brings back the track-info fields, title, spinner flags and
    	// expandability.
    	if (state != null)
    		{
    		this.showingTrackInfo = state.getBoolean("ShowingTrackInfo");
    		this.trackInfoItem = (AudioItem) state.getParcelable("GettingTrackInfo");
    		trackInfoPending = (this.trackInfoItem != null) ? true : this.showingTrackInfo;
    		
        	this.trackInfoTitle = state.getString("TrackInfoTitle");
        	this.trackInfoAlbum = state.getString("TrackInfoAlbum");
        	this.trackInfoArtist = state.getString("TrackInfoArtist");
        	this.trackInfoYear = state.getString("TrackInfoYear");
        	this.trackInfoShoutcast = state.getString("TrackInfoShoutcast");
        	this.trackInfoDescription = state.getString("TrackInfoDescription");
            this.trackInfoScrollY = state.getInt("TrackInfoScrollY", 0);

            // A saved title is shown again at once, before any service broadcast arrives.
            this.statusText = state.getString("StatusText");
            if (this.statusText != null)
        		{
            	setTrackTitle(this.statusText);
        		}
            
            this.showProgress = state.getBoolean("StartProgressWhenActionReady");
            this.needRefresh = state.getBoolean("NeedRefreshAction");

        	this.playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        	}

    	// When the manager is not already loading, expandability is checked against the track type
    	// and file arrays.
    	if (!Radio41286_PlaylistManager.isLoading(this))
    		{
    		this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio41286_track_types, R.array.Radio41286_track_files);
	    	if (this.playlistExpandable)
	    		{
    			this.needRefresh = true;
	    		// The load may use a stored copy up to 86400000 ms (24 h) old, but 0 is passed
	    		// while a track-info dialog is open or pending.
	    		loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
	    		}
	    	else
	    		{
	    		// A fixed playlist is built straight from the resource arrays with repeat off;
	    		// getPlayMode falls back to SEQUENTIAL while neither a playlist nor a service is
	    		// present.
	    		this.playlist =
	    				(new PlaylistBuilder((Context) this))
	    				.setAudioFolder("Radio41286/radio_playlist_285378_297912_41286")
	    				.addTracks(this, R.array.Radio41286_track_files, R.array.Radio41286_track_titles, R.array.Radio41286_track_descriptions, R.array.Radio41286_track_types)
	    		        .setExpandMode(ExpandMode.AUTOMATIC)
	    		        .setPlaylistMode(getPlayMode())
	    		        .setRepeatMode(RepeatMode.OFF)
	    		        .setActivityClassName(this.getClass().getName())
	    				.build();
	    		bindList(listView);
	    		}
    		}
    	else
    		{
    		// While a load is running, a fresh start recomputes expandability and the refresh
    		// need, whereas a restored state keeps its saved values; the spinner is shown if the
    		// manager is expanding.
    		if (state == null)
    			{
    			this.needRefresh = this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio41286_track_types, R.array.Radio41286_track_files);
    			}

    		if (Radio41286_PlaylistManager.isExpanding(this))
    			{
    			showRefreshing();
    			}
    		}

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AdHelper.canShowInterstitial();
		AppInitializer.initialize(this);
    	}

	/**
	 * Posts the track-info error and toast runnables from onPrepareDialog.
	 */
	private final Handler mainHandler = new Handler();
	
	private ServiceConnection playerConnection = new PlayerServiceConnection2(this);		
	
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);
	
	/**
	 * Blinks the time text while paused; showProgressTime stops it.
	 */
	ProgressIndicator progressIndicator = new ProgressIndicator(new VisibilityBlinkRunnable(this));
	
	/**
	 * Posted on the time view 1000 ms after refreshPlayback finds the service playing.
	 */
	Runnable timeUpdater = new ProgressUpdateRunnable3(this);	
	
	/**
	 * Builds the share text for one item: the title followed by whichever of album, year and
	 * artist are non-empty in parentheses, then the URI if the item asks for it, all wrapped in
	 * the listening_to string. Example: title Song, empty album, year 1999, artist Band gives Song
	 * (1999, Band). Without a title the URI alone is used, and with neither the result is empty.
	 */
	private String describeItem(
			final AudioItem item) 
		{
		String result = "";
		if (item != null)
			{
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0))
				{
				final String album = item.getAlbum();
	            final String year = item.getYear();
	            final String artist = item.getArtist();
	            
	            final boolean hasAlbum = (album != null) && (album.length() > 0);
	            final boolean hasYear = (year != null) && (year.length() > 0);
	            final boolean hasArtist = (artist != null) && (artist.length() > 0);
	            
	            // Commas go only between present values, so no leading or trailing comma appears.
	            if (hasAlbum || hasYear || hasArtist)
	            	{
	            	title = title + " (";
	            	
	            	if (hasAlbum)
	            		{
	            		title = title + album;
	            		if (hasYear)
	            			{
	            			title = title + ", " + year;
	            			}
	            		if (hasArtist)
	            			{
	            			title = title + ", " + artist;
	            			}
	            		}
	            	else if (hasYear)
	            		{
	            		title = title + year;
	            		if (hasArtist)
	            			{
	            			title = title + ", " + artist;
	            			}
	            		}
	            	else if (hasArtist)
	            		{
	            		title = title + artist;
	            		}

	            	title = title + ")";
	            	}
	            // The URI is appended, after a space, only for items that allow it in shares.
	            if (item.includeUriInShare())
					{
	            	if (title.length() > 0)
						{
						title = title + " ";
						}
		            title += item.getUri();
					}

				result = title;
				}
			else
				{
				// With no title the URI stands alone, and includeUriInShare is not consulted; a
				// null or empty URI becomes the empty string.
				result = item.getUri();
				if ((result != null) && (result.length() > 0))
					{
					result = item.getUri();
					}
				else
					{
					result = "";
					}
				}
			}

		// An empty description stays empty instead of becoming a bare listening_to phrase, so
		// callers can fall back to the app title.
		return result.length() > 0 ? getString(R.string.listening_to, result) : "";
		}	
	
	/**
	 * Starts SetRingtoneService for the item at position once every check passes: external storage
	 * mounted, a playlist with that index, and a track that is not a live stream. The ringtone
	 * type also needs a device with a phone radio; notification and alarm types skip that test.
	 * Each failed check shows its own long toast.
	 */
	private void setAsSound(
			final int position,
			final int type) 
		{
		final String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState))
			{
			AudioItem item = null;
			final Playlist playlist = this.playlist;
			if (playlist != null)
				{
				if (playlist.isValidIndex(position))
					{
					item = playlist.getItem(position);
					}
				if (item != null)
					{
					if (!item.getTrackType().isLiveStream())
						{
						final TelephonyManager phone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			            // True when no telephony manager is available or the device reports a
			            // phone type other than NONE.
			            final boolean isOnGsm = (phone == null) || (phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

			            if (isOnGsm || (type != RingtoneManager.TYPE_RINGTONE))
				            {
							final Intent intent = new Intent((Context) this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
							intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
							
							startService(intent);
							}
						else
							{
							Toast.makeText((Context) this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
							}
						}
					else
						{
						Toast.makeText((Context) this, getString(R.string.unable_to_set_live_stream, soundTypeName(type)), Toast.LENGTH_LONG).show();
						}
					}
				else
					{
					Toast.makeText((Context) this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
				}
			else
				{
				Toast.makeText((Context) this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
		else
			{
			Toast.makeText((Context) this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(type)), Toast.LENGTH_LONG).show();
			}
		}
		
	/**
	 * Maps the three RingtoneManager types to their display names; any other type throws, so
	 * setAsSound must only receive these three.
	 */
	private String soundTypeName(
			final int type) 
		{
		String result = "";
		switch (type)
			{
			case RingtoneManager.TYPE_RINGTONE: result = getString(R.string.ringtone); break;
			case RingtoneManager.TYPE_NOTIFICATION: result = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_ALARM: result = getString(R.string.alarm_sound); break;
			default: throw new IllegalArgumentException("Invalid type: " + type);
			}
		return result;
		}
	
	/**
	 * Asks the manager service to load the stored playlist file, accepting a copy no older than
	 * maxAge ms; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
	 * makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(
			final long maxAge) 
		{
		final Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.action.LOAD", null, (Context) this, Radio41286_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41286_playlist.json");
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
		}

	/**
	 * Requests a rebuild of the playlist from the resource arrays by the manager service, which
	 * saves the result to the same file and answers with PLAYLIST_EXPANDED or an ERROR_EXPANDING
	 * status; both remove the spinner shown here.
	 */
	final void expandPlaylist()
		{
		final Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.action.EXPAND", null, (Context) this, Radio41286_PlaylistManager.class);

		// The template carries the folder and modes but no tracks; the resource ids sent alongside
		// supply them.
		Playlist expandThis = (new PlaylistBuilder((Context) this))
			.setAudioFolder("Radio41286/radio_playlist_285378_297912_41286")
	        .setExpandMode(ExpandMode.AUTOMATIC)
	        .setPlaylistMode(getPlayMode())
	        .setRepeatMode(RepeatMode.OFF)
	        .setActivityClassName(this.getClass().getName())
			.build();
		
		if (expandThis != null)
			{
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", expandThis);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio41286_track_files);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio41286_track_titles);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio41286_track_descriptions);
			intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio41286_track_types);
	        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41286_playlist.json");
	        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        
	        startService(intent);
			
	        showRefreshing();
			}
		else
			{
			// If no template could be built, the existing playlist is bound to the list again.
			Toast.makeText((Context) this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
			}
        }

	/**
	 * The current mode comes from the activity's playlist first, then from the service, and is
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlayMode()
		{
		PlaylistMode mode = null;
		if (mode == null)
			{
			if (this.playlist != null)
				{
				mode = this.playlist.getPlaylistMode();
				}
			else if (this.audioService != null)
				{
				mode = this.audioService.getPlaylistMode();
				}
			else
				{
				mode = PlaylistMode.SEQUENTIAL;
				}
			}
		return mode;
		}

	/**
	 * The receivers apply this to every loaded or expanded playlist, so repeat restarts at OFF
	 * after each load.
	 */
	static RepeatMode defaultRepeatMode()
		{
		return RepeatMode.OFF;
		}
	
	/**
	 * Sends the current playlist to the manager service to write into the playlist file; the
	 * PLAYLIST_SAVED answer needs no handling.
	 */
	final void savePlaylist() 
		{
		final Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.action.SAVE", null, (Context) this, Radio41286_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio41286_playlist.json");
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", this.playlist);
        
		startService(intent);
		}

	
    @Override
	public void onBackPressed() 
    	{
		AdHelper.onBackPressed(this);
    	super.onBackPressed();
    	}

    /**
     * Applies the mode to both the activity's playlist and the service's, which may be different
     * objects, stores its name under PLAYLIST_MODE with a synchronous commit, and shows the
     * description when one is given.
     */
    private void setPlaylistMode(
			final PlaylistMode mode,
    		final String description)
    	{
    	if (this.playlist != null)
    		{
    		this.playlist.setPlaylistMode(mode);
    		}

        final Playlist servicePlaylist = (this.audioService != null) ? this.audioService.getPlaylist() : null;
    	if (servicePlaylist != null)
    		{
    		servicePlaylist.setPlaylistMode(mode);
    		}

    	final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
				}
			}
    		
        if ((description != null) && (description.length() > 0))
        	{
        	showToast(description);
        	}
    	}

    /**
     * Works like setPlaylistMode but sets the service's repeat mode directly rather than through
     * its playlist, and stores the name under REPEAT_MODE.
     */
    private void setRepeatMode(
    		final RepeatMode mode,
    		final String description)
    	{
        if (this.audioService != null)
        	{
        	this.audioService.setRepeatMode(mode);
        	}
    	if (this.playlist != null)
    		{
    		this.playlist.setRepeatMode(mode);
    		}
    	
    	final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null)
			{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
				{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
				}
			}
        
        if ((description != null) && (description.length() > 0))
	    	{
        	showToast(description);
        	}
    	}

    private void showToast(
    		final String description)
    	{
        if ((description != null) && (description.length() > 0))
        	{
        	// The toast is created once with empty text and reused for later messages.
        	if (this.toast == null)
	        	{
        		this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	        	}
        	if (this.toast != null)
        		{
        		this.toast.setText(description);
        		this.toast.show();
        		}
        	}
    	}

	/**
	 * Removes the spinner from the refresh item and cancels any pending spinner request.
	 */
	final void hideRefreshing()
		{
		if (this.refreshItem != null)
			{
			this.refreshItem.setActionView(null);
			}
		this.showProgress = false;
		}
	
	/**
	 * True only when a service is bound, the activity has a playlist and the service holds the
	 * same playlist by isSamePlaylist, not necessarily the same object; the receivers and
	 * transport controls use it to decide whether the service is playing this screen's list.
	 */
	final boolean isPlayingPlaylist()
		{
		return (this.audioService != null) && (this.playlist != null) && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
		}

	/**
	 * Checks for a cached file at the path the cache service gives for the URI; no cache service
	 * or an empty URI yields false.
	 */
	boolean isCached(
			final String uri)
		{
		return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(this.audioCacheService.getPath(uri)).exists();
		}

	/**
	 * Forgets the cache service once its connection is lost.
	 */
	void clearCacheState()
		{
		this.audioCacheService = null;
		}

	/**
	 * Hands the given playlist to the audio service, keeping the service's current track selected.
	 */
	void syncServicePlaylist(
			final Playlist newPlaylist)
		{
		// Nothing happens without a bound service or a playlist to hand over.
		if ((this.audioService != null) && (newPlaylist != null))
			{
			final Playlist servicePlaylist = this.audioService.getPlaylist();
			if (servicePlaylist != null)
				{
				Playlist.ensureInitialized();
				// The receivers assign the new playlist to this.playlist before calling, so this
				// test compares the service's playlist with newPlaylist itself; when they are the
				// same object only the playback state is copied.
				if (!servicePlaylist.isSameInstance((Object) this.playlist))
					{
					// A service playing an unrelated playlist keeps it, and nothing is handed
					// over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
						{
						return;
						}
					// The service's current index is kept when its item still matches the
					// service's current item; otherwise that item is searched in newPlaylist,
					// first as an item and then by URI. Example: service index 3 now holds a
					// different item, the current item is found at 5 in newPlaylist, so index 5 is
					// used.
					int index = servicePlaylist.getCurrentIndex();
					if ((index == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem()))
						{
						final AudioItem entry = this.audioService.getCurrentItem();
						if (entry != null)
							{
							index = newPlaylist.indexOfItem(entry);
							if (index == -1)
								{
								index = newPlaylist.indexOfUri(entry.getUri());
								}
							}
						else
							{
							index = -1;
							}
						}
					// An index of -1 or outside the new list leaves newPlaylist's own current
					// index unchanged.
					if (newPlaylist.isValidIndex(index))
						{
						newPlaylist.setCurrentIndex(index);
						}
					}
				// The new playlist takes over the service's playback state so the list shows the
				// same state.
				newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
				}
			// Also reached when the service had no playlist, in which case newPlaylist is handed
			// over without index or state changes.
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.refreshPlaylist();
			}
		}

	/**
	 * Stops any blinking before forcing the time text visible, so it is not left hidden in the
	 * middle of a blink.
	 */
	void showProgressTime()
		{
		if ((this.progressIndicator != null) && (this.timeCurrent != null))
			{
			this.progressIndicator.stopBlinking();
			this.timeCurrent.setVisibility(View.VISIBLE);
			}
		}

	/**
	 * Used when playback pauses; showProgressTime ends it.
	 */
	void blinkProgressTime()
		{
		if (this.progressIndicator != null)
			{
			this.progressIndicator.startBlinking();
			}
		}

	/**
	 * Rewinds the seek bar and time text to zero, finding the seek bar again after onStop has
	 * dropped it.
	 */
	void resetProgress()
		{
		if (this.seekBar == null)
			{
			this.seekBar = (SeekBar) findViewById(R.id.seekbar);
			}
		if (this.seekBar != null)
			{
			this.seekBar.setProgress(0);
			}
		setTimeText("0:00");
		}
	
	/**
	 * Shows the pause button only when playing and the service is playing this playlist; otherwise
	 * the play button shows, so exactly one of the two is visible once both are found.
	 */
	void updatePlayPause(
			final boolean playing)
		{
		final boolean showPause = playing && isPlayingPlaylist();

		if (this.playButton == null)
			{
	    	this.playButton = (ImageButton) findViewById(R.id.play);
			}
        if (this.playButton != null)
            {
            if (showPause)
            	{
            	this.playButton.setVisibility(View.GONE);
            	}
            else
            	{
            	this.playButton.setVisibility(View.VISIBLE);
            	}
            }
        
        if (this.pauseButton == null)
			{
	    	this.pauseButton = (ImageButton) findViewById(R.id.pause);
			}
        if (this.pauseButton != null)
            {
            if (showPause)
            	{
            	this.pauseButton.setVisibility(View.VISIBLE);
            	}
            else
            	{
            	this.pauseButton.setVisibility(View.GONE);
            	}
            }
		}
	
	/**
	 * Redraws title, time and buttons from the service, but only when it is playing this
	 * activity's playlist.
	 */
	final void refreshPlayback()
		{
        if ((this.audioService != null) && isPlayingPlaylist())
            {
            if (this.audioService.hasCurrentTrack())
	        	{
	            // A missing title view means onStop or playTrack has dropped it, so the
	            // now-playing text is fetched again; setTrackTitle then finds the view anew.
	            if (this.trackTitle == null)
            		{
	            	setTrackTitle(this.audioService.getNowPlayingText());
            		}
	            
	            // A position of -1 shows 0:00.
	            int position = this.audioService.getCurrentPosition();
	            if (position != -1)
					{
					setTimeText(TimeFormatter.format(position));
					}
				else
					{
				    setTimeText("0:00");
					}
				
		        // While playing, the time updater is scheduled one second ahead on the time view.
		        if (this.audioService.isPlaying())
		        	{
			        if (this.timeCurrent != null)
			    	    {
				    	this.timeCurrent.postDelayed(this.timeUpdater, 1000);
			    	    }
		        	}
	        	}
            else
            	{
				setTimeText("0:00");
            	}

            updatePlayPause(this.audioService.isPlaying());
            }
		}

	/**
	 * Shows the spinner on the refresh item when the menu exists; otherwise marks it pending for
	 * onCreateOptionsMenu, which calls back here.
	 */
	private void showRefreshing()
		{
		if (this.refreshItem != null)
			{
			this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.showProgress = false;
			}
		else
			{
			this.showProgress = true;
			}
		}
	
	/**
	 * Selects position in the playlist, hands the playlist to the service and starts playback of
	 * that index with auto-resume off. The item is read through the list adapter, so an adapter
	 * must be set; nothing is sent when the item or the service is null.
	 */
	private void playTrack(
			final int position) 
		{
        if (this.playlist != null)
        	{
            this.playlist.setCurrentIndex(position);
        	}

        final ListAdapter adapter = getListAdapter();
        final Object item = adapter.getItem(position);
        AudioItem audioItem = (AudioItem) item;
        if (audioItem != null)
	        {
        	if (this.audioService != null)
        		{
        		this.audioService.setPlaylist(this.playlist);
        		
				this.audioService.refreshPlaylist();
				this.audioService.setAutoResume(false);

        		final Intent intent = new Intent(this.audioService.getPlayAction(), null, (Context) this, this.audioService.getClass());
        		intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", position);
        		
        		startService(intent);
        		
        	    // Dropping the title view makes refreshPlayback reload the now-playing text.
        	    this.trackTitle = null;
        	    // Binds if the connection is not up yet; otherwise the screen is refreshed at
        	    // once.
        	    if (!this.serviceConnected)
        	    	{
	        		this.bindRequested = true;
	            	bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        	    	}
        	    else
        	    	{
        	    	refreshPlayback();
        	    	}
        		}
	        }
		}

    void setTrackTitle(
    		final String text)
		{
    	// statusText is stored before the view lookup, so the text survives a missing view and can
    	// be saved.
    	this.statusText = text;

    	if (this.trackTitle == null)
    		{
	    	this.trackTitle = (TextView) findViewById(R.id.track_title);
    		}
        
        if (this.trackTitle != null)
        	{
	    	this.trackTitle.setText(text);
        	}
		}
    
    void setTimeText(
    		final String text)
		{
    	if (this.timeCurrent == null)
    		{
    		// The time view is found lazily, since onCreate does not look it up.
    		this.timeCurrent = (TextView) findViewById(R.id.time_current);
    		}
    
        if (this.timeCurrent != null)
        	{
        	this.timeCurrent.setText(text);
        	}
		}

    /**
     * Attaches the playlist to the list, creating the adapter the first time and otherwise
     * swapping the playlist into the existing one, then restores the scroll position saved by
     * saveListPosition. An existing adapter is taken to be a PlaylistAdapter.
     */
    void bindList(
    		final ListView list)
	    {
	    if (list != null)
	    	{
	        PlaylistAdapter playlistAdapter = null;
	        
	        ListAdapter adapter = getListAdapter();
	        if (adapter == null)
	    	    {
	            playlistAdapter = new PlaylistAdapter((Context) this, this.playlist, R.layout.audio_list_row_radio41286);
	        	
	    	    setListAdapter(playlistAdapter);
	    	    }
	        else
	    	    {
	    	    playlistAdapter = (PlaylistAdapter) adapter;
	    	    if (playlistAdapter != null)
	        	    {
	    	    	playlistAdapter.setPlaylist(this.playlist);
	        	    }
	    	    }
	        
	        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	        if (prefs != null)
	    	    {
		        // listIndex and listTop default to 0, so a first run starts at the top.
		        final int index = prefs.getInt("listIndex", 0);
		        final int top = prefs.getInt("listTop", 0);
		        
	        	getListView().setSelectionFromTop(index, top);
	    	    }
	        }
		}

    /**
     * Cancels a running info fetch, drops the service reference and releases the background image
     * drawables; unbinding has already happened in onStop.
     */
    @Override
	protected void onDestroy() 
	    {
		AdHelper.onStopAds();
	    super.onDestroy();
	
	    final AudioService player = this.audioService;
    
	    if (this.infoTask != null) 
	    	{
	        this.infoTask.cancel(true);
	        this.infoTask = null;
	    	}
	    this.trackInfoItem = null;
	
	    this.audioService = null;

	    if (this.backgroundImage != null)
	    	{
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
	    	this.backgroundImage = null;
	    	}        
    }
    
    /**
     * Saves the scroll position for bindList and clears the retained-configuration flag.
     */
    @Override
	protected void onPause()
		{
    	AdHelper.preloadAd();
    	AdHelper.onPauseAds();
        
    	super.onPause();
        
        saveListPosition();
        
        this.retainingConfig = false;
		}

	/**
	 * Builds the share text from the service's now-playing text when it has a current track,
	 * appending the URI if the item allows it; otherwise from describeItem on the playlist's
	 * current item; and as a last resort from the app title. Example: now playing Song with a
	 * URI-sharing item gives the listening_to text, a space, then the URI.
	 */
	private Intent buildShareIntent()
		{
		String whatYouListenedTo = "";
		final AudioService service = this.audioService;
		if ((service != null) && service.hasCurrentTrack())
			{
			final String text = service.getNowPlayingText();
			if ((text != null) && (text.length() > 0))
				{
				// The no-track message is not shared.
				if (!text.equals(getString(R.string.no_track)))
					{
					whatYouListenedTo = getString(R.string.listening_to, text);
					}
				}

	        final AudioItem item = service.getCurrentItem();
	        if (item != null)
	        	{
		        if (item.includeUriInShare())
		    		{
		        	if (whatYouListenedTo.length() > 0)
		        		{
		        		whatYouListenedTo = whatYouListenedTo + " ";
		        		}
		        	whatYouListenedTo = whatYouListenedTo + item.getUri();
		    		}
	        	}
			}
		else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
			{
			whatYouListenedTo = describeItem(this.playlist.getCurrentItem());
			}
		
		if (whatYouListenedTo.length() == 0)
			{
			whatYouListenedTo = getString(R.string.listening_to, UiHelper.getTitle((Context) this, this.themeColor));
			}
		
		final Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, whatYouListenedTo);

		return intent;
		}

	/**
	 * Records the first visible row and its top offset, so bindList can restore the exact scroll,
	 * along with the playlist's state and current index.
	 */
	private void saveListPosition()
		{
		final int index = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		// An empty list has no child, so the offset falls back to 0.
		final int top = (view == null) ? 0 : view.getTop();
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
	        {
		    SharedPreferences.Editor editor = prefs.edit();
		    if (editor != null)
		    	{
		    	editor.putInt("listIndex", index);
		    	editor.putInt("listTop", top);
		    	if (this.playlist != null)
		    		{
		    		editor.putString("playerState", this.playlist.getPlaybackState().name());
		    		editor.putInt("currentTrack", this.playlist.getCurrentIndex());
		    		}
		    	editor.commit();
		    	}
	        }
		}

    			
	@Override
	public void onClick(
			final View view) 
    	{
    	if (view != null)
    		{
    		final int id = view.getId();
    		// Play hands the current playlist to the service and starts it at the playlist's
    		// current index, or at 0 without a playlist.
    		if (id == R.id.play)
	    		{
    	        if (this.audioService != null)
    	        	{
    	            this.audioService.setPlaylist(this.playlist);
    	            
    	            this.audioService.refreshPlaylist();
    	    		
		    	    final Intent intent = new Intent(this.audioService.getPlayAction(), null, (Context) this, this.audioService.getClass());
		    		intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
		    		intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
		    		
		    		startService(intent);

		    		Analytics.trackEvent("Radio", "Play", "Radio41286");
    	        	}
	    		}
    		else if (id == R.id.pause)
	    		{
    	        if (this.audioService != null)
    	        	{
		    	    final Intent intent = new Intent(this.audioService.getPauseAction(), null, (Context) this, this.audioService.getClass());
		    		startService(intent);
    	        	}
	    		}
    		else if (id == R.id.stop)
	    		{
    	        if (this.audioService != null)
    	        	{
		    	    final Intent intent = new Intent(this.audioService.getStopAction(), null, (Context) this, this.audioService.getClass());
		    		startService(intent);
    	        	}
	    		}
	    	else if (id == R.id.prev)
		    	{
	    		// Previous and next go through the service only when it is playing this playlist;
	    		// otherwise they just move the playlist's own cursor and redraw the list, without
	    		// starting playback.
	    		if (isPlayingPlaylist())
			        {
		    	    final Intent intent = new Intent(this.audioService.getPreviousAction(), null, (Context) this, this.audioService.getClass());
		    		startService(intent);
			        }
		    	else
			    	{
			        if (this.playlist != null)
			    	    {
			            this.playlist.moveToPrevious();
			
			            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
			            if (adapter != null)
			            	{
			            	adapter.notifyDataSetChanged();
			            	}
			    	    }
			    	else
			    	    {
			    		Toast.makeText((Context) this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    	    }
			    	}
		    	}
	        else if (id == R.id.next)
	        	{
	    		if (isPlayingPlaylist())
			    	{
		    	    final Intent intent = new Intent(this.audioService.getNextAction(), null, (Context) this, this.audioService.getClass());
		    		startService(intent);
			    	}
		    	else
			    	{
			        if (this.playlist != null)
			        	{
			            this.playlist.moveToNext(AdvanceMode.MANUAL);
	
			            final BaseAdapter adapter = (BaseAdapter) getListAdapter();
			            if (adapter != null)
			            	{
			            	adapter.notifyDataSetChanged();
			            	}
			        	}
			    	else
			        	{
			    		Toast.makeText((Context) this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			        	}
			    	}
	        	}
	        else if (id == R.id.indicator_shuffle_box)
	        	{
		        // Shuffle toggles between SEQUENTIAL and SHUFFLE with a short toast.
		        final PlaylistMode mode = getPlayMode();
		        if (mode == PlaylistMode.SEQUENTIAL)
			        {
		            setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			        }
		        else
			        {
		            setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			        }
	        	}
	        else if (id == R.id.indicator_repeat_box)
	        	{
		        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the
		        // cycle starts from OFF.
		        RepeatMode mode = this.playlist != null ? this.playlist.getRepeatMode() : defaultRepeatMode();
		        switch (mode)
			        {
			        case OFF:
			        	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		        	break;
			        case ONE_TRACK:
			        	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		        	break;
			        case ALL_TRACKS:
			        	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		        	break;
			        default:
			        break;
		        	}
	        	}
    		}
    	}
	
	
	
    /**
     * Handles the stop, refresh, share, mode and current-track menu items; anything left unhandled
     * goes to UiHelper's common items and then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(
            final MenuItem item) 
	    {
    	boolean handled = false;
        switch (item.getItemId()) 
	    	{
		    case R.id.stop:
			    final AudioService player = this.audioService;
			    if (player != null) 
			    	{
		            final Intent intent = new Intent(player.getStopAction(), null, (Context) this, player.getClass());
		            startService(intent);
			    	}
			    handled = true;
		    	break;
		    // Refresh saves the scroll position before the rebuild rebinds the list.
		    case R.id.refresh:
		        saveListPosition();
		        expandPlaylist();
		        
			    Analytics.trackEvent("Radio", "Refresh", "Radio41286");
			    Analytics.trackEvent("Radio", "Refresh", null);
			    handled = true;
		    	break;
		    case R.id.share:
	        	{
				final Intent intent = buildShareIntent();
				startActivity(intent);
			    handled = true;
	        	}
	    	break;
		    // The shuffle items apply the mode without marking the item handled, so UiHelper and
		    // the superclass also receive them.
		    case R.id.shuffle_mode_on:
	        	{
		        setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        	}
	    	break;
	    	
		    case R.id.shuffle_mode_off:
	        	{
		        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	        	}
	    	break;
	    	
		    // Repeat items count as handled only when a playlist exists.
		    case R.id.repeat_mode_off:
	        	{
		    	if (this.playlist != null)
		    		{
				    setRepeatMode(RepeatMode.OFF, null);
					handled = true;
		    		}
	        	}
	    	break;
		    case R.id.repeat_mode_single:
	        	{
		    	if (this.playlist != null)
		    		{
				    setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
		    		}
	        	}
	    	break;
		    case R.id.repeat_mode_all:
	        	{
		    	if (this.playlist != null)
		    		{
				    setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
		    		}
	        	}
	    	break;
			// This item ends in the no-current-track toast whether or not a playlist exists.
			case R.id.goto_current_track:
				{
				if (this.playlist != null)
					{
		            AudioService audioService = this.audioService;
					}
				Toast.makeText((Context) this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				}
			break;
	    	
		    default:
			    break;
	    	}
        
        if (!handled)
    	    {
    		handled = UiHelper.handleCommonMenuItem(this, item);
    	    }
        
        if (!handled)
    	    {
    		handled = super.onOptionsItemSelected(item);
    	    }
        
        return handled;
	    }

	@Override    
    protected void onRestoreInstanceState(
    		final Bundle state)
	    {
	    super.onRestoreInstanceState(state);
    	// The list state is only stashed here; onResume applies it.
    	this.listState = state.getParcelable("listState");
	    }
	
	@Override	
    protected void onResume() 
    	{
        super.onResume();

        if (this.listState != null)
		    {
	    	getListView().onRestoreInstanceState(this.listState);
	    	this.listState = null; // Clear it now that it's been restored
		    }

        AdHelper.onActivityResumed(this);
    	}
	
	/**
	 * Reads the playback mode, binds the player service once per start, registers the three
	 * receivers that onStop unregisters, and redraws from the service.
	 */
	@Override
    protected void onStart() 
    	{
        super.onStart();
        
		AdHelper.showAd(this);        

        UiHelper.applyThemeColor(getSupportActionBar(), this.themeColor);
  
		this.playbackMode = PodcastPreferences.getPlaybackMode(this);
  
        if (!this.serviceConnected && !this.bindRequested)
	        {
        	this.bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, (Context) this, AudioService.class);
			// PLAYER_TYPE 3 is the same value the play button sends.
			intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
	    	bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
	        }
        
        // Each receiver is registered only while its field is null, matching onStop, which
        // unregisters it and nulls the field.
        if (this.audioServiceReceiver == null)
        	{
            final IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED"); 
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED"); 
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED"); 
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED"); 
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR"); 
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio41286$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null)
            	{
                registerReceiver(this.audioServiceReceiver, filter);
            	}
        	}

        if (this.setRingtoneReceiver == null)
        	{
            final IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET"); 
            filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR"); 
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio41286$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null)
            	{
                registerReceiver(this.setRingtoneReceiver, filter);
            	}
        	}

        if (this.playlistManagerReceiver == null)
        	{
            final IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
            filter.addAction("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
            filter.addAction("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
            filter.addAction("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
            filter.addAction("com.mivorio.dev297912.app285378.Radio41286.PlaylistManager.broadcast.ERROR"); 
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio41286$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null)
            	{
                registerReceiver(this.playlistManagerReceiver, filter);
            	}
        	}
        
        // Redraws the controls from the service if one is still referenced.
        refreshPlayback();

	    Analytics.trackActivityStart(this, "Radio");
     	}
	

	/**
	 * For an expandable playlist the manager's stored status decides the restart action: EXPANDED
	 * re-expands, SAVED reloads with a one-day age limit, and any other status does nothing.
	 */
	@Override
    protected void onRestart() 
    	{
		super.onRestart();
    	if (this.playlistExpandable)
	    	{
	    	AdHelper.isEnabled();
	    	PlaylistStatus status = Radio41286_PlaylistManager.readStatus(this);
	    	if (status == PlaylistStatus.EXPANDED)
		    	{
		    	expandPlaylist();
			    }
	    	else if (status == PlaylistStatus.SAVED)
	    		{
	    		loadPlaylist(86400000L);
	    		}
		    }
    	}

    @Override
    public void onCreateContextMenu(
			final ContextMenu menu,
			final View view,
			final ContextMenu.ContextMenuInfo menuInfo)
    	{
        super.onCreateContextMenu(menu, view, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Each added entry uses the row position as its item id and the action as its group id;
        // onContextItemSelected adds listOffset again to find the track.
        final int realIdx = info.position + this.listOffset;
    
        Playlist songManager = this.playlist;
        if ((songManager != null) && songManager.isValidIndex(realIdx))
    	    {
        	AudioItem item = songManager.getItem(realIdx);
    	    if (item != null)
        	    {
            	menu.setHeaderTitle(item.getTitle());

	            // Group 6, track info, is added for any valid item; groups 1 to 4 depend on the
	            // capability flags.
	            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        	    }
        	else
        		{
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
        		}
    		
	        if (this.canSetRingtone)
		        {
		        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		        }
	        if (this.canSetNotification)
		        {
		        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		        }
	        if (this.canSetAlarm)
		        {
		        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		        }

	        if (this.canShare)
    	        {
    	        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
    	        }
    	    }
    	}

    /**
     * Maps the chosen entry back to a playlist index and acts on its group. Group 6 opens dialog
     * 3, whose preparation starts the info fetch; 11 and 12 download with and without autoplay, 13
     * cancels a download, 14 and 15 play, 16 and 17 pause or stop only the current track of the
     * playing playlist, 18 rewinds a stored position and 19 deletes a cached file.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem item) 
      	{
    	boolean result;
    	
		final int itemId = item.getItemId();
    	// An item id of -1 and unknown groups go to the superclass; every handled group returns
    	// true.
    	if (itemId != -1)
			{
            final int realIdx = this.listOffset + itemId;
        	final int groupId = item.getGroupId();

    	    switch (groupId)
	    	    {
	    	    case 1:
	    	    	if (this.canSetRingtone)
	    	    		{
	    	    		setAsSound(realIdx, RingtoneManager.TYPE_RINGTONE);
	    	    		}
	    	    	break;

	    	    case 2:
	    	    	if (this.canSetNotification)
	    	    		{
	    	    		setAsSound(realIdx, RingtoneManager.TYPE_NOTIFICATION);
	    	    		}
	    	    	break;

	    	    case 3:
	    	    	if (this.canSetAlarm)
	    	    		{
	    	    		setAsSound(realIdx, RingtoneManager.TYPE_ALARM);
	    	    		}
	    	    	break;

		    	case 4:
                	{
	                if (this.canShare)
			    	    {
	                	Intent shareIntent = null;
	                	final Playlist songManager = this.playlist;
	                	if (songManager != null)
		                	{
		                	final AudioItem entry = songManager.getItem(realIdx);
			                if (entry != null)
			                	{
			                	String whatYouListenedTo = describeItem(entry);
			            		if (whatYouListenedTo.length() == 0)
			            			{
			            			whatYouListenedTo = getString(R.string.listening_to, UiHelper.getTitle((Context) this, this.themeColor));
			            			}
					    		
			            		final Intent intent = shareIntent = new Intent(Intent.ACTION_SEND);
			
			    				intent.setType("text/plain");
			    				intent.putExtra(Intent.EXTRA_TEXT, whatYouListenedTo);
			                	}
		                	else
		                		{
				    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				    			}
		                	}
	                	else
	                		{
			    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			    			}
							
                		if (shareIntent != null)
			                {
			    			startActivity(shareIntent);
			                }
			    	    }
    	    		}
                break;

		    	case 6:
                	{
    	        	final Playlist songManager = this.playlist;
    	        	if (songManager != null)
		        	    {
	    	            final AudioItem entry = songManager.getItem(realIdx);
	    	            if (entry != null)
		                	{
		                	entry.getTrackType().isLiveStream();
		                	this.trackInfoItem = entry;
		                	showDialog(3);
		                	}
		        	    }
                	}
                break;

		    	case 11:
		    		{
		    		final Playlist songManager = this.playlist;
		    		if (songManager != null)
		    			{
		    			final AudioItem entry = songManager.getItem(realIdx);
		    			if ((entry != null) && entry.isDownloadable() && !entry.getTrackType().isLiveStream())
		    				{
		    				// With a bound cache service the download starts directly; otherwise a
		    				// DOWNLOAD intent starts the service with the same URI and autoplay
		    				// flag.
		    				if (this.audioCacheService != null)
		    					{
		    					this.audioCacheService.downloadFile(entry.getUri(), false, true);
		    					}
		    				else
		    					{
		    					final Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, (Context) this, AudioCacheService.class);
		    					intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", entry.getUri());
		    					intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
		    					startService(intent);
		    					}
		    				Analytics.trackEvent("Radio", "Play", "Radio41286");
		    				}
		    			}
		    		}
		    	break;

		    	case 12:
		    		{
		    		final Playlist songManager = this.playlist;
		    		if (songManager != null)
		    			{
		    			final AudioItem entry = songManager.getItem(realIdx);
		    			if ((entry != null) && entry.isDownloadable() && !entry.getTrackType().isLiveStream())
		    				{
		    				if (this.audioCacheService != null)
		    					{
		    					this.audioCacheService.downloadFile(entry.getUri(), false, false);
		    					}
		    				else
		    					{
		    					final Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, (Context) this, AudioCacheService.class);
		    					intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", entry.getUri());
		    					intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
		    					startService(intent);
		    					}
		    				}
		    			}
		    		}
		    	break;

		    	case 13:
		    		{
		    		if ((this.playlist != null) && (this.audioCacheService != null))
		    			{
		    			final AudioItem entry = this.playlist.getItem(realIdx);
		    			if (entry != null)
		    				{
		    				this.audioCacheService.cancelDownload(entry.getUri());
		    				}
		    			}
		    		}
		    	break;

		    	case 14:
		    		playTrack(realIdx);
		    		Analytics.trackEvent("Radio", "Play", "Radio41286");
		    	break;

		    	case 15:
		    		playTrack(realIdx);
		    		Analytics.trackEvent("Radio", "Play", "Radio41286");
		    	break;

		    	case 16:
		    		if ((this.audioService != null) && (this.playlist != null)
		    				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(realIdx))
		    			{
		    			this.audioService.refreshPlaylist();
		    			this.audioService.setAutoResume(false);
		    			startService(new Intent(this.audioService.getPauseAction(), null, (Context) this, this.audioService.getClass()));
		    			}
		    	break;

		    	case 17:
		    		if ((this.audioService != null) && (this.playlist != null)
		    				&& this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(realIdx))
		    			{
		    			this.audioService.refreshPlaylist();
		    			this.audioService.setAutoResume(false);
		    			startService(new Intent(this.audioService.getStopAction(), null, (Context) this, this.audioService.getClass()));
		    			}
		    	break;

		    	// Rewinding resets the service position when the row is the current playing track,
		    	// and stores 0 for the URI in the cache service; the list is redrawn only if
		    	// something changed.
		    	case 18:
		    		if ((this.audioService != null) && (this.playlist != null))
		    			{
		    			boolean changed;
		    			if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(realIdx))
		    				{
		    				this.audioService.refreshPlaylist();
		    				this.audioService.setAutoResume(false);
		    				this.audioService.resetPosition();
		    				if (this.audioCacheService != null)
		    					{
		    					this.audioCacheService.setInt(this.playlist.getItemUri(realIdx), 0);
		    					}
		    				changed = true;
		    				}
		    			else if (this.audioCacheService != null)
		    				{
		    				this.audioCacheService.setInt(this.playlist.getItemUri(realIdx), 0);
		    				changed = true;
		    				}
		    			else
		    				{
		    				changed = false;
		    				}
		    			if (changed)
		    				{
		    				final BaseAdapter adapter = (BaseAdapter) getListAdapter();
		    				if (adapter != null)
		    					{
		    					adapter.notifyDataSetChanged();
		    					}
		    				}
		    			}
		    	break;

		    	case 19:
		    		{
		    		final Playlist songManager = this.playlist;
		    		if (songManager != null)
		    			{
		    			final AudioItem entry = songManager.getItem(realIdx);
		    			if (entry != null)
		    				{
		    				if (this.audioCacheService != null)
		    					{
		    					this.audioCacheService.deleteCachedFile(entry.getUri());
		    					}
		    				else
		    					{
		    					// Without a bound cache service, deletion is requested by intent
		    					// instead.
		    					final Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, (Context) this, AudioCacheService.class);
		    					intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", entry.getUri());
		    					startService(intent);
		    					}
		    				}
		    			}
		    		}
		    	break;

		    	default:
		    		return super.onContextItemSelected(item);
		    	}
    	    result = true;
			}
    	else
    		{
        	result = super.onContextItemSelected(item);
    		}
    	
        return result;
    	}

    /**
     * Saves an expandable playlist unless the manager is already saving, cancels the load task,
     * unbinds, unregisters the receivers and drops view references so the next start finds them
     * again.
     */
    @Override
    protected void onStop() 
    	{
        super.onStop();

        if (this.playlistExpandable && !Radio41286_PlaylistManager.isSaving(this))
        	{
        	savePlaylist();
        	}
        
        if (this.loadTask != null)
        	{
    		this.loadTask.cancel(true);
    		this.loadTask = null;
        	}

        // Unbind happens once a bind was requested or connected. The flags are reset so onStart binds again.
        if (this.serviceConnected || this.bindRequested)
	        {
            unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
	        }
        
        if (this.audioServiceReceiver != null)
        	{
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        	}
        if (this.setRingtoneReceiver != null)
        	{
            unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        	}
        
        if (this.playlistManagerReceiver != null)
    		{
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
    		}

        // Dropping these views makes setTrackTitle and resetProgress look them up again.
        this.trackTitle = null;
        
        this.seekBar = null;
                            
        // Also clears a pending spinner, so a later menu build does not show one.
        hideRefreshing();
        
		AdHelper.onDestroyAds();
        Analytics.trackActivityStop(this);
        }
	
	/**
	 * Dialog 0 is the about box, 2 the track-info view and 3 a cancelable progress dialog shown
	 * while info loads; each is built once and filled in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(
			final int id)
		{
		Dialog result = null;
		switch (id) 
	    	{
			case 0:
				result = DialogHelper.createAboutDialog((Context) this);
				break;

	        case 2:
	        	{
	            // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
	            // its fields and scroll view.
	            this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	
	            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	            builder
	    	    	.setTitle(R.string.track_info_dialog_title)
	    	    	.setView(this.trackInfoView)
	    	    	.setPositiveButton(android.R.string.ok, new DialogClickFlagListener2(this))
	    	    	.setOnCancelListener(new DialogCancelFlagListener2(this));
	            result = builder.create();
	            break;
	        	}
	
	        case 3:
	        	{
		        final ProgressDialog dialog = new ProgressDialog(this);
		        dialog.setMessage(getString(R.string.getting_track_info));
		        dialog.setIndeterminate(true);
		        dialog.setOnCancelListener(new DialogCancelTaskListener2(this));
		        
		        result = dialog;
	        	}
            break;

	        default:
	        	result = super.onCreateDialog(id);
	        	break;
	    	}
		
        return result;
		}
	
    @Override
    protected void onPrepareDialog(
    		final int id, 
    		final Dialog dialog) 
	    {
	    super.onPrepareDialog(id, dialog);
	    
        // Dialog 2 is filled only while showingTrackInfo is set; each of artist, album, year,
        // shoutcast and description shows its heading, line and text only when the value is
        // non-empty, and hides all three otherwise.
        if (id == 2) 
	        {
            if (this.showingTrackInfo && (this.trackInfoView != null))
            	{
            	TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            	if (titleText != null)
            		{
            		// An empty title shows the no-title string instead.
            		if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            			{
            			titleText.setText(this.trackInfoTitle);
            			}
            		else
            			{
            			titleText.setText(getString(R.string.track_has_no_title));
            			}
            		}

            	final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
            	final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
            	final TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            	if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
            		{
            		if (artistHeading != null)
            			{
            			artistHeading.setVisibility(View.VISIBLE);
            			}
            		if (artistLine != null)
            			{
            			artistLine.setVisibility(View.VISIBLE);
            			}
            		if (artistText != null)
            			{
            			artistText.setText(this.trackInfoArtist);
            			artistText.setVisibility(View.VISIBLE);
            			}
            		}
            	else
            		{
            		if (artistHeading != null)
            			{
            			artistHeading.setVisibility(View.GONE);
            			}
            		if (artistLine != null)
            			{
            			artistLine.setVisibility(View.GONE);
            			}
            		if (artistText != null)
            			{
            			artistText.setVisibility(View.GONE);
            			}
            		}
            	
            	final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
            	final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
            	final TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            	if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
            		{
            		if (albumHeading != null)
            			{
            			albumHeading.setVisibility(View.VISIBLE);
            			}
            		if (albumLine != null)
            			{
            			albumLine.setVisibility(View.VISIBLE);
            			}
            		if (albumText != null)
            			{
            			albumText.setText(this.trackInfoAlbum);
            			albumText.setVisibility(View.VISIBLE);
            			}
            		}
            	else
            		{
            		if (albumHeading != null)
            			{
            			albumHeading.setVisibility(View.GONE);
            			}
            		if (albumLine != null)
            			{
            			albumLine.setVisibility(View.GONE);
            			}
            		if (albumText != null)
            			{
            			albumText.setVisibility(View.GONE);
            			}
            		}
            	
            	final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
            	final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
            	final TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            	if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
            		{
            		if (yearHeading != null)
            			{
            			yearHeading.setVisibility(View.VISIBLE);
            			}
            		if (yearLine != null)
            			{
            			yearLine.setVisibility(View.VISIBLE);
            			}
            		if (yearText != null)
            			{
            			yearText.setText(this.trackInfoYear);
            			yearText.setVisibility(View.VISIBLE);
            			}
            		}
            	else
            		{
            		if (yearHeading != null)
            			{
            			yearHeading.setVisibility(View.GONE);
            			}
            		if (yearLine != null)
            			{
            			yearLine.setVisibility(View.GONE);
            			}
            		if (yearText != null)
            			{
            			yearText.setVisibility(View.GONE);
            			}
            		}
            	
            	final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            	final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
            	final TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            	if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
            		{
            		if (shoutcastHeading != null)
            			{
            			shoutcastHeading.setVisibility(View.VISIBLE);
            			}
            		if (shoutcastLine != null)
            			{
            			shoutcastLine.setVisibility(View.VISIBLE);
            			}
            		if (shoutcastText != null)
            			{
            			shoutcastText.setText(this.trackInfoShoutcast);
            			shoutcastText.setVisibility(View.VISIBLE);
            			}
            		}
            	else
            		{
            		if (shoutcastHeading != null)
            			{
            			shoutcastHeading.setVisibility(View.GONE);
            			}
            		if (shoutcastLine != null)
            			{
            			shoutcastLine.setVisibility(View.GONE);
            			}
            		if (shoutcastText != null)
            			{
            			shoutcastText.setVisibility(View.GONE);
            			}
            		}
            	
            	View descriptionLabel = this.trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
            	TextView descriptionView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            	if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
            		{
            		if (descriptionLabel != null)
            			{
            			descriptionLabel.setVisibility(View.VISIBLE);
            			}
            		if (descriptionLine != null)
            			{
            			descriptionLine.setVisibility(View.VISIBLE);
            			}
            		if (descriptionView != null)
            			{
            			descriptionView.setText(this.trackInfoDescription);
            			descriptionView.setVisibility(View.VISIBLE);
            			
            			final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
            			if (scrollView != null)
            				{
            				// The saved scroll offset is applied through a runnable posted to the
            				// scroll view rather than set directly.
            				scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
            				}
            			}
            		}
            	else
            		{
            		if (descriptionLabel != null)
            			{
            			descriptionLabel.setVisibility(View.GONE);
            			}
            		if (descriptionLine != null)
            			{
            			descriptionLine.setVisibility(View.GONE);
            			}
            		if (descriptionView != null)
            			{
            			descriptionView.setVisibility(View.GONE);
            			}
            		}
            	}
	        } 
        else if (id == 3) 
	        {
	        // Dialog 3 starts a fetch for trackInfoItem: live streams query the stream URI, assets
	        // read metadata from the packaged file, and other items are fetched by URI; the task
	        // is kept in infoTask for cancelling.
	        final AudioItem item = this.trackInfoItem;
        	if (item != null)
		        {
        		if (item.getTrackType().isLiveStream())
        			{
        			this.trackInfoItem = item;

        			final StreamInfoCallback callback = new StreamInfoCallback(this, item);
        			final StreamInfoTask task = new StreamInfoTask(callback);
        			this.infoTask = task;
        			task.execute(item.getUri());
        			}
        		else
    	            {
	            	this.trackInfoItem = item;
	
	            	final TrackInfoCallback22 callback = new TrackInfoCallback22(this, item);
	
	            	if (item.isAsset())
	            		{
	                    final MetadataLoadTask task = new MetadataLoadTask(callback);
	                	this.infoTask = task;
	                	try
		                    {
		                	String filename = item.getUri();
		                	// Asset items live under the playlist's folder when it is set. Without
		                	// a playlist, the folder the playlist builders use is taken.
		                	String folderName = (this.playlist != null) ? this.playlist.getAudioFolder() : "Radio41286/radio_playlist_285378_297912_41286";
		                	// Example: URI a.mp3 with the default folder becomes
		                	// Radio41286/radio_playlist_285378_297912_41286/a.mp3; an empty folder
		                	// leaves the URI alone.
		                	if ((folderName != null) && !"".equals(folderName))
		                		{
		                    	filename = folderName + "/" + filename;
		                		}

	                    	AssetFileDescriptor resource = getAssets().openFd(filename);
                	        task.execute(resource);
		                    }
		                catch (IOException ex)
		                	{
		                	ex.printStackTrace();
		                	
		                	// If the asset cannot be opened, the pending item and task are cleared
		                	// so a restart does not resume the fetch, and the error is reported
		                	// through the handler.
		                	this.infoTask = null;
		                	this.trackInfoItem = null;

        					if (this.mainHandler != null)
        						{
				                this.mainHandler.post(new TrackInfoErrorRunnable22(this, item));
        						}
		                	}
		            	}
                    else
                    	{
                    	final RemoteInfoTask task = new RemoteInfoTask(callback);
                    	this.infoTask = task;
                        task.execute(item.getUri());
                    	}
    	            }
		        }
	        else
		        {
            	// Without an item no fetch starts; a toast runnable is posted and the failure
            	// tracked.
            	if (this.mainHandler != null)
            		{
	                this.mainHandler.post(new TrackInfoToastRunnable2(this));
            		}
            	Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
		        }
	        }
	    else if (id == 0)
		    {
		    DialogHelper.prepareAboutDialog(dialog);
		    }
	    }
    
    @Override
    public boolean onPrepareOptionsMenu(
    		final Menu menu)
	    {
    	return super.onPrepareOptionsMenu(menu);
	    }

    /**
     * Saves list state, the pending info item, the track-info fields, spinner and refresh flags,
     * expandability and the title text, which onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(
    		final Bundle outState) 
	    {
        super.onSaveInstanceState(outState);

	    this.listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", this.listState);

        if (this.trackInfoItem != null)
    	    {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
    	    }
        
	    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
	    // The dialog's scroll offset is read only while it is showing; otherwise no offset is
	    // saved and onCreate restores 0.
	    if (this.showingTrackInfo && (this.trackInfoView != null))
	    	{
            View scroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null)
    		    {
        	    this.trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
    		    }
	    	}

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);

	    outState.putBoolean("StartProgressWhenActionReady", this.showProgress);
	    outState.putBoolean("NeedRefreshAction", this.needRefresh);

        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
	    
	    outState.putString("StatusText", this.statusText);
        }

    @Override
	public boolean onCreateOptionsMenu(
			final Menu menu)
	    {
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, menu);
		
		// The share provider gets its intent when the menu is built, so it reflects the track at
		// that moment.
		if (this.hasShareAction)
			{
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
				{
		        final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
		        shareActionProvider.setShareHistoryFileName("share_history.xml");
		        shareActionProvider.setShareIntent(buildShareIntent());
				}
			}
		else
			{
			menu.removeItem(R.id.share);
			}

		UiHelper.addCommonMenuItems(menuInflater, menu);
		
        // The refresh item is kept only when a refresh is needed, and a spinner requested before
        // the menu existed is shown now.
        if (this.needRefresh)
	        {
            this.refreshItem = menu.findItem(R.id.refresh);
	        
	        if (this.showProgress)
		        {
		        showRefreshing();
		        }
	        }
        else
	        {
            this.refreshItem = null;
	        menu.removeItem(R.id.refresh);
	        }
		
		return super.onCreateOptionsMenu(menu);
	    }

    @Override
    protected void onListItemClick(
    		final ListView list,
    		final View view,
    		final int position,
    		final long rowId)
    	{
    	// Rows map to playlist indices through listOffset; a negative index is ignored.
    	final int realIdx = this.listOffset + position;
    	if (realIdx >= 0)
    		{
    		playTrack(realIdx);
    		Analytics.trackEvent("Radio", "Play", "Radio41286");
    		}
    	super.onListItemClick(list, view, position, rowId);
    	}

    @Override
    public Object onRetainNonConfigurationInstance()
    	{
    	// Marks that the instance is being kept across a configuration change; onPause clears the
    	// mark.
    	this.retainingConfig = true;
    	return super.onRetainNonConfigurationInstance();
    	}

    @Override
    protected void onUserLeaveHint()
    	{
    	final AudioService player = this.audioService;
    	}
	}
