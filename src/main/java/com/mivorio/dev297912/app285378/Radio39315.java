/*
 * Runs a list screen of radio tracks that drives a bound audio service. On start it binds the
 * service and registers receivers for audio, ringtone and playlist-manager broadcasts. It also
 * either asks the playlist manager to load a saved list or builds one from resource arrays, and
 * the manager's replies arrive through a receiver that installs the list and hands it to the
 * service. Taps on rows, buttons and menus become service intents, cache-service calls or share
 * intents. List scroll, modes and track-info dialog state are kept in preferences and the instance
 * bundle so they survive restarts and rotation, and onStop undoes the binding and registrations.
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

public class Radio39315 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means not chosen yet; onCreate replaces it with the theme color once, and the value then
     * styles the action bar and picks the fallback title for sharing.
     */
    int actionBarMode = -1;
    /**
     * Added to each adapter position to get a playlist index; at its default of 0 the two are
     * equal.
     */
    private int listOffset;

    /**
     * The activity's own list; isSamePlaylist against the service's list decides whether controls
     * act on the service or only on this list.
     */
    Playlist playlist;
    private Parcelable listState;
    AudioService audioService;
    AudioCacheService audioCacheService;
    SeekBar seekBar;
    AudioCache playlistFetch;
    /**
     * True while the track-info dialog is up; kept in the instance bundle so it can be rebuilt
     * after rotation.
     */
    boolean showingTrackInfo;

    /**
     * Last text passed to setTrackTitle; the receivers compare it with no_track, and onCreate
     * restores it after rotation.
     */
    String statusText;

    /**
     * Track-info values shown by onPrepareDialog for dialog 2 and carried across rotation in the
     * instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState.
     */
    int trackInfoScrollY;

    boolean unusedFlag = false;
    boolean unusedFlag2;

    /**
     * Set when the refresh spinner is wanted before the options menu exists; onCreateOptionsMenu
     * shows the spinner then.
     */
    private boolean progressVisible;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist can be expanded.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    private MenuItem refreshMenuItem;

    private View trackInfoView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView timeCurrentView;

    /**
     * Posts the track-info error and failure toasts onto the main thread after onPrepareDialog
     * returns.
     */
    private final Handler handler = new Handler();
    boolean serviceBound = false;
    /**
     * Stops a second bindService while a bind is pending; onStop unbinds when either this or
     * serviceBound is set, then clears both.
     */
    private boolean serviceBindRequested = false;

    private CacheSyncTask trackInfoFetch;

    /**
     * Blinks the elapsed time while paused; the receivers start and stop it.
     */
    ProgressIndicator playbackProgressTracker = new ProgressIndicator(new BlinkIndicatorTask(this));
    /**
     * Posted with a 1000 ms delay from updatePlaybackUi while the service is playing.
     */
    Runnable progressUpdater = new PlayerProgressTicker(this);

    /**
     * Feature switches: onCreateContextMenu adds the ringtone, notification and alarm items only
     * when their flag is true, and share is on by default.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;

    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;

    /**
     * A single Toast is reused, so quick repeated messages replace each other instead of queueing.
     */
    private Toast toast = null;
    private PlaybackMode playerType = PlaybackMode.STREAM;

    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
    private Radio39315$AudioServiceReceiver audioServiceReceiver;
    private Radio39315$SetRingtoneReceiver setRingtoneReceiver;
    private Radio39315$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Builds the "listening to" share text for one item: the title plus the non-empty album,
     * artist and year in brackets, then the URI if the item asks for it. With title "Song", no
     * album, artist "Band" and year "1999", the text becomes "Song (Band, 1999)". A missing title
     * uses the URI alone, and an empty result returns "" rather than a bare "listening to".
     */
    private String buildTrackStatus(AudioItem audioItem) {
        String status = "";

        if (audioItem != null) {
            status = audioItem.getTitle();
            if (status != null && status.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Only fields that have text join the bracket, with comma separators, so no empty
                // brackets or stray commas appear.
                if (hasAlbum || hasArtist || hasYear) {
                    status += " (";
                    if (hasAlbum) {
                        status += album;
                        if (hasArtist) {
                            status += ", " + artist;
                        }
                        if (hasYear) {
                            status += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        status += artist;
                        if (hasYear) {
                            status += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        status += year;
                    }
                    status += ")";
                }

                if (audioItem.includeUriInShare()) {
                    if (status.length() > 0) {
                        status += " ";
                    }
                    status += audioItem.getUri();
                }
            }
            else {
                // With no title, the bare URI stands in, and the album, artist and year are not
                // shown.
                String name = audioItem.getUri();
                status = name != null && name.length() > 0 ? audioItem.getUri() : "";
            }
        }

        return status.length() > 0 ? getString(R.string.listening_to, status) : "";
    }

    /**
     * Sets a playlist item as ringtone, notification or alarm sound by starting
     * SetRingtoneService. The service is started only when external storage is mounted, the index
     * is valid, the item isn't a live stream and, for ringtones, the device has a phone. Each
     * failed check shows its own toast.
     */
    private void setAsRingtone(int selectedItem, final int ringtoneType) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(selectedItem) ? playlist.getItem(selectedItem) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else if (ringtoneType != RingtoneManager.TYPE_RINGTONE || canSetRingtoneOnSelectedDevice()) {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.AUDIO_FOLDER", playlist.getAudioFolder());
                        intent.putExtra("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else  {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON list no older than the given age; 86400000
     * ms is one day. The answer arrives as a LOADED or NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxManifestAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.action.LOAD", null, this, Radio39315_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39315_playlist.json");
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.MAX_AGE_MILLISECS", maxManifestAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then scrolls back to the
     * row and pixel offset that savePlaybackPosition stored. A null list view does nothing.
     */
    void updatePlaylistView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                ListAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio39315);
                setListAdapter(listAdapter);
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Defaults of 0 and 0 scroll to the top when nothing was saved.
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
        }
    }

    /**
     * Applies the shuffle mode to both the local list and the service's list, so both agree
     * whichever one plays next, then persists it and shows the toast if given. Null or empty text
     * means no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        // Kept in a named preference file, separate from the getPreferences file that holds the
        // list scroll.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastText != null && !toastText.isEmpty()) {
            showToast(toastText);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat mode: service first, then the local list, then
     * the saved REPEAT_MODE and an optional toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev297912.app285378.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && !toastText.isEmpty()) {
            showToast(toastText);
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    /**
     * Shows pause and hides play only when the caller says playing and the service holds this
     * list; otherwise play is shown. Exactly one of the two buttons ends up visible, and each one
     * is looked up lazily.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean playlistPlaying = playing && isPlaylistPlaying();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playlistPlaying) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playlistPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a local file for the given uri.
    boolean isCached(String uri) {
        // Short-circuits to false without the service or with a null or empty URI, so getPath is
        // only asked for real URIs.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    // Drops the cache service when its connection is lost.
    void releaseCacheService() {
        audioCacheService = null;
    }

    /**
     * Starts the service on the given index of this list. The list is pushed to the service first
     * so the index refers to it, and auto-resume is turned off. If no bind is in place, one is
     * requested; otherwise the UI is refreshed right away.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The adapter is indexed by position here, which matches the playlist index while
        // listOffset is 0.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();

                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the cached title view makes updatePlaybackUi, which sets the title only
                // when this is null, write the new track's text.
                trackTitleView = null;
                if (!serviceBound) {
                    serviceBindRequested = true;
                    bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updatePlaybackUi();
                }
            }
        }
    }

    // Hands the playlist to the service, keeping the service's current track when both lists match.
    void syncServicePlaylist(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Called before the playlist comparisons below.
                Playlist.ensureInitialized();
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int selectedItem = servicePlaylist.getCurrentIndex();
                    boolean sameItem = false;
                    // If the service's index still points at the item it is playing, that index is
                    // kept; -1 means no selection to check.
                    if (selectedItem != -1) {
                        AudioItem existingItem = servicePlaylist.getItem(selectedItem);
                        sameItem = AudioItem.isSameItem(existingItem, audioService.getCurrentItem());
                    }

                    if (!sameItem) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            selectedItem = playlist.indexOfItem(audioItem);
                            if (selectedItem == -1) {
                                selectedItem = playlist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            selectedItem = -1;
                        }
                    }

                    if (playlist.isValidIndex(selectedItem)) {
                        playlist.setCurrentIndex(selectedItem);
                    }
                }
                // Copies the service's play state into the list so rows and saved state reflect
                // it.
                playlist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks up the time view lazily, since onStop and restarts leave it null until first use.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Records the text in statusText before showing it, so it is saved across rotation even when
     * the view is missing.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Mode precedence: the local list, then the service, then SEQUENTIAL when neither exists.
     */
    final PlaylistMode currentPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Saves the first visible row and its top pixel offset, which is 0 when the list has no
     * children, for updatePlaylistView to restore. When a playlist exists, its play state and
     * current index are saved too.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();
        View listitem = getListView().getChildAt(0);
        int top = listitem == null ? 0 : listitem.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist the same as this one, whether or not audio is
     * currently running.
     */
    final boolean isPlaylistPlaying() {
        boolean playing = false;
        if (audioService != null  &&  playlist != null) {
            playing = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playing;
    }

    /**
     * False only when a telephony manager exists and reports PHONE_TYPE_NONE; a null manager
     * counts as able.
     */
    private boolean canSetRingtoneOnSelectedDevice() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return !(telephonyManager != null  &&  telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Builds plain-text share text. If the service has a track, it uses its now-playing text,
     * skipped when it is no_track, plus the URI if allowed. Otherwise it uses the local current
     * item. Failing both, it shares the screen title.
     */
    private Intent buildShareIntent() {
        String status = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String titleText = audioService.getNowPlayingText();
            if (titleText != null && titleText.length() > 0 && !titleText.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, titleText);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.includeUriInShare()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            status = buildTrackStatus(playlist.getCurrentItem());
        }

        if (status.length() == 0) {
            status = getString(R.string.listening_to, UiHelper.getTitle(this, actionBarMode));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, status);
        return intent;
    }

    /**
     * Without the refresh menu item yet, only records the request; onCreateOptionsMenu calls back
     * here once the item exists, and the flag is then cleared.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        }
        else {
            progressVisible = true;
        }
    }

    /**
     * Clears the spinner and any pending request, so a later menu creation won't show it again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Refreshes title, elapsed time and buttons, but only while the service holds this list. A
     * position of -1 shows 0:00. The progress ticker is queued one second ahead only while
     * playing.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlaylistPlaying()) {
            if (audioService.hasCurrentTrack()) {
                // The title is taken from the service only when the view isn't cached, so text set
                // by the receivers isn't overwritten.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getCurrentPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                }
                else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            }
            else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Sends an empty template list to the playlist manager to fill from the track resource arrays
     * and save afterwards, and shows the spinner until PLAYLIST_EXPANDED or an ERROR broadcast
     * hides it. If the builder returns null, the current list is redrawn with a toast.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.action.EXPAND", null, this, Radio39315_PlaylistManager.class);

        Playlist theList = new PlaylistBuilder(this)
        .setAudioFolder("Radio39315/radio_playlist_285378_297912_39315")
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlaylistMode(currentPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setActivityClassName(getClass().getName())
        .build();
        if (theList != null) {
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", theList);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILES_RES_ID", R.array.Radio39315_track_files);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio39315_track_titles);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio39315_track_descriptions);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio39315_track_types);
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39315_playlist.json");
            intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Sends the current list to the manager to write to the same JSON file that loadPlaylist
     * reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.action.SAVE", null, this, Radio39315_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.FILENAME", "Radio39315_playlist.json");
        intent.putExtra("com.mivorio.dev297912.app285378.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        AdHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons and mode toggles. Play, pause and stop go to the service as
     * intents; prev and next go to the service only when it holds this list, and otherwise just
     * move the local selection. Shuffle toggles between two modes, and repeat cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The list is pushed first so the track index below refers to it; with no
                    // local list the index falls back to 0.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev297912.app285378.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
                    startService(intent);
                    Analytics.trackEvent("Radio", "Play", "Radio39315");
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceMode.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                if (currentPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // With no list, the cycle starts from OFF, so the first tap asks for ONE_TRACK.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * The item id is the adapter position that onCreateContextMenu stored, and the group id picks
     * the action. For example, sharing row 4 with listOffset 0 arrives as group 4, item 4, and
     * acts on index 4. Unknown groups return the superclass result directly, and an id of -1 also
     * goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        final int itemId = item.getItemId();
        if (itemId != -1) {
            final int menuItemIndex = item.getGroupId();
            int selectedItem = listOffset + itemId;

            if (menuItemIndex == 1) {
                if (ringtoneEnabled) {
                    setAsRingtone(selectedItem, RingtoneManager.TYPE_RINGTONE);
                }
            }
            else if (menuItemIndex == 2) {
                if (notificationSoundEnabled) {
                    setAsRingtone(selectedItem, RingtoneManager.TYPE_NOTIFICATION);
                }
            }
            else if (menuItemIndex == 3) {
                if (alarmSoundEnabled) {
                    setAsRingtone(selectedItem, RingtoneManager.TYPE_ALARM);
                }
            }
            else if (menuItemIndex == 4) {
                if (shareEnabled) {
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(selectedItem);
                        if (audioItem != null) {
                            String status = buildTrackStatus(audioItem);
                            if (status.length() == 0) {
                                status = getString(R.string.listening_to, UiHelper.getTitle(this, actionBarMode));
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, status);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else  {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }
            }
            else if (menuItemIndex == 6) {
                // Track info: remembers the item and opens progress dialog 3, whose
                // onPrepareDialog starts the lookup.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
            }
            else if (menuItemIndex == 11) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    // Only downloadable items that aren't live streams are fetched; with no bound
                    // cache service, the request goes as a DOWNLOAD intent with AUTOPLAY true.
                    if (audioItem != null  &&  audioItem.isDownloadable()) {
                        if (!audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                            Analytics.trackEvent("Radio", "Play", "Radio39315");
                        }
                    }
                }
            }
            else if (menuItemIndex == 12) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null  &&  audioItem.isDownloadable()) {
                        if (!audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.downloadFile(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
            }
            else if (menuItemIndex == 13) {
                // Cancelling needs the bound cache service; without it nothing happens.
                if (playlist != null) {
                    if (audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(selectedItem);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                }
            }
            else if (menuItemIndex == 14) {
                playTrack(selectedItem);
                Analytics.trackEvent("Radio", "Play", "Radio39315");
            }
            else if (menuItemIndex == 15) {
                playTrack(selectedItem);
                Analytics.trackEvent("Radio", "Play", "Radio39315");
            }
            else if (menuItemIndex == 16) {
                // Pause and stop apply only when the service holds this list and this row is its
                // current track.
                if (audioService != null  &&  playlist != null) {
                    boolean started = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);

                    if (started) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            }
            else if (menuItemIndex == 17) {
                if (audioService != null  &&  playlist != null) {
                    boolean started = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);

                    if (started) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
            }
            else if (menuItemIndex == 18) {
                // Resets the saved position of the item to 0 in the cache service. For the current
                // track, the service's position is reset as well. Rows are redrawn only when a
                // reset happened.
                boolean bindOk = false;
                if (audioService != null  &&  playlist != null) {
                    boolean started = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selectedItem);

                    if (started) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setInt(playlist.getItemUri(selectedItem), 0);
                        }
                        bindOk = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.setInt(playlist.getItemUri(selectedItem), 0);
                        bindOk = true;
                    }

                    if (bindOk) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            else if (menuItemIndex == 19) {
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(selectedItem);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev297912.app285378.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
                    }
                }
            }
            else {
                return super.onContextItemSelected(item);
            }

            handled = true;
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Builds the screen: it inflates the controls into the stub, wires the buttons, themes the
     * action bar and restores dialog and title state from the bundle. If the playlist manager
     * isn't busy, it requests a saved list when the tracks are expandable, or builds the list
     * directly from resources. If the manager is busy, it waits for the broadcast and shows the
     * spinner while expanding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub playbackControls_stub = (ViewStub)findViewById(R.id.music_controls);
        if (playbackControls_stub != null) {
            playbackControls_stub.setLayoutResource(R.layout.radio_controls);
            // -1 keeps the inflated layout's own id instead of assigning a new one.
            playbackControls_stub.setInflatedId(-1);
            View playbackControls_view = playbackControls_stub.inflate();
            if (playbackControls_view == null) {
                playbackControls_stub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        Analytics.init(this);

        if (actionBarMode == -1) {
            actionBarMode = UiHelper.getThemeColor(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            UiHelper.setDisplayHomeAsUp(actionBar, false);
            UiHelper.applyThemeColor(actionBar, actionBarMode);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.radio39315_background_image);
        }

        boolean restoredItem = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A restored track-info lookup or open dialog makes the playlist load below ask for an
            // age of 0 instead of one day.
            restoredItem = trackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // While a load is running, a second request is skipped; the pending result reaches the
        // receiver after onStart registers it.
        if (!Radio39315_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                            R.array.Radio39315_track_types,
                                            R.array.Radio39315_track_files);
            if (playlistExpandable) {
                long maxManifestAge = !showingTrackInfo && !restoredItem ?
                        86400000L :
                        0;
                // Enables the refresh menu item, since expandable lists can be refreshed.
                needRefreshAction = true;
                loadPlaylist(maxManifestAge);
            }
            else {
                PlaylistMode playlistMode = currentPlaylistMode();
                playlist = new PlaylistBuilder(this)
                .setAudioFolder("Radio39315/radio_playlist_285378_297912_39315")
                .addTracks(this,
                   R.array.Radio39315_track_files, R.array.Radio39315_track_titles,
                   R.array.Radio39315_track_descriptions, R.array.Radio39315_track_types)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlaylistMode(playlistMode)
                .setRepeatMode(RepeatMode.OFF)
                .setActivityClassName(getClass().getName())
                .build();

                updatePlaylistView(listView);
            }
        }
        else {
            // After rotation, the bundle already holds these flags, so they are recomputed only on
            // a fresh start.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                                R.array.Radio39315_track_types,
                                                R.array.Radio39315_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio39315_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdHelper.onCreateAds();
        AppInitializer.initialize(this);
    }

    /**
     * Builds the long-press menu for valid rows only. Every item's id is the adapter position and
     * its group is the action number read back in onContextItemSelected: 6 info, 1 ringtone, 2
     * notification, 3 alarm, 4 share. The info item is added only when the item exists.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int realIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(realIndex)) {
            AudioItem audioItem = playlist.getItem(realIndex);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is the about box, 2 the track-info view with an OK button, and 3 an
     * indeterminate progress dialog. Cancelling dialog 3 goes to its own listener, while OK and
     * cancel on dialog 2 use separate listeners.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;

        if (id == 0) {
            dialog = DialogHelper.createAboutDialog(this);
        }
        else if (id == 2) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
            // reach its text views and scroll position.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder trackInfoDialogBuilder = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new PlayerResetFlagOnClick(this))
            .setOnCancelListener(new PlayerResetFlagOnCancel(this));

            AlertDialog d = trackInfoDialogBuilder.create();
            dialog = d;
        }
        else if (id == 3) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new PlayerCancelTrackInfoOnCancel(this));
        }
        else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share provider gets its intent only at menu creation, so its text reflects the track at
     * that moment. The refresh item stays only when needRefreshAction is set, and any spinner
     * requested earlier is applied here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(menuInflater, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdHelper.onStopAds();
        super.onDestroy();

        // Only cancels the pending track-info task and drops references; the service binding was
        // already released in onStop.
        AudioService audioService = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        this.audioService = null;

        if (backgroundImage != null) {
            // Both the image and the background are cleared so the view no longer references the
            // loaded drawables.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored; any other row starts playback of that track.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        final int realIndex = listOffset + position;

        if (realIndex >= 0) {
            playTrack(realIndex);
            Analytics.trackEvent("Radio", "Play", "Radio39315");
        }

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemClicked = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                itemClicked = true;
                break;
            // Saves the list scroll first, so updatePlaylistView can restore it when the expanded
            // list arrives.
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                Analytics.trackEvent("Radio", "Refresh", "Radio39315");
                Analytics.trackEvent("Radio", "Refresh", null);
                itemClicked = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                itemClicked = true;
                break;
            // The shuffle items leave itemClicked false, so the common handler and the superclass
            // still see them.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    itemClicked = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    itemClicked = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    itemClicked = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                itemClicked = true;
                break;
        }

        if (!itemClicked) {
            itemClicked = UiHelper.handleCommonMenuItem(this, item);
        }
        if (!itemClicked) {
            itemClicked = super.onOptionsItemSelected(item);
        }

        return itemClicked;
    }

    /**
     * Saves the list scroll each time the screen loses focus, so a later load restores it.
     */
    @Override
    protected void onPause() {
        AdHelper.preloadAd();
        AdHelper.onPauseAds();
        super.onPause();

        savePlaybackPosition();
        configChanging = false;
    }

    /**
     * Fills the dialogs just before they show. For dialog 2, each field with text shows its
     * heading, divider and value, and an empty field hides all three. For dialog 3, it starts the
     * right lookup for trackInfoItem: stream info for live streams, asset metadata for packaged
     * files, and remote info otherwise.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog d) {
        super.onPrepareDialog(id, d);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = null;
                View lr = null;
                View lr_b = null;

                tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    }
                    else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                lr = trackInfoView.findViewById(R.id.artist_heading);
                lr_b = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (lr != null) {
                        lr.setVisibility(View.VISIBLE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (lr != null) {
                        lr.setVisibility(View.GONE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                lr = trackInfoView.findViewById(R.id.album_heading);
                lr_b = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (lr != null) {
                        lr.setVisibility(View.VISIBLE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (lr != null) {
                        lr.setVisibility(View.GONE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                lr = trackInfoView.findViewById(R.id.year_heading);
                lr_b = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (lr != null) {
                        lr.setVisibility(View.VISIBLE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (lr != null) {
                        lr.setVisibility(View.GONE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                lr = trackInfoView.findViewById(R.id.shoutcast_heading);
                lr_b = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (lr != null) {
                        lr.setVisibility(View.VISIBLE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (lr != null) {
                        lr.setVisibility(View.GONE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                lr = trackInfoView.findViewById(R.id.description_heading);
                lr_b = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (lr != null) {
                        lr.setVisibility(View.VISIBLE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        // Posted so the scroll runs after the description has been laid out.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new PlayerScrollToPositionTask(this, scrollView));
                        }
                    }
                }
                else {
                    if (lr != null) {
                        lr.setVisibility(View.GONE);
                    }
                    if (lr_b != null) {
                        lr_b.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            if (trackInfoItem != null) {
                final AudioItem trackAudioItem = trackInfoItem;
                if (trackAudioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = trackAudioItem;
                    TrackInfoWithMetadataCallback callback = new TrackInfoWithMetadataCallback(this, trackAudioItem);
                    StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                    trackInfoTask = streamInfoTask;
                    streamInfoTask.execute(trackAudioItem.getUri());
                }
                else {
                    trackInfoItem = trackAudioItem;
                    PlayerShowTrackInfoCallback callback = new PlayerShowTrackInfoCallback(this, trackAudioItem);

                    if (trackAudioItem.isAsset()) {
                        MetadataLoadTask metadataLoadTask = new MetadataLoadTask(callback);
                        trackInfoTask = metadataLoadTask;
                        try {
                            String uriString = trackAudioItem.getUri();

                            // Asset paths are relative to the playlist's audio folder; for
                            // example, folder "a/b" and URI "x.mp3" open "a/b/x.mp3". An empty
                            // folder leaves the URI unchanged.
                            String audioFolder = playlist != null ? playlist.getAudioFolder() : "Radio39315/radio_playlist_285378_297912_39315";
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                uriString = audioFolder + "/" + uriString;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(uriString);
                            metadataLoadTask.execute(afd);
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new PlayerShowTrackInfoErrorTask(this, trackAudioItem));
                            }
                        }
                    }
                    else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(trackAudioItem.getUri());
                    }
                }
            }
            else {
                // No item to look up: a failure toast is posted and the event is reported.
                if (handler != null) {
                    handler.post(new PlayerUnableToGetTrackInfoToast(this));
                }
                Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (id == 0) {
            DialogHelper.prepareAboutDialog(d);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Coming back from the background, an expandable list follows the manager's last status:
     * EXPANDED re-expands, and SAVED reloads with a one-day age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdHelper.isEnabled();
            final PlaylistStatus playlistStatus = Radio39315_PlaylistManager.loadStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * The saved scroll is applied once and then dropped, so later resumes don't jump back to it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdHelper.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Captures list scroll, any pending track-info item, the dialog's current scroll offset and
     * all dialog texts, along with the spinner and refresh flags and the title. onCreate reads
     * them back.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressVisible);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the service once, using serviceBindRequested so a pending bind isn't repeated, with a
     * START intent and player type 3. Each receiver is registered only if not already held, so
     * repeated starts don't register twice. Then the controls are refreshed.
     */
    @Override
    protected void onStart() {
        super.onStart();

        AdHelper.showAd(this);
        UiHelper.applyThemeColor(getSupportActionBar(), actionBarMode);
        playerType = PodcastPreferences.getPlaybackMode(this);

        if (!serviceBound) {
            if (!serviceBindRequested) {
                serviceBindRequested = true;
                Intent intent = new Intent("com.mivorio.dev297912.app285378.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.mivorio.dev297912.app285378.extra.PLAYER_TYPE", 3);
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev297912.app285378.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio39315$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev297912.app285378.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio39315$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev297912.app285378.Radio39315.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio39315$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updatePlaybackUi();

        Analytics.trackActivityStart(this, "Radio");
    }

    /**
     * Mirrors onStart: it saves an expandable list unless the manager is already saving, cancels
     * the cache sync task, unbinds, and unregisters all three receivers. Cached views are cleared
     * so the next start looks them up again.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio39315_PlaylistManager.isSaving(this)) {
                savePlaylist();
            }
        }

        if (trackInfoFetch != null) {
            trackInfoFetch.cancel(true);
            trackInfoFetch = null;
        }

        if (serviceBound || serviceBindRequested) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBindRequested = false;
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

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdHelper.onDestroyAds();
        Analytics.trackActivityStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
