package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * One manager (Radio39311's; the 18 are copies): LOAD, EXPAND and SAVE each end in the broadcast
 * its screen's receiver listens for.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    static final String FILE = "Radio39311_playlist.json";
    static final String[][] ARRAYS = {
            {"a.mp3", "http://localhost:18000/stream"}, {"A", "Live"}, {"dA", "dLive"},
            {"ASSET_FILE", "LIVE_STREAM"}};
    Application app;
    Radio39311_PlaylistManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        app.deleteFile(FILE);
        final Resources res = app.getResources();
        // The screens' track arrays are not this issue's; resource ids 1-4 stand for them.
        final Resources arrays = new Resources(res.getAssets(), res.getDisplayMetrics(),
                res.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return ARRAYS[id - 1];
            }
        };
        manager = ServiceController.of(new Radio39311_PlaylistManager() {
            @Override
            public Resources getResources() {
                return arrays;
            }
        }, null).create().get();
    }

    Intent handle(String action, Playlist playlist, String filename) {
        Intent intent = new Intent(action);
        intent.putExtra(Radio39311_PlaylistManager.EXTRA_PLAYLIST, playlist);
        intent.putExtra(Radio39311_PlaylistManager.EXTRA_FILENAME, filename);
        return intent;
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    String status(Intent broadcast) {
        return broadcast.getStringExtra(Radio39311_PlaylistManager.EXTRA_STATUS);
    }

    @Test
    public void saveThenLoadGivesTheSamePlaylist() {
        Playlist saved = PlaylistTest.playlist(RepeatMode.ALL_TRACKS, PlaylistMode.SHUFFLE);
        saved.setCurrentIndex(1);
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_SAVE, saved, FILE));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_SAVED, lastBroadcast().getAction());

        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_LOAD, null, FILE));
        Intent loaded = lastBroadcast();
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_LOADED, loaded.getAction());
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
    public void loadReportsAStaleOrMissingFile() throws Exception {
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_LOAD, null, FILE));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_NOT_LOADED, lastBroadcast().getAction());
        assertEquals("NOT_FOUND", status(lastBroadcast()));

        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_SAVE,
                PlaylistTest.playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL), FILE));
        Thread.sleep(20);
        Intent load = handle(Radio39311_PlaylistManager.ACTION_LOAD, null, FILE);
        load.putExtra(Radio39311_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 10L);
        manager.onHandleIntent(load);
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_NOT_LOADED, lastBroadcast().getAction());
        assertEquals("STALE", status(lastBroadcast()));
    }

    @Test
    public void expandBroadcastsTheExpandedPlaylistThenSavesIt() {
        Playlist template = new PlaylistBuilder(app).setAudioFolder("Radio39311/tones")
                .setActivityClassName("Radio39311").build();
        Intent expand = handle(Radio39311_PlaylistManager.ACTION_EXPAND, template, FILE);
        expand.putExtra(Radio39311_PlaylistManager.EXTRA_FILES_RES_ID, 1);
        expand.putExtra(Radio39311_PlaylistManager.EXTRA_TITLES_RES_ID, 2);
        expand.putExtra(Radio39311_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 3);
        expand.putExtra(Radio39311_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 4);
        expand.putExtra(Radio39311_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        manager.onHandleIntent(expand);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent expanded = sent.get(sent.size() - 2);
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_EXPANDED, expanded.getAction());
        Playlist p = expanded.getParcelableExtra(Radio39311_PlaylistManager.EXTRA_PLAYLIST);
        assertEquals(template.getId(), expanded.getStringExtra(Radio39311_PlaylistManager.EXTRA_PLAYLIST_ID));
        assertEquals("Radio39311/tones", p.getAudioFolder());
        assertEquals(2, p.size());
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_SAVED, lastBroadcast().getAction());
        assertTrue(app.getFileStreamPath(FILE).exists());
    }

    @Test
    public void aMissingFileNameIsReportedAsAnError() {
        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_LOAD, null, null));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_ERROR, lastBroadcast().getAction());
        assertEquals("ERROR_LOADING", status(lastBroadcast()));

        manager.onHandleIntent(handle(Radio39311_PlaylistManager.ACTION_SAVE,
                PlaylistTest.playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL), null));
        assertEquals(Radio39311_PlaylistManager.ACTION_BROADCAST_ERROR, lastBroadcast().getAction());
        assertEquals("ERROR_SAVING", status(lastBroadcast()));
    }
}
