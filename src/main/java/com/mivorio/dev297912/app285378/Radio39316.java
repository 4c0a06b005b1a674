/*
 * Shows a radio playlist as a list with play, pause and stop controls, and drives playback by
 * sending intents to a bound AudioService. Radio39316_PlaylistManager loads, expands and saves the
 * playlist when asked through startService intents. Its results come back as broadcasts that
 * replace the playlist field, hand it to the service and rebind the list adapter. Service
 * broadcasts update the title, time and buttons only while the service holds this activity's
 * playlist. Receivers and the binding live from onStart to onStop, and scroll position, modes and
 * track-info state survive through preferences and the saved bundle.
 */
package com.mivorio.dev297912.app285378;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * The activity is its own click listener, so the play, pause and stop buttons wired in onCreate
 * all go through onClick and are told apart by view id.
 */
public class Radio39316 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Context menu group ids. onCreateContextMenu adds entries under these groups, and
     * onContextItemSelected switches on the group id while reading the list position from the item
     * id. Groups 11 to 19 are matched there as literal numbers.
     */
    private static final int MENU_CONTEXT_GROUP_RINGTONE = 1;
    private static final int MENU_CONTEXT_GROUP_NOTIFICATION = 2;
    private static final int MENU_CONTEXT_GROUP_ALARM = 3;
    private static final int MENU_CONTEXT_GROUP_SHARE = 4;
    private static final int MENU_CONTEXT_GROUP_TRACK_INFO = 6;

    /**
     * Ids passed to showDialog. The getting-info dialog is a spinner, and onPrepareDialog starts
     * the metadata task when it is shown. That task's result is shown later in the track info
     * dialog. Id 0 is handled as the about dialog in both onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * -1 means not resolved yet; onCreate fills it from UiHelper.getThemeColor. The value tints
     * the action bar in onCreate and onStart and is passed to UiHelper.getTitle for the fallback
     * share text.
     */
    int themeIndex = -1;

    /**
     * Registered in onStart and unregistered and nulled in onStop, so a null value means no
     * registration is active.
     */
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Stays null until onCreate builds it from resources or a PLAYLIST_LOADED or PLAYLIST_EXPANDED
     * broadcast supplies it, so every user of it checks for null first.
     */
    Playlist playlist;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private PlaybackCacheSyncTask playlistLoadTask;
    
    /**
     * True when the track type and file resources make the playlist expandable. In that case the
     * playlist is fetched through the manager service, re-fetched in onRestart and saved in
     * onStop. The flag is kept in the saved bundle.
     */
    private boolean playlistExpandable;
    /**
     * Set to true in onRetainNonConfigurationInstance and back to false at the end of onPause.
     */
    private boolean configurationChanging;

    /**
     * Flags that gate context menu entries. The handler checks them again before acting. With
     * these defaults only share and track info entries are offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareProviderEnabled = false;
    
    /**
     * The refresh item exists only after onCreateOptionsMenu has run and kept it.
     * refreshInProgress remembers a request to show progress made before the item existed, so the
     * menu can show the spinner once it is built. needRefreshAction decides whether the refresh
     * item stays in the menu at all.
     */
    private MenuItem refreshItem;
    private boolean refreshInProgress;
    private boolean needRefreshAction;
    
    /**
     * Read from PodcastPreferences on each onStart.
     */
    private PlaybackMode playerType = PlaybackMode.STREAM;
    
    /**
     * State for the track info dialogs. onPrepareDialog fills the dialog from these strings, and
     * onSaveInstanceState and onCreate carry them across recreation. A non-null trackInfoItem
     * means a metadata fetch is pending for that item.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    AudioCache trackInfoLoader;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Vertical scroll of the description area. It is saved only while the dialog is showing and is
     * otherwise restored as 0.
     */
    int trackInfoScrollY;
    
    /**
     * One toast reused by showToast, so quick repeated mode changes replace the visible text
     * instead of queueing a new toast each time.
     */
    private Toast toast = null;
    
    /**
     * Added to every adapter position before the playlist is indexed. It is never assigned here,
     * so it stays 0 and list rows map one-to-one onto playlist indexes.
     */
    private int listOffset;
    private AudioServiceReceiver audioServiceReceiver;
    
    /**
     * Null whenever no service is attached. onDestroy clears it, so each use reads it defensively.
     */
    AudioService audioService;
    /**
     * bindRequested keeps onStart from calling bindService again while a bind is still pending.
     * onStop unbinds when either flag is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Last text passed to setTrackTitle. It is saved and restored across recreation and compared
     * against the no_track string by the service receiver.
     */
    String statusText;

    boolean debugFlag = false;
    /**
     * Created on the thread that builds the activity. It is used to post track-info error
     * runnables after a failed load.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the list scroll state from onRestoreInstanceState until onResume applies it and clears
     * it.
     */
    private Parcelable listState;

    private ServiceConnection audioConnection = new RadioServiceConnection(this);
    
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new RadioCacheConnection(this); 
    boolean cacheAvailable;
    
    private SetRingtoneReceiver ringtoneReceiver;
    
    /**
     * Blinks the time display while playback is paused. positionUpdater is posted one second ahead
     * by refreshPlaybackUi whenever the service reports it is playing.
     */
    ProgressIndicator progressTicker = new ProgressIndicator(new BlinkRunnable(this));
    Runnable positionUpdater = new ProgressUpdateRunnable2(this);

    /**
     * View references are looked up lazily on first use. The title and seek bar references are
     * dropped in onStop so that they are found again later.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    SeekBar seekBar;
    private TextView trackTitleView;
    TextView currentTimeView;
    
    private ImageView backgroundImage;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // Lets the ad helper act first, before the default back handling finishes the activity.
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Dispatches on the view id. Views without a known id fall through every branch and
        // nothing happens.
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // Hands this playlist to the service before starting it, so the TRACK_INDEX
                    // extra indexes the same list. The index falls back to 0 when no playlist
                    // exists. PLAYER_TYPE 3 matches the value sent when binding in onStart.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    
                    Analytics.trackEvent("Radio", "Play", "Radio39316");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service is playing this playlist, the service moves the track.
                // Otherwise only the local cursor moves, and the list is redrawn so its highlight
                // follows.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL is switched to SEQUENTIAL, so the button toggles
                // between two states. The message text is shown in the reused toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF. Without a playlist the
                // current mode comes from getRepeatMode, which always returns OFF, so every tap
                // then selects ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : getRepeatMode())
                {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id carries the adapter position stored by onCreateContextMenu, and the group id
        // selects the action. value is set true for every known group even when its feature flag
        // blocks the action, so the superclass only sees unknown groups.
        boolean value = false;
        int pos = item.getItemId();
        if (pos != -1)
        {
            // Converts the adapter position back to a playlist index.
            pos += listOffset;
            int groupId = item.getGroupId();
            switch (groupId)
            {
            case MENU_CONTEXT_GROUP_RINGTONE:
                if (ringtoneAllowed)
                {
                    setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                }
                value = true;
                break;
            case MENU_CONTEXT_GROUP_NOTIFICATION:
                if (notificationAllowed)
                {
                    setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                }
                value = true;
                break;
            case MENU_CONTEXT_GROUP_ALARM:
                if (alarmAllowed)
                {
                    setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                }
                value = true;
                break;
            case MENU_CONTEXT_GROUP_SHARE:
                if (shareAllowed)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(pos);
                        if (audioItem != null)
                        {
                            // An empty description means the item has neither a title nor a URI.
                            // The share text then falls back to the app title from UiHelper.
                            String description = describeItem(audioItem);
                            if (description.length() == 0)
                            {
                                description = getString(
                                        R.string.listening_to,
                                        UiHelper.getTitle(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, description);
                        }
                        else
                        {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
                value = true;
                break;
            case MENU_CONTEXT_GROUP_TRACK_INFO:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        // Remembers the item so that onPrepareDialog, run by showDialog, can start
                        // the matching metadata task. The item is also saved in the bundle if the
                        // activity is recreated meanwhile.
                        audioItem.getTrackType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                value = true;
                break;
            case 11: // download and play audio item
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(pos);
                    // Only downloadable, non-live items are fetched. A bound cache service is
                    // called directly; otherwise AudioCacheService is started with a DOWNLOAD
                    // intent that carries the same URI and autoplay choice. This group passes
                    // autoplay true, and the next group passes false.
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.downloadFile(audioItem.getUri(),
                                    false, true);
                        }
                        else
                        {
                            Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD",
                                null, Radio39316.this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                        Analytics.trackEvent(
                                "Radio", "Play", "Radio39316");
                    }
                }
                value = true;
                break;
            case 12: // download audio item
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.downloadFile(audioItem.getUri(),
                                    false, false);
                        }
                        else
                        {
                            Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD",
                                null, Radio39316.this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                value = true;
                break;
            case 13: // cancel download audio file
                // Cancelling needs the bound cache service. Unlike download and delete, there is
                // no intent fallback here.
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                value = true;
                break;
            case 14: // play audio item
                playTrack(pos);
                Analytics.trackEvent("Radio", "Play", "Radio39316");
                value = true;
                break;
            case 15: // play audio item
                playTrack(pos);
                Analytics.trackEvent("Radio", "Play", "Radio39316");
                value = true;
                break;
            case 16: // pause
                // Pause and stop act only when the service holds this same playlist and the chosen
                // row is its current index. Auto-resume is switched off first.
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(
                            audioService.getPauseAction(), null,
                            Radio39316.this,
                            audioService.getClass());
                    startService(intent);
                }
                value = true;               
                break;
            case 17: // stop
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(pos))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent intent = new Intent(
                            audioService.getStopAction(), null,
                            Radio39316.this,
                            audioService.getClass());
                    startService(intent);
                }
                value = true;
                break;
            case 18: // stop if this track is playing, then reset its cache status
                // For the current track, the service position is also reset. In either branch the
                // cached int for the item's URI is set to 0 when the cache service is bound. The
                // list is redrawn whenever stopped is true.
                if (audioService != null && playlist != null)
                {
                    boolean stopped;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(pos))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null)
                        {
                            audioCacheService.setInt(playlist.getItemUri(pos), 0);
                        }
                        stopped = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setInt(playlist.getItemUri(pos), 0);
                        stopped = true;
                    }
                    else
                    {
                        stopped = false;
                    }
                    if (stopped)
                    {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                value = true;
                break;
            case 19: // delete download
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(pos);
                    if (audioItem != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        }
                        else
                        {
                            // Without a bound cache service the delete is sent as a DELETE intent
                            // with the item's URI.
                            Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, Radio39316.this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
                value = true;
                break;
            }
        }
        // Only menu items that no case above recognised reach the superclass handler.
        if (!value)
        {
            value = super.onContextItemSelected(item); 
        }
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Becomes true when the restored state shows the track info dialog was open or a fetch was
        // pending. It then forces a fresh playlist load.
        boolean needTrackInfo = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        ViewStub radioControls = (ViewStub) findViewById(R.id.music_controls);
        if (radioControls != null)
        {
            // Inflates the radio controls into the stub. setInflatedId(-1) lets the inflated root
            // keep its own id. If nothing is inflated, the stub is hidden.
            radioControls.setLayoutResource(R.layout.radio_controls);
            radioControls.setInflatedId(-1);
            View layout = radioControls.inflate();
            if (layout == null)
            {
                radioControls.setVisibility(View.GONE);
            }
        }
        View.OnClickListener listener;
        // The button lookups come after inflation, so buttons that live in the inflated control
        // layout can be found. Any that are missing stay null and get no listener.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            listener = this;
            playButton.setOnClickListener(listener);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            listener = this;
            pauseButton.setOnClickListener(listener);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            listener = this;
            stopButton.setOnClickListener(listener);
        }
        Analytics.init((Context) this);
        
        if (themeIndex == -1)
        {
            themeIndex = UiHelper.getThemeColor(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            UiHelper.setDisplayHomeAsUp(actionBar, false);
            UiHelper.applyThemeColor(actionBar, themeIndex);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio39316_background_image);
        }
        if (savedInstanceState != null)
        {
            // Restores the dialog fields and statusText written in onSaveInstanceState. The saved
            // title is shown again at once.
            needTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null)
            {
                needTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // If the manager service is not already loading or expanding, the playlist source is
        // decided now. If it is busy, the activity waits for its broadcast instead.
        if (!Radio39316_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio39316_track_types,
                    R.array.Radio39316_track_files);
            if (playlistExpandable)
            {
                needRefreshAction = true;
                // A saved playlist younger than 24 hours is accepted: 24 × 60 × 60 × 1000 =
                // 86,400,000 ms. A max age of 0 is used when track info is needed, to force a
                // fresh load.
                long maxAge = 24 * 60 * 60 * 1000;
                if (showingTrackInfo || needTrackInfo)
                {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            }
            else
            {
                // A non-expandable playlist is built synchronously from the resource arrays, so
                // the adapter can be attached immediately without waiting for a broadcast.
                playlist = new PlaylistBuilder(this).setAudioFolder("Radio39316/radio_playlist_285378_297912_39316").addTracks(
                        this,
                        R.array.Radio39316_track_files,
                        R.array.Radio39316_track_titles,
                        R.array.Radio39316_track_descriptions,
                        R.array.Radio39316_track_types).setExpandMode(
                        ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(
                        RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
                updateListAdapter(listView);
            }
        }
        else
        {
            // Only a fresh start recomputes the flags; a recreated activity keeps the values
            // restored from the bundle.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio39316_track_types,
                        R.array.Radio39316_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio39316_PlaylistManager.isExpanding(this))
            {
                // No menu exists yet at this point, so this only sets refreshInProgress. The
                // spinner appears once onCreateOptionsMenu finds the refresh item.
                showRefreshProgress();
            }
        }
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        AdHelper.canShowInterstitial();
        AppInitializer.initialize(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Entries are added only for a valid playlist index. Each entry's item id is the raw
        // adapter position, and onContextItemSelected adds listOffset to it again.
        int pos = (info.position + listOffset);
        if (playlist != null && playlist.isValidIndex(pos))
        {
            // The track info entry is offered only when an item exists at that index. Otherwise a
            // generic header title is used.
            AudioItem audioItem = playlist.getItem(pos);
            if (audioItem != null)
            {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(
                        MENU_CONTEXT_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed)
            {
                menu.add(MENU_CONTEXT_GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed)
            {
                menu.add(
                        MENU_CONTEXT_GROUP_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed)
            {
                menu.add(MENU_CONTEXT_GROUP_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed)
            {
                menu.add(MENU_CONTEXT_GROUP_SHARE, info.position, 0, 
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case DIALOG_TRACK_INFO:
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in trackInfoView, so onPrepareDialog can refill the same
            // view every time the dialog is shown again.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new OnClickFlagReset(this))
                    .setOnCancelListener(new OnCancelFlagReset(this));
            dialog = builder.create();
            break;
        }
        case DIALOG_GETTING_TRACK_INFO:
        {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            // Canceling the spinner is handled by CancelTaskOnCancelListener with this activity.
            progress.setOnCancelListener(new CancelTaskOnCancelListener(this));
            break;
        }
        case 0:
        {
            dialog = DialogHelper.createAboutDialog(this);
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider receives an intent built now from the current track. It is not
        // rebuilt until the menu is created again.
        if (shareProviderEnabled)
        {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null)
            {
                ShareActionProvider shareAction = (ShareActionProvider) item.getActionProvider();
                shareAction.setShareHistoryFileName("share_history.xml");
                shareAction.setShareIntent(createShareIntent());
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu);
        // Keeps the refresh item only when the playlist can be expanded. A progress request made
        // earlier is turned into the spinner now that the item exists.
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        AdHelper.onStopAds();
        super.onDestroy();
        
        AudioService service = audioService;
        // Cancels a metadata load still running, with interruption, and drops the item reference.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        
        // Clears both drawables before dropping the view, so the background image is not held
        // after the activity ends.
        if (backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int pos = (position + listOffset);
        // Negative positions are skipped. Any other row starts playback of that track.
        if (pos >= 0)
        {
            playTrack(pos);
            Analytics.trackEvent(
                    "Radio", "Play", "Radio39316");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = false;
        int itemId = menuItem.getItemId();
        switch (itemId)
        {
        case R.id.stop: // stop
            if (audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, Radio39316.this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh: // refresh
            // Saves the list scroll position before expanding, so the refreshed adapter can
            // restore it from preferences.
            savePlaybackState();
            expandPlaylist();
            Analytics.trackEvent(
                    "Radio", "Refresh", "Radio39316");
            Analytics.trackEvent("Radio", "Refresh", null);
            handled = true;
            break;
        case R.id.share: // share
            startActivity(createShareIntent());
            handled = true;
            break;
        // The shuffle cases leave handled false, so the item is also passed to
        // UiHelper.handleCommonMenuItem and then to the superclass.
        case R.id.shuffle_mode_on: // shuffle mode on
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off: // shuffle mode off
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off: // repeat mode off
            // Repeat choices count as handled only when a playlist exists.
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single: // repeat single song mode
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all: // repeat all mode
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track: // scroll to current track 
            if (playlist != null)
            {
                AudioService service = audioService;
            }
            Toast.makeText(
                    this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        }
        // Falls back first to the shared menu items in UiHelper, then to the superclass.
        return handled || UiHelper.handleCommonMenuItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause()
    {
        AdHelper.preloadAd();
        AdHelper.onPauseAds();
        super.onPause();
        
        // Writes the scroll position, playback state and current index on every pause.
        // updateListAdapter reads them back later.
        savePlaybackState();
        
        configurationChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO)
        {
            // Fills the dialog only while it is marked as showing. An empty title shows a
            // placeholder; every other field hides its heading, divider and text when empty, so no
            // blank rows appear.
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null)
                    {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            textView.setText(trackInfoTitle);
                        }
                        else
                        {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null)
                        {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted rather than applied at once, so the restoring
                            // runnable runs after the ScrollView has laid out the new description.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (heading != null)
                        {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null)
                        {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null)
                        {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if (id == DIALOG_GETTING_TRACK_INFO)
        {
            AudioItem item = trackInfoItem;
            if (item != null)
            {
                // Live streams are read by StreamInfoTask from the URI. Bundled assets are read by
                // MetadataLoadTask from a file descriptor, and other items by RemoteInfoTask. The
                // running task is stored in trackInfoTask so that onDestroy can cancel it.
                if (item.getTrackType().isLiveStream())
                {
                    trackInfoItem = item;
                    TrackInfoLoadListener info = new TrackInfoLoadListener(this, item);
                    StreamInfoTask task = new StreamInfoTask(info);
                    trackInfoTask = task;
                    task.execute(new String[]
                    {
                        item.getUri()
                    });
                }
                else
                {
                    trackInfoItem = item;
                    FileInfo info = new FileInfo(this, item);
                    if (item.isAsset())
                    {
                        MetadataLoadTask task = new MetadataLoadTask(info);
                        trackInfoTask = task;
                        try
                        {
                            String fileName = item.getUri();
                            // The asset path is the folder and URI joined by a slash. For example,
                            // folder "F" and URI "a.mp3" give "F/a.mp3". An empty or null folder
                            // leaves the URI unchanged.
                            String playlistFolder = playlist != null ? playlist.getAudioFolder() : "Radio39316/radio_playlist_285378_297912_39316";
                            String path = fileName;
                            if (playlistFolder != null && !"".equals(playlistFolder))
                            {
                                path = playlistFolder + "/" + fileName;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]
                            {
                                fd
                            });
                        }
                        catch (IOException e)
                        {
                            // A missing asset clears the pending fetch and reports the error
                            // through a posted runnable, after onPrepareDialog has returned.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null)
                            {
                                handler.post(new AssetErrorRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        RemoteInfoTask task = new RemoteInfoTask(info);
                        trackInfoTask = task;
                        task.execute(new String[]
                        {
                            item.getUri()
                        });
                    }
                }
            }
            else
            {
                // There was no item to describe, so an error runnable is posted and the failure is
                // logged to analytics.
                if (handler != null)
                {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
                Analytics.trackEvent(
                        "Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0)
        {
            DialogHelper.prepareAboutDialog(dialog);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // Only expandable playlists are refreshed when the activity returns. EXPANDED triggers a
        // new expansion, and SAVED triggers a load with a 24-hour max age. Any other status does
        // nothing.
        if (playlistExpandable)
        {
            AdHelper.isEnabled();
            PlaylistStatus status = Radio39316_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);
        
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        AdHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that the activity is being recreated for a configuration change. onPause resets
        // the flag.
        configurationChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        ListView listView = getListView();
        // The list state is stored in the field as well as in the bundle.
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only when the dialog is showing and its scroll view exists.
        // Otherwise onCreate reads the default 0.
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        
        AdHelper.showAd(this);
        
        UiHelper.applyThemeColor(getSupportActionBar(), themeIndex);
        
        playerType = PodcastPreferences.getPlaybackMode(this);
        // Binds with BIND_AUTO_CREATE, so the service is created if needed. bindRequested prevents
        // a second bind while the first is still pending.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;

            Intent intent = new Intent(
                    "com.mivorio.dev297912.app285378.audio.action.START", null, Radio39316.this, AudioService.class);
            intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }
        
        // Each receiver is registered only when its field is null. onStop unregisters it and nulls
        // the field, so every start registers exactly once.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }
        
        // Updates the title, time and buttons at once if the service is already bound.
        refreshPlaybackUi();
               
        Analytics.trackActivityStart(this,
                "Radio");
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Saves an expandable playlist unless the manager is already saving or expanding, which
        // would write the file anyway.
        if (playlistExpandable &&
                !Radio39316_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (playlistLoadTask != null)
        {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        
        if (serviceBound || bindRequested)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        
        // Dropping trackTitleView makes refreshPlaybackUi fetch the now-playing text again next
        // time, because it only sets the title while this reference is null.
        trackTitleView = null;
        seekBar = null;
        
        // Clears any spinner and the pending-progress flag, so a later start does not show stale
        // progress.
        hideRefreshProgress();
        
        AdHelper.onDestroyAds();
        
        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

    /**
     * Builds the share text for one item. For example, title "Song", artist "A" and year "1999"
     * give "Song (A, 1999)". A shareable URI is appended after a space, and the result is wrapped
     * in the listening_to string. With no title, the URI is used; with no URI either, the result
     * is empty.
     */
    private String describeItem(AudioItem item)
    {
        String description = "";
        if (item != null)
        {
            description = item.getTitle();
            if (description != null && description.length() > 0)
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean artistFlag = (artist != null && artist.length() > 0);
                boolean albumFlag = (album != null && album.length() > 0);
                boolean yearFlag = (year != null && year.length() > 0);
                if (artistFlag || albumFlag || yearFlag)
                {
                    description += " (";
                    // Joins artist, album and year in that order with ", ", skipping empty parts.
                    // For example, album "B" and year "1999" without an artist give "(B, 1999)".
                    if (artistFlag)
                    {
                        description += artist;
                        if (albumFlag)
                        {
                            description += (", " + album);
                        }
                        if (yearFlag)
                        {
                            description += (", " + year);
                        }
                    }
                    else if (albumFlag)
                    {
                        description += album;
                        if (yearFlag)
                        {
                            description += (", " + year);
                        }
                    }
                    else if (yearFlag)
                    {
                        description += year;
                    }
                    description += ")";
                }
                if (item.includeUriInShare())
                {
                    if (description.length() > 0)
                    {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
            else
            {
                description = item.getUri();
                if (description != null && description.length() > 0)
                {
                    description = item.getUri();
                }
                else
                {
                    description = "";
                }
            }
        }
        // Only non-empty text is wrapped, so callers can test for length 0 and use their own
        // fallback.
        if (description.length() > 0)
        {
            description = getString(R.string.listening_to, description);
        }
        return description;
    }

    private void setAsRingtone(int index, int type)
    {
        String state = Environment.getExternalStorageState();
        // Setting a sound requires mounted external storage. Otherwise a toast names the sound
        // type that could not be set.
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            boolean okay = false;
            if (playlist != null)
            {
                AudioItem audioItem = null;
                if (playlist.isValidIndex(index))
                {
                    audioItem = playlist.getItem(index);
                }
                if (audioItem != null)
                {
                    if (!audioItem.getTrackType().isLiveStream())
                    {
                        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A device whose phone type is NONE cannot take a ringtone, but
                        // notification and alarm sounds are still allowed. A null TelephonyManager
                        // counts as a phone.
                        boolean mobilePhone = !(telephony != null
                                && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
                        okay = true;
                        if (!mobilePhone && type == RingtoneManager.TYPE_RINGTONE)
                        {
                            okay = false;
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (okay)
                        {
                            // SetRingtoneService receives the item, its audio folder and the
                            // RingtoneManager type. Its result broadcasts go to
                            // SetRingtoneReceiver, registered in onStart.
                            Intent service = new Intent(this, SetRingtoneService.class);
                            service.putExtra(
                                    "com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            service.putExtra(
                                    "com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getAudioFolder());
                            service.putExtra(
                                    "com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(service);
                        }
                    }
                    else
                    {
                        Toast.makeText(this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    private void updateListAdapter(ListView listView)
    {
        if (listView != null)
        {
            // The adapter is created once and afterwards only given the new playlist, so the
            // ListView keeps the same adapter instance.
            if (getListAdapter() == null)
            {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio39316);
                setListAdapter(listAdapter);
            }
            else
            {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null)
                {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null)
            {
                // Restores the scroll saved by savePlaybackState. With nothing saved, both values
                // default to 0 and the list opens at its top.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            // The mode is applied to the activity's playlist and to the service's playlist, which
            // can be separate objects. It is then stored under PLAYLIST_MODE.
            playlist.setPlaylistMode(mode);
        }
        
        Playlist servicePlaylist = null;
        AudioService service = audioService;
        if (service != null)
        {
            servicePlaylist = service.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        // Menu selections pass null, so they change the mode silently. Only the on-screen toggle
        // shows a message.
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void setRepeatMode(RepeatMode mode, String message)
    {
        AudioService service = audioService;
        if (service != null)
        {
            // Same pattern as setPlaylistMode: the service, the local playlist and the REPEAT_MODE
            // preference are all updated.
            service.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void updatePlayButtons(boolean playing)
    {
        // A playing state counts only when the service holds this activity's playlist. The play
        // and pause buttons are always shown one at a time.
        boolean isPlaying = (playing && isPlayingPlaylist());
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given URI has already been downloaded to the audio cache
    boolean isDownloaded(String uri)
    {
        // Returns false for a null or empty URI, or when no cache service is bound, without asking
        // for a cache path.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Forgets the cache service once its connection is lost.
     */
    void clearCacheState()
    {
        audioCacheService = null;
    }

    private void playTrack(int pos)
    {
        if (playlist != null)
        {
            // The current index is set before the service receives the playlist, so the play
            // request and the list highlight agree.
            playlist.setCurrentIndex(pos);
        }
        AudioItem audioItem = (AudioItem) getListAdapter().getItem(pos);
        if (audioItem != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", pos);
            startService(intent);
            // Clearing the view reference makes refreshPlaybackUi pull the new now-playing text.
            trackTitleView = null;
            // If no binding exists yet, the play intent is reused to bind. Otherwise the UI is
            // refreshed at once from the bound service.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshPlaybackUi();
            }
        }
    }
    
    private void loadPlaylist(long maxAge)
    {
        // Asks the manager to read the saved JSON file when it is younger than maxAge
        // milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
        // and the latter triggers expandPlaylist.
        Intent intent = new Intent(
                "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.action.LOAD", null, this, Radio39316_PlaylistManager.class);
        intent.putExtra(
            "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39316_playlist.json");
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Fixed display options for this screen. No seek bar, a time display, now-playing text, and no
     * downloads.
     */
    private static boolean usesSeekBar()
    {
        return false;
    }

    static boolean showsCurrentTime()
    {
        return true;
    }

    private static boolean showsNowPlayingText()
    {
        return true;
    }

    static boolean supportsDownloads()
    {
        return false;
    }

    private static RepeatMode getRepeatMode()
    {
        return RepeatMode.OFF;
    }

    private class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        private final Radio39316 activity;

        public AudioCacheServiceReceiver(Radio39316 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            supportsDownloads();
        }
    }

    private class AudioServiceReceiver extends BroadcastReceiver
    {
        private final Radio39316 activity;

        public AudioServiceReceiver(Radio39316 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is playing this activity's playlist, so
            // another screen's playback never changes this UI.
            if (activity.isPlayingPlaylist())
            {
                if ("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED".equals(action))
                {
                    String state = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 0);
                    switch (PlaybackState.valueOf(state))
                    {
                    // On prepare the title is refreshed, pause is shown, blinking stops and the
                    // time resets to 0:00. Paused starts blinking. After any state change the list
                    // is redrawn.
                    case Preparing:
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        activity.stopProgressTicker();
                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayButtons(false);
                        activity.stopProgressTicker();
                        // A stop clears the title unless it already shows the no-track text.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        usesSeekBar();
                        showsCurrentTime();
                        activity.refreshPlaybackUi();
                        activity.updatePlayButtons(true);
                        activity.stopProgressTicker();
                        break;
                    case Paused:
                        activity.updatePlayButtons(false);
                        activity.startProgressTicker();
                        break;
                    default:
                        break;
                    }
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if ("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED".equals(action))
                {
                    // The seek bar is null after onStop until resetSeekBar looks it up again.
                    // Without it only the time text is updated.
                    if (activity.seekBar != null)
                    {
                        int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                    else
                    {
                        showsCurrentTime();
                        int position = intent.getIntExtra("com.mivorio.dev297912.app285378.extra.SEEK_POSITION", 0);
                        activity.setCurrentTime(TimeFormatter.format(position));
                    }
                }
                else if ("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    showsNowPlayingText();
                    String text = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.NOW_PLAYING_TEXT");
                    // Empty text becomes the no-track string. Non-empty text is blanked while the
                    // service is stopped and the current status is not no-track, so a stale title
                    // is not shown after stopping.
                    if (text != null && text.length() != 0)
                    {
                        if (activity.audioService != null
                                && activity.audioService.getPlaybackState() == PlaybackState.Stopped
                                && activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            text = "";
                        }
                    }
                    else
                    {
                        text = activity.getString(R.string.no_track);
                    }
                    activity.setTrackTitle(text);
                }
                else if (!"com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev297912.app285378.broadcast.ERROR".equals(action))
                {
                    // A null error message leaves the current title in place.
                    String error = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE");
                    if (error != null)
                    {
                        activity.setTrackTitle(error);
                    }
                }
            }
        }
    }

    private class PlaylistManagerReceiver extends BroadcastReceiver
    {
        private final Radio39316 activity;
        
        public PlaylistManagerReceiver(Radio39316 activity)
        {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Decided before the playlist field is replaced, so the comparison uses the old
                // playlist. The new list goes to the service only if it had no playlist or held
                // the old one.
                boolean replace = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist loadedPlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
                if (loadedPlaylist != null)
                {
                    activity.playlist = loadedPlaylist;
                    // The loaded list gets repeat OFF from getRepeatMode and keeps the current
                    // shuffle mode. It is then synced with the service, shown, and saved.
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    activity.savePlaylist();
                    if (replace)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    usesSeekBar();
                    showsCurrentTime();
                    activity.refreshPlaybackUi();
                    // If the service is paused on this playlist, blinking resumes in case the load
                    // interrupted it.
                    if (activity.audioService != null && activity.isPlayingPlaylist() &&
                            activity.audioService.getPlaybackState() == PlaybackState.Paused)
                    {
                        activity.startProgressTicker();
                    }
                    supportsDownloads();
                }
            }
            else if ("com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                activity.expandPlaylist();
            }
            else if ("com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same handling as a load, except nothing is saved here, because expandPlaylist
                // asks the manager to save after expanding. The spinner is hidden even when the
                // broadcast carries no playlist.
                boolean replace = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist expandedPlaylist = (Playlist) intent.getParcelableExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST");
                if (expandedPlaylist != null)
                {
                    activity.playlist = expandedPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updateListAdapter(activity.getListView());
                    if (replace)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    supportsDownloads();
                }
                activity.hideRefreshProgress();
            }            
            else if (!"com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.broadcast.ERROR".equals(action))
            {
                String status = intent.getStringExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // Only ERROR_EXPANDING has an effect: it hides the refresh spinner.
                    PlaylistStatus code = PlaylistStatus.valueOf(status);
                    switch (code)
                    {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
    private class SetRingtoneReceiver extends BroadcastReceiver
    {
        private final Radio39316 activity;
        
        public SetRingtoneReceiver(Radio39316 activity)
        {
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
    
    final void savePlaylist()
    {
        Intent intent = new Intent(
                "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.action.SAVE", null, this, Radio39316_PlaylistManager.class);
        intent.putExtra(
            "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39316_playlist.json");
        // Sends the current playlist field, null or not, to be written to the same JSON file that
        // loadPlaylist reads.
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }
    
    private void savePlaybackState()
    {
        ListView listView = getListView();
        // Saves the first visible row and its top offset in pixels. For example, row 5 scrolled 20
        // px off the top is stored as index 5 and top -20, and setSelectionFromTop(5, -20)
        // restores that exact position.
        int listIndex = listView.getFirstVisiblePosition();
        View firstVisibleView = listView.getChildAt(0);
        int listTop = (firstVisibleView == null ? 0 : firstVisibleView.getTop());
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    PlaybackState state = playlist.getPlaybackState();
                    editor.putString("playerState", state.name());
                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }
    
    final boolean isPlayingPlaylist()
    {
        // True only when both the service and this playlist exist and isSamePlaylist matches them.
        boolean playing = false;
        AudioService aService = audioService;
        if (aService != null)
        {
            if (playlist != null)
            {
                Playlist servicePlaylist = aService.getPlaylist();
                playing = playlist.isSamePlaylist(servicePlaylist);
            }
        }
        return playing;
    }
    
    final void expandPlaylist()
    {
        Intent intent = new Intent(
                "com.mivorio.dev297912.app285378.Radio39316.PlaylistManager.action.EXPAND", null, this, Radio39316_PlaylistManager.class);
        // Builds a playlist with the folder and modes but no tracks. The resource ids sent
        // alongside let the manager fill in the tracks, and it is told to save the result.
        Playlist expandablePlaylist = new PlaylistBuilder(this).setAudioFolder(
                "Radio39316/radio_playlist_285378_297912_39316").setExpandMode(ExpandMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setActivityClassName(getClass().getName()).build();
        if (expandablePlaylist != null)
        {
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", expandablePlaylist);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio39316_track_files);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio39316_track_titles);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio39316_track_descriptions);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio39316_track_types);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME",
                    "Radio39316_playlist.json");
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode()
    {
        // Priority is the activity's playlist, then the service, then SEQUENTIAL.
        PlaylistMode s_PlaylistMode = null;
        if (s_PlaylistMode == null)
        {
            if (playlist != null)
            {
                s_PlaylistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                s_PlaylistMode = audioService.getPlaylistMode();
            }
            else
            {
                s_PlaylistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return s_PlaylistMode;
    }

    private Intent createShareIntent()
    {
        String description = "";
        // With a current service track, the now-playing text is used unless it equals no_track,
        // and the URI is appended when the item allows it. Otherwise the playlist's current item
        // is described. An empty result falls back to the app title.
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
                description = getString(R.string.listening_to, trackTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.includeUriInShare())
            {
                if (description.length() > 0)
                {
                    description += " ";
                }
                description += audioItem.getUri();
            }
        }
        else if (playlist != null)
        {
            int trackIndex = playlist.getCurrentIndex();
            if (trackIndex != -1)
            {
                AudioItem audioItem = playlist.getCurrentItem();
                description = describeItem(audioItem);
            }
        }
        if (description.length() == 0)
        {
            description = getString(
                    R.string.listening_to,
                    UiHelper.getTitle(this, themeIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }

    private void stopProgressTicker()
    {
        // Blinking is stopped only once the time view exists. The view is made visible so it
        // cannot stay hidden in the off phase of a blink.
        if (progressTicker != null && currentTimeView != null)
        {
            progressTicker.stopBlinking();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startProgressTicker()
    {
        if (progressTicker != null)
        {
            progressTicker.startBlinking();
        }
    }

    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    private void showRefreshProgress()
    {
        // Without a menu item yet, the request is stored in refreshInProgress and
        // onCreateOptionsMenu shows it. Showing the spinner on the item clears that flag.
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    final void refreshPlaybackUi()
    {
        // The UI is updated only when the service plays this playlist. A position of -1 shows
        // 0:00.
        if (audioService != null && isPlayingPlaylist())
        {
            boolean available = audioService.hasCurrentTrack();
            if (available)
            {
                if (trackTitleView == null)
                {
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }
                int position = audioService.getCurrentPosition();
                if (position != -1)
                {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    setCurrentTime("0:00");
                }
                boolean playing = audioService.isPlaying();
                if (playing)
                {
                    // Posts positionUpdater once, a second ahead, only while the service reports
                    // playback.
                    if (currentTimeView != null)
                    {
                        currentTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            }
            else
            {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }
    
    void setCurrentTime(String time)
    {
        TextView target;
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
            target = currentTimeView;
        }
        else
        {
            target = currentTimeView;
        }
        if (target != null)
        {
            target.setText(time);
        }
    }

    private String ringtoneTypeName(int ringtoneType)
    {
        String name = "";
        switch (ringtoneType)
        {
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        default:
            // Callers here pass only the three RingtoneManager types, so any other value throws
            // IllegalArgumentException.
            throw new IllegalArgumentException(
                    "Invalid type: " + ringtoneType);
        }
        return name;
    }
    
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        // Without a service or a new playlist, nothing happens. If the service has no playlist, it
        // is simply given the new one.
        if (audioService != null && newPlaylist != null)
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.ensureInitialized();
                // Compares against the playlist field, which every caller has already set to
                // newPlaylist. If that same object is shown, only the playback state is copied.
                if (!servicePlaylist.isSameInstance((Object) playlist))
                {
                    // For the same playlist in another object, the playing position is carried
                    // over. The service index is kept if its item is the one playing. Otherwise
                    // the playing item is looked up in the new list by item, then by URI. For
                    // example, a track that moved from index 3 to 5 gets index 5.
                    if (servicePlaylist.isSamePlaylist(newPlaylist))
                    {
                        int currentTrackIndex = servicePlaylist.getCurrentIndex();
                        if (currentTrackIndex == -1 ||
                                !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem()))
                        {
                            currentTrackIndex = -1;
                            AudioItem audioItem = audioService.getCurrentItem();
                            if (audioItem != null)
                            {
                                currentTrackIndex = newPlaylist.indexOfItem(audioItem);
                                if (currentTrackIndex == -1)
                                {
                                    currentTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                                }
                            }
                        }
                        if (newPlaylist.isValidIndex(currentTrackIndex))
                        {
                            newPlaylist.setCurrentIndex(currentTrackIndex);
                        }
                    }
                    else
                    {
                        // A different playlist leaves the service untouched, so playback of
                        // another list is not replaced.
                        return;
                    }
                }
                // Copies the service's playback state into the new list before handing it to the
                // service.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }
    
    private void setTrackTitle(String title)
    {
        // statusText is recorded even when the title view cannot be found, so the text can be
        // saved and shown again after recreation.
        this.statusText = title;
        TextView target;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
            target = trackTitleView;
        }
        else
        {
            target = trackTitleView;
        }
        if (target != null)
        {
            target.setText(title);
        }
    }
}
