/*
 * Looks up resources by name in the package that PackageNameHolder reports, loading that package's
 * Resources through PackageManager rather than the caller's own. Each method builds a
 * "package:type/name" string for getIdentifier, and any failure is caught, giving 0, null or
 * false.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import com.obleria.zalvovex.fonts.custom.PackageNameHolder;

public class ResourceHelper {

    /**
     * For example, iconName icon_a gives "<package>:mipmap/icon_a". A result of 0 means not found,
     * whether the name is unknown or the package cannot be loaded.
     */
    public static int getMipmapId(Context context, String iconName) {
        String packName = PackageNameHolder.getInstance().getPackageName(context);
        int id = 0;
        try {
            PackageManager pkm = context.getPackageManager();
            Resources resources = pkm.getResourcesForApplication(packName);
            id = resources.getIdentifier(packName + ":mipmap/" + iconName, null, packName);
        } catch (Exception e) {
        }

        return id;
    }

    /**
     * An unknown name makes getIdentifier return 0, and getString(0) then throws
     * Resources.NotFoundException, which is logged and turns into null.
     */
    public static String getStringForIdentifier(Context context, String name) {
        String value = null;
        String packageName = PackageNameHolder.getInstance().getPackageName(context);
        try {
            PackageManager pkm = context.getPackageManager();
            Resources resources = pkm.getResourcesForApplication(packageName);
            int identifier = resources.getIdentifier(packageName + ":string/" + name, null, packageName);
            value = resources.getString(identifier);
        } catch (Exception ex) {
            Log.d("ResourceUtil", "getStringForIdentifier Exception:" + ex + " id:" + name);
        }
        return value;
    }

    /**
     * An unknown name gives 0 without an exception; only a failure to load the package is logged.
     */
    public static int getStringId(Context context, String name) {
        String packageName = PackageNameHolder.getInstance().getPackageName(context);
        int resid = 0;
        try {
            PackageManager pkm = context.getPackageManager();
            Resources resources = pkm.getResourcesForApplication(packageName);
            resid = resources.getIdentifier(packageName + ":string/" + name, null, packageName);
        } catch (Exception ex) {
            Log.d("ResourceUtil", "getStringIDByName Exception:" + ex + " id:" + name);
        }
        return resid;
    }

    /**
     * Returns false both for a false resource and for any failure, which is reported through
     * LogUtil.reflectionError.
     */
    public static boolean getBooleanForIdentifier(Context context, String name) {
        boolean value = false;
        String packageName = PackageNameHolder.getInstance().getPackageName(context);
        try {
            PackageManager pkm = context.getPackageManager();
            Resources resources = pkm.getResourcesForApplication(packageName);
            int identifier = resources.getIdentifier(packageName + ":bool/" + name, null, packageName);
            value = resources.getBoolean(identifier);
        } catch (Exception ex) {
            LogUtil.reflectionError("getBooleanForIdentifier Exception:" + ex + " id:" + name);
        }
        return value;
    }
}
