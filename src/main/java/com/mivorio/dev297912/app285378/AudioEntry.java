/*
 * One entry in an AudioPlaylist. The constructor sets every text field to an empty string and tags
 * to an empty list, so none of them starts out null.
 */
package com.mivorio.dev297912.app285378;

import java.util.ArrayList;
import java.util.List;

final class AudioEntry {
    final AudioPlaylist owner;


    String path, title, artist, album;
    List tags;

    private AudioEntry(AudioPlaylist owner) {
        this.owner = owner;
        title = "";
        artist = "";
        album = "";
        path = "";
        tags = new ArrayList();
    }

    AudioEntry(AudioPlaylist owner, byte unused) {
        this(owner);
    }
}
