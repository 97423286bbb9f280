/*
 * Mutable record of one download, passed from DownloadManager to its listener: the url, the save
 * folder and file name, the expected total and the bytes written so far. DownloadManager updates
 * progress after each chunk and hands this same object to every callback, so listeners see it
 * change.
 */
package com.obleria.zalvovex.fonts.plugin.server.net;

public class DownloadInfo {

    private String url;
    /**
     * Content length from the probe request; -1 when unknown or the probe fails.
     */
    private long total;
    /**
     * Bytes already in the file, so it starts above zero when a download resumes.
     */
    private long progress;
    /**
     * Set first from the caller or from the url, then replaced by the bare file name once resume
     * is checked.
     */
    private String fileName;
    /**
     * Folder only; the file is savePath joined with fileName.
     */
    private String savePath;

    public DownloadInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public void setProgress(long progress) {
        this.progress = progress;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public String toString() {
        // Used in log lines, such as PluginServer's completion message.
        return "DownloadInfo{" +
                "url='" + url + '\'' +
                ", total=" + total +
                ", progress=" + progress +
                ", fileName='" + fileName + '\'' +
                ", savePath='" + savePath + '\'' +
                '}';
    }
}
