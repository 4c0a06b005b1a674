/*
 * Checks Playlist and PlaylistBuilder on their own: building from parallel arrays, stepping
 * through a shuffled list, a round trip through a Parcel, and expanding a REMOTE_PLAYLIST entry
 * into the tracks it lists. The factory playlist() is shared with PlaylistManagerTest, so its
 * three items are what both files assert against.
 */
package com.mivorio.dev297912.app285378;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    static Playlist playlist(RepeatMode repeat, PlaylistMode mode) {
        return new PlaylistBuilder("id", "Owner").setAudioFolder("Radio/tones")
                .setPlaylistMode(mode).setRepeatMode(repeat)
                .addTracks(new String[] {"a.mp3", "http://localhost:18000/stream", "http://localhost:18000/b.mp3"},
                        new String[] {"A", "Live", "B"}, new String[] {"dA", "dLive", "dB"},
                        new String[] {"ASSET_FILE", "LIVE_STREAM", "REMOTE_FILE"})
                .build();
    }

    @Test
    public void buildsFromTheFourArraysInOrder() {
        Playlist p = playlist(RepeatMode.OFF, PlaylistMode.SEQUENTIAL);
        assertEquals(3, p.size());
        // A new playlist has no current track, shown as index -1.
        assertEquals(-1, p.getCurrentIndex());
        assertEquals("Radio/tones", p.getAudioFolder());
        assertEquals("a.mp3", p.getItemUri(0));
        assertEquals("Live", p.getItem(1).getTitle());
        assertEquals("dB", p.getItem(2).getDescription());
        // The ASSET_FILE type is what makes isAsset() true for item 0.
        assertTrue(p.getItem(0).isAsset());
        assertTrue(p.getItem(1).getTrackType().isLiveStream());
        assertEquals(TrackType.REMOTE_FILE, p.getItem(2).getTrackType());
    }

    @Test
    public void shuffleMovesToAnotherTrack() {
        Playlist p = playlist(RepeatMode.OFF, PlaylistMode.SHUFFLE);
        // Starting at the last index means the next track cannot simply be index + 1. Twenty
        // rounds repeat the check, so a random pick that sometimes returns the current track is
        // caught; with three tracks, two others are always available.
        p.setCurrentIndex(2);
        for (int i = 0; i < 20; i++) {
            int before = p.getCurrentIndex();
            // A manual advance in shuffle mode must succeed every time, even with repeat off.
            assertTrue(p.moveToNext(AdvanceMode.MANUAL));
            assertTrue(p.isValidIndex(p.getCurrentIndex()));
            assertNotEquals(before, p.getCurrentIndex());
        }
    }

    @Test
    public void travelsAsAParcel() {
        Playlist sent = playlist(RepeatMode.ONE_TRACK, PlaylistMode.SHUFFLE);
        sent.setCurrentIndex(2);
        // A non-default playback state is set so that its survival through the parcel is actually
        // tested.
        sent.setPlaybackState(PlaybackState.Paused);
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; rewinding to 0 lets createFromParcel
        // read from the start.
        parcel.setDataPosition(0);
        Playlist p = (Playlist) Playlist.CREATOR.createFromParcel(parcel);
        assertTrue(p.isSamePlaylist(sent));
        assertEquals(PlaybackState.Paused, p.getPlaybackState());
        assertEquals(RepeatMode.ONE_TRACK, p.getRepeatMode());
        assertEquals(2, p.getCurrentIndex());
        assertTrue(p.getCurrentItem().isSameItem(sent.getItem(2)));
        assertEquals("dB", p.getCurrentItem().getDescription());
    }

    @Test
    public void expandsARemoteListIntoItsEntries() throws Exception {
        File list = File.createTempFile("list", ".xml");
        // A small XML list with two entries; its file: URI becomes the first track, so expansion
        // reads it from disk.
        Files.write(list.toPath(), ("<playlist><entry path=\"http://localhost:18000/tone-440.mp3\">"
                + "<title>440</title><artist>Tones</artist><album>Test</album></entry>"
                + "<entry path=\"http://localhost:18000/tone-660.mp3\"><title>660</title></entry>"
                + "</playlist>").getBytes("UTF-8"));
        Playlist p = new PlaylistBuilder("id", "Owner")
                .addTracks(new String[] {list.toURI().toString(), "file:/no/such/list.xml"},
                        new String[] {"List", "Gone"}, new String[] {"dList", "dGone"},
                        new String[] {"REMOTE_PLAYLIST", "REMOTE_PLAYLIST"})
                .build();
        // Two items remain: the readable list is replaced by its two entries, and the unreadable
        // one adds none.
        assertEquals(2, p.size());
        AudioItem first = p.getItem(0);
        assertEquals("http://localhost:18000/tone-440.mp3", first.getUri());
        assertEquals("440", first.getTitle());
        assertEquals("Tones", first.getArtist());
        assertEquals("Test", first.getAlbum());
        // An expanded entry keeps the description of the list it came from, and becomes a
        // REMOTE_FILE.
        assertEquals("dList", first.getDescription());
        assertEquals(TrackType.REMOTE_FILE, first.getTrackType());
        // The 660 entry has no artist element, which gives an empty string rather than null.
        assertEquals("", p.getItem(1).getArtist());
    }
}
