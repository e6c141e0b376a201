/*
 * Keeps one process-wide registry of download tasks and listeners keyed by task id, and runs
 * downloads on a two-thread pool. addDownloadTask only registers. resume marks a registered task
 * as preparing and queues it. download streams the body into a .tmp file while reporting progress,
 * then renames it. On success or failure the task and its listener are removed, so a task must be
 * added again before it can be resumed. onPrepare runs on resume's calling thread; the other
 * callbacks run on a worker thread.
 */
package com.milavan.hzsc.camera.feature.wallpaper.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads each task's url over OkHttp on a worker thread into saveDirPath + fileName. The bytes go
 * to a temporary file first, renamed once complete, so the final file never exists half written.
 */
public class DownloadManager implements IDownloadManager {
    /**
     * Codes passed to onError: 1 for a failed or empty HTTP response, 2 for any exception or a
     * failed rename.
     */
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;

    private static DownloadManager instance;

    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    private final Map<String, IDownloadTaskListener> listeners = new ConcurrentHashMap<>();

    private DownloadManager(Context context) {
    }

    /**
     * Synchronized so two first calls cannot create two instances.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public DownloadTask addDownloadTask(DownloadTask task, IDownloadTaskListener listener) {
        if (task == null || task.getId() == null) {
            return null;
        }
        // For a duplicate id the first registered task is kept and returned, but the listener is
        // still replaced.
        DownloadTask registered = tasks.get(task.getId());
        if (registered == null) {
            registered = task;
            tasks.put(task.getId(), task);
        }
        if (listener != null) {
            listeners.put(task.getId(), listener);
        }
        return registered;
    }

    @Override
    public void resume(String id) {
        final DownloadTask task = id == null ? null : tasks.get(id);
        // A task that is already downloading is ignored.
        if (task == null || task.getDownloadStatus() == DownloadTask.STATUS_DOWNLOADING) {
            return;
        }
        task.setDownloadStatus(DownloadTask.STATUS_PREPARE);
        IDownloadTaskListener listener = listeners.get(id);
        if (listener != null) {
            listener.onPrepare(task);
        }
        // At most two downloads run at once; the rest wait in the pool's queue.
        executor.execute(() -> download(task));
    }

    private void download(DownloadTask task) {
        IDownloadTaskListener listener = listeners.get(task.getId());
        task.setDownloadStatus(DownloadTask.STATUS_DOWNLOADING);
        if (listener != null) {
            listener.onStart(task);
        }
        File dir = new File(task.getSaveDirPath());
        File target = new File(dir, task.getFileName());
        File temp = new File(dir, task.getFileName() + ".tmp");
        int error = 0;
        try (Response response = client.newCall(new Request.Builder().url(task.getUrl()).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                error = ERROR_HTTP;
            } else {
                dir.mkdirs();
                // contentLength is -1 when unknown, so total falls back to done and progress reads
                // full: after 8192 bytes it is 8192 of 8192.
                long total = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        task.setProgress(done, total > 0 ? total : done);
                        if (listener != null) {
                            listener.onDownloading(task);
                        }
                    }
                }
                // The final progress equals the bytes received, even if the server's length
                // differed.
                task.setProgress(done, done);
                // Only a successful rename makes the target file appear; if it fails, the error
                // path removes the temp file.
                if (!temp.renameTo(target)) {
                    error = ERROR_IO;
                }
            }
        } catch (Exception e) {
            // Network, file and URL exceptions all map to ERROR_IO.
            error = ERROR_IO;
        }
        // Removal happens before any callback, so a listener can re-add and resume the same id.
        tasks.remove(task.getId());
        listeners.remove(task.getId());
        if (error != 0) {
            // The partial temp file is deleted on every error.
            temp.delete();
            task.setDownloadStatus(DownloadTask.STATUS_ERROR);
            if (listener != null) {
                listener.onError(task, error);
            }
        } else {
            task.setDownloadStatus(DownloadTask.STATUS_COMPLETED);
            if (listener != null) {
                listener.onCompleted(task);
            }
        }
    }
}
