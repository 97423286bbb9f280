/*
 * Answers questions about the device's connectivity and keeps a running count, in kilobytes, of
 * the network traffic of one package named by PluginUtils. getTrafficBytes reads that package's
 * per-uid traffic counters, and getTotalFlow, updateFlowTotal and commitFlow fold those readings
 * into two preference values: flow_total, the accumulated kilobytes, and flow_total_curr, the last
 * reading seen. updateFlowTotal must run before a new reading is added, because it detects a
 * counter that has fallen below the stored reading and moves that reading into the total.
 */
package com.obleria.zalvovex.fonts.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.connectivity.CtaPermission;
import com.obleria.zalvovex.fonts.plugin.PluginUtils;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtils {
    /**
     * Maps a package name to its PackageInfo; a package once found is not searched for again, and
     * the map is a plain HashMap guarded by the class lock in getTrafficBytes.
     */
    private static Map<String, PackageInfo> packageInfoCache = new HashMap<>();

    public static boolean isNetworkConnected(Context context) {
        boolean result = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
            if (infos != null && infos.length > 0) {
                // True if any network, not only the active one, is in the CONNECTED state.
                for (int i = 0; i < infos.length; i++) {
                    if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static boolean isNetworkUnavailable(Context context) {
        return !isNetworkConnected(context);
    }

    public static boolean isMobileConnected(Context context) {
        boolean isMobileConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
        // Only the active network counts, and its type name must equal "MOBILE" ignoring case.
        if (nInfo != null && nInfo.isConnected() && nInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
            isMobileConnected = true;
        }
        return isMobileConnected;
    }

    public static boolean isWifiConnected(Context context) {
        // A device without wifi has no wifi network info.
        NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.isConnected();
    }

    public static void agreeCtaIfWifiConfigured(Context context, int minConfiguredNetworks) {
        List<WifiConfiguration> configuredWifiNetworks = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks();
        // size > min - 1 means at least min saved networks, so with min 3, three saved networks
        // plus any connected network mark the consent as agreed; a null list leaves the flag
        // unchanged.
        if (isNetworkConnected(context) && configuredWifiNetworks != null && configuredWifiNetworks.size() > minConfiguredNetworks - 1) {
            CtaPermission.getInstance(context).setCtaAgreed(true);
        }
    }

    public static long getTrafficBytes() {
        synchronized (NetworkUtils.class) {
            try {
                String packageName = PluginUtils.getAppPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    // -1 means no reading could be taken, and bytesToKb and the flow methods treat
                    // it as "no value".
                    return -1;
                }
                int uid;
                PackageInfo packageInfo = null;
                if (packageInfoCache == null || !packageInfoCache.containsKey(packageName)) {
                    // GET_PERMISSIONS fills requestedPermissions for the check below, and
                    // MATCH_UNINSTALLED_PACKAGES also lists packages uninstalled with their data
                    // kept.
                    for (PackageInfo pi : FontsApplication.getApplication().getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.MATCH_UNINSTALLED_PACKAGES)) {
                        if (pi.packageName.equals(packageName)) {
                            packageInfo = pi;
                            packageInfoCache.put(packageName, pi);
                            break;
                        }
                    }
                } else {
                    packageInfo = packageInfoCache.get(packageName);
                }
                if (packageInfo == null || packageInfo.requestedPermissions == null || packageInfo.requestedPermissions.length <= 0) {
                    // A package that is not found, or one requesting no permissions, reports 0
                    // bytes rather than -1.
                    return 0;
                }
                for (String permission : packageInfo.requestedPermissions) {
                    // Only a package requesting INTERNET gets a reading, which is the received
                    // plus sent bytes for its uid since boot.
                    if (permission.equals(Manifest.permission.INTERNET)) {
                        uid = packageInfo.applicationInfo.uid;
                        return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
                    }
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    public static long bytesToKb(long bytes) {
        if (bytes == -1) {
            return -1;
        }
        // Rounds to the nearest kilobyte: 1536 bytes is 1.5 and becomes 2, while 511 bytes becomes
        // 0.
        return Math.round(bytes / 1024.0d);
    }

    public static long getTotalFlow(Context context) {
        // Folding in a fallen counter first keeps the earlier reading from being lost when the
        // new, smaller one is added.
        updateFlowTotal(context);
        long bytes = bytesToKb(getTrafficBytes());
        long flowTotal = 0;
        if (bytes != -1) {
            // The result is the stored total plus the live reading; only flow_total_curr is
            // written, so repeated calls do not add the same kilobytes twice, and 0 is returned
            // when no reading is available.
            flowTotal = PrefsUtil.getLongWithDefault(context, "flow_total", 0) + bytes;
            PrefsUtil.putLong(context, "flow_total_curr", bytes);
        }
        return flowTotal;
    }

    public static void updateFlowTotal(Context context) {
        long bytes = bytesToKb(getTrafficBytes());
        if (bytes != -1) {
            long currFlow = PrefsUtil.getLongWithDefault(context, "flow_total_curr", 0);
            long flowTotal = PrefsUtil.getLongWithDefault(context, "flow_total", 0);
            // A reading lower than the stored one means the counter went back; for example a
            // stored 500, a total of 1000 and a new reading of 20 give a total of 1500 and curr
            // -1, and -1 never exceeds a valid reading, so the next call changes nothing.
            if (currFlow > bytes) {
                PrefsUtil.putLong(context, "flow_total_curr", -1);
                PrefsUtil.putLong(context, "flow_total", currFlow + flowTotal);
            }
        }
    }

    public static void commitFlow(Context context) {
        // Writes the live reading into flow_total and sets flow_total_curr to -1, so
        // updateFlowTotal will not add these kilobytes again.
        long flowTotal = bytesToKb(getTrafficBytes()) + PrefsUtil.getLongWithDefault(context, "flow_total", 0);
        PrefsUtil.putLong(context, "flow_total_curr", -1);
        PrefsUtil.putLong(context, "flow_total", flowTotal);
    }
}
