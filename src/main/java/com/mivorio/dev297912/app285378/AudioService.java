package com.mivorio.dev297912.app285378;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Plays the current item of the playlist it is given (the screen's own object): an asset file
 * through its file descriptor, a remote file or live stream by URL, or a remote file's local copy
 * once the audio cache has announced one. Screens drive it with the play, pause, stop, next and
 * previous actions and follow it through the broadcasts it sends. Each track's position is kept
 * when it is left and restored when it is played again, unless auto resume is off.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, FocusCallback {

    enum FocusState { NoFocusNoDuck, NoFocusCanDuck, Focused }

    private static final String EXTRA = "com.mivorio.dev297912.app285378.extra.";
    private static final String BROADCAST = "com.mivorio.dev297912.app285378.broadcast.";
    private static final float DUCK_VOLUME = 0.1f;
    private static final int NOTIFICATION_ID = 1;

    PlaybackState mState = PlaybackState.Stopped;
    FocusState mFocus = FocusState.NoFocusNoDuck;
    AudioFocusController mAudioManager;
    MediaPlayerWrapper mPlayer;

    private Playlist playlist;
    private AudioItem currentItem;
    private String nowPlayingText = "";
    private boolean autoResume = true;
    private final HashMap<String, Long> savedPositions = new HashMap<String, Long>();
    /** Local copies by URL, as the audio cache announces them. */
    private final HashMap<String, String> localPaths = new HashMap<String, String>();

    private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localPaths.put(intent.getStringExtra(EXTRA + "FROM_URI"), intent.getStringExtra(EXTRA + "TO_PATH"));
            if (intent.getBooleanExtra(EXTRA + "AUTOPLAY", false)) {
                processUrlRequest(intent);
            }
        }
    };

    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Gives the playlist the service's playback state, which its list shows.
     */
    public void refreshPlaylist() {
        if (playlist != null) {
            playlist.setPlaybackState(mState);
        }
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    public String getPlayAction() {
        return "com.mivorio.dev297912.app285378.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.mivorio.dev297912.app285378.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.mivorio.dev297912.app285378.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.mivorio.dev297912.app285378.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.mivorio.dev297912.app285378.audio.action.PREVIOUS";
    }

    public PlaybackState getPlaybackState() {
        return mState;
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /**
     * In milliseconds; -1 when no track is loaded.
     */
    public int getCurrentPosition() {
        return (mPlayer != null && currentItem != null) ? mPlayer.getCurrentPosition() : -1;
    }

    public boolean isPlaying() {
        return mState == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return mState == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return mPlayer != null && mPlayer.isRemoteSource();
    }

    public boolean hasCurrentTrack() {
        return currentItem != null;
    }

    /**
     * Forgets the kept position of the current track, so it plays from the start next time.
     */
    public void resetPosition() {
        if (currentItem != null) {
            clearPosition(currentItem.getUri());
        }
    }

    protected void onPlaybackStart() {
    }

    protected void onPlaybackPause() {
    }

    protected void onPlaybackStop() {
    }

    protected void onPlaybackComplete() {
    }

    protected void savePosition(String link, long pos) {
        savedPositions.put(link, pos);
    }

    protected void clearPosition(String link) {
        savedPositions.remove(link);
    }

    void tryToGetAudioFocus() {
        if (mFocus != FocusState.Focused && mAudioManager.requestFocus(getFocusType())) {
            mFocus = FocusState.Focused;
        }
    }

    /**
     * Sent as the PLAYER_TYPE extra of STATE_CHANGED.
     */
    int getPlayerType() {
        return 3;
    }

    int getFocusType() {
        return AudioManager.AUDIOFOCUS_GAIN;
    }

    /**
     * Plays the playlist's track at TRACK_INDEX (the first one when the index is not valid). The
     * track already loaded resumes when paused and goes on when playing.
     */
    void processPlayRequest(Intent intent) {
        if (playlist == null || playlist.size() == 0) {
            return;
        }
        int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
        playlist.setCurrentIndex(playlist.isValidIndex(index) ? index : 0);
        if (mState == PlaybackState.Stopped || !AudioItem.isSameItem(playlist.getCurrentItem(), currentItem)) {
            playCurrentItem();
        } else if (mState == PlaybackState.Paused) {
            tryToGetAudioFocus();
            setState(PlaybackState.Playing);
            updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
            startPlayback();
        }
    }

    /**
     * Pausing at the user's request gives up audio focus; losing focus keeps the claim.
     */
    void processPauseRequest(boolean fromUser) {
        if (mState == PlaybackState.Playing) {
            mPlayer.pause();
            savePosition(currentItem.getUri(), mPlayer.getCurrentPosition());
            setState(PlaybackState.Paused);
            updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_paused) + ")");
            if (fromUser) {
                mAudioManager.abandonFocus();
                mFocus = FocusState.NoFocusNoDuck;
            }
            onPlaybackPause();
        }
    }

    void processSkipRequest() {
        if (playlist != null && playlist.moveToNext(AdvanceMode.MANUAL)) {
            playCurrentItem();
        }
    }

    void processRewindRequest() {
        if (playlist != null && playlist.moveToPrevious()) {
            playCurrentItem();
        }
    }

    void processStopRequest() {
        if (mState != PlaybackState.Stopped) {
            if (mState == PlaybackState.Playing || mState == PlaybackState.Paused) {
                savePosition(currentItem.getUri(), mPlayer.getCurrentPosition());
            }
            mPlayer.release();
            mPlayer = null;
            currentItem = null;
            mAudioManager.abandonFocus();
            mFocus = FocusState.NoFocusNoDuck;
            setState(PlaybackState.Stopped);
            setNowPlayingText("");
            stopForeground(true);
            onPlaybackStop();
            stopSelf();
        }
    }

    /**
     * Plays the playlist's track whose URL is the FROM_URI extra.
     */
    void processUrlRequest(Intent intent) {
        int index = playlist != null ? playlist.indexOfUri(intent.getStringExtra(EXTRA + "FROM_URI")) : -1;
        if (index != -1) {
            playlist.setCurrentIndex(index);
            playCurrentItem();
        }
    }

    /**
     * Sets the state, hands it to the playlist and broadcasts STATE_CHANGED.
     */
    void setState(PlaybackState state) {
        mState = state;
        refreshPlaylist();
        Intent intent = new Intent(BROADCAST + "STATE_CHANGED");
        intent.putExtra(EXTRA + "STATE", state.name());
        intent.putExtra(EXTRA + "PLAYER_TYPE", getPlayerType());
        sendServiceBroadcast(intent);
    }

    /**
     * Shows the text in the ongoing notification, which opens the playlist's screen.
     */
    void updateNotification(String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("playback",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "playback");
        } else {
            builder = new Notification.Builder(this);
        }
        Intent screen = new Intent().setClassName(this, playlist.getActivityClassName());
        builder.setSmallIcon(R.drawable.app_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, screen,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        startForeground(NOTIFICATION_ID, builder.getNotification());
    }

    String getCurrentTitle() {
        return currentItem != null ? currentItem.getTitle() : "";
    }

    /**
     * Starts the prepared or paused player at full volume, or ducked while focus allows only
     * that.
     */
    void startPlayback() {
        float volume = mFocus == FocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
        mPlayer.setVolume(volume, volume);
        mPlayer.start();
        Intent intent = new Intent(BROADCAST + "POSITION_CHANGED");
        intent.putExtra(EXTRA + "SEEK_POSITION", getCurrentPosition());
        sendServiceBroadcast(intent);
        onPlaybackStart();
    }

    /**
     * Loads the playlist's current item into a fresh player and prepares it; onPrepared starts
     * it. A source that cannot be opened stops playback with an ERROR broadcast.
     */
    private void playCurrentItem() {
        if (currentItem != null && (mState == PlaybackState.Playing || mState == PlaybackState.Paused)) {
            savePosition(currentItem.getUri(), mPlayer.getCurrentPosition());
        }
        if (mPlayer == null) {
            mPlayer = new MediaPlayerWrapper();
            mPlayer.preparedListener = this;
            mPlayer.completionListener = this;
            mPlayer.errorListener = this;
        } else if (mPlayer.state == PlayerState.PREPARING) {
            mPlayer.recreatePlayer();
        } else {
            mPlayer.reset();
        }
        currentItem = playlist.getCurrentItem();
        sendServiceBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
        tryToGetAudioFocus();
        setState(PlaybackState.Preparing);
        setNowPlayingText(currentItem.getTitle());
        try {
            String uri = currentItem.getUri();
            if (currentItem.isAsset()) {
                AssetFileDescriptor fd = getAssets().openFd(playlist.getAudioFolder() + "/" + uri);
                try {
                    mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                } finally {
                    fd.close();
                }
            } else {
                String path = localPaths.get(uri);
                mPlayer.setDataSource(path != null && new File(path).exists() ? path : uri);
            }
            mPlayer.prepareAsync();
        } catch (IOException e) {
            fail();
        }
    }

    private void setNowPlayingText(String text) {
        nowPlayingText = text;
        Intent intent = new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED");
        intent.putExtra(EXTRA + "NOW_PLAYING_TEXT", text);
        sendServiceBroadcast(intent);
    }

    /**
     * Stops, then broadcasts ERROR naming the track, so the message is what the screen shows last.
     */
    private void fail() {
        String message = getString(R.string.audio_error_playing, getCurrentTitle());
        processStopRequest();
        Intent intent = new Intent(BROADCAST + "ERROR");
        intent.putExtra(EXTRA + "ERROR_MESSAGE", message);
        sendServiceBroadcast(intent);
    }

    private void sendServiceBroadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        setState(PlaybackState.Playing);
        updateNotification(getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
        Long pos = savedPositions.get(currentItem.getUri());
        if (autoResume && pos != null) {
            mPlayer.seekTo(pos.intValue());
        }
        startPlayback();
    }

    /**
     * The finished track starts from the beginning next time; the playlist picks the next one
     * under its repeat and shuffle modes, or playback stops at the end.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        String finished = currentItem.getUri();
        onPlaybackComplete();
        if (playlist.moveToNext(AdvanceMode.AUTOMATIC)) {
            playCurrentItem();
        } else {
            processStopRequest();
        }
        // Cleared last, because leaving the track above keeps its end position.
        clearPosition(finished);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        fail();
        return true;
    }

    @Override
    public void onFocusGained() {
        mFocus = FocusState.Focused;
        if (mState == PlaybackState.Playing) {
            mPlayer.setVolume(1.0f, 1.0f);
        }
    }

    @Override
    public void onFocusLost(boolean canDuck) {
        mFocus = canDuck ? FocusState.NoFocusCanDuck : FocusState.NoFocusNoDuck;
        if (mState == PlaybackState.Playing) {
            if (canDuck) {
                mPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
            } else {
                processPauseRequest(false);
            }
        }
    }

    @Override
    public void onCreate() {
        mAudioManager = new AudioFocusController(this, this);
        IntentFilter filter = new IntentFilter("com.mivorio.dev297912.app285378.AudioCache.broadcast.DOWNLOADED");
        filter.addAction("com.mivorio.dev297912.app285378.AudioCache.broadcast.ALREADY_IN_CACHE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(cacheReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(cacheReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(cacheReceiver);
        processStopRequest();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (getPlayAction().equals(action)) {
                processPlayRequest(intent);
            } else if (getPauseAction().equals(action)) {
                processPauseRequest(true);
            } else if (getNextAction().equals(action)) {
                processSkipRequest();
            } else if (getStopAction().equals(action)) {
                processStopRequest();
            } else if (getPreviousAction().equals(action)) {
                processRewindRequest();
            } else if ("com.mivorio.dev297912.app285378.audio.action.URL".equals(action)) {
                processUrlRequest(intent);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder(this);
    }
}
