/*
 * DownloadManager creates one of these per request and sets the manager and the cancelable on it.
 * xUtils then calls onWaiting, onStarted and onLoading, then one of onSuccess, onError or
 * onCancelled, and finally onFinished. Every state change goes through saveState, so the database
 * row, the broadcast and the holder all see the same state. The holder-switch check and the three
 * ending events share one class-wide lock.
 */
package com.obleria.zalvovex.fonts.download;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.obleria.zalvovex.fonts.webview.FontState;
import com.obleria.zalvovex.fonts.webview.StateJson;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * The xUtils callback of one font download. It moves its DownloadInfo through the states, stores
 * state and progress through the manager, forwards each event to its DownloadViewHolder and tells
 * the screens with the broadcasts com.bravetix.lovely.downloadchange (extras "json", "id") and,
 * on success, com.bravetix.lovely.downloadsuccess.
 */
public class DownloadCallback implements Callback.ProgressCallback<File>, Callback.Cancelable {

    /**
     * Taken from the holder in the constructor; it stays null if the holder was null, and
     * saveState needs it for every event.
     */
    protected DownloadInfo downloadInfo;
    /**
     * Must be set before the first event arrives, because saveState writes through it.
     */
    protected DownloadManager downloadManager;
    private DownloadViewHolder viewHolder;
    /**
     * Null until the request has been handed to xUtils; switchViewHolder uses null to mean the
     * request has not started yet.
     */
    private Callback.Cancelable cancelable;
    /**
     * Set only by cancel and never cleared, so a cancelled callback refuses every later holder
     * switch.
     */
    private boolean cancelled = false;

    public DownloadCallback(DownloadViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        if (viewHolder != null) {
            downloadInfo = viewHolder.getDownloadInfo();
        }
    }

    public void setDownloadManager(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public void setCancelable(Callback.Cancelable cancelable) {
        this.cancelable = cancelable;
    }

    public DownloadViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Before its request starts the callback takes the holder and its record. A running request
     * hands its own record to the new holder and keeps going; once cancelled, stopped, failed or
     * finished it refuses (false), so the caller starts a new request.
     */
    public boolean switchViewHolder(DownloadViewHolder viewHolder) {
        // The lock is the class object, shared by all callbacks, so a switch never overlaps with
        // any callback's success, error or cancel handling.
        synchronized (DownloadCallback.class) {
            if (cancelable == null) {
                this.viewHolder = viewHolder;
                if (viewHolder != null) {
                    downloadInfo = viewHolder.getDownloadInfo();
                }
                return true;
            }
            // Any state whose value is at least FINISHED's counts as ended and makes the switch
            // fail.
            if (cancelled || downloadInfo.getState().value() >= DownloadState.FINISHED.value()) {
                return false;
            }
            this.viewHolder = viewHolder;
            if (viewHolder != null) {
                // The new holder is given this callback's record, so it shows the progress of the
                // download that is running.
                viewHolder.setDownloadInfo(downloadInfo);
            }
            return true;
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        // Before the request starts, only the flag is set.
        if (cancelable != null) {
            cancelable.cancel();
        }
    }

    /** Tells the screens that a font's download state changed. */
    public void sendUpdateMessage(String json, String versionId) {
        Intent intent = new Intent("com.bravetix.lovely.downloadchange");
        intent.putExtra("json", json);
        intent.putExtra("id", versionId);
        x.app().sendBroadcast(intent);
    }

    @Override
    public void onWaiting() {
        saveState(DownloadState.WAITING);
    }

    @Override
    public void onStarted() {
        saveState(DownloadState.STARTED);
        if (viewHolder != null) {
            viewHolder.onStart();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (isDownloading) {
            if (total > 0) {
                // Whole percent: 512 of 2048 bytes gives 51200 / 2048 = 25. The product is
                // computed in long; with total 0 the old progress stays.
                downloadInfo.setProgress((int) (current * 100 / total));
            }
            // STARTED is saved on every progress tick, so each tick writes the row and sends a
            // broadcast.
            saveState(DownloadState.STARTED);
            if (viewHolder != null) {
                viewHolder.onLoading(total, current);
            }
        }
    }

    @Override
    public void onSuccess(File result) {
        synchronized (DownloadCallback.class) {
            downloadInfo.setProgress(100);
            saveState(DownloadState.FINISHED);
            // The success broadcast carries no extras; the change broadcast sent by saveState just
            // before carried the id.
            x.app().sendBroadcast(new Intent("com.bravetix.lovely.downloadsuccess"));
            if (viewHolder != null) {
                viewHolder.onSuccess(result);
            }
        }
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        synchronized (DownloadCallback.class) {
            saveState(DownloadState.ERROR);
            if (viewHolder != null) {
                viewHolder.onError(ex, isOnCallback);
            }
        }
    }

    @Override
    public void onCancelled(CancelledException cex) {
        synchronized (DownloadCallback.class) {
            // A cancel, whether from stopDownload or from a restart, is stored as STOPPED rather
            // than ERROR.
            saveState(DownloadState.STOPPED);
            if (viewHolder != null) {
                viewHolder.onCancelled(cex);
            }
        }
    }

    @Override
    public void onFinished() {
        if (viewHolder != null) {
            viewHolder.onFinished();
        }
    }

    /** Stores the state and progress of the record and sends them to the screens. */
    private void saveState(DownloadState state) {
        downloadInfo.setState(state);
        try {
            downloadManager.update(downloadInfo);
        } catch (DbException ex) {
            // A failed database write is only logged; the broadcast below is still sent.
            LogUtil.e(ex.getMessage(), ex);
        }
        // The JSON holds the version id, the screen state from FontState and the progress as text,
        // so 25 is sent as "25".
        sendUpdateMessage(JSON.toJSONString(new StateJson(downloadInfo.getVersionId(),
                FontState.getFontState(downloadInfo), String.valueOf(downloadInfo.getProgress()))),
                downloadInfo.getVersionId());
    }
}
