/*
 * An immutable holder with getters only. The constructor sets the three text fields once, and a
 * bean-style serializer reads the getters to produce the keys versionId, state and progress.
 */
package com.obleria.zalvovex.fonts.webview;

/**
 * A font's download state as the H5 pages read it (serialised by fastjson): version id, state
 * code (see FontState) and progress, all as text.
 */
public class StateJson {
    private String versionId;
    private String state;
    private String progress;

    public StateJson(String versionId, String state, String progress) {
        this.versionId = versionId;
        this.state = state;
        this.progress = progress;
    }

    public String getVersionId() {
        return versionId;
    }

    public String getState() {
        return state;
    }

    public String getProgress() {
        return progress;
    }
}
