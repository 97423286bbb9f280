package org.xutils;

import android.os.Handler;
import android.os.Looper;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small working replacement of xUtils 3's http manager, written from the app's callers: a GET over
 * java.net.HttpURLConnection on a background executor, with every callback on the main thread.
 */
public final class HttpManager {

    private static final Executor DEFAULT_EXECUTOR = new PriorityExecutor(5, true);
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

    HttpManager() {
    }

    /**
     * The result is a File (the saved download) when params has a save file path, else the body
     * as a String.
     */
    public <T> Callback.Cancelable get(RequestParams params, Callback.CommonCallback<T> callback) {
        HttpTask<T> task = new HttpTask<>(params, callback);
        if (callback instanceof Callback.ProgressCallback) {
            postToMain(((Callback.ProgressCallback<T>) callback)::onWaiting);
        }
        (params.getExecutor() != null ? params.getExecutor() : DEFAULT_EXECUTOR).execute(task);
        return task;
    }

    static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class HttpTask<T> implements Runnable, Callback.Cancelable {
        private final RequestParams params;
        private final Callback.CommonCallback<T> callback;
        private volatile boolean cancelled;
        private volatile HttpURLConnection connection;

        HttpTask(RequestParams params, Callback.CommonCallback<T> callback) {
            this.params = params;
            this.callback = callback;
        }

        @Override
        public void cancel() {
            cancelled = true;
            HttpURLConnection c = connection;
            if (params.isCancelFast() && c != null) {
                c.disconnect();
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public void run() {
            try {
                if (cancelled) {
                    throw new Callback.CancelledException("cancelled before start");
                }
                if (callback instanceof Callback.ProgressCallback) {
                    postToMain(((Callback.ProgressCallback<T>) callback)::onStarted);
                }
                // A failed request is not retried here, while xUtils retries up to the params'
                // maximum retry count.
                T result = (T) (params.getSaveFilePath() != null ? download() : readString());
                postToMain(() -> {
                    try {
                        callback.onSuccess(result);
                    } catch (Throwable ex) {
                        callback.onError(ex, true);
                    }
                    callback.onFinished();
                });
            } catch (Throwable ex) {
                postToMain(() -> {
                    if (cancelled) {
                        callback.onCancelled(ex instanceof Callback.CancelledException
                                ? (Callback.CancelledException) ex : new Callback.CancelledException("cancelled"));
                    } else {
                        callback.onError(ex, false);
                    }
                    callback.onFinished();
                });
            }
        }

        private HttpURLConnection open(long rangeStart) throws IOException {
            HttpURLConnection c = (HttpURLConnection) new URL(params.getUri()).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (rangeStart > 0) {
                c.setRequestProperty("Range", "bytes=" + rangeStart + "-");
            }
            connection = c;
            return c;
        }

        private static void checkStatus(HttpURLConnection c, int code) throws IOException {
            if (code >= 300) {
                // This fails with a plain IOException here, while xUtils throws an HttpException
                // that carries the response code.
                throw new IOException("HTTP " + code + " " + c.getResponseMessage());
            }
        }

        private String readString() throws IOException {
            HttpURLConnection c = open(0);
            try {
                checkStatus(c, c.getResponseCode());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    copy(in, out, 0, c.getContentLengthLong());
                }
                return out.toString("UTF-8");
            } finally {
                c.disconnect();
            }
        }

        /**
         * Downloads into saveFilePath + ".tmp" (continuing it by Range when auto-resume is on) and
         * moves it to the save path, or to the server's file name when auto-rename is on.
         */
        private File download() throws IOException {
            File target = new File(params.getSaveFilePath()).getAbsoluteFile();
            File temp = new File(target.getPath() + ".tmp");
            File dir = target.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            if (!params.isAutoResume()) {
                temp.delete();
            }
            long start = temp.length();
            HttpURLConnection c = open(start);
            try {
                int code = c.getResponseCode();
                // 416 to a resumed request: the partial file already holds every byte.
                if (code != 416 || start == 0) {
                    checkStatus(c, code);
                    if (code != HttpURLConnection.HTTP_PARTIAL) {
                        start = 0;
                    }
                    long length = c.getContentLengthLong();
                    try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(temp, start > 0)) {
                        copy(in, out, start, length < 0 ? -1 : start + length);
                    }
                }
                if (params.isAutoRename()) {
                    String disposition = c.getHeaderField("Content-Disposition");
                    Matcher m = disposition == null ? null : FILE_NAME.matcher(disposition);
                    if (m != null && m.find()) {
                        target = new File(dir, new File(m.group(1).trim()).getName());
                    }
                }
            } finally {
                c.disconnect();
            }
            if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
            return target;
        }

        /** Copies the body, stopping on cancel, and reports loading about every 64 KiB and at the end. */
        private void copy(InputStream in, OutputStream out, long current, long total) throws IOException {
            byte[] buf = new byte[8192];
            long reported = current;
            int n;
            while ((n = in.read(buf)) != -1) {
                if (cancelled) {
                    throw new Callback.CancelledException("cancelled");
                }
                out.write(buf, 0, n);
                current += n;
                if (current - reported >= 64 * 1024) {
                    reported = current;
                    loading(total, current);
                }
            }
            if (cancelled) {
                throw new Callback.CancelledException("cancelled");
            }
            loading(total, current);
        }

        @SuppressWarnings("unchecked")
        private void loading(long total, long current) {
            if (callback instanceof Callback.ProgressCallback) {
                postToMain(() -> ((Callback.ProgressCallback<T>) callback).onLoading(total, current, true));
            }
        }
    }
}
