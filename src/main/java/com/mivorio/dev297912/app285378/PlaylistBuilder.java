package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist from the four parallel string arrays (files, titles, descriptions, types).
 * build() expands each REMOTE_PLAYLIST entry into the REMOTE_FILE items of the XML list at its
 * URL (see AudioPlaylist), so it reads the network when such an entry is present and then runs
 * on a playlist manager's worker thread, where cancel() may stop it from the main thread.
 */
public final class PlaylistBuilder {
    private volatile TaskState state = TaskState.PENDING;
    private final String playlistId;
    private String activityClassName;
    private String audioFolder = "";
    private ExpandMode expandMode = ExpandMode.AUTOMATIC;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();

    /**
     * For a new playlist owned by the given screen. Its id is derived in build() from the owner
     * and the audio folder, so a playlist rebuilt later for the same screen is the same playlist.
     */
    public PlaylistBuilder(Context context) {
        this(null, context.getClass().getName());
    }

    /**
     * For a new version of an existing playlist: keeps its id and owner.
     */
    public PlaylistBuilder(String playlistId, String activityClassName) {
        this.playlistId = playlistId;
        this.activityClassName = activityClassName;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public PlaylistBuilder setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
        return this;
    }

    public PlaylistBuilder setAudioFolder(String audioFolder) {
        this.audioFolder = audioFolder;
        return this;
    }

    public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
        this.expandMode = expandMode;
        return this;
    }

    public PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    public PlaylistBuilder addTracks(Context context, int filesResId, int titlesResId,
                                     int descriptionsResId, int typesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
    }

    /**
     * Track i is (files[i], titles[i], descriptions[i], types[i]); each type is the name of a
     * TrackType constant.
     */
    public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions,
                                     String[] types) {
        for (int i = 0; i < files.length; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], "", "", "",
                    TrackType.valueOf(types[i])));
        }
        return this;
    }

    /**
     * Never returns null: the managers read the result's id before they check for cancellation.
     * A cancel stops the expansion early; a remote list that cannot be read adds no items.
     */
    public Playlist build() {
        setState(TaskState.RUNNING);
        List<AudioItem> items = new ArrayList<AudioItem>();
        for (AudioItem track : tracks) {
            if (isCancelled()) {
                break;
            }
            if (track.getTrackType() == TrackType.REMOTE_PLAYLIST) {
                try {
                    InputStream in = new URL(track.getUri()).openStream();
                    try {
                        for (AudioEntry entry : new AudioPlaylist(in, this).entries) {
                            items.add(new AudioItem(entry.path, entry.title,
                                    track.getDescription(), entry.artist, entry.album, "",
                                    TrackType.REMOTE_FILE));
                        }
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                items.add(track);
            }
        }
        setState(TaskState.FINISHED);
        String id = playlistId != null ? playlistId : activityClassName + "/" + audioFolder;
        return new Playlist(id, activityClassName, audioFolder, expandMode, playlistMode,
                repeatMode, items);
    }

    private void setState(TaskState newState) {
        if (state != TaskState.CANCELLED) {
            state = newState;
        }
    }

    public void cancel() {
        state = TaskState.CANCELLED;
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
}
