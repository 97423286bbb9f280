/*
 * Reports true only when the xscanfonts package is installed and at least one activity answers its
 * fontslist start action.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class XScanFontsChecker {
    public static Boolean isXScanFontsInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // A missing package is logged and leaves packageInfo null instead of throwing, which
            // makes the result false.
            packageInfo = packageManager.getPackageInfo("com.transsion.xscanfonts", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent("com.xscanfonts.fontslistactivity.start");
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);

        if (packageInfo != null && activities.size() != 0) {
            return true;
        }
        return false;
    }
}
