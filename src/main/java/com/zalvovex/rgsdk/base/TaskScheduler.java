/*
 * One map keyed by task type, guarded by synchronizing on the map, and one single-thread executor.
 * addTask refuses a type that is already listed; otherwise it lists the task and queues it. The
 * worker marks the task running, downloads to filePath, compares the file's md5 with the expected
 * one, records done or failed, and then calls the listener on the worker thread. Because finished
 * tasks stay in the map, the same type cannot be added again until removeTask is called.
 */
package com.zalvovex.rgsdk.base;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.zalvovex.rgsdk.util.Logger;

/**
 * Downloads DownloadTasks one at a time on a worker thread, one task per type. A finished task
 * has status 4 (downloaded and its md5 matches) or 5 (failed) when its listener is told; the
 * task stays listed until removeTask.
 */
public class TaskScheduler {
    public interface TaskListener {
        void onTaskFinished(DownloadTask task);
    }

    private static TaskScheduler instance;

    /**
     * Keyed by type; the map is also the lock for every read and write of itself.
     */
    private final Map<String, DownloadTask> tasks = new HashMap<>();
    /**
     * One thread, so downloads run in the order added and never in parallel.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static synchronized TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public void addTask(final DownloadTask task) {
        synchronized (tasks) {
            // A second task of a type already listed, whether waiting, running or finished, is
            // dropped without notice, and its listener is never called.
            if (tasks.containsKey(task.type)) {
                return;
            }
            tasks.put(task.type, task);
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // status is written on the worker thread; the volatile field makes each write
                // visible to getStatus callers.
                task.status = DownloadTask.STATUS_RUNNING;
                task.status = download(task) ? DownloadTask.STATUS_DONE : DownloadTask.STATUS_FAILED;
                // The listener runs on the worker thread, and the next queued download waits until
                // it returns.
                if (task.listener != null) {
                    task.listener.onTaskFinished(task);
                }
            }
        });
    }

    /** Status of the task of this type, or 0 when there is none. */
    public int getStatus(String type) {
        synchronized (tasks) {
            DownloadTask task = tasks.get(type);
            return task == null ? 0 : task.status;
        }
    }

    public void removeTask(String type) {
        synchronized (tasks) {
            tasks.remove(type);
        }
    }

    private boolean download(DownloadTask task) {
        File file = new File(task.filePath);
        // Parent folders are created first. An existing file at filePath is overwritten from the
        // start, not resumed.
        file.getParentFile().mkdirs();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(task.url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 counts as a failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.log("TaskScheduler", "download " + task.url + " status=" + conn.getResponseCode());
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            Logger.log("TaskScheduler", "download " + task.url + " e=" + e);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The hash is taken after the streams are closed, so it covers the whole file. A null
        // result from getFileMd5 counts as a mismatch.
        String md5 = BaseUtil.getFileMd5(task.filePath);
        Logger.log("TaskScheduler", "downloaded " + task.type + " md5=" + md5 + " expected=" + task.md5);
        // Case is ignored, so an upper-case expected hash matches a lower-case computed one.
        return md5 != null && md5.equalsIgnoreCase(task.md5);
    }
}
