/*
 * Lazily created single shared entry point for HTTP calls. post wraps the URL in a spec with
 * method post, has the RequestQueue create and record a task, and hands that task to
 * RequestExecutor's shared instance to run. The queue drops the task once it has run. download
 * goes straight to the DownloadManager built in the constructor.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

import java.util.List;

public class NetworkManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static NetworkManager instance = null;
    private RequestQueue requestQueue = null;
    private DownloadManager downloadManager = null;


    private NetworkManager() {
        this.requestQueue = new RequestQueue();
        this.downloadManager = new DownloadManager();
    }

    public static NetworkManager getInstance() {
        if (null == instance) {
            synchronized (NetworkManager.class) {
                // Checked again under the lock because another thread may have created the
                // instance while this one waited.
                if (null == instance) {
                    instance = new NetworkManager();
                }
            }
        }
        return instance;
    }

    public void post(String url, List<RequestParameter> params, ResponseCallback callback) {
        // Plain post makes one attempt and no retries.
        postWithRetry(url, params, callback, 0);
    }

    public void postWithRetry(String url, List<RequestParameter> params, ResponseCallback callback, int retry) {
        RequestSpec request = new RequestSpec();
        request.setUrl(url);
        // Lowercase "post" must match RequestTask's exact comparison or no request is built.
        request.setMethod("post");
        RequestTask task = requestQueue.enqueue(request, params, callback, retry);
        RequestExecutor.getInstance().execute(task);
    }

    public void download(String url, String savePath, String fileName, DownloadListener callback) {
        if (null != downloadManager) {
            downloadManager.download(url, savePath, fileName, callback);
        }
    }
}
