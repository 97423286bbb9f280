package com.obleria.zalvovex.cloudfont;

import android.util.Log;

/**
 * Logging class to keep all technical messages in one class.
 *
 */
class CloudFontLog {

    /** Tag for the logging statements. */
    private static final String TAG = "CloudFont";

    /** Verbose message. */
    public static void verbose(final String msg) {
        Log.v(TAG, msg);
    }

    /** Technical info for troubleshooting. */
    public static void info(final String msg) {
        Log.i(TAG, msg);
    }

    /** Error message. */
    public static void error(final String msg) {
        Log.e(TAG, msg);
    }

    /** Error message with its cause. */
    public static void errorWithCause(final String msg, final Throwable cause) {
        Log.e(TAG, msg, cause);
    }
}
