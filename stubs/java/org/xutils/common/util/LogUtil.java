package org.xutils.common.util;

import android.util.Log;

/** Small working replacement of xUtils 3's LogUtil: the members the app calls. */
public final class LogUtil {

    private LogUtil() {
    }

    public static void e(String msg, Throwable tr) {
        Log.e("xUtils", String.valueOf(msg), tr);
    }
}
