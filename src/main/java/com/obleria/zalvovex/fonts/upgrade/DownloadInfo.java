/*
 * An xUtils database entity mapped to the upgrade_task table. DownloadTaskManager saves one row
 * per upgrade URL, finds rows by url, and deletes a row once its file has downloaded.
 */
package com.obleria.zalvovex.fonts.upgrade;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One upgrade download, kept until it finishes so that it can be resumed.
 */
@Table(name = "upgrade_task")
public class DownloadInfo {
    /**
     * Primary key, filled in by the database when the row is saved with saveBindingId.
     */
    @Column(isId = true, name = "id")
    private long id;
    @Column(name = "url")
    private String url;
    /** What the polling answer said about the upgrade, as its JSON. */
    @Column(name = "extra_data")
    private String extraData;
    /**
     * Path of the file being downloaded, built from the upgrade folder and the URL's last path
     * segment.
     */
    @Column(name = "save_path")
    private String savePath;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
