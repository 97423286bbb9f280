/*
 * Handles each start request on an IntentService worker thread, choosing work by the "from" extra:
 * 1 for a plain start, 2 for a broadcast forwarded by BGReceiver, and anything else by the
 * intent's action. An update check builds a query URL from BaseUtil's version, channel and device
 * data. It parses the server's XML into UpdateInfo entries and queues one DownloadTask per entry
 * on the shared TaskScheduler. The worker thread then blocks on the scheduler's monitor until
 * onTaskFinished has unpacked or deleted each file, removed its task and notified. The server host
 * lives in shared preferences: refreshDomain replaces it after a failed query, and it is dropped
 * after an hour. Other work is passed on through the BGService action with a "target" extra naming
 * the handler.
 */
package com.zalvovex.rgsdk.base;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import com.zalvovex.rgsdk.util.Logger;

public class BaseService extends IntentService implements TaskScheduler.TaskListener {
    /**
     * Process-wide scheduler whose monitor is both the lock downloadUpdates waits on and the one
     * onTaskFinished notifies under.
     */
    private TaskScheduler downloader;
    /**
     * Like the other two fields, set again at the start of each onHandleIntent, before
     * downloadUpdates or onTaskFinished can use it.
     */
    private SdkManager sdkManager;

    private BaseUtil baseUtil;

    public BaseService() {
        super("BaseService");
    }

    /**
     * Queues every update the server offers and blocks the worker thread until none of them is
     * still in the scheduler; with an empty list the loop finds nothing running and returns at
     * once.
     */
    private void downloadUpdates() {
        List<UpdateInfo> updates = queryUpdateInfo();
        for (UpdateInfo update : updates) {
            String fileName = update.url.substring(update.url.lastIndexOf('/') + 1) + ".dload";
            DownloadTask task = new DownloadTask(update.type, update.url, update.md5,
                    sdkManager.getDownloadDir() + fileName, this, update);
            downloader.addTask(task);
        }
        // The status is checked under the lock that onTaskFinished notifies under, so no finish is missed.
        synchronized (downloader) {
            while (true) {
                boolean anyRunning = false;
                for (UpdateInfo update : updates) {
                    Logger.log("BaseService", "type=" + update.type
                            + " status=" + downloader.getStatus(update.type));
                    // Any update whose status is not 0 keeps the thread waiting; one such update
                    // is enough to stop the scan.
                    if (downloader.getStatus(update.type) != 0) {
                        anyRunning = true;
                        break;
                    }
                }
                if (anyRunning) {
                    synchronized (downloader) {
                        try {
                            // wait releases the monitor so onTaskFinished can enter, and every
                            // wake-up rescans all statuses, because one notify may report only one
                            // of several downloads; an interruption just leads to another scan.
                            downloader.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    break;
                }
            }
        }
    }


    /**
     * 查询更新。
     */
    private List<UpdateInfo> queryUpdateInfo() {
        // Returns the offered updates, or an empty list when the request or parsing fails before
        // any entry is added.
        Logger.log("BaseService", "queryUpdateInfo entered..");
        //检查上次请求域名的时间，超过一小时则清除缓存的域名。
        long last = getSharedPreferences("lebian_base", 0).getLong("last_time", 0);
        // 3600000 ms is one hour; once the domain is removed, getUrlRoot falls back to the
        // built-in host for its area.
        if (System.currentTimeMillis() - last > 3600000) {
            getSharedPreferences("lebian_base", 0).edit().remove("domain").commit();
        }

        List<UpdateInfo> list = new ArrayList<>();
        StringBuilder urlbuilder = new StringBuilder(baseUtil.getUrlRoot() + "chksdkupdate.php");
        urlbuilder.append("?chid=" + baseUtil.getMainChannelId());
        urlbuilder.append("&sdkver=" + baseUtil.getSdkVersion());
        urlbuilder.append("&mainver=" + baseUtil.getMainVersion());
        urlbuilder.append("&compver=" + baseUtil.getVMVersion());
        try {
            // URLEncoder turns spaces into '+', so each encoded value swaps them for %20; for
            // example, a channel value "a b" is sent as a%20b.
            urlbuilder.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&type=" + baseUtil.getPlatformType());
            urlbuilder.append("&pkg=" + getPackageName());
            urlbuilder.append("&vercode=" + URLEncoder.encode(baseUtil.getCurrentVersion(), "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&api=" + android.os.Build.VERSION.SDK_INT);
            urlbuilder.append("&release=" + android.os.Build.VERSION.RELEASE);
            // The uid parameter is sent only when one has been stored; otherwise it is left out.
            String uid = getSharedPreferences("lebian_main", 0).getString("uid", null);
            if (uid != null) {
                urlbuilder.append("&uid=" + uid);
            }
            urlbuilder.append("&abi=" + URLEncoder.encode(android.os.Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&abi2=" + URLEncoder.encode(android.os.Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));
            // getSystemProperty returns "" rather than null for a missing property, so encode
            // always gets a string.
            urlbuilder.append("&abilist=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&abilist32=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&abilist64=" + URLEncoder.encode(BaseUtil.getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&brand=" + URLEncoder.encode(android.os.Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&manufacturer=" + URLEncoder.encode(android.os.Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&model=" + URLEncoder.encode(android.os.Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            urlbuilder.append("&product=" + URLEncoder.encode(android.os.Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));

            HttpResponse response = NetworkUtil.httpGet(urlbuilder.toString());
            if (response.statusCode != 200) {
                //重试，可能域名不对
                refreshDomain();
                // The retry keeps everything from "chksdkupdate.php" onward and prepends a fresh
                // getUrlRoot(), which now reads any domain refreshDomain just stored; the
                // parameters stay the same and only the host changes.
                String resetUrl = urlbuilder.toString();
                response = NetworkUtil.httpGet(baseUtil.getUrlRoot() + resetUrl.substring(resetUrl.indexOf("chksdkupdate.php"),
                        resetUrl.length()));
            }
            // If the retry also fails, nothing is parsed and the empty list is returned.
            if (response.statusCode == 200) {
                ByteArrayInputStream bis = new ByteArrayInputStream(response.body.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bis, "UTF-8");
                int type = parser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            // Only "info" elements that carry all six attributes become entries;
                            // incomplete ones are skipped silently.
                            if (parser.getName().equalsIgnoreCase("info")) {
                                String typeStr = parser.getAttributeValue(null, "tp");
                                String flagStr = parser.getAttributeValue(null, "flag");
                                String sourcesUrl = parser.getAttributeValue(null, "source");
                                String vCodeStr = parser.getAttributeValue(null, "vcode");
                                String vSizeStr = parser.getAttributeValue(null, "vsize");
                                String md5 = parser.getAttributeValue(null, "vmd5");
                                if (typeStr != null && flagStr != null && sourcesUrl != null
                                        && vCodeStr != null && vSizeStr != null && md5 != null) {
                                    Logger.log("BaseService", "queryUpdateInfo flag=" + flagStr
                                            + ", source=" + sourcesUrl + ", vcode=" + vCodeStr + ", vsize=" + vSizeStr
                                            + ", vmd5=" + md5 + ", type=" + typeStr);
                                    // A non-numeric vcode or vsize throws NumberFormatException,
                                    // which is caught below; parsing stops there, but the entries
                                    // added so far are still returned.
                                    list.add(new UpdateInfo(typeStr, flagStr, sourcesUrl,
                                            Integer.parseInt(vCodeStr), Long.parseLong(vSizeStr), md5));
                                }
                            }
                            break;
                        default:
                            break;
                    }
                    type = parser.next();
                }
                bis.close();
            }
        } catch (Exception e) {
            Logger.log("BaseService", "queryUpdateInfo e=" + e);
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 检测域名是否需要更新。
     */
    private void refreshDomain() {
        // Asks the domain endpoint for a replacement host and stores it under "domain", where
        // getUrlRoot picks it up.
        Logger.log("BaseService", "checkDomain entered");
        StringBuilder urlbuilder = new StringBuilder(baseUtil.getDomainUrl());
        urlbuilder.append("?chid=" + baseUtil.getMainChannelId());
        try {
            // If encoding throws, the cpmeta parameter is simply left out and the request still
            // goes ahead.
            urlbuilder.append("&cpmeta=" + URLEncoder.encode(baseUtil.getClientChannelId(), "UTF-8"));
        } catch (Exception e) {
        }
        urlbuilder.append("&type=" + baseUtil.getPlatformType());
        urlbuilder.append("&sdkver=" + baseUtil.getSdkVersion());
        String uid = getSharedPreferences("lebian_main", 0).getString("uid", null);
        if (uid != null) {
            urlbuilder.append("&uid=" + uid);
        }
        try {
            HttpResponse response = NetworkUtil.httpGet(urlbuilder.toString());
            if (response.statusCode == 200) {
                ByteArrayInputStream bis = new ByteArrayInputStream(response.body.getBytes());
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(bis, "UTF-8");
                int type = parser.getEventType();
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("dlist")) {
                                // A missing or empty dmname keeps the previously stored domain.
                                String domain = parser.getAttributeValue("", "dmname");
                                Log.d("BaseService", "replace domain:" + domain);
                                if (domain != null && domain.length() > 0) {
                                    getSharedPreferences("lebian_base", 0).edit().putString("domain", domain).commit();
                                }
                                //刷新请求domain的时间
                                getSharedPreferences("lebian_base", 0).edit().putLong("last_time", System.currentTimeMillis()).commit();
                            }
                            break;
                    }
                    type = parser.next();
                }
                bis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        // 4：下载完成，解压；5：下载失败，删除文件
        if (task.status == DownloadTask.STATUS_DONE) {
            // tag is the UpdateInfo that downloadUpdates attached when it created the task.
            UpdateInfo update = (UpdateInfo) task.tag;
            String decompressPath;
            int oldVersion;
            // Any type other than "main" is handled as the vm package, with its own folder and
            // version counter.
            if (task.type.equals("main")) {
                decompressPath = sdkManager.getDownloadDir() + "main/";
                oldVersion = sdkManager.getMainVer();
                // The new version is recorded before unpacking; the catch below puts back
                // oldVersion if unpacking fails.
                sdkManager.setMainVer(update.versionCode);
            } else {
                decompressPath = sdkManager.getDownloadDir() + "vm/";
                oldVersion = sdkManager.getVMVer();
                sdkManager.setVMVer(update.versionCode);
            }
            new File(decompressPath).mkdirs();
            File file = new File(task.filePath);
            try {
                BaseUtil.extractZip(file, decompressPath);
                // The pending flag is cleared only when extraction completes without an exception.
                sdkManager.setPendingUpdate(false);
            } catch (Exception e) {
                e.printStackTrace();
                // Not unpacked: the old version is recorded again (still pending), so the next check offers the update again.
                if (task.type.equals("main")) {
                    sdkManager.setMainVer(oldVersion);
                } else {
                    sdkManager.setVMVer(oldVersion);
                }
            } finally {
                // The downloaded archive is deleted whether or not it was unpacked.
                file.delete();
            }
            Logger.log("BaseService", "finish " + task.type);
        } else if (task.status == DownloadTask.STATUS_FAILED) {
            File file = new File(task.filePath);
            file.delete();
        }

        // Tasks in any state end here; removing the task and notifying under the monitor wakes
        // downloadUpdates so it scans the statuses again.
        synchronized (downloader) {
            downloader.removeTask(task.type);
            downloader.notifyAll();
        }
    }

    @Override
    public void onDestroy() {
        // IntentService stops itself once its queue is empty, so this call ends the whole process
        // after the last intent is handled.
        super.onDestroy();
        System.exit(0);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no extras to dispatch on.
        if (intent == null) {
            return;
        }

        // The singletons are fetched on every call so that the fields are set before
        // downloadUpdates, or the onTaskFinished callbacks it triggers, use them.
        baseUtil = BaseUtil.getInstance(getApplicationContext());
        downloader = TaskScheduler.getInstance();
        sdkManager = SdkManager.getInstance(getApplicationContext());

        int from = intent.getIntExtra("from", 0);
        String action = intent.getAction();
        Logger.log("BaseService", "from=" + from + ", action=" + action);

        if (from == 1) {
            // Taken before downloadUpdates runs, so it reflects whether the SDK existed before
            // this round's downloads.
            boolean firstStart = !sdkManager.sdkExists();
            if (NetworkUtil.isConnected(this)) {
                downloadUpdates();
                if (firstStart) {
                    // The flag defaults to true when SdkConfig has no value for it.
                    if (SdkConfig.getBoolean(this, "AUTO_CHECK_NEWVER_ONSTART", true)) {
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("startQuery", true);
                        sdkManager.startBg(bundle);
                    }
                } else {
                    // When the SDK was already present, the start intent is handed to the
                    // "RescueService" target through the BGService action, limited to this
                    // package.
                    Intent startIntent = new Intent("com.zalvovex.rgsdk.action.BGService");
                    startIntent.putExtra("target", "RescueService");
                    startIntent.putExtra("intent", intent);
                    startIntent.setPackage(getPackageName());
                    startService(startIntent);
                }
            }
            // The provider check runs on every start, even when there is no network.
            checkAuthorities();
        } else if (from == 2) {
            // BGReceiver only sends from = 2 with a non-null intent that carries an action, which
            // these calls rely on.
            Intent startByIntent = intent.getParcelableExtra("intent");
            String forwardedAction = startByIntent.getAction();
            Logger.log("BaseService", "forwarded action=" + forwardedAction);
            if (forwardedAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                Logger.log("BaseService", "connected=" + NetworkUtil.isConnected(this));
                if (NetworkUtil.isConnected(this)) {
                    SharedPreferences prefs = getSharedPreferences("lebian_base", 0);
                    long lastCheck = prefs.getLong("last_chk_nw", 0);
                    long nowTime = System.currentTimeMillis();
                    // 30 * 60 * 1000 = 1,800,000 ms, so connectivity triggers at most one check
                    // per half hour; the time is saved before downloading, so a second broadcast
                    // during a long download does not start another round.
                    if (nowTime - lastCheck > 30 * 60 * 1000) {
                        prefs.edit().putLong("last_chk_nw", nowTime).commit();
                        downloadUpdates();

                        if (sdkManager.sdkExists()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("checkPeriod", true);
                            sdkManager.startBg(bundle);
                        }
                    }
                }
            } else {
                // Other forwarded broadcasts are passed on only once the SDK exists, otherwise
                // they are dropped.
                if (sdkManager.sdkExists()) {
                    Intent startIntent = new Intent("com.zalvovex.rgsdk.action.BGService");
                    startIntent.putExtra("target", "ReceiverService");
                    startIntent.putExtra("intent", startByIntent);
                    startIntent.setPackage(getPackageName());
                    startService(startIntent);
                }
            }
        } else {
            // The crash report is handed to the "CrashReportService" target only when the SDK
            // exists.
            if (action != null && action.equals("com.galtenor.kxqp.platform.action.CRASH_REPORT")) {
                if (sdkManager.sdkExists()) {
                    Intent startIntent = new Intent("com.zalvovex.rgsdk.action.BGService");
                    startIntent.putExtra("target", "CrashReportService");
                    startIntent.putExtra("intent", intent);
                    startIntent.setPackage(getPackageName());
                    startService(startIntent);
                }
            } else if (action != null && action.equals("com.zalvovex.rgsdk.action.BaseService")) {
                if (sdkManager.sdkExists()) {
                    String target = null;
                    String reason = intent.getStringExtra("reason");
                    // A "wakeup" reason selects "StartQueryService"; any other reason sends the
                    // intent with no target extra.
                    if (reason != null && reason.equals("wakeup")) {
                        target = "StartQueryService";
                    }
                    Intent startIntent = new Intent("com.zalvovex.rgsdk.action.BGService");
                    if (target != null) {
                        startIntent.putExtra("target", target);
                    }
                    startIntent.putExtra("intent", intent);
                    startIntent.setPackage(getPackageName());
                    startService(startIntent);
                }
            }
        }
    }

    /**
     * 检查provider的authorities，要求以主包名+:开头
     */
    private void checkAuthorities() {
        // Runs after the start handling; a provider that breaks the rule ends the process.
        String packageName = getPackageName();
        PackageManager pm = getPackageManager();
        if (pm != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PROVIDERS);
            } catch (Exception e) {
                Logger.log("BaseService", "checkAuthorities");
                e.printStackTrace();
            }
            if (packageInfo != null && packageInfo.providers != null) {
                for (ProviderInfo provider : packageInfo.providers) {
                    // A provider whose class name has that prefix needs an authority of the form
                    // "<package>:…", e.g. "com.example.game:p" for package com.example.game; the
                    // app's main process is killed by exact name, then an exception explains the
                    // manifest rule.
                    if (provider.name.startsWith("com.galtenor.kxqp") && !provider.authority.startsWith(packageName + ":")) {
                        BaseUtil.getInstance(this).killProcessesByName(getApplicationInfo().processName, false);
                        throw new RuntimeException("authorities of provider " + provider.name +
                                " should start with " + packageName + ": in AndroidManifest.xml");
                    }
                }
            }
        }
    }
}
