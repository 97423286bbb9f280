/*
 * Passes a list item View and its DownloadInfo to the DownloadViewHolder constructor and overrides
 * six download callbacks, each with an empty body.
 */
package com.obleria.zalvovex.fonts.download;

import android.view.View;

import java.io.File;

import org.xutils.common.Callback;

public class ViewDownloadCallback extends DownloadViewHolder {
    public ViewDownloadCallback(View itemView, DownloadInfo info) {
        super(itemView, info);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onLoading(long count, long current) {

    }

    /**
     * The downloaded File arrives here but is not used.
     */
    @Override
    public void onSuccess(File file) {

    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onCancelled(Callback.CancelledException cex) {

    }
}
