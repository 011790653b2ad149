package dorraro.jordan.downloader;

import android.net.Uri;

/**
 * One file to download: where from, where to, and who is told how it goes.
 */
public class DownloadRequest {

    private final Uri uri;
    private Uri destinationUri;
    private volatile IDownloadStatusListener statusListener;
    /**
     * Written by DownloadManager from its pool threads and read from the main thread, hence
     * volatile.
     */
    volatile int status = DownloadManager.STATUS_PENDING;
    volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationUri;
    }

    /**
     * Must be set before the request is added: download writes to this URI's path.
     */
    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public IDownloadStatusListener getStatusListener() {
        return statusListener;
    }

    /**
     * Can be replaced while the download runs; null stops the reports.
     */
    public DownloadRequest setStatusListener(IDownloadStatusListener statusListener) {
        this.statusListener = statusListener;
        return this;
    }
}
