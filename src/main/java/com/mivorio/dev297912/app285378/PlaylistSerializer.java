/*
 * Stores a playlist as one JSON object in an app-private file and reads it back in two steps.
 * save() writes the items, the modes, the current index, the id and a fresh savedTimeMillis.
 * load() parses the file but only exposes savedTimeMillis and playlistId; it keeps the parsed
 * object in loaded for a later readPlaylist(). That makes readPlaylist() depend on an earlier
 * load() having parsed the file. The state field moves PENDING, RUNNING, then FINISHED or FAILED,
 * but once CANCELLED it stays there.
 */
package com.mivorio.dev297912.app285378;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to, and loads it from, an app-private JSON file:
 * {"savedTimeMillis": …, "id": …, "playlist": {…, "items": [{…}, …]}}. load() reads the saved
 * time and id, by which a manager judges the file fresh or stale before readPlaylist() builds
 * the playlist. A manager may set state to CANCELLED from another thread.
 */
public final class PlaylistSerializer {
    /**
     * Volatile so that a cancel written on another thread is seen by the read loop in load().
     */
    volatile TaskState state = TaskState.PENDING;
    long savedTimeMillis;
    String playlistId;
    private final Playlist playlist;
    private JSONObject loaded;

    /**
     * Used for loading; save() reads playlist, so it needs the other constructor.
     */
    public PlaylistSerializer() {
        playlist = null;
    }

    public PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        playlistId = playlist.getId();
    }

    /**
     * Throws FileNotFoundException when there is no such file; a file that is not a saved
     * playlist leaves the serializer failed.
     */
    public void load(Context context, String filename) throws IOException {
        setState(TaskState.RUNNING);
        InputStream in = context.openFileInput(filename);
        try {
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Stops reading as soon as the state is CANCELLED, and the partial text still goes to
            // the parser. If parsing then fails, state stays CANCELLED, because setState ignores
            // the FAILED.
            for (int n; (n = in.read(buffer)) != -1 && !isCancelled(); ) {
                text.write(buffer, 0, n);
            }
            // Decodes as UTF-8, the same charset save() writes with.
            loaded = new JSONObject(text.toString("UTF-8"));
            savedTimeMillis = loaded.getLong("savedTimeMillis");
            playlistId = loaded.getString("id");
            setState(TaskState.FINISHED);
        } catch (JSONException e) {
            e.printStackTrace();
            setState(TaskState.FAILED);
        } finally {
            in.close();
        }
    }

    public Playlist readPlaylist(Context context) throws IOException {
        try {
            // Uses the object kept by load(); nothing is read from disk here.
            JSONObject json = loaded.getJSONObject("playlist");
            JSONArray array = json.getJSONArray("items");
            List<AudioItem> items = new ArrayList<AudioItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // Each item needs all seven keys, or a JSONException is rethrown as IOException
                // below. A trackType name with no matching constant makes valueOf throw
                // IllegalArgumentException, which is not caught here.
                items.add(new AudioItem(item.getString("uri"), item.getString("title"),
                        item.getString("description"), item.getString("artist"),
                        item.getString("album"), item.getString("year"),
                        TrackType.valueOf(item.getString("trackType"))));
            }
            // The id comes from the file's top level, read by load(), not from inside the playlist
            // object.
            Playlist result = new Playlist(playlistId, json.getString("activityClassName"),
                    json.getString("audioFolder"), ExpandMode.valueOf(json.getString("expandMode")),
                    PlaylistMode.valueOf(json.getString("playlistMode")),
                    RepeatMode.valueOf(json.getString("repeatMode")), items);
            // Set after construction, so the restored selection is the saved one, e.g. 3 selects
            // the fourth item.
            result.setCurrentIndex(json.getInt("currentIndex"));
            return result;
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void save(Context context, String filename) throws IOException {
        setState(TaskState.RUNNING);
        try {
            JSONArray items = new JSONArray();
            for (int i = 0; i < playlist.size(); i++) {
                AudioItem item = playlist.getItem(i);
                items.put(new JSONObject().put("uri", item.getUri())
                        .put("title", item.getTitle())
                        .put("description", item.getDescription())
                        .put("artist", item.getArtist())
                        .put("album", item.getAlbum())
                        .put("year", item.getYear())
                        .put("trackType", item.getTrackType().name()));
            }
            JSONObject json = new JSONObject()
                    .put("activityClassName", playlist.getActivityClassName())
                    .put("audioFolder", playlist.getAudioFolder())
                    .put("expandMode", playlist.getExpandMode().name())
                    .put("playlistMode", playlist.getPlaylistMode().name())
                    .put("repeatMode", playlist.getRepeatMode().name())
                    .put("currentIndex", playlist.getCurrentIndex())
                    .put("items", items);
            // Taken just before writing, so the next load() sees the time of this save and a
            // manager can judge its age from it.
            savedTimeMillis = System.currentTimeMillis();
            String text = new JSONObject().put("savedTimeMillis", savedTimeMillis)
                    .put("id", playlistId).put("playlist", json).toString();
            // MODE_PRIVATE replaces any existing file of that name rather than appending.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
            setState(TaskState.FINISHED);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Makes cancellation sticky: after CANCELLED, a call such as setState(FINISHED) leaves the
     * state unchanged.
     */
    private void setState(TaskState newState) {
        if (state != TaskState.CANCELLED) {
            state = newState;
        }
    }

    public boolean isPending() {
        return state == TaskState.PENDING;
    }

    public boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    public boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed() {
        return state == TaskState.FAILED;
    }
}
