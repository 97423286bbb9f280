/*
 * Holds a single xUtils DbManager on database "upgrade", version 1, and uses it as the record of
 * unfinished upgrade downloads. startDownload reuses the row for a URL if one exists; otherwise it
 * creates and saves one. It then starts an xUtils HTTP GET into the row's save path. On success
 * the row is deleted and FontInstaller is asked to install the file. On error the row stays, so a
 * later call with the same URL writes to the same file again.
 */
package com.obleria.zalvovex.fonts.upgrade;

import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.FontInstaller;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Upgrade downloads: each is recorded in the "upgrade" database until its file is complete, then
 * handed to the package installer.
 */
public class DownloadTaskManager {

    /**
     * Created lazily by getInstance; the synchronized accessor keeps two threads from building two
     * database managers.
     */
    private static DownloadTaskManager instance;

    private final DbManager db;

    private DownloadTaskManager() {
        db = x.getDb(new DbManager.DaoConfig().setDbName("upgrade").setDbVersion(1));
    }

    public static synchronized DownloadTaskManager getInstance() {
        if (instance == null) {
            instance = new DownloadTaskManager();
        }
        return instance;
    }

    /** The upgrade downloads not finished yet, or null when they cannot be read. */
    public List<DownloadInfo> getDownloads() {
        try {
            return db.selector(DownloadInfo.class).findAll();
        } catch (DbException e) {
            LogUtil.e(e.getMessage(), e);
            return null;
        }
    }

    /** Starts, or resumes, the download of url into the upgrade folder. */
    public void startDownload(String url, String extraData, boolean autoResume, boolean autoRename)
            throws DbException {
        // The lookup by url makes repeated polls for the same upgrade reuse the first row, with
        // its extraData and save path, instead of adding duplicates. A new extraData passed for an
        // existing row is not stored.
        DownloadInfo found = db.selector(DownloadInfo.class).where("url", "=", url).findFirst();
        if (found == null) {
            found = new DownloadInfo();
            found.setUrl(url);
            found.setExtraData(extraData);
            found.setSavePath(StoragePaths.zalvoVexDir + "upgrade" + File.separator
                    + url.substring(url.lastIndexOf('/') + 1));
            // saveBindingId writes the row and copies the generated id back into found, so the
            // same object can later be deleted by its id.
            db.saveBindingId(found);
        }
        final DownloadInfo info = found;
        RequestParams params = new RequestParams(url);
        // With autoResume set, the request can continue a partial file already at savePath instead
        // of starting over.
        params.setAutoResume(autoResume);
        params.setAutoRename(autoRename);
        params.setSaveFilePath(info.getSavePath());
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                try {
                    // The row is removed before installing, so a finished download no longer
                    // appears in getDownloads.
                    db.delete(info);
                } catch (DbException e) {
                    LogUtil.e(e.getMessage(), e);
                }
                FontInstaller.getInstance(x.app()).installApk(result.getAbsolutePath());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The row is kept on error, so the next startDownload for this url reuses the same
                // save path.
                LogUtil.e("upgrade download " + info.getUrl(), ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
