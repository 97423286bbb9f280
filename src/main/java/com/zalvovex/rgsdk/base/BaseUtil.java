/*
 * Groups the helpers BaseService depends on. A process-wide instance, bound to the first Context
 * passed in, answers version, channel and server-address queries from the manifest, shared
 * preferences and SdkManager. Static methods unpack zip archives, hash files, delete directory
 * trees and read system properties. getUrlRoot and getDomainUrl both choose their host by the
 * SELECTED_AREA setting, and getUrlRoot prefers the "domain" value that BaseService stores.
 */
package com.zalvovex.rgsdk.base;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.zalvovex.rgsdk.util.Logger;

public class BaseUtil {
    public static final String TAG = BaseUtil.class.getSimpleName();

    private Context context;
    private static BaseUtil instance;

    private BaseUtil(Context context) {
        this.context = context;
    }

    /**
     * Each file entry is written to "<name>.tmp"; the old file is then deleted and the temp file
     * renamed, so an existing file is replaced only after its entry has been read in full.
     */
    public static void extractZip(File zipFile, String destDir) throws IOException {
        // A trailing separator is added so that destDir + entry name always forms a path, e.g.
        // "/d" and "a.txt" give "/d/a.txt".
        if (!destDir.endsWith(File.separator)) {
            destDir += File.separator;
        }
        try (ZipFile zip = new ZipFile(zipFile)) {
            Enumeration<? extends ZipEntry> enumeration = zip.entries();
            byte[] buffer = new byte[1024];
            while (enumeration.hasMoreElements()) {
                ZipEntry entry = enumeration.nextElement();
                // The check runs before anything is created for the entry, so an entry like "../x"
                // aborts the unpack with IOException; entries written before it stay on disk.
                ensureInsideDir(destDir, entry.getName());
                if (entry.isDirectory()) {
                    //创建文件夹
                    String folderPath = destDir + entry.getName();
                    File folder = new File(folderPath);
                    folder.mkdir();
                } else {
                    //创建文件
                    //先创建文件夹
                    File filePath = new File(destDir + entry.getName());
                    filePath.getParentFile().mkdirs();
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(destDir + entry.getName() + ".tmp"));
                         InputStream in = new BufferedInputStream(zip.getInputStream(entry))) {
                        int readLen = 0;
                        while ((readLen = in.read(buffer, 0, 1024)) != -1) {
                            out.write(buffer, 0, readLen);
                        }
                        out.flush();
                    }
                    //先删除
                    filePath = new File(destDir + entry.getName());
                    filePath.delete();
                    //再重命名
                    File tmp = new File(destDir + entry.getName() + ".tmp");
                    tmp.renameTo(filePath);
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and links, e.g. dest /d/ with entry ../e resolves to /e, which
     * lacks the prefix /d/ and throws; adding the separator to the prefix keeps a sibling such as
     * /d2 from passing as inside /d.
     */
    private static void ensureInsideDir(String destDir, String entryName) throws IOException {
        String basePath = new File(destDir).getCanonicalPath();
        String targetPath = new File(destDir + entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // An entry that resolves to the target directory itself is accepted.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Depth-first: at the first child that cannot be deleted it stops and returns false, leaving
     * the parent in place.
     */
    public static boolean deleteRecursively(File file) {
        boolean result = true;
        if (file.isDirectory()) {
            String[] subFilePaths = file.list();
            for (int i = 0; i < subFilePaths.length; ++i) {
                if (!deleteRecursively(new File(file, subFilePaths[i]))) {
                    result = false;
                    break;
                }
            }
        }
        if (result) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Calls SystemProperties.get(key, "") through reflection; any failure or null result gives "",
     * never null.
     */
    public static String getSystemProperty(String key) {
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = null;
            method = cls.getDeclaredMethod("get", String.class, String.class);
            method.setAccessible(true);
            String value = (String) method.invoke(null, key, "");
            if (value != null) {
                return value;
            }
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns the MD5 as 32 lowercase hex characters, or null for an empty path, a missing file or
     * a read error.
     */
    public static String getFileMd5(String filePath) {
        String md5 = null;
        if (filePath == null || filePath.length() == 0) {
            return md5;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return md5;
        }

        byte[] buffer = new byte[1024];
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            FileInputStream in = new FileInputStream(file);
            int readLen = 0;
            while ((readLen = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, readLen);
            }
            in.close();
            byte[] bytes = digest.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; ++i) {
                // Adding 0x100 always yields three hex digits and substring(1) drops the leading
                // 1, so byte 0x0a becomes "0a", not "a".
                sb.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            md5 = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Only the first Context is kept; later calls ignore their argument, and BaseService passes
     * the application context.
     */
    public static synchronized BaseUtil getInstance(Context context) {
        if (instance == null) {
            instance = new BaseUtil(context);
        }
        return instance;
    }

    /**
     * A positive version code from the archive's meta-data takes precedence over its versionCode;
     * an archive that cannot be read gives 0.
     */
    public int getApkVersionCode(String path) {
        int vercode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
            Bundle metadata = packageInfo.applicationInfo.metaData;
            if (metadata != null) {
                vercode = metadata.getInt("LEBIAN_VERCODE", 0);
            }
            if (vercode <= 0) {
                vercode = packageInfo.versionCode;
            }
        } catch (Exception e) {
        }
        return vercode;
    }

    public String getDomainUrl() {
        // Area 1 selects the alternate host; every other value, including the default 0, uses
        // "domain".
        int area = SdkConfig.getInt(context, "SELECTED_AREA", 0);
        String domains = "domain";
        switch (area) {
            case 1:
                domains = "domainovs";
                break;
            default:
                break;
        }
        return "http://" + domains + ".update-service.example/getdomainnew.php";
    }

    /**
     * Only processes running under this app's uid are considered; endsWith chooses between
     * matching by suffix and matching the exact name.
     */
    public void killProcessesByName(final String name, final boolean endsWith) {
        try {
            int uid = android.os.Process.myUid();
            android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> apps = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo app : apps) {
                if (app.uid == uid) {
                    if ((endsWith && app.processName.endsWith(name) || !endsWith && app.processName.equals(name))) {
                        Logger.log(TAG, "alive " + app.processName + ", pid=" + app.pid);
                        android.os.Process.killProcess(app.pid);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前sdk的版本号。
     */
    public int getSdkVersion() {
        return BuildInfo.SDK_VERSION;
    }

    /**
     * 获取主程序的版本号
     */
    public int getMainVersion() {
        return SdkManager.getInstance(context).getMainVer();
    }

    /**
     * 获取虚拟机的版本号
     */
    public int getVMVersion() {
        return SdkManager.getInstance(context).getVMVer();
    }

    /**
     * 获取主包渠道号
     */
    public int getMainChannelId() {
        // A missing meta-data bundle or key surfaces as a RuntimeException, so the update query
        // cannot be built without it.
        try {
            ApplicationInfo appinfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appinfo.metaData.getInt("MainChId");
        } catch (Exception e) {
            throw new RuntimeException(
                    "No meta-data MainChId found in manifest");
        }
    }

    /**
     * 获取分包渠道号
     */
    public String getClientChannelId() {
        String clientChId = null;
        try {
            ApplicationInfo appinfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metas = appinfo.metaData;
            // The value may be a string or a number in the manifest; -123456 is only a sentinel
            // for "absent", and when nothing is found the method returns "0".
            Object value = metas.get("ClientChId");
            clientChId = value != null ? String.valueOf(value) : null;
            if (clientChId == null) {
                int id = metas.getInt("ClientChId", -123456);
                if (id != -123456) {
                    clientChId = String.valueOf(id);
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "getClientChId e:" + e);
        }
        return clientChId == null ? "0" : clientChId;
    }

    /**
     * 获取平台类型
     */
    public int getPlatformType() {
        return BuildInfo.PLATFORM_TYPE;
    }

    /**
     * 获取服务器地址
     */
    public String getUrlRoot() {
        SharedPreferences prefs = context.getSharedPreferences("lebian_base", 0);
        String domain = prefs.getString("domain", null);
        if (TextUtils.isEmpty(domain)) {
            int area = SdkConfig.getInt(context, "SELECTED_AREA", 0);
            domain = "ota-main.example";
            switch (area) {
                case 1:
                    domain = "ota-intl.example";
                    break;
                default:
                    break;
            }
        }
        return "http://sdk." + domain + "/";
    }

    /**
     * 获取当前主包版本
     */
    public String getCurrentVersion() {
        SharedPreferences prefs = context.getSharedPreferences("excl_lb_extractInfo", 0);
        String extractInfo = prefs.getString("current", null);
        // Prefers the path of the package recorded under "current" and falls back to the installed
        // APK; an archive that cannot be read yields "0".
        ApkInfo ai = VersionManager.getInstance().parseLocalConfig(extractInfo);
        if (ai != null && ai.savePath != null) {
            return String.valueOf(getApkVersionCode(ai.savePath));
        } else {
            return String.valueOf(getApkVersionCode(context.getPackageResourcePath()));
        }
    }
}
