package dorraro.jordan.downloader;

/**
 * Told, on the main thread, how a download goes.
 */
public interface IDownloadStatusListener {

    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /**
     * progress is the percentage done, 0 to 100.
     */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
