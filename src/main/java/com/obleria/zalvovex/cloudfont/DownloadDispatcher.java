/*
 * Runs a loop on its own thread that blocks on a priority queue, downloads each request over HTTP
 * under a fresh RetryPolicy, and reports progress and results through the delivery object. A
 * request is removed from its DownloadQueue only after it has finished or run out of retries. quit
 * sets a flag and interrupts the thread. The loop ends when that interrupt surfaces at a take, so
 * a download already under way runs to its end first.
 */
package com.obleria.zalvovex.cloudfont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Worker thread of a {@link DownloadQueue}: takes requests one by one, downloads each to a
 * ".tmp" file beside its target, renames it into place and posts progress and result.
 */
class DownloadDispatcher extends Thread {

    /** Result code posted when a download fails after its retries. */
    static final int ERROR_DOWNLOAD = 1;

    private final PriorityBlockingQueue<DownloadRequest> queue;
    private final DownloadQueue.DownloadDelivery delivery;
    /**
     * volatile so that run, on the worker thread, sees the flag that quit sets on another thread.
     */
    private volatile boolean quit = false;

    DownloadDispatcher(PriorityBlockingQueue<DownloadRequest> queue, DownloadQueue.DownloadDelivery delivery) {
        this.queue = queue;
        this.delivery = delivery;
    }

    void quit() {
        quit = true;
        interrupt();
    }

    @Override
    public void run() {
        while (true) {
            DownloadRequest request;
            try {
                request = queue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                // An interrupt without quit is ignored, and the thread goes back to waiting on the
                // queue.
                continue;
            }
            // Each request gets a new policy, so every download starts from the first timeout with
            // its retries unused.
            RetryPolicy retryPolicy = new RetryPolicy();
            while (true) {
                try {
                    download(request, retryPolicy.getTimeout());
                    delivery.postFinished(request);
                    break;
                } catch (IOException e) {
                    try {
                        // retry throws RetryError once the retries are used up. Until then, the
                        // loop calls download again with the timeout the policy now gives.
                        retryPolicy.retry();
                    } catch (RetryError error) {
                        CloudFontLog.errorWithCause(request.getUrl(), e);
                        delivery.postError(request, ERROR_DOWNLOAD, e.toString());
                        break;
                    }
                }
            }
            // Runs after both success and final failure, so the request never stays in its queue.
            request.getDownloadQueue().remove(request);
        }
    }

    private void download(DownloadRequest request, int timeout) throws IOException {
        File file = request.getFile();
        // Writing to a .tmp file and renaming it keeps a half-written download from appearing
        // under the target name.
        File temp = new File(file.getPath() + ".tmp");
        file.getParentFile().mkdirs();
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + request.getUrl());
            }
            // getContentLength is -1 when the server sends no length, and the percent then stays
            // 0. With a known length, 4096 bytes done of 16384 gives 25.
            long total = conn.getContentLength();
            long done = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    // Progress is posted after every read, so there can be up to one post per
                    // chunk of 8192 bytes.
                    delivery.postProgress(request, done, total, total > 0 ? (int) (done * 100 / total) : 0);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the rename fails, the .tmp file is left in place and the IOException leads to a
            // retry.
            if (!temp.renameTo(file)) {
                throw new IOException("cannot rename " + temp);
            }
        } finally {
            conn.disconnect();
        }
    }
}
