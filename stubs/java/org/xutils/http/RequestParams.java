package org.xutils.http;

import java.util.concurrent.Executor;

/**
 * Small working replacement of xUtils 3's RequestParams: the URL of a GET and how its result is
 * saved. With a save file path the body is downloaded to that file, otherwise it is read as text.
 */
public class RequestParams {

    private final String uri;
    private String saveFilePath;
    private boolean autoResume = true;
    private boolean autoRename;
    private boolean cancelFast;
    private Executor executor;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    /** Whether a partial download left from an earlier attempt is continued with a Range request. */
    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public boolean isAutoRename() {
        return autoRename;
    }

    /** Whether the finished file takes the name the server gives in Content-Disposition. */
    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public boolean isCancelFast() {
        return cancelFast;
    }

    /** Whether cancel drops the connection at once instead of stopping after the current read. */
    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }
}
