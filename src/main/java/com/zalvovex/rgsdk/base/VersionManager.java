/*
 * Lazily created, process-wide singleton that turns a stored JSON extract record into an ApkInfo
 * that carries only its save path.
 */
package com.zalvovex.rgsdk.base;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionManager {
    private static VersionManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    /**
     * Reads the stored extract record, a JSON object with "savePath"; null when there is none or
     * it cannot be read.
     */
    public ApkInfo parseLocalConfig(String extractInfo) {
        if (extractInfo == null || extractInfo.length() == 0) {
            return null;
        }
        try {
            ApkInfo info = new ApkInfo();
            // A record without "savePath" still yields an ApkInfo, with savePath null; only empty
            // input or malformed JSON gives null.
            info.savePath = new JSONObject(extractInfo).optString("savePath", null);
            return info;
        } catch (JSONException e) {
            return null;
        }
    }
}
