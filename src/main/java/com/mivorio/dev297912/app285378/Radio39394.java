/*
 * Radio screen: a list activity that shows the station playlist and drives a bound audio service
 * by sending it start-service intents for play, pause, stop, next and previous. The playlist is
 * either built directly from resource arrays or, when expandable, loaded or expanded by a playlist
 * manager service whose replies come back through broadcast receivers. Those receivers read and
 * write this activity's package-private fields, so onStart must bind the service and register them
 * before broadcasts can update the screen, and onStop undoes both. Context-menu actions also cover
 * sharing, track info dialogs, ringtone setting and cache downloads.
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

public class Radio39394 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids for showDialog; onCreateDialog builds each dialog and onPrepareDialog fills or
     * starts it.
     */
    private static final int MEDIA_PLAYER_DIALOG = 0;
    private static final int SHOW_TRACK_INFO_DIALOG = 2;
    private static final int GET_TRACK_INFO_DIALOG = 3;
    /**
     * Context-menu group ids. onContextItemSelected switches on the group, while the item id
     * carries the list position.
     */
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int MENU_GROUP_SET_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_SHOW_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_GROUP_DOWNLOAD = 12;
    private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
    private static final int MENU_GROUP_PLAY_NOW = 14;
    private static final int MENU_GROUP_PLAY_NEXT = 15;
    private static final int MENU_GROUP_PAUSE_AFTER_CURRENT = 16;
    private static final int MENU_GROUP_STOP_AFTER_CURRENT = 17;
    private static final int MENU_GROUP_CLEAR_CURRENT = 18;
    private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

    private static final String LOG_TAG = "Radio39394";
    /**
     * SharedPreferences file holding PLAYLIST_MODE and REPEAT_MODE; list scroll and playback state
     * go to the activity's own getPreferences file instead.
     */
    private static final String PREFS_CLASS = "com.mivorio.dev297912.app285378.AudioActivity";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * File name the playlist manager loads from and saves to, passed with every load, save and
     * expand request.
     */
    private static final String SAVED_PLAYLIST_FILENAME = "Radio39394_playlist.json";
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev297912.app285378.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev297912.app285378.extra.PLAYER_TYPE";

    // Playlist Manager
    private static final String ACTION_LOAD = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.action.LOAD";
    /**
     * Request actions sent to the playlist manager service; the broadcast actions below are its
     * replies, handled by the playlist manager receiver.
     */
    private static final String ACTION_SAVE = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.action.EXPAND";
    static final String ACTION_PLAYLIST_LOADED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_SAVED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String ACTION_PLAYLIST_EXPANDED = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_ERROR = "com.mivorio.dev297912.app285378.Radio39394.PlaylistManager.broadcast.ERROR";
    /**
     * Extras for the manager's requests; the resource ids name the same four track arrays that
     * onCreate passes to addTracks.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME";
    static final String EXTRA_PLAYLIST = "com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST";
    static final String EXTRA_STATUS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Variables
    int themeIndex = -1; // force theme selection
    /**
     * Null until onCreate builds it or the playlist manager receiver delivers one; a load or
     * expansion replaces the whole object.
     */
    Playlist playlist;
    private PlaybackMode playerType = PlaybackMode.STREAM;
    private Toast toast = null;
    private MenuItem refreshMenuItem;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private ImageView backgroundImage;
    TextView timeCurrentView;
    /**
     * audioConnection is bound in onStart and in playTrack and unbound in onStop.
     */
    private ServiceConnection audioConnection = new AltRadioServiceConnection(this);
    private ServiceConnection cacheConnection = new AltRadioCacheConnection(this);
    private Radio39394$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Started when playback pauses and stopped on play, stop and prepare, each stop being followed
     * by making timeCurrentView visible.
     */
    ProgressIndicator cacheController = new ProgressIndicator(new AltBlinkRunnable(this));
    /**
     * Posted on timeCurrentView one second ahead whenever refreshPlaybackUi sees the service
     * playing.
     */
    Runnable progressUpdater = new ProgressUpdater(this);
    private Parcelable savedListState;
    SeekBar seekBar;
    /**
     * serviceBound and serviceBinding together keep onStart from binding twice; onStop unbinds
     * when either is set and clears both.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * The ringtone, notification and alarm entries appear in the context menu and are acted on
     * only when their flag is true; share starts true.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * The share item stays in the options menu only when this is true; otherwise
     * onCreateOptionsMenu removes it.
     */
    private boolean shareMenuVisible = false;
    /**
     * needRefreshAction keeps the refresh item in the options menu; progressPending remembers a
     * spinner requested before that item existed. Both are saved across recreation.
     */
    private boolean needRefreshAction;
    private boolean progressPending;
    /**
     * True when the playlist comes through the playlist manager rather than straight from the
     * resource arrays.
     */
    private boolean playlistExpandable;
    private boolean retainingConfiguration;
    /**
     * Added to each list position to get the playlist index, in the context menu and on row
     * clicks.
     */
    private int listOffset;
    /**
     * Cached title view. Setting it to null makes the next refreshPlaybackUi read the title from
     * the service again.
     */
    private TextView trackTitleView;
    AudioService audioService;
    private Radio39394$AudioServiceReceiver audioServiceReceiver;
    private Radio39394$SetRingtoneReceiver ringtoneReceiver;

    boolean trackFlag;
    boolean customFlag = false;
    private CacheSyncTask2 loadTask;
    private final Handler handler = new Handler();

    /**
     * showingTrackInfo and the trackInfo strings are what onPrepareDialog shows, and what
     * onSaveInstanceState keeps across recreation.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;  // also flags "Getting Details" dialog
    int trackInfoScrollY;
    TrackInfoTask trackInfoLoader;  // also enables cancelling
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    AudioCacheService audioCacheService;
    AudioCache expandTask;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with no_track, and it is saved
     * in the instance state.
     */
    String statusText;

    /**
     * Builds "title (performer, genre, year)", leaving out empty parts and their commas. Example:
     * title "Song", no performer, genre "Jazz", year "1999" gives "Song (Jazz, 1999)". The result
     * is wrapped in the listening_to string; a null item gives an empty string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        AudioItem audioItem = item;

        if (audioItem != null) {
            nowPlaying = audioItem.getTitle();

            if (nowPlaying != null && nowPlaying.length() > 0) {
                String performer = audioItem.getArtist();
                // The album value fills the slot named genre, so the album shows between performer
                // and year.
                String genre = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasPerformer = performer != null && performer.length() > 0 ? true : false;
                boolean hasGenre = genre != null && genre.length() > 0 ? true : false;
                boolean hasYear = year != null && year.length() > 0 ? true : false;

                if (hasPerformer || hasGenre || hasYear) {
                    nowPlaying += " (";

                    if (hasPerformer) {
                        nowPlaying += performer;

                        if (hasGenre) {
                            nowPlaying += ", " + genre;
                        }

                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasGenre) {
                        nowPlaying += genre;

                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }

                    nowPlaying += ")";
                }

                // When the item allows it, the URI is appended after a space, for example "Song
                // (Jazz) " followed by the URI.
                if (audioItem.includeUriInShare()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }

                    nowPlaying += audioItem.getUri();
                }
            } else {
                // With no title the URI alone is used; a null or empty URI gives an empty result,
                // which the final line turns into "".
                nowPlaying = audioItem.getUri();

                if (nowPlaying == null || nowPlaying.length() <= 0) {
                    nowPlaying = "";
                } else {
                    nowPlaying = audioItem.getUri();
                }
            }
        }

        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Starts the ringtone service to set a playlist track as ringtone, notification or alarm
     * sound. It refuses with a toast when external storage is not mounted, when there is no
     * playlist or item at the index, and for live streams. ringtoneType must be a RingtoneManager
     * TYPE constant, since getTypeLabel throws for any other value.
     */
    private void setTrackAs(int index, int ringtoneType) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String typeName = getTypeLabel(ringtoneType);
                        Toast msg = Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG);
                        msg.show();
                    } else {
                        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // True unless a telephony manager exists and reports PHONE_TYPE_NONE; a
                        // null manager counts as a phone.
                        boolean gsmNetwork = telMgr != null && telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE ? false : true;

                        // Only the ringtone type (RingtoneManager.TYPE_RINGTONE, 1) is refused on
                        // a device with no phone radio; notification and alarm sounds are allowed
                        // either way.
                        if (gsmNetwork || ringtoneType != 1) {
                            // The service gets the item, the playlist's audio folder and the type;
                            // its outcome comes back as the broadcasts the ringtone receiver
                            // listens for.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                            intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast msg = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                            msg.show();
                        }
                    }
                } else {
                    Toast msg = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    msg.show();
                }
            } else {
                Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                msg.show();
            }
        } else {
            // External storage is not mounted, so the track can't be copied there
            String typeName = getTypeLabel(ringtoneType);
            Toast msg = Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG);
            msg.show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge in milliseconds
     * (86400000 is one day). The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge){
        Intent intent = new Intent(ACTION_LOAD, null, this, Radio39394_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, SAVED_PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
        startService(intent);
        return;
    }

    /**
     * Creates the adapter on first use and otherwise hands the current playlist to the existing
     * one, then scrolls to the position savePlaybackState stored. Does nothing for a null list
     * view.
     */
    void updateListAdapter(ListView listView){
        if(listView != null){
            if(getListAdapter() == null){
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio39394));
            }
            else{
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if(settings != null){
                // Both default to 0, so a first run starts at the top of the list.
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Applies the mode to both the screen's playlist and the service's playlist, which can be
     * different objects, then stores it under PLAYLIST_MODE. The toast is skipped for a null or
     * empty message.
     */
    private void setPlaylistMode(PlaylistMode mode, String message){
        if(playlist != null)
            playlist.setPlaylistMode(mode);

        Playlist servicePlaylist = null;
        if(audioService != null)
            servicePlaylist = audioService.getPlaylist();

        if (servicePlaylist != null){
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences.Editor sharedPrefsEditor;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_CLASS, MODE_PRIVATE);
        if(sharedPreferences != null){
            sharedPrefsEditor = sharedPreferences.edit();
            if(sharedPrefsEditor != null){
                sharedPrefsEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preference synchronously before returning.
                sharedPrefsEditor.commit();
            }
        }

        if(message != null && message.length() > 0){
            showToast(message);
        }
        return;
    }

    /**
     * Same pattern as setPlaylistMode, except the service gets the mode through its own setter
     * rather than through its playlist; stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message){
        if(audioService != null)
            audioService.setRepeatMode(mode);

        if(playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences.Editor sharedPrefsEditor;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_CLASS, MODE_PRIVATE);
        if(sharedPreferences != null){
            sharedPrefsEditor = sharedPreferences.edit();
            if(sharedPrefsEditor != null){
                sharedPrefsEditor.putString("REPEAT_MODE", mode.name());
                sharedPrefsEditor.commit();
            }
        }

        if(message != null && message.length() > 0){
            showToast(message);
        }
        return;
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the last one instead of queueing
     * behind it.
     */
    private void showToast(String message){
        if(message != null && message.length() > 0){
            if(toast == null){
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(toast != null){
                toast.setText(message);
                toast.show();
            }
        }
        return;
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when the argument is true and this
     * screen's playlist is active in the service; for example, true while another playlist is in
     * the service still shows play. Null buttons are looked up again first.
     */
    void updatePlayPauseButtons(boolean showPlayButton){
        boolean showPauseButton = false;

        if(showPlayButton) {
            showPauseButton = isPlaylistActive();
        }

        // Play
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if(showPauseButton)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }

        // Pause
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if(showPauseButton)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }

        return;
    }

    /**
     * True only with a cache service reference, a non-empty URI, and an existing file at the path
     * the cache service gives for that URI.
     */
    final boolean isFileCached(String uri){
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Makes trackIndex current in the playlist, hands the playlist to the service and sends a play
     * intent carrying the index. The item lookup needs a list adapter, or it throws; with no item
     * or no service nothing is sent.
     */
    private void playTrack(int trackIndex){
        if (playlist != null)
            playlist.setCurrentIndex(trackIndex);

        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);

        if (item != null){
            if (audioService != null){
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                // Auto-resume is turned off for a track the user picked.
                audioService.setAutoResume(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra(EXTRA_TRACK_INDEX, trackIndex);
                startService(intent);
                // Clearing the title view makes the next refreshPlaybackUi read the new track's
                // title from the service.
                trackTitleView = null;

                // When not yet bound, the same intent is also used to bind; otherwise the UI is
                // refreshed at once.
                if (!serviceBound){
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /** Keeps the service's playlist in step with a newly loaded or expanded one. */
    void syncServicePlaylist(Playlist newPlaylist){
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.ensureInitialized();

                // When the service already holds this very playlist object, only the playback
                // state is copied. Otherwise the track index is carried over, but only if the
                // service's playlist matches by isSamePlaylist; a different playlist returns
                // without touching the service.
                if (! servicePlaylist.isSameInstance((Object) playlist)) {
                    if (! servicePlaylist.isSamePlaylist(newPlaylist))
                        return;

                    int serviceTrackIndex = servicePlaylist.getCurrentIndex();

                    // The service playlist's index is trusted only if its item is the one the
                    // service is playing. Otherwise the playing item is searched in the new
                    // playlist, first by item and then by URI, leaving -1 when neither matches.
                    if (serviceTrackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(serviceTrackIndex), audioService.getCurrentItem())) {
                        AudioItem serviceItem = audioService.getCurrentItem();

                        serviceTrackIndex = -1;
                        if (serviceItem != null) {
                            serviceTrackIndex = newPlaylist.indexOfItem(serviceItem);
                            if (serviceTrackIndex == -1)  // back-up to matching filename
                                serviceTrackIndex = newPlaylist.indexOfUri(serviceItem.getUri());
                        }
                    }

                    // An index of -1 or out of range leaves the new playlist's own current index.
                    if (newPlaylist.isValidIndex(serviceTrackIndex))
                        newPlaylist.setCurrentIndex(serviceTrackIndex);
                }

                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            // Once both are non-null and no early return happened, the service ends up holding the
            // new playlist.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the time view up again when null; does nothing if the layout has none.
     */
    void setTimeText(String text){
        if(timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);

        if(timeCurrentView != null)
            timeCurrentView.setText(text);

        return;
    }

    void setTrackTitle(String title){
        // statusText is stored even when no title view exists, so it still reaches the saved
        // instance state.
        this.statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);

        if(trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Maps a RingtoneManager type to its display label; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type){
        String typeName;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default: // Should never happen since switch is on menu item group ID.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeName;
    }

    /**
     * Builds a playlist with this screen's folder and current playlist mode, without adding
     * tracks, and asks the manager to fill it from the track arrays and save it after expanding;
     * the result arrives as PLAYLIST_EXPANDED. If the builder returns null, a toast is shown and
     * the list is redrawn from the current playlist instead.
     */
    final void expandPlaylist(){
        Intent intent = new Intent(ACTION_EXPAND, null, this, Radio39394_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
                .setAudioFolder("Radio39394/radio_playlist_285378_297912_39394")
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(getClass().getName())
                .build();

        if (newPlaylist != null){
            intent.putExtra(EXTRA_PLAYLIST, newPlaylist);
            intent.putExtra(EXTRA_FILES_RES_ID, R.array.Radio39394_track_files);
            intent.putExtra(EXTRA_TITLES_RES_ID, R.array.Radio39394_track_titles);
            intent.putExtra(EXTRA_DESCRIPTIONS_RES_ID, R.array.Radio39394_track_descriptions);
            intent.putExtra(EXTRA_TRACK_TYPES_RES_ID, R.array.Radio39394_track_types);
            intent.putExtra(EXTRA_FILENAME, SAVED_PLAYLIST_FILENAME);
            intent.putExtra(EXTRA_SAVE_AFTER_EXPANDING, true);
            startService(intent);

            // Shows the spinner now, or sets progressPending if the refresh item does not exist
            // yet.
            showRefreshProgress();
        } else {
            Toast msg = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            msg.show();

            ListView listView = getListView();
            updateListAdapter(listView);
        }
    }

    /**
     * Prefers the screen's playlist, then the service, then SEQUENTIAL. mode starts null, so the
     * outer branch always runs.
     */
    final PlaylistMode getPlaylistMode(){
        PlaylistMode mode = null;

        if (mode == null){
            if(playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListAdapter can restore them with
     * setSelectionFromTop; for example, row 5 scrolled up by 30 pixels stores listIndex 5 and
     * listTop -30. With a playlist, its playback state name and current index are stored as well.
     */
    private void savePlaybackState(){
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
        if(sharedPreferences != null){
            SharedPreferences.Editor sharedPrefsEditor = sharedPreferences.edit();
            if (sharedPrefsEditor != null){
                sharedPrefsEditor.putInt("listIndex", index);
                sharedPrefsEditor.putInt("listTop", top);

                if (playlist != null){
                    sharedPrefsEditor.putString("playerState", playlist.getPlaybackState().name());
                    sharedPrefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                sharedPrefsEditor.commit();
            }
        }
    }

    /**
     * True when a service exists and its playlist matches this screen's by isSamePlaylist, not by
     * identity.
     */
    final boolean isPlaylistActive(){
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds a text/plain share intent. With a current track in the service, its text is used
     * unless it equals no_track, followed by the URI when the item allows it; otherwise the
     * playlist's current item goes through getNowPlayingText. An empty result falls back to the
     * app title in listening_to, while a URI-only text from the first branch is sent without
     * listening_to.
     */
    private Intent createShareIntent(){
        String nowPlaying = "";

        if(audioService != null && audioService.hasCurrentTrack()){
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track))){
                nowPlaying = getString(R.string.listening_to, title);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if(audioItem != null && audioItem.includeUriInShare()){
                if (nowPlaying.length() > 0)
                    nowPlaying += " ";

                nowPlaying += audioItem.getUri();
            }
        }
        else if(playlist != null && playlist.getCurrentIndex() != -1){
            AudioItem audioItem = playlist.getCurrentItem();
            nowPlaying = getNowPlayingText(audioItem);
        }

        if (nowPlaying.length() == 0){
            nowPlaying = getString(R.string.listening_to, UiHelper.getTitle(this, themeIndex));
        }

        // Create share intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * Puts the indeterminate progress view on the refresh item, or sets progressPending so
     * onCreateOptionsMenu applies it once the item exists.
     */
    private void showRefreshProgress(){
        if(refreshMenuItem != null){
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
            progressPending = true;

        return;
    }

    /**
     * Clears the spinner and also any spinner still pending.
     */
    final void hideRefreshProgress(){
        if(refreshMenuItem != null){
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Brings the title, time and buttons in line with the service, but only while this screen's
     * playlist is the active one. The title is read from the service only while trackTitleView is
     * null, that is after playTrack or onStop cleared it. A position of -1 shows 0:00.
     */
    final void refreshPlaybackUi(){
        if(audioService != null && isPlaylistActive()){
            if(audioService.hasCurrentTrack()) {
                if(trackTitleView == null){
                    String title = audioService.getNowPlayingText();
                    setTrackTitle(title);
                }

                int position = audioService.getCurrentPosition();
                if(position != -1){
                    String text = TimeFormatter.format(position);
                    setTimeText(text);
                }
                else
                    setTimeText("0:00");

                // Schedules the progress updater one second ahead while playing; each call of this
                // method posts another one.
                if(audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(progressUpdater, 1000L);
            }
            else
                setTimeText("0:00");

            updatePlayPauseButtons(audioService.isPlaying());
        }

        return;
    }

    /**
     * Sends the current playlist to the manager to write to the saved file; its PLAYLIST_SAVED
     * reply leads to no action in the receiver.
     */
    final void savePlaylist(){
        Intent intent = new Intent(ACTION_SAVE, null, this, Radio39394_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, SAVED_PLAYLIST_FILENAME);
        intent.putExtra(EXTRA_PLAYLIST, playlist);
        startService(intent);
    }

    /**
     * Called by the service connection and the progress updater before they read the service; the
     * screen keeps no shared state outside its fields, so there is nothing to refresh.
     */
    static void refreshSharedState(){
    }

    /** What the service connection passes to setAutoResume, as playTrack does: false. */
    static boolean isAutoResume(){
        return false;
    }

    /** The track info dialog's views are filled in onPrepareDialog when it is shown. */
    void prepareTrackInfo(){
    }

    /**
     * With the reference gone, isFileCached returns false and the download and delete menu actions
     * go through start-service intents instead.
     */
    void clearCacheState(){
        audioCacheService = null;
    }

    /** Called when an activity launched exits, giving you the requestCode you started it with,
     *  the resultCode it returned, and any additional data from it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        // The ad helper sees the back press before the default handling runs.
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /** Apps with separate Play and Pause buttons invoke UI logic through this onClick method. */
    @Override
    public void onClick(View current){
        if (current != null){
            int buttonId = current.getId();

            if (buttonId == R.id.play){ // Play
                Intent intent = null;
                if (audioService != null){
                    // Play always hands this screen's playlist to the service first and starts it
                    // at its current index, or at 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : 0);
                    // The same player type value, 3, is sent by onStart when binding.
                    intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(intent);

                    Analytics.trackEvent("Radio", "Play", LOG_TAG);
                }
            } else if (buttonId == R.id.pause){  // Pause
                Intent intent = null;
                if (audioService != null){
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (buttonId == R.id.stop){  // Stop
                Intent intent = null;
                if (audioService != null){
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (buttonId == R.id.prev){ // Previous
                // Previous and next go through the service only when this playlist is active;
                // otherwise they move the playlist's cursor and redraw the list without starting
                // playback, or toast when there is no playlist.
                if (isPlaylistActive()){
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null){
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    msg.show();
                }
            } else if (buttonId == R.id.next){  // Next
                if (isPlaylistActive()){
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null){
                    playlist.moveToNext(AdvanceMode.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    msg.show();
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // Anything other than SEQUENTIAL turns shuffle off by switching back to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            } else if (buttonId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
                // when there is no playlist.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (mode) {
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }

        return;
    }

    /**
     * Called when an item in the context menu is selected.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = false;

        // The item id is the list position that onCreateContextMenu stored; -1 skips all groups
        // and goes to the framework.
        int selectedPosition = item.getItemId();

        if (selectedPosition != -1) {
            processed = true;
            // listOffset turns the list position into a playlist index.
            selectedPosition += listOffset;

            switch (item.getGroupId()) {
                case MENU_GROUP_SET_RINGTONE:
                    if (ringtoneEnabled)
                        setTrackAs(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                    break;

                case MENU_GROUP_SET_NOTIFICATION:
                    if (notificationEnabled)
                        setTrackAs(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case MENU_GROUP_SET_ALARM:
                    if (alarmEnabled)
                        setTrackAs(selectedPosition, RingtoneManager.TYPE_ALARM);
                    break;

                case MENU_GROUP_SHARE:
                    if (shareEnabled) {  // Always true...
                        String nowPlaying;
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(selectedPosition);

                            if (audioItem != null) {
                                nowPlaying = getNowPlayingText(audioItem);

                                // Empty text falls back to the app title, as in createShareIntent.
                                if (nowPlaying.length() == 0)
                                    nowPlaying = getString(R.string.listening_to, UiHelper.getTitle(this, themeIndex));

                                // Create share intent
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast msg = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                msg.show();
                            }
                        } else {
                            Toast msg = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            msg.show();
                        }

                        if (shareIntent != null)
                            startActivity(shareIntent);
                    }
                    break;

                case MENU_GROUP_SHOW_TRACK_INFO:
                    if (playlist != null){
                        AudioItem audioItem = playlist.getItem(selectedPosition);

                        if (audioItem != null) {
                            // The item is stored in trackInfoItem before showDialog because
                            // onPrepareDialog reads it there to choose and start a loader.
                            audioItem.getTrackType().isLiveStream();
                            this.trackInfoItem = audioItem;
                            showDialog(GET_TRACK_INFO_DIALOG);
                        }
                    }
                    break;

                case MENU_GROUP_DOWNLOAD_AND_PLAY:
                    if (playlist != null){
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        // Only downloadable, non-live items are fetched. With the cache service
                        // reference the call is direct; otherwise a DOWNLOAD intent starts the
                        // service with the URI and the AUTOPLAY flag, which here is true, matching
                        // the last direct argument.
                        if(audioItem != null && audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream()) {
                            if(audioCacheService != null)
                                audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            else{
                                Intent serviceIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
                                startService(serviceIntent);
                            }

                            Analytics.trackEvent("Radio", "Play", LOG_TAG);
                        }
                    }
                    break;

                case MENU_GROUP_DOWNLOAD:
                    if (playlist != null){
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        // Same as download-and-play, with autoplay false in both the direct call
                        // and the intent.
                        if(audioItem != null && audioItem.isDownloadable() && ! audioItem.getTrackType().isLiveStream()) {
                            if(audioCacheService != null)
                                audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            else{
                                Intent serviceIntent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
                                serviceIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_CANCEL_DOWNLOAD:
                    // Cancelling needs the cache service reference; without it nothing happens.
                    if (playlist != null && audioCacheService != null){
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

                // Play now and play next both start the chosen track at once through playTrack.
                case MENU_GROUP_PLAY_NOW:
                    playTrack(selectedPosition);

                    Analytics.trackEvent("Radio", "Play", LOG_TAG);
                    break;

                case MENU_GROUP_PLAY_NEXT:
                    playTrack(selectedPosition);

                    Analytics.trackEvent("Radio", "Play", LOG_TAG);
                    break;

                case MENU_GROUP_PAUSE_AFTER_CURRENT:
                    // Acts only on the row that is current in the active playlist, then sends the
                    // pause right away with auto-resume off.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)){
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case MENU_GROUP_STOP_AFTER_CURRENT:
                    // Same check as pause-after-current, sending the stop action instead.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)){
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case MENU_GROUP_CLEAR_CURRENT:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // For the current track of the active playlist, the service's position is
                        // reset even without the cache service, and the cache value for the URI is
                        // set to 0 when possible. For any other row only the cache value is reset,
                        // which needs the cache service.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();

                            if(audioCacheService != null)
                                audioCacheService.setInt(playlist.getItemUri(selectedPosition), 0);

                            changed = true;
                        } else {
                            if(audioCacheService != null){
                                audioCacheService.setInt(playlist.getItemUri(selectedPosition), 0);
                                changed = true;
                            }
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case MENU_GROUP_DELETE_FROM_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedPosition);
                        if (audioItem != null) {
                            // Deletion goes directly through the cache service when it is
                            // referenced, otherwise through a DELETE intent with the URI.
                            if(audioCacheService != null)
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            else{
                                Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    processed = false;
                    break;
            }
        }

        // Unhandled groups and a -1 id go to the framework.
        if (!processed)
            processed = super.onContextItemSelected(item);

        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // No player controls on start
        ViewStub playerControlsView = (ViewStub) findViewById(R.id.music_controls);
        if(playerControlsView != null){
            // The stub is replaced with the radio controls layout; an inflated id of -1 keeps the
            // id the layout itself gives the inflated view.
            playerControlsView.setLayoutResource(R.layout.radio_controls);
            playerControlsView.setInflatedId(-1);
            View inflatedView = playerControlsView.inflate();
            if(inflatedView == null){
                playerControlsView.setVisibility(View.GONE);
            }
        }

        // The buttons are found after inflation, so the play, pause and stop views from the
        // controls layout exist; their clicks come to onClick.
        playButton = (ImageButton) findViewById(R.id.play);

        if(playButton != null)
            playButton.setOnClickListener(this);

        pauseButton = (ImageButton) findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);

        stopButton = (ImageButton) findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);

        Analytics.init((Context) this);

        // themeIndex starts at -1, so a new activity always reads the theme color here.
        if (themeIndex == -1){
            themeIndex = UiHelper.getThemeColor(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null){
            UiHelper.setDisplayHomeAsUp(actionBar, false);
            UiHelper.applyThemeColor(actionBar, themeIndex);
        }

        final ListView listView = getListView();

        // A long press on a row builds its menu in onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if(backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio39394_background_image);

        boolean restoringTrackInfo = false;

        if(savedInstanceState != null){
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // restoringTrackInfo is true when a track info dialog was showing or still loading,
            // and it changes the age limit used for loading below.
            restoringTrackInfo = showingTrackInfo || trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            // The restored title is shown at once, before the service sends anything.
            if(statusText != null)
                setTrackTitle(statusText);

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // If the manager is not already loading or expanding, the playlist is either built
        // directly from the four resource arrays when not expandable, or loaded from the saved
        // file, in which case the refresh item is needed.
        if(!Radio39394_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio39394_track_types, R.array.Radio39394_track_files);

            if(!playlistExpandable){
                // getPlaylistMode is read before the field is assigned, so it comes from the
                // service or falls back to SEQUENTIAL.
                playlist = new PlaylistBuilder(this)
                        .setAudioFolder("Radio39394/radio_playlist_285378_297912_39394")
                        .addTracks(this, R.array.Radio39394_track_files, R.array.Radio39394_track_titles, R.array.Radio39394_track_descriptions, R.array.Radio39394_track_types)
                        .setExpandMode(ExpandMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setActivityClassName(getClass().getName())
                        .build();

                updateListAdapter(listView);
            } else {
                needRefreshAction = true;
                // A restored track info dialog wants the saved playlist regardless of its age
                loadPlaylist(restoringTrackInfo ? 0L : 1000L * 60 * 60 * 24);
            }
        } else {
            // The manager is already busy, and its reply will come through the receiver. On a
            // fresh start no saved state holds the refresh flag, so it is worked out here.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio39394_track_types, R.array.Radio39394_track_files);
                needRefreshAction = playlistExpandable;
            }

            if(Radio39394_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }

        // The hardware volume keys then adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.onCreateAds();
        AppInitializer.initialize(this);
    }

    /**
     * Builds the long-press menu for a row with a valid playlist index: track info only when the
     * item exists, then the ringtone, notification, alarm and share entries whose flags are set.
     * Each entry stores the raw list position as its item id, and onContextItemSelected adds
     * listOffset to it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int selectedPosition = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(selectedPosition)){
            AudioItem audioItem = playlist.getItem(selectedPosition);

            if(audioItem != null){
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(MENU_GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneEnabled)
                menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);

            if (notificationEnabled)
                menu.add(MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);

            if (alarmEnabled)
                menu.add(MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Builds each dialog on first show; onPrepareDialog fills in the content each time it is
     * shown. The inflated track info layout is kept in trackInfoView for that step. The progress
     * dialog is indeterminate and cancels through a listener given this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id){
        Dialog dialog;
        switch (id){
            case SHOW_TRACK_INFO_DIALOG:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this))
                        .create();
                break;
            case MEDIA_PLAYER_DIALOG:
                dialog = DialogHelper.createAboutDialog(this);
                break;
            case GET_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTrackTaskListener(
                        this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the options menu, then removes the share item unless shareMenuVisible and the
     * refresh item unless needRefreshAction. A spinner requested earlier is applied once
     * refreshMenuItem is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getSupportMenuInflater();

        // Options
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Share
        if (shareMenuVisible){
            MenuItem shareItem = menu.findItem(R.id.share);

            if(shareItem != null){
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                // The provider's share intent is set once, when the menu is built.
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }
        else
            menu.removeItem(R.id.share);

        // Theme
        UiHelper.addCommonMenuItems(inflater, menu);

        // Refresh
        if(needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if(progressPending) {
                showRefreshProgress();
            }
        }
        else{
            // With refreshMenuItem null, later showRefreshProgress calls only set progressPending.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info task, drops the service and track info references, and clears
     * the background image's drawables.
     */
    @Override
    protected void onDestroy(){
        AdHelper.onStopAds();

        super.onDestroy();

        if(trackInfoLoader != null){
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /** Called when the user selects an item in the list */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id){
        // listOffset maps the row position to a playlist index; a negative index is not played,
        // but the framework still gets the click.
        final int trackIndex = position + listOffset;

        // If track exists
        if (trackIndex >= 0){
            playTrack(trackIndex);

            Analytics.trackEvent("Radio", "Play", LOG_TAG);
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first so updateListAdapter can restore it when the
                // expanded playlist arrives.
                savePlaybackState();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", LOG_TAG);
                Analytics.trackEvent("Radio", "Refresh", null);
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // handled stays false, so UiHelper and super also see this item.
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only with a playlist; without one they pass on to
                // UiHelper and the framework.
                if (playlist != null){
                    setRepeatMode(RepeatMode.OFF, null);
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null){
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null){
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else
                    handled = false;
                break;
            // Stop is sent only when there is a service reference; the item counts as handled
            // either way.
            case R.id.stop:
                if(audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case R.id.goto_current_track:
                // Go to current track only shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }

        // Unhandled items go first to UiHelper's common menu items, then to the framework.
        if(!handled)
            handled = UiHelper.handleCommonMenuItem(this, item);

        if(!handled)
            handled = super.onOptionsItemSelected(item);

        return handled;
    }

    /**
     * Saves the scroll position and playback state on every pause, so updateListAdapter later
     * reads fresh values.
     */
    @Override
    protected void onPause(){
        AdHelper.preloadAd();
        AdHelper.onPauseAds();
        super.onPause();

        savePlaybackState();

        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        super.onPrepareDialog(id, dialog);

        if (id == SHOW_TRACK_INFO_DIALOG) {
            // Each section shows its heading, line and text only when its field is non-empty;
            // otherwise all three are hidden. Missing views are skipped one by one.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }

                View horizontalLine1 = null;
                View horizontalLine2 = null;
                TextView textBox = null;
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                horizontalLine1 = trackInfoView.findViewById(R.id.artist_line);
                textBox = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.VISIBLE);

                    if (textBox != null) {
                        textBox.setText(trackInfoArtist);
                        textBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.GONE);

                    if (textBox != null)
                        textBox.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                horizontalLine1 = trackInfoView.findViewById(R.id.album_line);
                textBox = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.VISIBLE);

                    if (textBox != null) {
                        textBox.setText(trackInfoAlbum);
                        textBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.GONE);

                    if (textBox != null)
                        textBox.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                horizontalLine1 = trackInfoView.findViewById(R.id.year_line);
                textBox = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.VISIBLE);

                    if (textBox != null) {
                        textBox.setText(trackInfoYear);
                        textBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.GONE);

                    if (textBox != null)
                        textBox.setVisibility(View.GONE);
                }

                // The shoutcast section uses horizontalLine2; the other sections reuse
                // horizontalLine1.
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                horizontalLine2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textBox = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (horizontalLine2 != null)
                        horizontalLine2.setVisibility(View.VISIBLE);

                    if (textBox != null) {
                        textBox.setText(trackInfoShoutcast);
                        textBox.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (horizontalLine2 != null)
                        horizontalLine2.setVisibility(View.GONE);

                    if (textBox != null)
                        textBox.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                horizontalLine1 = trackInfoView.findViewById(R.id.description_line);
                textBox = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.VISIBLE);

                    if (textBox != null) {
                        textBox.setText(trackInfoDescription);
                        textBox.setVisibility(View.VISIBLE);

                        // The scroll runs in a posted runnable, so it happens after the dialog
                        // lays out the new text.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                            scrollView.post(new ScrollToOffsetRunnable(this, scrollView));
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (horizontalLine1 != null)
                        horizontalLine1.setVisibility(View.GONE);

                    if (textBox != null)
                        textBox.setVisibility(View.GONE);
                }
            }
        }
        else if (id == GET_TRACK_INFO_DIALOG){
            // Live streams are read through StreamInfoTask on the URI. Assets are read through
            // MetadataLoadTask on an opened asset descriptor. Everything else goes through
            // RemoteInfoTask. The task is kept in trackInfoLoader so it can be cancelled.
            final AudioItem audioItem = this.trackInfoItem;

            if (audioItem != null){
                if (audioItem.getTrackType().isLiveStream()){
                    this.trackInfoItem = audioItem;
                    AltTrackInfoLoadListener listener = new AltTrackInfoLoadListener(this, audioItem);
                    StreamInfoTask task = new StreamInfoTask(listener);
                    trackInfoLoader = task;
                    task.execute(new String[]{audioItem.getUri()});
                } else {
                    this.trackInfoItem = audioItem;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(this, audioItem);

                    if (audioItem.isAsset()){
                        MetadataLoadTask loader = new MetadataLoadTask(callback);
                        trackInfoLoader = loader;
                        AssetFileDescriptor assetFile;

                        try {
                            String audioFile = audioItem.getUri();
                            // Asset paths are relative to the playlist's audio folder, with the
                            // same fixed folder the builders use when there is no playlist; for
                            // example, folder F and URI a.mp3 give F/a.mp3. An empty folder leaves
                            // the URI as it is.
                            String audioFolder = playlist != null ? playlist.getAudioFolder() : "Radio39394/radio_playlist_285378_297912_39394";

                            if (audioFolder != null && !"".equals(audioFolder))
                                audioFile = audioFolder + "/" + audioFile;

                            assetFile = this.getAssets().openFd(audioFile);
                            loader.execute(new AssetFileDescriptor[]{assetFile});
                        } catch (IOException e) {
                            // When the asset cannot be opened the loader never runs, the track
                            // info state is cleared, and the error is reported through a runnable
                            // posted on the handler.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            trackInfoItem = null;

                            if (handler != null){
                                handler.post(new TrackInfoErrorTask2(this, audioItem));
                            }
                        }
                    } else {
                        RemoteInfoTask loader = new RemoteInfoTask(callback);
                        trackInfoLoader = loader;
                        loader.execute(new String[]{audioItem.getUri()});
                    }
                }
            } else {
                // With no item to look up, a toast runnable is posted and the failure is sent to
                // analytics.
                if (handler != null)
                    handler.post(new TrackInfoToast(this));

                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == MEDIA_PLAYER_DIALOG){
            // The about dialog is prepared by DialogHelper.
            DialogHelper.prepareAboutDialog(dialog);
        }

        return;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        boolean handled = super.onPrepareOptionsMenu(menu);

        return handled;
    }

    /**
     * When the activity comes back from stopped, an expandable playlist is refreshed from the
     * manager's last status: EXPANDED starts a new expansion, SAVED reloads with the one-day limit
     * (86400000 ms) that onCreate also uses, and any other status leaves it as it is.
     */
    @Override
    protected void onRestart(){
        super.onRestart();

        if(playlistExpandable){
            AdHelper.isEnabled();
            PlaylistStatus playlistStatus = Radio39394_PlaylistManager.getStatus(this);
            if(playlistStatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if(playlistStatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    /**
     * Keeps the list state until onResume, where the list view applies it once and the field is
     * cleared.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume(){
        super.onResume();

        if (savedListState != null){
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        AdHelper.onActivityResumed(this);
    }

    /**
     * Sets retainingConfiguration, which onPause clears again.
     */
    @Override
    public Object onRetainNonConfigurationInstance(){
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, track info dialog state, refresh flags and title; onCreate and
     * onRestoreInstanceState read them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // Save list state
        savedListState = getListView().onSaveInstanceState();
        // The list state is also kept in savedListState, so onResume applies it again if the
        // activity resumes without being recreated.
        outState.putParcelable("listState", savedListState);

        // Save track info if retrieved or retrieving
        if (trackInfoItem != null)
            outState.putParcelable("GettingTrackInfo", trackInfoItem);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if(showingTrackInfo && trackInfoView != null){
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null){
                // The dialog's scroll offset is stored only while it is showing; otherwise no
                // offset is stored and onCreate restores 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds the audio service and registers the three receivers, each guarded so that a second
     * onStart without onStop does not do it twice; onStop reverses all of it. refreshPlaybackUi at
     * the end does nothing while audioService is null.
     */
    @Override
    protected void onStart(){
        super.onStart();

        AdHelper.showAd(this);

        // theme
        UiHelper.applyThemeColor(getSupportActionBar(), themeIndex);

        // player type
        playerType = PodcastPreferences.getPlaybackMode(this);

        // audio service
        if (!serviceBound && !serviceBinding){
            // serviceBinding is set before bindService so a second onStart before the connection
            // completes does not bind again.
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // broadcasts
        if(audioServiceReceiver == null){
            IntentFilter intentFilter = new IntentFilter(Radio39394$AudioServiceReceiver.BROADCAST_STATE_CHANGED);
            intentFilter.addAction(Radio39394$AudioServiceReceiver.BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            intentFilter.addAction(Radio39394$AudioServiceReceiver.BROADCAST_POSITION_CHANGED);
            intentFilter.addAction(Radio39394$AudioServiceReceiver.BROADCAST_TRACK_CHANGED);
            intentFilter.addAction(Radio39394$AudioServiceReceiver.BROADCAST_ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio39394$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentFilter);
        }

        if(ringtoneReceiver == null){
            IntentFilter intentFilter = new IntentFilter(Radio39394$SetRingtoneReceiver.RINGTONE_SET);
            intentFilter.addAction(Radio39394$SetRingtoneReceiver.ERROR);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio39394$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentFilter);
        }

        if(playlistManagerReceiver == null){
            IntentFilter filter = new IntentFilter(ACTION_PLAYLIST_LOADED);
            filter.addAction(ACTION_PLAYLIST_NOT_LOADED);
            filter.addAction(ACTION_PLAYLIST_SAVED);
            filter.addAction(ACTION_PLAYLIST_EXPANDED);
            filter.addAction(ACTION_ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio39394$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Brings the screen in line with a service that is already referenced, for example after a
        // restart, since broadcasts sent while stopped were not received.
        refreshPlaybackUi();
        Analytics.trackActivityStart(this, "Radio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds the service and unregisters all receivers. trackTitleView and seekBar are
     * cleared so that they are looked up again after the next start.
     */
    @Override
    protected void onStop(){
        super.onStop();

        // Playlist
        if (playlistExpandable && !Radio39394_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        // Load task
        if (loadTask != null){
            loadTask.cancel(true);
            loadTask = null;
        }

        // audio service
        if (serviceBound || serviceBinding){
            // Unbinds even while a bind is still pending, since bindService was already called
            // with this connection.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // receivers
        if(audioServiceReceiver != null){
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if(ringtoneReceiver != null){
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistManagerReceiver != null){
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        // Also clears progressPending, so a spinner requested while stopping is dropped.
        hideRefreshProgress();

        AdHelper.onDestroyAds();
        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint(){
    }
}
