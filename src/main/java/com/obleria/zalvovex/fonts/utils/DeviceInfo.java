/*
 * Mostly static checks that need no context. The brand tests compare Build.BRAND and
 * Build.MANUFACTURER, the ROM and storage tests look for system properties and files, and
 * isSupported ORs the brand tests with the root test. Only isFlipFontSupported is an instance
 * method, because it queries the PackageManager of the application context held by the singleton.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import java.io.File;

/**
 * Brand and ROM checks, read from Build, system properties and system files. They decide how a
 * font is applied on this device.
 */
public class DeviceInfo {
    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not keep
        // an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the context given on the first call is used; contexts passed on later calls are
     * ignored.
     */
    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /** True when the system settings hold the FlipFont font list (Samsung-style font switching). */
    public boolean isFlipFontSupported() {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
        // resolveActivity returns null when no installed activity matches the explicit component,
        // so nothing is launched here, only checked.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** ColorOS: the font is chosen in the display settings. */
    public static boolean isOppo() {
        // This is also true for other brands whose build sets the opporom property.
        // SystemProperties.get returns the default "" when the property is unset.
        return isBrand("oppo") || !TextUtils.isEmpty(SystemProperties.get("ro.build.version.opporom", ""));
    }

    public static boolean isVivo() {
        return isBrand("vivo");
    }

    public static boolean isMeizu() {
        return isBrand("meizu");
    }

    public static boolean isHuawei() {
        return isBrand("huawei");
    }

    public static boolean isSamsung() {
        return isBrand("samsung");
    }

    /** Lenovo: fonts are switched in its theme center. */
    public static boolean isLenovo() {
        return isBrand("lenovo");
    }

    /** A rooted device: a su binary is present. */
    public static boolean isRooted() {
        // Only these two paths are checked; a su binary elsewhere is not detected.
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** Older emulated storage, reached by root under /storage/emulated/legacy. */
    public static boolean isLegacyStorageDevice() {
        return new File("/storage/emulated/legacy").isDirectory();
    }

    /** The system's Chinese font is the Noto one that the Noto fallback replaces. */
    public static boolean isNotoDevice() {
        return new File("/system/fonts/NotoSansHans-Regular.ttf").exists();
    }

    /** The app can switch the font on this device by itself: a brand route or root. */
    public static boolean isSupported() {
        // The checks run left to right and stop at the first true one, so the root test's file
        // lookups run only when no brand matches.
        return isOppo() || isVivo() || isMeizu() || isHuawei() || isSamsung() || isLenovo() || isRooted();
    }

    private static boolean isBrand(String name) {
        // BRAND must equal the name, ignoring case, while the lower-cased MANUFACTURER only has to
        // contain it: a manufacturer of "Xyz Ltd" would match "xyz". A null BRAND simply fails the
        // first test.
        return name.equalsIgnoreCase(Build.BRAND) || (Build.MANUFACTURER != null
                && Build.MANUFACTURER.toLowerCase().contains(name));
    }
}
