/*
 * Immutable set of six tag strings, any of which may be null. empty() builds a fresh all-null
 * instance on each call, so unlike StreamMetadata.empty() it cannot be recognised by identity.
 * Only artist, album and year have getters.
 */
package com.mivorio.dev297912.app285378;

/**
 * Tags read from an audio file by MetadataLoadTask.
 */
public final class TrackMetadata {
    private final String title, artist, album, year, duration, genre;

    TrackMetadata(String title, String artist, String album, String year, String duration,
                  String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    public static TrackMetadata empty() {
        return new TrackMetadata(null, null, null, null, null, null);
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
}
