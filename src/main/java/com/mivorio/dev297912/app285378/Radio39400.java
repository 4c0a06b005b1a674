/*
 * Runs one radio playlist screen. It builds or loads the playlist, lists its tracks with transport
 * buttons, and sends play, pause, stop and skip requests as intents to a bound AudioService. When
 * onCreate starts, the playlist is either built straight from resource arrays or requested from
 * Radio39400_PlaylistManager. That result arrives later through PlaylistManagerReceiver, which
 * stores it in playlist and calls syncServicePlaylist, updateListAdapter and refreshPlaybackState
 * here. onStart binds the service and registers three receivers, onStop saves, unbinds and
 * unregisters, and audioService stays null until the connection sets it, so every service use is
 * null-checked. Context menus, dialogs and the share action all read the same playlist and
 * trackInfo fields, which onSaveInstanceState and onCreate carry across recreation.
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
import android.os.Build;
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

import java.io.IOException;

/**
 * List activity for one radio playlist. It mirrors AudioService state only while its own playlist
 * is the one the service holds (see isPlaylistPlaying); otherwise the transport buttons act on the
 * local list alone.
 */
public class Radio39400 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
     * it every time it is shown.
     */
    private static final int BACKGROUND_OPTIONS_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_GETTING_DIALOG = 3;

    /**
     * 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in an int. It is the maximum age handed
     * to loadPlaylist from onCreate and onRestart.
     */
    private static final long EXPIRE_THRESHOLD_MSECS = (1 * 24 * 60 * 60 * 1000);  // 1 day.

    /**
     * Kept current by setTrackTitle even when the title view is missing. It is saved under
     * STATUS_TEXT, so a recreated screen shows the same title before the service reports again.
     */
    String statusText; // Text of the audio player.

    // Context menu group ids.
    private static final int SET_RINGTONE_MENU_ID = 1;
    /**
     * The values are distinct, so the menu group id alone tells onContextItemSelected which action
     * was chosen. The item id is left free to carry the adapter position.
     */
    private static final int SET_NOTIFICATION_SOUND_MENU_ID = 2;
    private static final int SET_ALARM_SOUND_MENU_ID = 3;
    private static final int CONTEXT_MENU_SHARE_ID = 4;
    private static final int CONTEXT_MENU_TRACK_INFO_ID = 6;
    private static final int CONTEXT_MENU_CACHE_AND_PLAY_ID = 11;
    private static final int CONTEXT_MENU_CACHE_ID = 12;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE_TMP = 13;
    private static final int CONTEXT_MENU_PLAY_ID = 14;
    private static final int CONTEXT_MENU_PLAY_FROM_CACHE_ID = 15;
    private static final int CONTEXT_MENU_PAUSE_ID = 16;
    private static final int CONTEXT_MENU_STOP_ID = 17;
    private static final int CONTEXT_MENU_ITEM_CACHE = 18;
    private static final int CONTEXT_MENU_REMOVE_FROM_CACHE = 19;

    /**
     * Holds the loaded background drawable; onDestroy clears both its image and background and
     * drops the reference.
     */
    private ImageView backgroundImage;
    /**
     * Set by onCreateOptionsMenu only when needRefreshAction is true. While it is null,
     * showRefreshProgress cannot swap in the progress view and records the request in
     * refreshInProgress instead.
     */
    private MenuItem refreshMenuItem;
    /**
     * True while a refresh spinner is owed but the menu item did not exist yet. It is saved across
     * recreation so the rebuilt menu shows the spinner at once.
     */
    private boolean refreshInProgress;
    /**
     * Decides whether the refresh item stays in the options menu; onCreate sets it whenever the
     * resource track list is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Result of Playlist.isExpandable for the resource arrays. It decides whether onStop saves the
     * playlist and whether onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Cleared in onStop. Together with bindingRequested it keeps each bindService matched by
     * exactly one unbindService.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called and cleared in onStop, so onStart and playTrack do not
     * bind a second time before the connection callback arrives.
     */
    private boolean bindingRequested = false;
    /**
     * These three switches each gate both adding the matching context menu entry and acting on it.
     * All start false, so those entries are not offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    /**
     * Gates the share entry in the context menu and its handling.
     */
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider to
     * it.
     */
    private boolean showShareAction = false;
    boolean audioCacheBound = false;
    /**
     * Each receiver is created and registered in onStart and unregistered and nulled in onStop; a
     * non-null field means the receiver is currently registered.
     */
    private Radio39400$AudioServiceReceiver audioServiceReceiver;
    /**
     * Null before the connection delivers the service and again after onDestroy, so every use of
     * it is guarded.
     */
    AudioService audioService;
    private Radio39400$SetRingtoneReceiver setRingtoneReceiver;
    private Radio39400$PlaylistManagerReceiver playlistManagerReceiver;

    // The offset used when we need to get the position in the playlist.
    private int listOffset;
    /**
     * The list shown on screen. It can be a different object from the service's playlist even with
     * the same tracks, which is why comparisons use isSamePlaylist rather than identity.
     */
    Playlist playlist;
    /**
     * The trackInfo text fields are filled by the lookup callbacks, rendered by onPrepareDialog
     * and saved in onSaveInstanceState under matching keys.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog should show filled values; onPrepareDialog leaves the dialog's
     * views untouched when it is false.
     */
    boolean showingTrackInfo;
    private Toast toast = null;
    /**
     * Scroll offset of the info dialog's text, saved in onSaveInstanceState and read back in
     * onCreate with a default of 0.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The track whose info was requested. It is set before showDialog(TRACK_INFO_GETTING_DIALOG)
     * and saved, so a recreated screen knows a lookup was pending.
     */
    AudioItem trackInfoItem;
    /**
     * The lookup currently running; onDestroy cancels it and clearTrackInfoTask drops it when it
     * ends.
     */
    TrackInfoTask trackInfoTask;
    /**
     * -1 means the theme colour has not been read yet; onCreate fills it once from
     * UiHelper.getThemeColor.
     */
    int themeId = -1;
    /**
     * Non-null while the cache service is available. The cache actions in the context menu then
     * call it directly; otherwise they start AudioCacheService with intents.
     */
    AudioCacheService audioCacheService;

    /**
     * Cached view lookups. A null field is looked up again with findViewById on next use, which is
     * how onStop and playTrack force a fresh title.
     */
    private TextView trackTitleView;
    TextView timeCurrentView;
    /**
     * The blink flag: Radio39400BlinkTask shows the time view when it is set and flips it on every
     * run.
     */
    boolean pendingAutoPlay;
    /**
     * Dropped in onStop along with the title view.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by onCreate and updatePlayPauseButtons, so whichever runs first fills them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Created with the activity on the main thread, so runnables posted from onPrepareDialog run
     * there after the current call returns.
     */
    private final Handler handler = new Handler();

    /**
     * The same file name is used for load, save and expand, so all three work on one saved
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio39400_playlist.json";

    /**
     * Wraps the blink task; PlaylistManagerReceiver starts it when a loaded list finds the service
     * paused.
     */
    ProgressIndicator progressTimer = new ProgressIndicator(new Radio39400BlinkTask(this));
    /**
     * Posted on the time view one second later by refreshPlaybackState while the service is
     * playing.
     */
    Runnable positionUpdater = new Radio39400ProgressTask(this);

    /**
     * The playback connection, used by onStart, playTrack and onStop for binding and unbinding.
     */
    private ServiceConnection audioServiceConnection = new Radio39400ServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Radio39400CacheConnection(this);

    // List state kept from onRestoreInstanceState until onResume.
    private Parcelable listState;

    /**
     * Shared preferences file for the playlist and repeat modes. The list position keys below go
     * to getPreferences instead, which is a separate per-activity file.
     */
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev297912.app285378.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    /**
     * saveListPosition writes all four of these keys, while updateListAdapter reads back only the
     * index and top.
     */
    private static final String PLAYLIST_INDEX_KEY = "listIndex";
    private static final String PLAYLIST_TOP_KEY = "listTop";
    private static final String PLAYBACK_STATE_KEY = "playerState";
    private static final String PLAYBACK_TRACK_KEY = "currentTrack";

    /**
     * Bundle keys for the track info state, written in onSaveInstanceState and read in onCreate.
     */
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_POS__KEY = "TrackInfoScrollY";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

    /**
     * Bundle keys for the refresh spinner, refresh action, expandability and title text, restored
     * in onCreate.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";

    /**
     * Bundle key for the ListView's own saved state, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private static final String LIST_STATE_KEY = "listState";

    /**
     * With a non-empty getTitle(), up to three further non-empty fields follow in parentheses, comma
     * separated: getTitle()="T", getArtist()="A", getAlbum() empty, getYear()="C" gives "T (A, C)". If getTitle() is empty, getUri() alone
     * is used; a null item gives an empty string. A non-empty result is formatted through
     * R.string.listening_to.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String first = item.getArtist();
                String second = item.getAlbum();
                String third = item.getYear();
                boolean hasFirst = first != null && first.length() > 0;
                boolean hasSecond = second != null && second.length() > 0;
                boolean hasThird = third != null && third.length() > 0;

                // Append the available details in parentheses.
                if (hasFirst || hasSecond || hasThird) {
                    String details = text + " (";
                    if (hasFirst) {
                        details = details + first;
                        if (hasSecond) {
                            details = details + ", " + second;
                        }
                        if (hasThird) {
                            details = details + ", " + third;
                        }
                    } else if (hasSecond) {
                        details = details + second;
                        if (hasThird) {
                            details = details + ", " + third;
                        }
                    } else if (hasThird) {
                        details = details + third;
                    }
                    text = details + ")";
                }

                // includeUriInShare() is consulted only here; when getTitle() is empty the else branch already uses getUri()
                // on its own.
                if (item.includeUriInShare()) {
                    // The text is never empty in this branch, so the URI always follows a space:
                    // title "T" and URI "u" give "T u".
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // An empty result stays empty rather than being formatted, so callers can test length() ==
        // 0 and substitute their own fallback.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Runs its checks in order and stops at the first failure with a toast: storage mounted,
     * playlist present, item found, not a live stream, and for ringtones a phone radio. Only after
     * all of them is SetRingtoneService started. A type other than the three RingtoneManager ones
     * makes getSoundTypeName throw if the storage or live-stream message is needed.
     */
    private void setItemAsSound(int menuPos, int type) {
        // Check that we can access external storage, before any other checks.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String msg = getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        Playlist playlist = this.playlist;
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // Get the item from the playlist to deliver to the SetRingtoneService.
        AudioItem item = null;
        // An index rejected by isValidIndex() leaves item null and ends in the could-not-get toast.
        if (playlist.isValidIndex(menuPos)) {
            item = playlist.getItem(menuPos);
        }

        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        // Items for which getTrackType().isLiveStream() is true are refused with the live stream message.
        if (item.getTrackType().isLiveStream()) {
            String msg = getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        // Ringtones can't be set on devices without a phone.
        TelephonyManager manager = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager does not count as Wi-Fi only, so a ringtone is still allowed
        // in that case.
        boolean wifiOnly = manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
        if (wifiOnly && type == RingtoneManager.TYPE_RINGTONE)
        {
            String msg = getString(R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            return;
        }

        // All checks passed, we can deliver the item to our service.
        Intent intent = new Intent(this, SetRingtoneService.class);
        // The service receives the item, the playlist's getAudioFolder() folder and the RingtoneManager type;
        // its results come back as broadcasts handled by SetRingtoneReceiver.
        intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
        intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", type);
        // The result comes back as a broadcast handled by SetRingtoneReceiver.
        startService(intent);
    }
    /**
     * Asks Radio39400_PlaylistManager to load the saved file, passing maxAge on as
     * MAX_AGE_MILLISECS. The outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        // The explicit component means only Radio39400_PlaylistManager handles this request.
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.action.LOAD", null, this, Radio39400_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }
    /**
     * Creates the adapter on the first call and afterwards only swaps the playlist into the
     * existing one. It then scrolls to the position saved by saveListPosition, or to item 0 at
     * offset 0 when nothing is saved. A null list makes it do nothing, and the scroll is applied
     * through getListView() rather than the argument.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio39400);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int index = settings.getInt(PLAYLIST_INDEX_KEY, 0);
                int top = settings.getInt(PLAYLIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }
    /**
     * Both the local and the service playlist get the mode, because they can be separate objects.
     * The enum name is committed synchronously to the shared prefs, and a null or empty message
     * shows no toast, which is what the menu items pass.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = ((audioService != null) ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // Save the playlist mode in our shared prefs.
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        // Display the message if there is one.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Unlike setPlaylistMode, the service receives the mode through its own setRepeatMode rather
     * than through its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save the repeat mode in our shared prefs.
        SharedPreferences settings = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, mode.name());
                editor.commit();
            }
        }

        // Display the message if there is one.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }
    /**
     * From API 33 onward the receivers are registered as not exported, so they only get broadcasts
     * sent from within this app; older versions have no such flag and use the two-argument call.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(receiver, filter);
        }
    }

    /**
     * One Toast instance is reused, so rapid messages replace each other instead of queueing. Null
     * or empty messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Reuse a single toast so messages replace each other.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }
    /**
     * Exactly one of play and pause is visible. Pause shows only when the service is playing and
     * holds this screen's tracks, so playback started elsewhere leaves play showing here.
     */
    void updatePlayPauseButtons(boolean isPlaying)
    {
        // Only show pause button if our playlist is active in the player service.
        boolean showPause = isPlaying && isPlaylistPlaying();

        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * The local index is set first, so a later connection or play press starts from this track.
     * Everything else needs both an adapter item at index and a connected service. In that case
     * the playlist is handed over, auto-resume is turned off, and a play intent carrying
     * TRACK_INDEX is started.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);  // This sets the correct start index even if the service is not yet running.
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // Every hand-over of a playlist to the service in this class is followed by refreshPlaylist().
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);

            startService(intent);
            trackTitleView = null;  // In case the service is already running. This will reset the cached text view.

            // bindingRequested is set before binding so onStart does not request a second bind.
            // When the service is already bound, the state is refreshed right away instead.
            if (!serviceBound)
            {
                bindingRequested = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                refreshPlaybackState();
            }
        }
    }
    /**
     * If the service holds a playlist for which isSameInstance((Object) activity.playlist) is false, the new
     * playlist is only adopted when isSamePlaylist() reports the same tracks; otherwise this returns without
     * touching the service. On adoption, the service's current track is located in the new list
     * and selected, and the service's playback state is copied in. A service without a playlist is
     * given the new one with no checks.
     */
    static void syncServicePlaylist(Radio39400 activity, Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            Playlist audioServicePlaylist = activity.audioService.getPlaylist();

            if (audioServicePlaylist != null) {
                Playlist.ensureInitialized();
                // Make sure that there is not a different playlist active in the service before replacing it.
                if (!audioServicePlaylist.isSameInstance((Object) activity.playlist)) {
                    // Verify that service has the same tracks.
                    if (!audioServicePlaylist.isSamePlaylist(playlist)) {
                        // Not the same tracks, so leave it.
                        return;
                    }

                    // Sync the current track, if there is one.
                    AudioItem currentTrack = null;
                    // The index is recomputed when the service has no selection (-1) or its
                    // selected entry no longer matches getCurrentItem() per AudioItem.isSameItem.
                    int selectedIndex = audioServicePlaylist.getCurrentIndex();
                    // Example: the service's selected index is 4, but its current item sits at
                    // index 1 of the new list. isSameItem fails, indexOfItem returns 1, and
                    // setCurrentIndex(1) selects it. A null current item gives -1, and no
                    // selection is made.
                    if (selectedIndex == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(selectedIndex), activity.audioService.getCurrentItem())) {
                        currentTrack = activity.audioService.getCurrentItem();
                        // Find the index of this item in the new playlist.
                        if (currentTrack != null) {
                            // The lookup tries the item first, then currentTrack.getUri(); if both
                            // return -1, that value reaches the isValidIndex() check below.
                            selectedIndex = playlist.indexOfItem(currentTrack);
                            if (selectedIndex == -1) {
                               selectedIndex = playlist.indexOfUri(currentTrack.getUri());
                            }
                        } else {
                            selectedIndex = -1;
                        }
                    }

                    // Set the selected track.
                    if (playlist.isValidIndex(selectedIndex)) {
                        playlist.setCurrentIndex(selectedIndex);
                    }
                }

                // Update playback state.
                playlist.setPlaybackState(activity.audioService.getPlaybackState());
            }

            // Set the service playlist.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refreshPlaylist();
        }
    }
    /**
     * Looks up the time view only once and skips the update if the layout has no such view.
     */
    void setTimeText(String text) {
        if (this.timeCurrentView == null)
        {
            this.timeCurrentView = (TextView)this.findViewById(R.id.time_current);
        }

        if (this.timeCurrentView != null)
        {
            this.timeCurrentView.setText(text);
        }
    }
    /**
     * Maps the three RingtoneManager types to their labels; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String soundTypeName;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }
    /**
     * statusText is stored even when the view cannot be found, so onSaveInstanceState still saves
     * the latest title.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (this.trackTitleView == null)
        {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null)
        {
            this.trackTitleView.setText(text);
        }
    }
    /**
     * Builds a playlist with folder, modes and activity name but no tracks, and sends it with the
     * resource array ids, which the manager uses to fill in the tracks. SAVE_AFTER_EXPANDING makes
     * the manager save the result too. The outcome arrives as PLAYLIST_EXPANDED or as ERROR with
     * ERROR_EXPANDING, and both hide the spinner started here. If build() returns null, a toast is
     * shown and the current list is redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.action.EXPAND", null, this, Radio39400_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setAudioFolder("Radio39400/radio_playlist_285378_297912_39400")
                                                    .setExpandMode(ExpandMode.AUTOMATIC)
                                                    .setPlaylistMode(this.getPlaylistMode())
                                                    .setRepeatMode(RepeatMode.OFF)
                                                    .setActivityClassName(this.getClass().getName())
                                                    .build();
        if (playlist != null) {
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio39400_track_files);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio39400_track_titles);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio39400_track_descriptions);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio39400_track_types);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Lookup order is the local playlist, then the connected service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top. Row 12 scrolled 30 px above
     * the list edge is saved as index 12 and top -30, and setSelectionFromTop(12, -30) restores
     * exactly that view. The playback state name and current index are added only when a playlist
     * exists.
     */
    private void saveListPosition() {
        // Save our current position in the playlist.
        int index = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        // An empty list has no child at 0, so the offset falls back to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(PLAYLIST_INDEX_KEY, index);
                editor.putInt(PLAYLIST_TOP_KEY, top);
                if (playlist != null) {
                    editor.putString(PLAYBACK_STATE_KEY, playlist.getPlaybackState().name());
                    editor.putInt(PLAYBACK_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is connected and playlist.isSamePlaylist() accepts the service's playlist.
     * Broadcast handling and the transport buttons use this to choose between driving the service
     * and changing only the local list.
     */
    final boolean isPlaylistPlaying() {
        return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    /**
     * When hasCurrentTrack() is true the text comes from the service, and the no_track placeholder is never
     * shared. Otherwise the playlist's getCurrentItem() item is described if getCurrentIndex() is not -1. Empty text falls
     * back to listening_to with UiHelper.getTitle(this, themeId).
     */
    private Intent createShareIntent() {
        String message = "";
        AudioItem item = null;

        if (audioService != null && audioService.hasCurrentTrack()) {
            String songName = audioService.getNowPlayingText();
            // The no_track placeholder is compared by its text, so a service reporting it yields
            // no "listening to" line.
            if (songName != null && songName.length() > 0 && !songName.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, songName);
            }

            item = audioService.getCurrentItem();
            if (item != null && item.includeUriInShare()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = buildNowPlayingText(playlist.getCurrentItem());
        }

        // When neither the service nor the playlist gave any text, the screen's title is shared
        // instead.
        if (message.length() == 0) {
            message = getString(R.string.listening_to, UiHelper.getTitle(this, themeId));
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, message);
        return share;
    }

    /**
     * With the menu item present, the progress layout replaces it at once and no spinner is owed.
     * Without the item, refreshInProgress records the request, and onCreateOptionsMenu calls back
     * here once the item exists.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both the visible spinner and any spinner still owed, so a later menu rebuild does not
     * show it again.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * The track info helpers call this once the trackInfo* fields are set; the dialog's views are
     * filled from them in onPrepareDialog when showDialog shows it.
     */
    void populateTrackInfo() {
    }

    /**
     * The position update and the playback connection call this before they read the service; the
     * screen keeps nothing outside its views and fields, so there is nothing to refresh.
     */
    static void refreshPlayState() {
    }

    /**
     * The connections call this when their service connects or disconnects; no screen state
     * follows them, so there is nothing to refresh. The playback connection hands the result to
     * setAutoResume, so tracks start from the beginning, not from a saved position.
     */
    static boolean refreshState() {
        return false;
    }

    /**
     * The track info callbacks and the progress dialog's cancel call this once the lookup is over.
     */
    void clearTrackInfoTask() {
        trackInfoTask = null;
    }

    /**
     * Once cleared, the cache actions in the context menu fall back to starting AudioCacheService
     * with intents.
     */
    void releaseCacheService() {
        audioCacheService = null;
    }
    /**
     * Acts only when this activity's playlist is the active one. While hasCurrentTrack() is true, the time shown
     * comes from getCurrentPosition(), or "0:00" when it returns -1, and positionUpdater is posted again after 1000 ms
     * while isPlaying() is true. The title is set only when trackTitleView is null, which is the case
     * after onStop or playTrack drop the cached view.
     */
    final void refreshPlaybackState() {
        if (this.audioService != null && isPlaylistPlaying()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                // -1 means the service has no position to report, and "0:00" is shown instead of a
                // formatted time.
                int duration = this.audioService.getCurrentPosition();
                if (duration != -1) {
                    // We are playing so display the elapsed time.
                    String elapsed = TimeFormatter.format(duration);
                    this.setTimeText(elapsed);
                } else {
                    // Display "0:00" when not playing.
                    this.setTimeText("0:00");
                }

                if (this.audioService.isPlaying() && this.timeCurrentView != null)
                {
                    // Scheduling needs the view to post on, so no further update is queued when
                    // timeCurrentView could not be found.
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000);
                }
            } else {
                // Display "0:00" when not playing.
                this.setTimeText("0:00");
            }

            // The buttons are only updated inside the isPlaylistPlaying branch, so another
            // playlist's playback leaves them as they were.
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }
    /**
     * Sends the current list to the manager under the shared file name. The reply arrives as
     * PLAYLIST_SAVED, which the receiver ignores.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.action.SAVE", null, this, Radio39400_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", this.playlist);
        startService(intent);
    }
    @Override
    public void onBackPressed() {
        // The ad helper sees the back press before the default handling finishes the activity.
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts at getCurrentIndex(), or at 0 without a playlist. Prev
     * and next drive the service only while this playlist is active; otherwise they move the local
     * selection and redraw the list without starting playback.
     */
    @Override  // View.OnClickListener
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play)
            {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // PLAYER_TYPE 3 is the same value onStart binds with.
                    int pos = (this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", pos);
                    intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio39400");
                }
            }
            else if (id == R.id.pause)
            {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                if (this.isPlaylistPlaying()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());  // Stop and start on new track.
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                if (this.isPlaylistPlaying()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());  // Stop and start on new track.
                    startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Any mode other than SEQUENTIAL counts as shuffle here, so the toggle always
                // lands on SHUFFLE or SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF. Without a playlist the cycle starts
                // from OFF, so the first tap selects ONE_TRACK.
                switch (this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF)
                {
                    case OFF:
                    {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The group id picks the action and the item id carries the adapter position set by
     * onCreateContextMenu. Every listed group returns true even when its checks skip the action,
     * while an unknown group is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The Context Menu IDs are defined based on the position in the list so we want to get the item selected out first.
        int menuPos = item.getItemId();
        boolean handled = false;
        // A menu item without a position is not one of this screen's entries and goes straight to
        // the superclass.
        if (menuPos != AdapterView.INVALID_POSITION)
        {
            // The menu position is the position in the adapter, but we need the position in the playlist.
            int playlistIndex = menuPos + this.listOffset;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_TRACK_INFO_ID: {
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(playlistIndex);
                        if (selected != null) {
                            this.trackInfoItem = selected;
                            this.showDialog(TRACK_INFO_GETTING_DIALOG);
                        }
                    }

                    break;
                }
                case CONTEXT_MENU_PLAY_ID: {
                    this.playTrack(playlistIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio39400");
                    break;
                }
                // Pause and stop only act on the track loaded in the player service.
                case CONTEXT_MENU_PAUSE_ID: {
                    // isCurrentIndex limits pausing to the row that is actually loaded, so the
                    // menu of another row does nothing.
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistIndex)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);  // Don't queue
                        Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case CONTEXT_MENU_STOP_ID: {
                    if (this.audioService != null && this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistIndex)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);
                        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                // Requires isDownloadable() true and isLiveStream() false. With the cache service bound the request
                // goes to it directly; otherwise a DOWNLOAD intent starts it with AUTOPLAY true.
                // The analytics event fires on both paths.
                case CONTEXT_MENU_CACHE_AND_PLAY_ID: {
                    if (this.playlist != null) {
                        AudioItem item1 = playlist.getItem(playlistIndex);
                        if (item1 != null && item1.isDownloadable() && item1.getTrackType().isLiveStream() == false) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(item1.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
                                startService(intent);
                            }

                            Analytics.trackEvent("Radio", "Play", "Radio39400");
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_CACHE_ID: {
                    if (this.playlist != null) {
                        AudioItem item1 = playlist.getItem(playlistIndex);
                        if (item1 != null && item1.isDownloadable() && item1.getTrackType().isLiveStream() == false) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.downloadFile(item1.getUri(), false, false);
                            } else {
                                // Queue the request.
                                Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_PLAY_FROM_CACHE_ID: {
                    this.playTrack(playlistIndex);
                    Analytics.trackEvent("Radio", "Play", "Radio39400");
                    break;
                }
                case CONTEXT_MENU_REMOVE_FROM_CACHE_TMP: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem sitem = playlist.getItem(playlistIndex);
                        if (sitem != null) {
                            this.audioCacheService.cancelDownload(sitem.getUri());
                        }
                    }
                    break;
                }
                case CONTEXT_MENU_REMOVE_FROM_CACHE: {
                    if (this.playlist != null) {
                        AudioItem sitem = playlist.getItem(playlistIndex);
                        if (sitem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(sitem.getUri());
                            } else {
                                // Queue the request.
                                Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", sitem.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case SET_NOTIFICATION_SOUND_MENU_ID: {
                    if (notificationSoundEnabled) {
                        setItemAsSound(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case SET_ALARM_SOUND_MENU_ID: {
                    if (alarmSoundEnabled) {
                        setItemAsSound(playlistIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Shares the chosen row's text built by buildNowPlayingText, not the track now
                // playing, and falls back to the screen title when that text is empty.
                case CONTEXT_MENU_SHARE_ID: {
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(playlistIndex);
                            if (playlistItem != null) {
                                String message = buildNowPlayingText(playlistItem);
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to, UiHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case SET_RINGTONE_MENU_ID: {
                    if (ringtoneEnabled) {
                        this.setItemAsSound(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                // When this playlist is the service's and isCurrentIndex(playlistIndex) holds, the service gets
                // refreshPlaylist(), setAutoResume(false) and resetPosition() before any cache request. The list is redrawn whenever the
                // service or the cache service was called.
                case CONTEXT_MENU_ITEM_CACHE: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean update;
                        // This branch applies only when the chosen row is the service's current
                        // track of this same list.
                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistIndex)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();

                            if (this.audioCacheService != null) {
                                this.audioCacheService.setInt(this.playlist.getItemUri(playlistIndex), 0);
                            }
                            update = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setInt(this.playlist.getItemUri(playlistIndex), 0);
                            update = true;
                        } else {
                            update = false;
                        }

                        if (update) {
                            BaseAdapter listAdapter = (BaseAdapter)this.getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                default: {
                    // Unknown groups return the superclass result at once and skip the handled
                    // flag below.
                    return super.onContextItemSelected(item);
                }
            }

            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }
    /**
     * Order matters: the controls stub is inflated before the buttons are looked up, and the theme
     * colour is read before it is applied to the action bar. Saved state is restored next. The
     * playlist source is chosen last, after needRefreshAction and playlistExpandable have their
     * saved values.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The stub slot music_controls is replaced by the radio_controls layout. An inflated id of
        // -1 (View.NO_ID) lets the inflated layout keep its own ids, which the findViewById calls
        // below depend on.
        ViewStub v = (ViewStub)findViewById(R.id.music_controls);
        if (v != null) {
            v.setLayoutResource(R.layout.radio_controls);
            v.setInflatedId(-1);
            View inflated = v.inflate();
            if (inflated == null) {
                v.setVisibility(View.GONE);
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        Analytics.init((Context) this);

        if (this.themeId == -1) {
            this.themeId = UiHelper.getThemeColor(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setDisplayHomeAsUp(actionBar, false);
            UiHelper.applyThemeColor(actionBar, themeId);
        }

        ListView view = getListView();
        registerForContextMenu(view);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio39400_background_image);
        }

        boolean trackInfoPending = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
            // True when a lookup was running or the info dialog was open before recreation.
            trackInfoPending = (trackInfoItem != null) || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_POS__KEY, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                this.setTrackTitle(statusText);
            }

            // Setting this to true before create the options menu means it will be shown in progress state if the activity was destroyed and recreated.
            refreshInProgress = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // First we try to get the preexisting playlist.
        if (!Radio39400_PlaylistManager.isLoading(this)) {
            // There is no loaded playlist, so try to load from storage.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio39400_track_types, R.array.Radio39400_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Try to load from storage.
                loadPlaylist(trackInfoPending ? 0 : EXPIRE_THRESHOLD_MSECS);
            } else {
                // Just load normal playlist.
                this.playlist = new PlaylistBuilder(this).setAudioFolder("Radio39400/radio_playlist_285378_297912_39400")
                                                        .addTracks(this, R.array.Radio39400_track_files, R.array.Radio39400_track_titles, R.array.Radio39400_track_descriptions, R.array.Radio39400_track_types)
                                                        .setExpandMode(ExpandMode.AUTOMATIC)
                                                        .setPlaylistMode(getPlaylistMode())
                                                        .setRepeatMode(RepeatMode.OFF)
                                                        .setActivityClassName(this.getClass().getName())
                                                        .build();
                updateListAdapter(view);
            }
        } else {
            // There is a loaded playlist ready.
            if (savedInstanceState == null) {
                // Starting fresh so check if more tracks have been added in this version.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio39400_track_types, R.array.Radio39400_track_files);
                needRefreshAction = playlistExpandable;
            }

            // If an expansion is already running, the spinner is shown now; its end is reported to
            // PlaylistManagerReceiver.
            if (Radio39400_PlaylistManager.isExpanding(this)) {
                // The playlist is loading now so show that it is loading.
                this.showRefreshProgress();
            }
        }

        // This allows the volume buttons to work even if we don't have a playlist ready yet, or it is empty for some reason.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdHelper.canShowInterstitial();

        AppInitializer.initialize(this);
    }

    /**
     * Entries use a feature constant as group id and the adapter position as item id;
     * onContextItemSelected depends on that pairing. No entries are added when the playlist is
     * missing or isValidIndex() rejects the index.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The Context Menu IDs are defined based on the position in the list so we want to get the item selected out first.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        // The menu position is the position in the adapter, but we need the position in the playlist.
        int playlistIndex = info.position + this.listOffset;

        if (this.playlist != null) {
            if (this.playlist.isValidIndex(playlistIndex)) {
                AudioItem item = this.playlist.getItem(playlistIndex);

                // A missing item gets the generic header and no track info entry, but the sound
                // and share entries are still added.
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_MENU_TRACK_INFO_ID, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                if (ringtoneEnabled) {
                    menu.add(SET_RINGTONE_MENU_ID, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationSoundEnabled) {
                    menu.add(SET_NOTIFICATION_SOUND_MENU_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmSoundEnabled) {
                    menu.add(SET_ALARM_SOUND_MENU_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(CONTEXT_MENU_SHARE_ID, info.position, 0, R.string.audio_context_menu_share);
                }

            }
        }
    }

    /**
     * Managed dialogs are created once per id, and later showDialog calls reuse them with only
     * onPrepareDialog running. The info view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its children.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id) {

            case TRACK_INFO_DIALOG: {
                LayoutInflater factory = LayoutInflater.from(this);
                this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(this.trackInfoView)
                .setPositiveButton(android.R.string.ok, new Radio39400ClickListener(this))
                .setOnCancelListener(new Radio39400CancelListener(this))
                .create();
                break;
            }
            case TRACK_INFO_GETTING_DIALOG: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new Radio39400DialogCancelListener(this));
                break;
            }
            case BACKGROUND_OPTIONS_DIALOG: {
                dialog = DialogHelper.createAboutDialog(this);
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * The share intent is built here, so the share provider offers the text for the track current
     * when the menu was created.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                shareActionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu);

        // The refresh item stays only while needRefreshAction holds, and a spinner owed from
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running lookup and drops the track item, the service reference and the background
     * image.
     */
    @Override
    protected void onDestroy()
    {
        AdHelper.onStopAds();
        super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (this.backgroundImage != null)
        {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The position in the adapter is not the position in the playlist so we adjust it here.
        int index = position + this.listOffset;
        // A negative index starts nothing, but the click is still passed to the superclass.
        if (index >= 0) {
            playTrack(index);
            Analytics.trackEvent("Radio", "Play", "Radio39400");
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items leave handled false, so they also reach UiHelper.handleCommonMenuItem and the superclass.
     * Repeat items count as handled only with a playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;
            }
            case R.id.refresh: {
                // We have to save the current playlist state.
                this.saveListPosition();
                this.expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio39400");
                Analytics.trackEvent("Radio", "Refresh", null);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }

        // Unhandled items go first to the common menu items and then to the superclass, and the
        // first handler that accepts wins.
        return (handled || UiHelper.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item));
    }

    /**
     * Saving on every pause keeps the scroll position that updateListAdapter restores up to date.
     */
    @Override
    protected void onPause()
    {
        AdHelper.preloadAd();
        AdHelper.onPauseAds();
        super.onPause();

        // Save the list position so it can be restored later.
        this.saveListPosition();
    }

    /**
     * For the info dialog, each optional field shows its heading, divider and text only when
     * non-empty, while an empty title shows track_has_no_title instead of hiding. For the progress
     * dialog it starts one lookup: stream info when isLiveStream() is true, asset metadata when isAsset() is
     * true, otherwise remote info.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG)
        {
            // When showingTrackInfo is false or the view is missing, the dialog keeps whatever it
            // showed last.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                // Artist, album, year, shoutcast and description each follow the same pattern: all
                // three views show when the value is non-empty, and all three are GONE otherwise.
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // Post the scroll so it runs after the dialog has been laid out.
                        ScrollView scroll = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Radio39400ScrollTask(this, scroll));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == TRACK_INFO_GETTING_DIALOG)
        {
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                // Live streams are read with StreamInfoTask, and stored tracks use a metadata or
                // remote lookup.
                if (item.getTrackType().isLiveStream()) {
                    // Remote stream.
                    this.trackInfoItem = item;
                    Radio39400MetadataCallback infoCallback = new Radio39400MetadataCallback(this, item);
                    StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
                    this.trackInfoTask = streamTask;
                    streamTask.execute(item.getUri());
                } else {
                    // Local stored track.
                    this.trackInfoItem = item;
                    Radio39400TrackInfoCallback callback = new Radio39400TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask metaTask = new MetadataLoadTask(callback);
                        this.trackInfoTask = metaTask;
                        try {
                            String path = item.getUri();
                            // Without a playlist, the same folder that expandPlaylist builds with
                            // is used.
                            String folder = (this.playlist != null) ? this.playlist.getAudioFolder() : "Radio39400/radio_playlist_285378_297912_39400";
                            // A null or empty folder leaves the path unchanged; folder
                            // "Radio39400" with path "x.mp3" gives "Radio39400/x.mp3".
                            if (folder != null && !"".equals(folder)) {
                                // Prepend the playlist folder to the asset path.
                                path = folder + "/" + path;
                            }
                            // openFd throws IOException for an asset that is missing or stored
                            // compressed. In that case the task and item are cleared and an error
                            // task is posted.
                            AssetFileDescriptor fileDescriptor = this.getAssets().openFd(path);
                            metaTask.execute(fileDescriptor);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.trackInfoItem = null;

                            if (this.handler != null) {
                                this.handler.post(new Radio39400TrackInfoErrorTask(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        this.trackInfoTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            } else {
                // A null item means there is nothing to look up, so an error toast is posted and
                // the event is logged.
                if (this.handler != null) {
                    this.handler.post(new Radio39400ErrorToast(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == BACKGROUND_OPTIONS_DIALOG)
        {
            DialogHelper.prepareAboutDialog(dialog);
        }
    }
    /**
     * Only expandable playlists are reloaded. EXPANDED status expands again, and SAVED reloads
     * with the one-day age; any other status leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdHelper.isEnabled();
            PlaylistStatus status = Radio39400_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(EXPIRE_THRESHOLD_MSECS);
            }
        }
    }

    /**
     * The ListView state is held until onResume, because the list may not be filled yet at this
     * point.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Keep the list state so it can be restored in onResume.
        listState = state.getParcelable(LIST_STATE_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore the list state only once.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        AdHelper.onActivityResumed(this);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // The field is also set here, but onResume only restores the state after
        // onRestoreInstanceState has replaced it.
        listState = getListView().onSaveInstanceState();
        state.putParcelable(LIST_STATE_KEY, listState);

        // Written only when a lookup is pending, so onCreate reads null otherwise and
        // trackInfoPending stays false.
        if (this.trackInfoItem != null) {
            state.putParcelable(GETTING_TRACK_INFO_KEY, this.trackInfoItem);
        }

        state.putBoolean(SHOWING_TRACK_INFO_KEY, this.showingTrackInfo);
        // The scroll offset is captured only while the info dialog is shown; otherwise no key is
        // written and onCreate reads 0.
        if (this.showingTrackInfo && this.trackInfoView != null)
        {
            View scroll = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroll != null) {
                this.trackInfoScrollY = scroll.getScrollY();
                state.putInt(TRACK_INFO_SCROLL_POS__KEY, this.trackInfoScrollY);
            }
        }
        state.putString(TRACK_INFO_TITLE_KEY, this.trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM_KEY, this.trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST_KEY, this.trackInfoArtist);
        state.putString(TRACK_INFO_YEAR_KEY, this.trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST_KEY, this.trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION_KEY, this.trackInfoDescription);

        state.putBoolean(START_PROGRESS_WHEN_ACTION_READY, this.refreshInProgress);
        state.putBoolean(NEED_REFRESH_ACTION, this.needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);

        state.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds to AudioService once per start and stop cycle and registers three receivers that
     * onStop unregisters; the null checks keep each receiver from being registered twice.
     * refreshPlaybackState does nothing while audioService is still null.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdHelper.showAd(this);

        UiHelper.applyThemeColor(this.getSupportActionBar(), this.themeId);

        // The bind intent uses the START action with PLAYER_TYPE 3.
        if (!this.serviceBound && !this.bindingRequested) {
            this.bindingRequested = true;

            Intent it = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
            it.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
            bindService(it, audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio39400$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerAppReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio39400$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerAppReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39400.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio39400$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerAppReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the screen up to date if the service is already connected.
        this.refreshPlaybackState();
        Analytics.trackActivityStart(this, "Radio");
    }

    /**
     * An expandable playlist is saved unless isSaving(this) is true. Everything bound or registered in
     * onStart is released here.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio39400_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (serviceBound || bindingRequested) {
            // unbindService throws IllegalArgumentException for a connection that isn't bound, so
            // it is guarded by serviceBound and bindingRequested.
            unbindService(audioServiceConnection);
            this.serviceBound = false;
            this.bindingRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Dropping the cached views makes the next update look them up again, and lets
        // refreshPlaybackState set the title afresh, since it only does so when trackTitleView is null.
        this.trackTitleView = null;
        this.seekBar = null;

        // Also clears any owed spinner, so a later onCreateOptionsMenu does not show one.
        this.hideRefreshProgress();

        AdHelper.onDestroyAds();
        Analytics.trackActivityStop(this);
    }
}
