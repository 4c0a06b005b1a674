/*
 * Downloads an HTTP resource to a local file on the IntentService worker thread and reports each
 * stage as a broadcast intent keyed by the source URI. onHandleIntent reads the extras and calls
 * downloadFile, which resolves the target, holds a Wi-Fi lock, broadcasts DOWNLOADING and streams
 * through HttpHelper with a DownloadTask. onHandleIntent then broadcasts DOWNLOADED or CANCELLED.
 * onStartCommand runs on the main thread before an intent is queued, so a CANCEL intent sets the
 * volatile flags while the worker is still busy; onDestroy sets the same flags.
 */
package com.mivorio.dev297912.app285378;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Written on the main thread by onStartCommand and onDestroy, and read on the worker thread
     * after downloadFile returns, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Source of the download being handled now or last; onStartCommand matches cancel requests
     * against it.
     */
    private volatile String fromUri;
    /**
     * Replaced for each download before connecting, so a cancel arriving mid-transfer can set its
     * cancelled field.
     */
    DownloadTask downloadTask;

    public FileDownloader() {
        super("FileDownloader");
    }

    private void broadcastError(String fromUri, String message) {
        // broadcast the error event
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.ERROR");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.ERROR_MESSAGE", message);
        sendBroadcast(localIntent);
    }

    final void broadcastProgress(String fromUri, long progress, long total) {
        // broadcast the progress event
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.PROGRESS");
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.PROGRESS_BYTES", progress);
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.TOTAL_BYTES", total);
        sendBroadcast(localIntent);
    }

    private void broadcastCancelled(String fromUri) {
        // broadcast the cancelled event
        Intent localIntent = new Intent();
        localIntent.setAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.CANCELLED");
        localIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
        localIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(localIntent);
    }

    @Override
    public void onDestroy() {
        // The worker thread may still be inside downloadFile, so the task and the later check in
        // onHandleIntent are both marked cancelled.
        this.cancelled = true;
        if (downloadTask != null)
            downloadTask.cancelled = true;
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A cancel was handled in onStartCommand.
        if ("com.mivorio.dev297912.app285378.FileDownloader.action.CANCEL".equals(intent.getAction()))
            return;
        // Intents are handled one after another on one instance, so a cancel of the previous
        // download must not carry over.
        cancelled = false;
        fromUri = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI");

        File toFile;
        String toPath = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.mivorio.dev297912.app285378.extra.UNACCEPTABLE_MIME_TYPES");
        // An absent extra means an existing target file is replaced.
        boolean shouldOverwrite = intent.getBooleanExtra("com.mivorio.dev297912.app285378.extra.OVERWRITE", true);
        // A missing source or target ends with an ERROR broadcast whose URI may be null, and no
        // DOWNLOADED.
        if (fromUri != null && toPath != null) {
            toFile = downloadFile(fromUri, toPath, acceptHeader, unacceptable, shouldOverwrite);
        } else {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters));
            return;
        }

        // Cancellation wins over a returned file. A null file without cancellation means
        // downloadFile has already broadcast the error.
        if (cancelled) {
            broadcastCancelled(fromUri);
        } else if (toFile != null) {
            boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", false);

            // The target may be a file created inside the requested directory, so the broadcast
            // carries the resolved path.
            toPath = toFile.getAbsolutePath();
            // broadcast the finished event
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.DOWNLOADED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
            localIntent.putExtra("com.mivorio.dev297912.app285378.extra.TO_PATH", toPath);
            localIntent.putExtra("com.mivorio.dev297912.app285378.extra.AUTOPLAY", autoPlay);
            sendBroadcast(localIntent);
        }
    }

    private File downloadFile(String fromUri, String toPath, String acceptHeader,
                              java.util.Collection unacceptableMimeTypes, boolean overwrite) {
        File toFile;
        if (fromUri == null || toPath == null)
            return null;

        toFile = new File(toPath);
        // When the target is a directory, a file name is guessed from the source and the file is
        // placed inside it.
        if (toFile.isDirectory()) {
            // Both the content disposition and the MIME type are null, so the name comes only from
            // the URI. The exception below is not an IOException, so it escapes downloadFile and
            // onHandleIntent without an ERROR broadcast.
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null)
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));

            toFile = new File(toFile, filename);
        }

        // An existing file is returned without any network access, so onHandleIntent still
        // broadcasts DOWNLOADED for it.
        if (!overwrite && toFile.exists())
            return toFile;

        boolean success = true;
        WifiManager.WifiLock wifiLock = null;
        try {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

            if (wifiLock != null) {
                // Without reference counting, one release frees the lock however often it was
                // acquired. If acquire is unsupported, the download goes on without the lock.
                wifiLock.setReferenceCounted(false);
                try {
                    wifiLock.acquire();
                } catch (UnsupportedOperationException ex) {
                    ex.printStackTrace();
                }
            }

            // broadcast the starting event
            Intent localIntent = new Intent();
            localIntent.setAction("com.mivorio.dev297912.app285378.FileDownloader.broadcast.DOWNLOADING");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra("com.mivorio.dev297912.app285378.extra.FROM_URI", fromUri);
            localIntent.putExtra("com.mivorio.dev297912.app285378.extra.TO_PATH", toFile.getAbsolutePath());
            sendBroadcast(localIntent);

            // Created before the connection opens, so a cancel from onStartCommand can reach it
            // during the transfer.
            downloadTask = new DownloadTask(this, fromUri);
            if (fromUri == null)
                throw new IllegalArgumentException("spec cannot be null");

            HttpURLConnection urlc = HttpHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
            if (urlc != null) {
                // Throwing FileNotFoundException, which is an IOException, sends a rejected
                // content type down the same error path as network failures.
                if (unacceptableMimeTypes != null && HttpHelper.hasUnacceptableContentType(urlc, unacceptableMimeTypes)) {
                    urlc.disconnect();
                    throw new FileNotFoundException("Unacceptable content-type.");
                }

                HttpHelper.downloadToFile(urlc, toFile, downloadTask);
            } else
                throw new IOException("No connection for " + fromUri);
        } catch (IOException e) {
            // Every IOException, including the content-type rejection, becomes an ERROR broadcast
            // carrying the exception message.
            e.printStackTrace();
            success = false;
            broadcastError(fromUri, e.getMessage());
        } finally {
            // The finally block frees the lock on every path, including the uncaught
            // IllegalArgumentException.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        // Null tells onHandleIntent not to announce the file. A partly written file is not deleted
        // here.
        if (!success)
            toFile = null;

        return toFile;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null when the system restarts the service, so it is checked first.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null && action.equals("com.mivorio.dev297912.app285378.FileDownloader.action.CANCEL")) {
                String from = intent.getStringExtra("com.mivorio.dev297912.app285378.extra.FROM_URI");
                // A null FROM_URI cancels whatever is running. A non-empty one must equal the
                // active source, and an empty one matches nothing; for example, a cancel naming a
                // different URI is ignored.
                if (from == null || (from.length() > 0 && from.equals(fromUri))) {
                    cancelled = true;
                    if (downloadTask != null)
                        downloadTask.cancelled = true;
                    broadcastCancelled(fromUri);
                    // Stopping the service leads to onDestroy, which sets the flags again.
                    stopSelf();
                }
            }
        }

        // Every intent, CANCEL included, is queued here, which is why onHandleIntent filters
        // CANCEL out.
        return super.onStartCommand(intent, flags, startId);
    }
}
