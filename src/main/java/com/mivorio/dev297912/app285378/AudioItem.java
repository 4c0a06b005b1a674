package com.mivorio.dev297912.app285378;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is a file name inside the playlist's audio folder for an asset
 * file, otherwise a URL.
 */
public final class AudioItem implements Parcelable {
    private final String uri, title, description, artist, album, year;
    private final TrackType trackType;

    AudioItem(String uri, String title, String description, String artist, String album,
              String year, TrackType trackType) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.trackType = trackType;
    }

    public static AudioItem empty() {
        return new AudioItem("", "", "", "", "", "", TrackType.ASSET_FILE);
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    public TrackType getTrackType() {
        return trackType;
    }

    public boolean isAsset() {
        return trackType == TrackType.ASSET_FILE;
    }

    /**
     * Everything but an asset file lives at a URL, which the cache may download (live streams are
     * excluded by the callers) and which a share text can name.
     */
    public boolean isDownloadable() {
        return !isAsset();
    }

    public boolean includeUriInShare() {
        return !isAsset();
    }

    /**
     * Same uri and type; false when either is null.
     */
    public static boolean isSameItem(AudioItem a, AudioItem b) {
        return a != null && b != null && a.uri.equals(b.uri) && a.trackType == b.trackType;
    }

    public boolean isSameItem(AudioItem other) {
        return isSameItem(this, other);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(year);
        out.writeString(trackType.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
