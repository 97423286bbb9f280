package com.obleria.zalvovex.fonts.manager;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.network.CloudReporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Collects package events for reporting. Its handler runs on the main thread whoever sends the
 * message.
 */
public class PackageWatcher {

    private static PackageWatcher instance;
    /**
     * An empty string means nothing is pending. Reporting resets the value to empty.
     */
    private String pendingInstalled = "";
    private String pendingUninstalled = "";


    private Map<String,PendingDownload> pendingDownloads = new HashMap<>();

    private PackageWatcher(){

    }

    public static PackageWatcher getInstance() {
        if(instance == null) {
            instance = new PackageWatcher();
        }

        return instance;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    if(!TextUtils.isEmpty(pendingInstalled)) {
                        reportInstalled(pendingInstalled);
                        pendingInstalled = "";
                    }
                    break;
                case 2:
                    if(!TextUtils.isEmpty(pendingUninstalled)) {
                        reportUninstalled(pendingUninstalled);
                        pendingUninstalled = "";
                    }
                    break;
                // Reports a pending install and also drops any pending uninstall, but only when an
                // install is pending.
                case 3:
                    if(!TextUtils.isEmpty(pendingInstalled)) {
                        reportInstalled(pendingInstalled);
                        pendingInstalled = "";
                        pendingUninstalled = "";
                    }
                    break;
            }

        }
    };

    public void onInstallStart(String packageName){
    }

    public void onInstallEnd(String packageName){
    }

    public void onConfigLoaded(JSONObject obj,String type){
    }

    public void onConfigUpdated(JSONObject obj,String  type){
    }

    public void onConfigFailed(JSONObject obj,String  type){
    }

    /**
     * Each pending download is reported at most once, because its entry is removed after sending.
     * An unknown uri does nothing.
     */
    public void reportDownloadSuccess(String uri){
        logDebug("reportDownloadSuccess uri:" + uri);
        if(pendingDownloads != null && pendingDownloads.containsKey(uri)){
            PendingDownload pendingDownload = pendingDownloads.get(uri);
            String pkgname = pendingDownload.packageName;
            String msgId = pendingDownload.msgId;
            String version = pendingDownload.version;
            logDebug("reportDownloadSuccess pkgname:" + pkgname + " version:" + version + " msgId:" + msgId);
            sendReport("init_install",msgId,pkgname,version);
            pendingDownloads.remove(uri);
        }
    }

    public void reportInstalled(String packageName){
        logDebug("reportInstalled packageName:" + packageName);
        sendReport("installed","",packageName,"");
    }

    public void reportUninstalled(String packageName){
        logDebug("reportUninstalled packageName:" + packageName);
        sendReport("uninstalled","",packageName,"");
    }

    private void sendReport(String eventType,String msgId,String packageName,String version){
        CloudReporter.getInstance(FontsApplication.getApplication()).reportPackageEvent(eventType, msgId, packageName, version);
    }


    /**
     * Logs only while AlarmScheduler debug mode is on.
     */
    private void logDebug(String msg) {
        if(AlarmScheduler.debugMode) {
            Log.i("package_watch", msg);
        }
    }

    private class PendingDownload {
        private String packageName;
        private String msgId;
        private String version;
    }
}
