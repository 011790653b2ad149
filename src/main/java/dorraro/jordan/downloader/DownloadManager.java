/*
 * Runs HTTP downloads on a fixed thread pool and keeps each pending or running request in a
 * concurrent map under the id the caller gave it. add marks the request pending, stores it and
 * queues download. download streams the body to the destination file, posts progress to the main
 * thread, and ends through finish, which sets the final status, drops the map entry and posts the
 * outcome. cancel removes the entry and raises the request's cancelled flag, which both the worker
 * loop and the posted callbacks check.
 */
package dorraro.jordan.downloader;

import android.os.Handler;
import android.os.Looper;

import dorraro.jordan.util.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files over HTTP on a pool of threads, each request known by the id it was added
 * with (the teaching's id). A request is forgotten once it has finished, failed or been
 * cancelled, so its status is then STATUS_NOT_FOUND. Listeners are called on the main thread.
 */
public class DownloadManager {

    /**
     * Only PENDING, RUNNING, SUCCESSFUL and FAILED are ever stored on a request; NOT_FOUND is only
     * returned by query for an id no longer in the map.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 8;
    public static final int STATUS_SUCCESSFUL = 16;
    public static final int STATUS_FAILED = 32;
    public static final int STATUS_NOT_FOUND = 64;

    /**
     * Passed to onDownloadFailed: ERROR_HTTP for a response outside 2xx, ERROR_IO for an
     * IOException while connecting or copying.
     */
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;

    private final ExecutorService executor;
    /**
     * Holds only unfinished requests; it is concurrent because workers remove entries while
     * callers add, query and cancel.
     */
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize);
    }

    /**
     * Reusing an id still in the map replaces the entry, so query and cancel reach only the new
     * request; finish's two-argument remove keeps the old download from dropping it.
     */
    public int add(DownloadRequest request, int id) {
        request.status = STATUS_PENDING;
        requests.put(id, request);
        executor.execute(() -> download(request, id));
        return id;
    }

    public int query(int id) {
        DownloadRequest request = requests.get(id);
        return request == null ? STATUS_NOT_FOUND : request.status;
    }

    public DownloadRequest getRequest(int id) {
        return requests.get(id);
    }

    /**
     * Stops the download and deletes what it had written.
     */
    public void cancel(int id) {
        // Removing first makes query report NOT_FOUND at once, while the worker may still be
        // stopping and is the one that deletes the partial file.
        DownloadRequest request = requests.remove(id);
        if (request != null) {
            request.cancelled = true;
        }
    }

    public void release() {
        // The ConcurrentHashMap key set tolerates removal during iteration, so cancel can remove
        // entries inside this loop.
        for (Integer id : requests.keySet()) {
            cancel(id);
        }
        // Interrupts running workers; add after this is rejected by the shut-down executor.
        executor.shutdownNow();
    }

    private void download(DownloadRequest request, int id) {
        // A request cancelled while still queued is dropped without touching the network or the
        // file.
        if (request.cancelled) {
            return;
        }
        request.status = STATUS_RUNNING;
        File file = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            int code = connection.getResponseCode();
            // Any code outside 200–299 fails: 404 / 100 is 4, 204 / 100 is 2.
            if (code / 100 != 2) {
                finish(request, id, STATUS_FAILED, ERROR_HTTP, "HTTP " + code);
                return;
            }
            // -1 when the server sends no length; progress then stays 0 until the final 100.
            long total = connection.getContentLengthLong();
            long done = 0;
            int reported = -1;
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (request.cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Example: total 2,000,000 and done 1,010,000 give 50; the product is a long,
                    // so large files don't overflow int.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Reported once per percent, and 100 only when the file is complete.
                    if (progress != reported && progress < 100) {
                        reported = progress;
                        report(request, total, done, progress);
                    }
                }
            }
            // Reached after the try block has closed both streams, so the partial file is deleted
            // once nothing holds it open.
            if (request.cancelled) {
                file.delete();
                return;
            }
            // Passes done as the total, so the last report is whole even when the length was
            // unknown.
            report(request, done, done, 100);
            finish(request, id, STATUS_SUCCESSFUL, 0, null);
        } catch (IOException e) {
            file.delete();
            finish(request, id, STATUS_FAILED, ERROR_IO, e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The listener and the cancelled flag are read when the post runs, so a swapped listener or a
     * cancel made after posting still takes effect.
     */
    private void report(DownloadRequest request, long total, long done, int progress) {
        mainHandler.post(() -> {
            IDownloadStatusListener listener = request.getStatusListener();
            if (listener != null && !request.cancelled) {
                listener.onProgress(request, total, done, progress);
            }
        });
    }

    /**
     * remove(id, request) drops the entry only while it still maps to this request, so a newer
     * request under the same id survives.
     */
    private void finish(DownloadRequest request, int id, int status, int errorCode, String errorMessage) {
        request.status = status;
        requests.remove(id, request);
        L.d("Download " + id + " ended with status " + status);
        mainHandler.post(() -> {
            IDownloadStatusListener listener = request.getStatusListener();
            // When cancel comes before this post runs, neither onDownloadComplete nor
            // onDownloadFailed is called.
            if (listener == null || request.cancelled) {
                return;
            }
            if (status == STATUS_SUCCESSFUL) {
                listener.onDownloadComplete(request);
            } else {
                listener.onDownloadFailed(request, errorCode, errorMessage);
            }
        });
    }
}
