/*
 * Abstract base for a row view bound to one DownloadInfo, whose subclasses handle start, progress,
 * success, error, cancel and finish events; CompleteDownloadCallback forwards its success result
 * here.
 */
package com.obleria.zalvovex.fonts.download;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.x;

public abstract class DownloadViewHolder {

    protected DownloadInfo downloadInfo;

    public DownloadViewHolder(View itemView, DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        // Injection runs after downloadInfo is assigned, binding itemView's annotated views and
        // handlers into this holder.
        x.view().inject(this, itemView);
    }

    public final DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Lets a reused row point at another download without injecting views again.
     */
    public void setDownloadInfo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    public abstract void onStart();

    public abstract void onLoading(long total, long current);

    public abstract void onSuccess(File result);

    public abstract void onError(Throwable ex, boolean isOnCallback);

    public abstract void onCancelled(Callback.CancelledException cex);

    public abstract void onFinished();
}
