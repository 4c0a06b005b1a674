/*
 * Drives the playlist manager synchronously by calling its intent handler directly with hand-built
 * intents. It then reads the outcome from the newest broadcast Robolectric recorded for the
 * application, and from the manager's reported status. Each assertion checks the broadcast action
 * before the status extra, so a manager that takes the wrong branch fails on the action before the
 * reason is looked at.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One manager (Radio39311's; the 18 are copies; ScreenJobsTest runs each screen's LOAD, EXPAND
 * and SAVE): a saved playlist loads back whole, a stale, missing or corrupt file is not loaded, a
 * missing file name is an error, and an expand after a cancel is reported once, as cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The same name a screen's manager writes in ScreenJobsTest (simple class name plus
     * "_playlist.json"), so the file used in normal running is the one exercised here.
     */
    static final String FILE = "Radio39311_playlist.json";
    Application app;
    Radio39311_PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Removing any earlier file is what makes the first load in the stale/missing test report
        // NOT_FOUND; deleteFile on a file that is not there just returns false.
        app.deleteFile(FILE);
        // create() runs the service's onCreate as the system would; later calls to onHandleIntent
        // run on the test thread, so each finishes before the next assertion.
        manager = Robolectric.buildService(Radio39311_PlaylistManager.class).create().get();
    }

    /**
     * Builds the request only; both extras are always put, even when null, which is how the
     * missing-file-name test gets a null EXTRA_FILENAME to the manager and how LOAD requests carry
     * no playlist.
     */
    Intent handle(String action, Playlist playlist, String filename) {
        Intent intent = new Intent(action);
        intent.putExtra(Radio39311_PlaylistManager.EXTRA_PLAYLIST, playlist);
        intent.putExtra(Radio39311_PlaylistManager.EXTRA_FILENAME, filename);
        return intent;
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // With no broadcast sent, get(-1) throws IndexOutOfBoundsException, so a manager that
        // stays silent fails the test instead of passing it.
        return sent.get(sent.size() - 1);
    }

    String status(Intent broadcast) {
        return broadcast.getStringExtra(Radio39311_PlaylistManager.EXTRA_STATUS);
    }

    @Test
    public void saveThenLoadGivesTheSamePlaylist() {
        // Shuffle, repeat-all and index 1 all differ from a fresh playlist (whose index is -1), so
        // a load that dropped any of them would fail a check below.
        Playlist saved = PlaylistTest.playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SHUFFLE);
        saved.setCurrentIndex(1);
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_SAVE, saved, FILE));
        // Checking the save first means a failed save shows up here rather than as a mismatch
        // after loading.
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_SAVED, lastBroadcast().getAction());

        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_LOAD, null, FILE));
        Intent loaded = lastBroadcast();
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_LOADED, loaded.getAction());
        // The playlist comes back as a parcelable extra, so this also covers its parcel round
        // trip.
        Playlist p = loaded.getParcelableExtra(Radio39311_PlaylistManager.EXTRA_PLAYLIST);
        assertTrue(p.isSamePlaylist(saved));
        assertEquals("Owner", p.getActivityClassName());
        assertEquals("Radio/tones", p.getAudioFolder());
        assertEquals(PlaylistMode.SHUFFLE, p.getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
        assertEquals(1, p.getCurrentIndex());
        assertEquals(3, p.size());
        assertTrue(p.getItem(2).isSameItem(saved.getItem(2)));
        assertEquals("dB", p.getItem(2).getDescription());
        assertEquals("FRESH", Radio39311_PlaylistManager.getStatus(manager).name());
    }

    @Test
    public void loadReportsAStaleMissingOrCorruptFile() throws Exception {
        // setUp deleted the file, so this first load has nothing to read.
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_LOAD, null, FILE));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_NOT_LOADED, lastBroadcast().getAction());
        assertEquals("NOT_FOUND", status(lastBroadcast()));

        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_SAVE,
                PlaylistTest.playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL), FILE));
        // Sleeping 20 ms and then allowing only 10 ms of age makes the just-saved file older than
        // the limit, so it must be refused as STALE.
        Thread.sleep(20);
        Intent load = handle(Radio39311_PlaylistManager.ACTION_LOAD, null, FILE);
        load.putExtra(Radio39311_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 10L);
        manager.onHandleIntent(load);
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_NOT_LOADED, lastBroadcast().getAction());
        assertEquals("STALE", status(lastBroadcast()));

        // Mode 0 (MODE_PRIVATE) replaces the saved file with a lone "{", and no maximum age is
        // given, so the file exists but cannot be parsed.
        app.openFileOutput(FILE, 0).write("{".getBytes());
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_LOAD, null, FILE));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_NOT_LOADED, lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", status(lastBroadcast()));
    }

    @Test
    public void anExpandAfterACancelIsReportedOnceAsCancelled() {
        // The cancel arrives through onStartCommand and the expand through the handler, so the
        // manager must carry the cancel over from one call to the next.
        manager.onStartCommand(new Intent(Radio39311_PlaylistManager.ACTION_CANCEL), 0, 1);
        int before = shadowOf(app).getBroadcastIntents().size();
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_EXPAND,
                PlaylistTest.playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL), FILE));
        // Exactly one new broadcast: a cancelled expand must not also send a result or a second
        // report.
        assertEquals(before + 1, shadowOf(app).getBroadcastIntents().size());
        assertEquals("CANCELLED_EXPANDING", status(lastBroadcast()));
        assertEquals("CANCELLED_EXPANDING", Radio39311_PlaylistManager.getStatus(manager).name());
    }

    @Test
    public void aMissingFileNameIsReportedAsAnError() {
        // With no file name, LOAD answers with the ERROR action, not NOT_LOADED; SAVE below does
        // the same with ERROR_SAVING.
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_LOAD, null, null));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_ERROR, lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", status(lastBroadcast()));

        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_SAVE,
                PlaylistTest.playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL), null));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_ERROR, lastBroadcast().getAction());
        assertEquals("ERROR_SAVING", status(lastBroadcast()));
    }
}
