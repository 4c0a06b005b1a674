/*
 * Reads track tags from an asset file descriptor on a background thread and passes the resulting
 * TrackMetadata to the listener on the UI thread. Only the first descriptor is used. A null
 * descriptor or a caught extraction failure yields TrackMetadata.empty(). Cancelling clears the
 * listener, and onPostExecute also checks isCancelled, so a cancelled task does not report.
 */
package com.mivorio.dev297912.app285378;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoadTask extends AsyncTask<AssetFileDescriptor, Integer, TrackMetadata>
        implements TrackInfoTask {
    private TrackInfoListener listener;

    public MetadataLoadTask(TrackInfoListener listener) {
        this.listener = listener;
	}

	@Override
	protected TrackMetadata doInBackground(AssetFileDescriptor... params) {
        return extractMetadata(params);
	}

    private static TrackMetadata extractMetadata(AssetFileDescriptor... params) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        if (params[0] != null) {
            try {
                // Offset and length restrict reading to this asset's region of the underlying
                // file.
                mmr.setDataSource(params[0].getFileDescriptor(),
                        params[0].getStartOffset(), params[0].getLength());

                return new TrackMetadataBuilder()
                        .setTitle(mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                        .setArtist(mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST)
                                : mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                        .setAlbum(mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                        .setYear(mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                        .setDuration(mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                        .setGenre(mmr
                                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                        .build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                    // Runs after the return value is built and also after a caught exception, so
                    // the retriever is released on both paths.
                    try {
                        mmr.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        // Reached for a null descriptor or after a caught exception.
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
        listener = null;
    }
}
