package com.mivorio.dev297912.app285378;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A screen's list of tracks with the current selection and the modes that move it. Built by
 * PlaylistBuilder, saved and loaded by PlaylistSerializer, sent between screen, manager and
 * playback service as a Parcelable.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistCreator();

    private static final Random random = new Random();

    private final String id;
    private final String activityClassName;
    private final String audioFolder;
    private final ExpandMode expandMode;
    private PlaylistMode playlistMode;
    private RepeatMode repeatMode;
    private PlaybackState playbackState = PlaybackState.Stopped;
    private final List<AudioItem> items;
    private int currentIndex = -1;

    Playlist(String id, String activityClassName, String audioFolder, ExpandMode expandMode,
             PlaylistMode playlistMode, RepeatMode repeatMode, List<AudioItem> items) {
        this.id = id;
        this.activityClassName = activityClassName;
        this.audioFolder = audioFolder;
        this.expandMode = expandMode;
        this.playlistMode = playlistMode;
        this.repeatMode = repeatMode;
        this.items = items;
    }

    Playlist(Parcel in) {
        id = in.readString();
        activityClassName = in.readString();
        audioFolder = in.readString();
        expandMode = ExpandMode.valueOf(in.readString());
        playlistMode = PlaylistMode.valueOf(in.readString());
        repeatMode = RepeatMode.valueOf(in.readString());
        playbackState = PlaybackState.valueOf(in.readString());
        currentIndex = in.readInt();
        items = new ArrayList<AudioItem>();
        in.readTypedList(items, AudioItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(activityClassName);
        out.writeString(audioFolder);
        out.writeString(expandMode.name());
        out.writeString(playlistMode.name());
        out.writeString(repeatMode.name());
        out.writeString(playbackState.name());
        out.writeInt(currentIndex);
        out.writeTypedList(items);
    }

    /**
     * True when one of the types names a REMOTE_PLAYLIST entry, which only a playlist manager may
     * expand (it reads the network).
     */
    public static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(typesResId);
        String[] files = res.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (TrackType.valueOf(types[i]) == TrackType.REMOTE_PLAYLIST) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before a screen compares its playlist with the service's; there is nothing to
     * prepare.
     */
    public static void ensureInitialized() {
    }

    public String getId() {
        return id;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public String getAudioFolder() {
        return audioFolder;
    }

    public ExpandMode getExpandMode() {
        return expandMode;
    }

    public PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    public void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    public PlaybackState getPlaybackState() {
        return playbackState;
    }

    public void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    public int size() {
        return items.size();
    }

    public AudioItem getItem(int index) {
        return items.get(index);
    }

    public String getItemUri(int index) {
        return items.get(index).getUri();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return items.get(currentIndex);
    }

    public int indexOfItem(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSameItem(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the current index to the next track: a random other one under SHUFFLE, else the
     * following one, wrapping to the first under ALL_TRACKS. An AUTOMATIC advance under ONE_TRACK
     * stays on the current track. Returns false, leaving the index alone, when there is no next
     * track.
     */
    public boolean moveToNext(AdvanceMode mode) {
        if (items.isEmpty()) {
            return false;
        }
        if (mode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && currentIndex != -1) {
            return true;
        }
        if (playlistMode == PlaylistMode.SHUFFLE && items.size() > 1) {
            if (currentIndex == -1) {
                currentIndex = random.nextInt(items.size());
            } else {
                int next = random.nextInt(items.size() - 1);
                currentIndex = next >= currentIndex ? next + 1 : next;
            }
            return true;
        }
        if (currentIndex + 1 < items.size()) {
            currentIndex++;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = 0;
            return true;
        }
        return false;
    }

    /**
     * Moves the current index back one track in list order, wrapping to the last under
     * ALL_TRACKS. Returns false, leaving the index alone, when there is no previous track.
     */
    public boolean moveToPrevious() {
        if (currentIndex > 0) {
            currentIndex--;
            return true;
        }
        if (repeatMode == RepeatMode.ALL_TRACKS && !items.isEmpty()) {
            currentIndex = items.size() - 1;
            return true;
        }
        return false;
    }

    /**
     * The same playlist, perhaps another copy or a reloaded version: same id. False for null.
     */
    public boolean isSamePlaylist(Playlist other) {
        return other != null && id.equals(other.id);
    }

    public boolean isSameInstance(Object other) {
        return this == other;
    }
}
