/*
 * Loads a remote audio file's artist, album and year on a background thread and hands the result
 * to a listener on the main thread. Call execute with the URL as the first argument. A failed read
 * still yields the empty metadata rather than null.
 */
package com.mivorio.dev297912.app285378;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file from its URL.
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, TrackMetadata>
        implements TrackInfoTask {
    private TrackInfoListener listener;

    public RemoteInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // The header-map overload reads params[0] over the network with no extra request
            // headers. A bad or unreachable URL throws a RuntimeException, which the catch below
            // handles.
            mmr.setDataSource(params[0], new HashMap<String, String>());
            // Artist falls back to album artist, as for assets in MetadataLoadTask.
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new TrackMetadataBuilder()
                    .setArtist(artist != null ? artist
                            : mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .setAlbum(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .build();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after the catch ran, so the listener gets a non-null empty value instead of
        // an error.
        return TrackMetadata.empty();
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        // Clearing the listener drops the task's reference to it and blocks any later callback.
        listener = null;
    }
}
