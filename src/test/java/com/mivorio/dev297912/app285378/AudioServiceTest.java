/*
 * Exercises playback on a directly created AudioService. Each test builds a playlist from file
 * names and track types, hands it over as a screen would, then sends play, pause, next, previous
 * or stop intents and idles the main looper. The fake media player reports every source as 5000 ms
 * long with no preparation delay, so advancing the looper clock moves playback and reaches a
 * track's end on demand. Tests read state from the service and from the broadcasts it sent, with
 * state changes shown by their state names.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix of the extras the service reads and sends.
     */
    private static final String EXTRA = "com.mivorio.dev297912.app285378.extra.";
    /**
     * Asset folder for ASSET_FILE entries, which are opened as folder plus "/" plus file.
     */
    private static final String FOLDER = "Radio39313/radio_playlist_285378_297912_39313";
    /**
     * Never fetched; the fake player accepts any data source.
     */
    private static final String REMOTE = "http://localhost/b.mp3";

    private Application app;
    private AudioService service;

    @Before
    public void setUp() {
        // Clears the fake player's static settings so nothing carries over from an earlier test.
        ShadowMediaPlayer.resetStaticState();
        // Every source reports a 5000 ms duration and 0 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        app = RuntimeEnvironment.getApplication();
        // Only created, not started; tests drive it through onStartCommand.
        service = Robolectric.buildService(AudioService.class).create().get();
    }

    /** What a screen does: hand over its playlist, then send the action. */
    private Playlist give(String[] files, String[] types) {
        // The same array fills three of addTracks' arguments, which is why the now-playing text
        // and the current URI both equal the file name.
        Playlist playlist = new PlaylistBuilder(app).setAudioFolder(FOLDER)
                .addTracks(files, files, files, types).build();
        service.setPlaylist(playlist);
        // The playlist is set, then refreshed, before any action. Auto resume starts off, and only
        // the repeat test turns it on.
        service.refreshPlaylist();
        service.setAutoResume(false);
        return playlist;
    }

    private void send(String action, int trackIndex) {
        Intent intent = new Intent(action);
        // Passing -1 leaves out the index extra for actions that take none.
        if (trackIndex != -1) {
            intent.putExtra(EXTRA + "TRACK_INDEX", trackIndex);
        }
        service.onStartCommand(intent, 0, 1);
        // Lets posted work and broadcasts finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> broadcasts() {
        List<String> sent = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // STATE_CHANGED entries are replaced by their STATE extra, so the list reads like
            // "Preparing, Playing".
            String action = intent.getAction().replace("com.mivorio.dev297912.app285378.broadcast.", "");
            sent.add(action.equals("STATE_CHANGED") ? intent.getStringExtra(EXTRA + "STATE") : action);
        }
        return sent;
    }

    private String current() {
        return service.getCurrentItem().getUri();
    }

    @Test
    public void playsAnAssetThenPausesResumesAndStops() {
        Playlist playlist = give(new String[] {"tone1.mp3"}, new String[] {"ASSET_FILE"});
        send(service.getPlayAction(), 0);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals(PlaybackState.Playing, playlist.getPlaybackState());
        // Order matters: track change, preparing, text change, then playing and a position update.
        assertEquals("[TRACK_CHANGED, Preparing, NOW_PLAYING_TEXT_CHANGED, Playing, POSITION_CHANGED]",
                broadcasts().toString());
        assertEquals("tone1.mp3", service.getNowPlayingText());
        assertFalse(service.isStreaming());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        int position = service.getCurrentPosition();
        // The fake clock moved 1.5 s, so the position is at least 1500 ms.
        assertTrue(position >= 1500);

        send(service.getPauseAction(), -1);
        // While paused, another second must not move the position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(service.isPaused());
        assertEquals(position, service.getCurrentPosition());

        // Playing the same index after a pause resumes at the saved position rather than
        // restarting, unlike the soundboard test.
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertEquals(position, service.getCurrentPosition());

        send(service.getStopAction(), -1);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertFalse(service.hasCurrentTrack());
        // With no track, the position reads -1.
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void nextAndPreviousFollowTheRepeatMode() {
        give(new String[] {"tone1.mp3", REMOTE, "http://localhost/c.mp3"},
                new String[] {"ASSET_FILE", "REMOTE_FILE", "REMOTE_FILE"});
        send(service.getPlayAction(), 0);
        // With repeat off, previous on the first track stays there.
        send(service.getPreviousAction(), -1);
        assertEquals("tone1.mp3", current());
        send(service.getNextAction(), -1);
        assertEquals(REMOTE, current());
        // A REMOTE_FILE without a local copy is streamed.
        assertTrue(service.isStreaming());
        // Jumps to index 2, the last; next with repeat off stays on it.
        send(service.getPlayAction(), 2);
        send(service.getNextAction(), -1);
        assertEquals("http://localhost/c.mp3", current());

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS wraps both ways: next from the last gives the first, previous from the first
        // gives the last.
        send(service.getNextAction(), -1);
        assertEquals("tone1.mp3", current());
        send(service.getPreviousAction(), -1);
        assertEquals("http://localhost/c.mp3", current());

        // At the end of a track ONE_TRACK plays it again from the start, even with auto resume on,
        // while next still moves on.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        service.setAutoResume(true);
        send(service.getPlayAction(), 1);
        // 5100 ms passes the 5000 ms duration, so the track reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(REMOTE, current());
        // A position under 1000 shows the track started over rather than resuming.
        assertTrue(service.isPlaying() && service.getCurrentPosition() < 1000);
        send(service.getNextAction(), -1);
        assertEquals("http://localhost/c.mp3", current());

        // With repeat off, the last track's end stops playback.
        service.setRepeatMode(RepeatMode.OFF);
        // c.mp3 is last, so its end with repeat off stops playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }

    @Test
    public void playsTheLocalCopyOnceTheCacheHasOne() throws Exception {
        give(new String[] {"tone1.mp3", REMOTE}, new String[] {"ASSET_FILE", "REMOTE_FILE"});
        File copy = File.createTempFile("copy", ".mp3");
        // Mimics the cache's DOWNLOADED broadcast for REMOTE, with its local path and AUTOPLAY
        // set, sent with the default category.
        Intent downloaded = new Intent("com.mivorio.dev297912.app285378.AudioCache.broadcast.DOWNLOADED");
        downloaded.addCategory(Intent.CATEGORY_DEFAULT);
        downloaded.putExtra(EXTRA + "FROM_URI", REMOTE);
        downloaded.putExtra(EXTRA + "TO_PATH", copy.getPath());
        downloaded.putExtra(EXTRA + "AUTOPLAY", true);
        app.sendBroadcast(downloaded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(REMOTE, current());
        assertTrue(service.isPlaying());
        // The player is given the local file path, not the URL, so playback is not counted as
        // streaming.
        assertEquals(copy.getPath(), service.mPlayer.dataSource);
        assertFalse(service.isStreaming());
    }

    @Test
    public void soundboardRestartsAPlayingSoundWithTransientFocus() {
        // A SoundboardService is used in place of the plain service; the assignment shows it
        // extends AudioService.
        service = Robolectric.buildService(SoundboardService.class).create().get();
        give(new String[] {"tone1.mp3"}, new String[] {"ASSET_FILE"});
        send(service.getPlayAction(), 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Playing the index that is already playing restarts it at 0 rather than leaving it
        // running.
        send(service.getPlayAction(), 0);
        assertTrue(service.isPlaying());
        assertEquals(0, service.getCurrentPosition());
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The soundboard asks for transient audio focus.
        assertEquals(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
                shadowOf(audioManager).getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void anUnplayableItemEndsInError() {
        // An asset entry that cannot be played must end Stopped, with ERROR as the last broadcast
        // and a message naming the file.
        give(new String[] {"missing.wav"}, new String[] {"ASSET_FILE"});
        send(service.getPlayAction(), 0);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        List<String> sent = broadcasts();
        assertEquals("ERROR", sent.get(sent.size() - 1));
        List<Intent> intents = shadowOf(app).getBroadcastIntents();
        assertEquals("Unable to play missing.wav.",
                intents.get(intents.size() - 1).getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }
}
