package com.mivorio.dev297912.app285378;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the SHOUTcast v1 status page (/7.html) from the host of a live stream's URL.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, StreamMetadata>
        implements TrackInfoTask {
    private StreamMetadataListener listener;

    public StreamInfoTask(StreamMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    NetworkUtils.resolveUrl("/7.html", params[0])).openConnection();
            // The server sends the page only to a browser; other clients get the audio stream.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    page.write(buffer, 0, n);
                }
                return parseStatus(page.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return StreamMetadata.empty();
        }
    }

    /**
     * The page body is "current,status,peak,max,unique,bitrate,song title"; the song title may
     * itself hold commas. Anything else gives the empty value.
     */
    static StreamMetadata parseStatus(String page) {
        String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
        if (fields.length < 7) {
            return StreamMetadata.empty();
        }
        try {
            return new StreamMetadata(Integer.parseInt(fields[0].trim()),
                    Integer.parseInt(fields[1].trim()), Integer.parseInt(fields[2].trim()),
                    Integer.parseInt(fields[3].trim()), Integer.parseInt(fields[4].trim()),
                    Integer.parseInt(fields[5].trim()), fields[6]);
        } catch (NumberFormatException e) {
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onStreamMetadata(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
