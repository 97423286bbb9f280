/*
 * Downloads a url into a folder on a new thread per call. A probe request learns the length,
 * checkResume measures any partial file, and startDownload sends a Range request and appends to or
 * rewrites the file while reporting progress. activeCalls is keyed by url and shared across
 * threads. It holds a null placeholder until the real Call exists, so a second download of the
 * same url stays out for the whole run. Each download makes two requests to the url, and all
 * listener callbacks run on the download thread.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs each download on a new thread and appends to any partial file already on disk.
 */
class DownloadManager {

    /**
     * Already synchronized, but download also locks it so that containsKey and put happen as one
     * step.
     */
    private Map<String, Call> activeCalls = Collections.synchronizedMap(new HashMap<String, Call>());
    private OkHttpClient client;

    public DownloadManager() {
        // One client with 20 s connect, write and read timeouts serves both the probe and the
        // downloads.
        client = new OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();
    }

    public void download(final String url, final String savePath, final String fileName, final DownloadListener listener) {
        // A URL already in activeCalls is ignored, and that second listener never hears back. The
        // URL is claimed here, before the thread starts, so a request right after it is ignored too.
        synchronized (activeCalls) {
            if (activeCalls.containsKey(url)) {
                return;
            }
            if (null != listener) {
                // A null value marks the url as taken before any Call exists; HashMap accepts null
                // values.
                activeCalls.put(url, null);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // With no listener the thread does nothing, not even the download.
                if (null != listener) {
                    try {
                        DownloadInfo downloadInfo = createDownloadInfo(url, savePath, fileName);
                        // checkResume has to run after createDownloadInfo, because it compares the
                        // file on disk with the probed total.
                        startDownload(checkResume(downloadInfo), listener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Frees the url so a later call can try it again.
                        activeCalls.remove(url);
                        listener.onError(e.getMessage());
                    }
                }
            }
        }).start();
    }

    private DownloadInfo createDownloadInfo(String url, String savePath, String fName) {
        DownloadInfo downloadInfo = new DownloadInfo(url);
        // A blocking request; it returns -1 when the length cannot be learned.
        long contentLength = fetchContentLength(url);
        downloadInfo.setTotal(contentLength);
        // Without a name, the text from the URL's last slash on is used, slash included. A URL
        // with no slash throws here and reaches onError.
        String fileName = TextUtils.isEmpty(fName) ? url.substring(url.lastIndexOf("/")) : fName;
        // For a url ending in /p.apk the name is "/p.apk"; File joins it under savePath, and
        // checkResume later stores "p.apk".
        downloadInfo.setFileName(fileName);
        downloadInfo.setSavePath(savePath);

        File file = new File(savePath);
        // The result of mkdirs is not checked; a folder that could not be made shows up as an
        // exception when the output stream opens.
        if (!file.exists()) file.mkdirs();
        return downloadInfo;
    }

    private DownloadInfo checkResume(DownloadInfo downloadInfo) {
        String fileName = downloadInfo.getFileName();
        long total = downloadInfo.getTotal();

        File file = new File(downloadInfo.getSavePath(), fileName);
        // Example: with total 1000 and 400 bytes on disk, progress is 400 and the request asks for
        // bytes 400-1000.
        long progress = file.exists() ? file.length() : 0;

        // A file at least as long as total is restarted from zero. With an unknown total of -1,
        // this applies to every existing file.
        if (progress >= total) {
            file.delete();
            progress = 0;
        }
        downloadInfo.setProgress(progress);
        // getName() drops the leading slash kept by createDownloadInfo.
        downloadInfo.setFileName(file.getName());
        return downloadInfo;
    }

    private void startDownload(DownloadInfo downloadInfo, DownloadListener listener) throws Exception {
        String url = downloadInfo.getUrl();
        // start is the offset already on disk, and it grows as chunks are written.
        long start = downloadInfo.getProgress();
        long total = downloadInfo.getTotal();
        // Reports the starting offset before any byte arrives.
        listener.onProgress(downloadInfo);
        InputStream in = null;
        FileOutputStream out = null;

        // The range runs from the bytes already on disk to total, matching the append-mode stream
        // opened below.
        Request request = new Request.Builder()
                .header("RANGE", "bytes=" + start + "-" + total)
                .url(url)
                .build();
        // The real Call replaces the null placeholder before execute, so the url stays taken while
        // the request runs.
        Call call = client.newCall(request);
        activeCalls.put(url, call);
        // Blocks until the response headers arrive; an IOException here propagates to run(), which
        // reports onError.
        Response response = call.execute();
        File file = new File(downloadInfo.getSavePath(), downloadInfo.getFileName());
        try {
            // An error answer is not written to the file; it reaches onError.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            // Only a 206 answer continues the bytes on disk; a 200 carries the whole file, which
            // then replaces them.
            if (response.code() != 206) {
                // Example: with 400 bytes on disk and a 200 answer, start becomes 0, so the stream
                // below truncates instead of appending.
                start = 0;
            }
            in = response.body().byteStream();
            // Appends only when continuing from a nonzero offset; offset 0 overwrites the file.
            out = new FileOutputStream(file, start > 0);
            byte[] buf = new byte[2048];
            int length = 0;
            // read returns -1 only at the end of the body; a read timeout throws out to run().
            while ((length = in.read(buf)) != -1) {
                out.write(buf, 0, length);
                // Progress advances per chunk of up to 2048 bytes, and listeners are called once
                // per chunk.
                start = start + length;
                downloadInfo.setProgress(start);
                // Called on the download thread for every chunk, so a slow listener slows the
                // download.
                listener.onProgress(downloadInfo);
            }
            out.flush();
            // A fully read response removes the URL from activeCalls here; a failed one when its
            // error is reported.
            activeCalls.remove(url);
        } finally {
            // Runs on success and on failure, so the streams and the response are released even
            // when the loop throws.
            closeAll(in, out, response);
        }
        // onComplete runs only after both streams are closed.
        listener.onComplete(downloadInfo);
    }

    private long fetchContentLength(String url) {
        // Stays -1 when the request throws or answers with an error code.
        long contentLength = -1;
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            // The probe is a full GET; only its headers are used, and the body is closed unread.
            Response response = client.newCall(request).execute();
            if (null != response && response.isSuccessful()) {
                // OkHttp reports -1 when the server sends no length, which is kept as unknown.
                contentLength = response.body().contentLength();
                response.close();
                // A zero length is reported as -1, the same as unknown.
                if (0 == contentLength) contentLength = -1;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return contentLength;
    }

    /**
     * Logs failed closes instead of throwing, so one failure does not skip the remaining streams.
     */
    private static void closeAll(Closeable... closeables) {
        // A varargs call always passes an array, but a direct null array is tolerated.
        if (null != closeables) {
            for (Closeable closeable : closeables) {
                try {
                    if (null != closeable) closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
