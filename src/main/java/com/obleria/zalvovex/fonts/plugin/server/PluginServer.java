/*
 * Resumes a pending plugin upgrade. The stored version is posted along with the package name, and
 * the answer's Response.body object supplies a url and a file_name. The file is then handed to
 * NetworkManager's download into files/plugin. Nothing happens while the pref is empty or
 * PluginManager.paused is true. A failed query, a bad answer or a failed download is only logged
 * and the pref is kept, so the next continueUpgrade call tries again.
 */
package com.obleria.zalvovex.fonts.plugin.server;

import android.content.Context;

import com.obleria.zalvovex.fonts.plugin.server.net.DownloadInfo;
import com.obleria.zalvovex.fonts.plugin.server.net.DownloadListener;
import com.obleria.zalvovex.fonts.plugin.server.net.NetworkManager;
import com.obleria.zalvovex.fonts.plugin.server.net.RequestParameter;
import com.obleria.zalvovex.fonts.plugin.server.net.ResponseCallback;
import com.obleria.zalvovex.fonts.plugin.server.utils.JsonUtils;
import com.obleria.zalvovex.fonts.plugin.server.utils.LogUtils;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plugin upgrades. A pending upgrade (the version in the plugin_upgrade_version pref) is resumed
 * at start-up: the server gives its file, which is downloaded, resuming any part already on disk,
 * into files/plugin/. The pref is cleared once the file is complete.
 */
public class PluginServer {

    static final String UPGRADE_URL = "http://primary.example/plugin/upgrade";
    /**
     * Pref key whose value is sent as the "version" field and compared again when the download
     * completes.
     */
    static final String PENDING_VERSION = "plugin_upgrade_version";

    private static PluginServer instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized PluginServer getInstance() {
        if (instance == null) {
            instance = new PluginServer();
        }
        return instance;
    }

    public void continueUpgrade(Context context) {
        // The callbacks keep this context after the method returns, so they hold the application
        // context rather than the caller's.
        final Context appContext = context.getApplicationContext();
        final String version = PrefsUtil.getStringWithDefault(appContext, PENDING_VERSION, "");
        // An empty value, also the default when the pref is absent, means there is nothing to
        // resume.
        if (version.length() == 0 || PluginManager.paused) {
            return;
        }
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("packagename", appContext.getPackageName()));
        params.add(new RequestParameter("version", version));
        NetworkManager.getInstance().postWithRetry(UPGRADE_URL, params, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                try {
                    // The answer is read as {"Response": {"body": {"url": ..., "file_name":
                    // ...}}}; a JSONException thrown while reading it is only logged.
                    JSONObject body = JsonUtils.getJsonObject(JsonUtils.getJsonObject(JsonUtils.parse(content), "Response"), "body");
                    String url = JsonUtils.getString(body, "url");
                    // With no url nothing is downloaded and nothing is logged; the pref stays for
                    // a later attempt.
                    if (url != null) {
                        // file_name may be null; DownloadManager then takes the name from the url.
                        download(appContext, version, url, JsonUtils.getString(body, "file_name"));
                    }
                } catch (JSONException e) {
                    LogUtils.log("plugin upgrade answer: " + e);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                LogUtils.log("plugin upgrade query failed: " + statusCode + " " + errorMessage);
            }
        }, 2);
    }

    /**
     * Saves into <filesDir>/plugin; progress is ignored, and only completion or error lead to any
     * action.
     */
    private void download(final Context context, final String version, String url, String fileName) {
        String dir = context.getFilesDir() + File.separator + "plugin";
        NetworkManager.getInstance().download(url, dir, fileName, new DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
            }

            @Override
            public void onComplete(DownloadInfo downloadInfo) {
                // Compares with the pref as it is now, so a different version stored while this
                // download ran is not cleared.
                if (version.equals(PrefsUtil.getStringWithDefault(context, PENDING_VERSION, ""))) {
                    PrefsUtil.removePref(context, PENDING_VERSION);
                }
                LogUtils.log("plugin upgrade downloaded: " + downloadInfo);
            }

            @Override
            public void onError(String errorMessage) {
                // The pref is kept, and the bytes already written are reused when the next attempt
                // resumes.
                LogUtils.log("plugin upgrade download failed: " + errorMessage);
            }
        });
    }
}
