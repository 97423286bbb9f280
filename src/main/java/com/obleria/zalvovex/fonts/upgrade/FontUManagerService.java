/*
 * A started, unbound service driven by two actions. Each accepted start first arms a one-shot
 * alarm that restarts the service with the update action. It then runs the poll on a new thread
 * and stops itself by startId when the poll returns, so the chain of alarms continues as long as
 * each start is handled. The poll posts installation, package, version, channel and upgrade data
 * to the upgrade endpoint. When the JSON answer's Response.body carries a non-empty url and Wi-Fi
 * is connected, it hands the url and the body JSON to DownloadTaskManager.
 */
package com.obleria.zalvovex.fonts.upgrade;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.manager.AlarmScheduler;
import com.obleria.zalvovex.fonts.network.HttpRequester;
import com.obleria.zalvovex.fonts.network.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * Update polling: on com.zalvovex.POLLING_INIT (start-up) and com.zalvovex.POLLINGUPDATE (each
 * alarm) it asks the server whether an upgrade is offered, starts its download on Wi-Fi, and sets
 * the next alarm (20 s in debug mode, else 6 h).
 */
public class FontUManagerService extends Service {

    private static final String UPGRADE_URL = "http://primary.example/fontserver/upgrade/query";
    private static final String ACTION_INIT = "com.zalvovex.POLLING_INIT";
    private static final String ACTION_UPDATE = "com.zalvovex.POLLINGUPDATE";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent is treated like an unknown action, and the service just stops.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_INIT.equals(action) || ACTION_UPDATE.equals(action)) {
            // Scheduling happens before polling, so a failing or slow poll still leaves the next
            // alarm in place.
            scheduleNext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                    // stopSelf(startId) stops the service only if no newer start has arrived
                    // since, so overlapping polls do not cut each other off.
                    stopSelf(startId);
                }
            }).start();
        } else {
            stopSelf(startId);
        }
        // Not sticky: if the process is killed, the service is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    private void scheduleNext() {
        // 20 * 1000 = 20 000 ms in debug mode; otherwise 6 * 60 * 60 * 1000 = 21 600 000 ms.
        long interval = AlarmScheduler.debugMode ? 20 * 1000L : 6 * 60 * 60 * 1000L;
        Intent next = new Intent(this, FontUManagerService.class).setAction(ACTION_UPDATE);
        // The same request code 0 and the same intent are used every time, so FLAG_UPDATE_CURRENT
        // reuses one PendingIntent. Each new alarm therefore replaces the previous one instead of
        // adding another.
        PendingIntent pending = PendingIntent.getService(this, 0, next,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the device;
        // an alarm that falls due while asleep fires at the next wake.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, pending);
    }

    private void poll() {
        DeviceInfos deviceInfos = DeviceInfos.getInstance(getApplication());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("installationid", InstallationManager.getInstance(this).getInstallationId()));
        params.add(new BasicNameValuePair("packagename", getPackageName()));
        params.add(new BasicNameValuePair("versioncode", String.valueOf(deviceInfos.getVersionCode())));
        params.add(new BasicNameValuePair("channel", deviceInfos.getChannel()));
        params.add(new BasicNameValuePair("fontservice", deviceInfos.getUpgradeInfo()));
        // A one-element array lets the anonymous callback hand its answer back. It is read right
        // after postForm returns, so only an answer delivered before then is used.
        final String[] answer = new String[1];
        try {
            new HttpRequester(UPGRADE_URL, params).postForm(new HttpRequester.HttpCallback() {
                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess(String str) {
                    answer[0] = str;
                }
            });
            // With no answer (a failure, or no onSuccess call) the poll ends quietly.
            if (answer[0] == null) {
                return;
            }
            // Missing Response or body objects throw JSONException, which is logged below.
            JSONObject body = new JSONObject(answer[0]).getJSONObject("Response").getJSONObject("body");
            String url = body.optString("url");
            // optString gives "" when url is absent, so no download starts. Without Wi-Fi the
            // download waits, and the poll tries again at the next alarm.
            if (url.length() > 0 && NetworkUtils.isWifiConnected(this)) {
                DownloadTaskManager.getInstance().startDownload(url, body.toString(), true, false);
            }
        } catch (IOException | JSONException | DbException e) {
            Log.e("FontUManagerService", "upgrade poll", e);
        }
    }
}
