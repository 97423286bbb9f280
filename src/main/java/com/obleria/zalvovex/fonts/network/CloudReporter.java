package com.obleria.zalvovex.fonts.network;

import android.text.TextUtils;
import android.util.Log;

import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;
import com.obleria.zalvovex.fonts.utils.ZipUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's reports to its server: font open, use and download, package events, feedback, user
 * registration and updates, push message opens, and the gap switch and ad status it reads back.
 * Every report carries the install id, channel and app version, and goes through
 * {@link HttpRequester}.
 */
public class CloudReporter {

    private static final String SERVER = "http://primary.example/fontserver/";
    private static final String TAG = "CloudReporter";

    private static CloudReporter instance;

    private final FontsApplication application;
    private final DeviceInfos deviceInfos;

    private CloudReporter(FontsApplication application) {
        this.application = application;
        this.deviceInfos = DeviceInfos.getInstance(application);
    }

    public static synchronized CloudReporter getInstance(FontsApplication application) {
        if (instance == null) {
            instance = new CloudReporter(application);
        }
        return instance;
    }

    /** A font screen ("2") or the app ("1") was opened. */
    public void reportFontOpen(String type, String fontName, String fontId) {
        List<NameValuePair> params = baseParams();
        add(params, "type", type);
        add(params, "font_name", fontName);
        add(params, "font_id", fontId);
        postInBackground("font/open", params);
    }

    public void reportFontUse(String fontName, String fontId) {
        List<NameValuePair> params = baseParams();
        add(params, "font_name", fontName);
        add(params, "font_id", fontId);
        postInBackground("font/use", params);
    }

    /** status "0" for a finished download, "1" for a failed one. */
    public void reportFontDownload(String fontName, String fontId, String status) {
        List<NameValuePair> params = baseParams();
        add(params, "font_name", fontName);
        add(params, "font_id", fontId);
        add(params, "status", status);
        postInBackground("font/download", params);
    }

    /** A watched package event: "installed", "uninstalled" or "init_install" for a pushed download. */
    public void reportPackageEvent(String eventType, String msgId, String packageName, String version) {
        List<NameValuePair> params = baseParams();
        add(params, "event_type", eventType);
        add(params, "msg_id", msgId);
        add(params, "pkgname", packageName);
        add(params, "pkg_version", version);
        postInBackground("package/event", params);
    }

    /** The main screen was opened; firstOpen marks the first launch. */
    public void recordOpen(boolean firstOpen) {
        List<NameValuePair> params = baseParams();
        add(params, "first", firstOpen ? "1" : "0");
        postInBackground("app/open", params);
    }

    public void reportUpgradeMsgOpen(String msgId, String source) {
        List<NameValuePair> params = baseParams();
        add(params, "msg_id", msgId);
        add(params, "source", source);
        postInBackground("push/open", params);
    }

    /**
     * Posts the feedback JSON gzip-compressed and returns the server's answer, or null when it
     * could not be sent. Blocks, so call it off the main thread.
     */
    public String sendAdvice(String adviceJson) {
        final String[] answer = new String[1];
        try {
            HttpRequester requester = new HttpRequester(SERVER + "feedback", null);
            requester.postEntity(new HttpRequester.HttpCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(String str) {
                    answer[0] = str;
                }
            }, new ByteArrayEntity(ZipUtils.gzipCompress(adviceJson)));
        } catch (IOException e) {
            Log.e(TAG, "feedback", e);
        }
        return answer[0];
    }

    /** Sends only the values given; each argument may be null. */
    public void updateUser(String token, String account, String reserved, String imsi, String imei,
                           String packageName, String way) {
        List<NameValuePair> params = baseParams();
        add(params, "token", token);
        add(params, "account", account);
        add(params, "reserved", reserved);
        add(params, "imsi", imsi);
        add(params, "imei", imei);
        add(params, "package_name", packageName);
        add(params, "way", way);
        postInBackground("user/update", params);
    }

    /** Sends the device's current phone ids again. */
    public void updateUserInfo() {
        updateUser(null, null, deviceInfos.getReserved(), deviceInfos.getImsi(), deviceInfos.getImei(), null, null);
    }

    /**
     * Registers the device with its traffic since the last upload. On success the upload time is
     * stored as upload_date, the server's upload_interval (hours) is kept, and the traffic counted
     * so far is committed. Blocks.
     */
    public void registerUser(long lastUpload, final long now) {
        List<NameValuePair> params = baseParams();
        add(params, "last_upload", String.valueOf(lastUpload));
        add(params, "model", deviceInfos.getModel());
        add(params, "brand", deviceInfos.getBrand());
        add(params, "os_version", DeviceInfos.getOsVersion());
        add(params, "screen", deviceInfos.getScreenSize());
        add(params, "android_id", DeviceInfos.getAndroidId());
        add(params, "imei", deviceInfos.getImei());
        add(params, "imsi", deviceInfos.getImsi());
        add(params, "advert_id", deviceInfos.getAdvertId());
        add(params, "flow", String.valueOf(NetworkUtils.getTotalFlow(application)));
        JSONObject body = post("user/register", params);
        if (body != null) {
            PrefsUtil.putLong(application, "upload_date", now);
            if (body.has("upload_interval")) {
                PrefsUtil.putInt(application, "upload_interval", body.optInt("upload_interval"));
            }
            NetworkUtils.commitFlow(application);
        }
    }

    /** Reads the gap switch (whether update polling runs) into the gap_switch pref. */
    public void fetchGapSwitch() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject body = post("gapswitch", baseParams());
                if (body != null) {
                    PrefsUtil.putBoolean(application, "gap_switch", body.optBoolean("gap_switch"));
                }
            }
        }).start();
    }

    /** Asks for the ad status; a reply stores its time as adcontrol_time_key. */
    public void fetchAdStatus(boolean openScreen) {
        final List<NameValuePair> params = baseParams();
        add(params, "open_screen", openScreen ? "1" : "0");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (post("adstatus", params) != null) {
                    PrefsUtil.putLong(application, "adcontrol_time_key", System.currentTimeMillis());
                }
            }
        }).start();
    }

    private List<NameValuePair> baseParams() {
        List<NameValuePair> params = new ArrayList<>();
        add(params, "installationid", InstallationManager.getInstance(application).getInstallationId());
        add(params, "packagename", application.getPackageName());
        add(params, "channel", deviceInfos.getChannel());
        add(params, "version", deviceInfos.getVersionName());
        add(params, "locale", DeviceInfos.getLocale());
        return params;
    }

    private static void add(List<NameValuePair> params, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            params.add(new BasicNameValuePair(name, value));
        }
    }

    private void postInBackground(final String path, final List<NameValuePair> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(path, params);
            }
        }).start();
    }

    /** Posts the form and returns Response.body of a 200 answer, or null. */
    private JSONObject post(String path, List<NameValuePair> params) {
        final String[] answer = new String[1];
        try {
            new HttpRequester(SERVER + path, params).postForm(new HttpRequester.HttpCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(String str) {
                    answer[0] = str;
                }
            });
            if (answer[0] != null) {
                return new JSONObject(answer[0]).getJSONObject("Response").getJSONObject("body");
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, path, e);
        }
        return null;
    }
}
