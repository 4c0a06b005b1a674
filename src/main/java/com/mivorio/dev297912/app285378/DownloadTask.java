package com.mivorio.dev297912.app285378;

/**
 * The cancel flag and progress reporter of the download FileDownloader is running. The flag is
 * written on the main thread while HttpHelper reads it on the worker thread.
 */
final class DownloadTask {
    final FileDownloader downloader;
    final String fromUri;
    volatile boolean cancelled;

    DownloadTask(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    void publishProgress(long bytes, long totalBytes) {
        downloader.broadcastProgress(fromUri, bytes, totalBytes);
    }
}
