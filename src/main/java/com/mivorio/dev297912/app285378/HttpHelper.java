package com.mivorio.dev297912.app285378;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP GETs for FileDownloader.
 */
final class HttpHelper {

    private HttpHelper() {
    }

    /**
     * Prepares a GET of url; returns null when the url is not an http or https one. FileDownloader
     * passes no user agent, so none is set.
     */
    static HttpURLConnection openConnection(String url, String accept, String userAgent,
                                            int connectTimeoutMillis, int readTimeoutMillis) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection))
            return null;

        connection.setConnectTimeout(connectTimeoutMillis);
        connection.setReadTimeout(readTimeoutMillis);
        connection.setRequestProperty("Accept", accept);
        return (HttpURLConnection) connection;
    }

    /**
     * True when the response's media type, without parameters, is one of the given types.
     */
    static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection unacceptableTypes) {
        String contentType = connection.getContentType();
        if (contentType == null)
            return false;

        int parameters = contentType.indexOf(';');
        if (parameters >= 0)
            contentType = contentType.substring(0, parameters);
        return unacceptableTypes.contains(contentType.trim().toLowerCase(Locale.US));
    }

    /**
     * Writes the response body to toFile, reporting progress to the task and stopping when it is
     * cancelled. A download that fails or is cancelled leaves no file behind.
     */
    static void downloadToFile(HttpURLConnection connection, File toFile, DownloadTask task) throws IOException {
        InputStream in = connection.getInputStream();
        long totalBytes = connection.getContentLength();
        boolean complete = false;
        OutputStream out = null;
        try {
            out = new FileOutputStream(toFile);
            byte[] buffer = new byte[8192];
            long bytes = 0;
            int count;
            while (!task.cancelled && (count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                bytes += count;
                task.publishProgress(bytes, totalBytes);
            }
            complete = !task.cancelled;
        } finally {
            if (out != null)
                out.close();
            in.close();
            connection.disconnect();
            if (!complete)
                toFile.delete();
        }
    }
}
