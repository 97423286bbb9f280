/*
 * Callback for downloads: progress and completion get a DownloadInfo, errors only a message.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

public interface DownloadListener {

    void onProgress(DownloadInfo downloadInfo);

    void onComplete(DownloadInfo downloadInfo);

    void onError(String errorMessage);
}
