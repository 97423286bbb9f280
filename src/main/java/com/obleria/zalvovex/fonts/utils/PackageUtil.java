/*
 * Tests installation by asking the PackageManager for the package's info: a returned info means
 * installed, and NameNotFoundException means not installed.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Package queries.
 */
public class PackageUtil {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
