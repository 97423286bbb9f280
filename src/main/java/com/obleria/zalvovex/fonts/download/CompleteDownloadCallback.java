/*
 * Marks a download as FINISHED and saves it through the download manager, then sends a JSON state
 * message keyed by its version id. It then reports the font download to the cloud reporter and
 * passes the file to the view holder if one is attached, all under one class-wide lock.
 */
package com.obleria.zalvovex.fonts.download;

import com.alibaba.fastjson.JSON;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.webview.StateJson;

import java.io.File;

import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 下载完成时更新状态并上报的回调
 */
public class CompleteDownloadCallback extends DownloadCallback {
    public CompleteDownloadCallback(DownloadViewHolder viewHolder) {
        super(viewHolder);
    }

    @Override
    public void onSuccess(File result) {

        // The lock is the DownloadCallback class, so every callback instance shares it, not only
        // this subclass.
        synchronized (DownloadCallback.class) {
            try {
                downloadInfo.setState(DownloadState.FINISHED);
                downloadManager.update(downloadInfo);
                sendUpdateMessage(JSON.toJSONString(new StateJson(downloadInfo.getVersionId(), "1", "100")),
                        downloadInfo.getVersionId());
            } catch (DbException ex) {
                // A failed database update is only logged, and the report and view notification
                // below still run.
                LogUtil.e(ex.getMessage(), ex);
            }

            CloudReporter.getInstance((FontsApplication) x.app()).reportFontDownload(
                    downloadInfo.getFontName(), downloadInfo.getFontId(), "0");

            DownloadViewHolder viewHolder = getViewHolder();
            // With no holder attached, only the state update and the report happen.
            if (viewHolder != null) {
                viewHolder.onSuccess(result);
            }
        }
    }

}
