/*
 * Two tagged log channels, reflection and love_font, each gated by a public static flag that
 * starts false. Nothing is logged until a caller sets the flag, and the tags are public and can be
 * changed.
 */
package com.obleria.zalvovex.fonts.utils;

import android.util.Log;

public class LogUtil {

	public static boolean loveFontLogEnabled = false;
	public static boolean reflectionLogEnabled = false;
	public static String reflectionLogTag = "ReflectionUtil";
	public static String loveFontLogTag = "love_font";

    public static void reflectionInfo(String message) {
    	if (reflectionLogEnabled) {
    		Log.i(reflectionLogTag, message);
    	}
    }

    public static void reflectionError(String message) {
    	if (reflectionLogEnabled) {
    		Log.e(reflectionLogTag, message);
    	}
    }

	/**
	 * The love_font channel has only an info level.
	 */
	public static void loveFontInfo(String message) {
		if (loveFontLogEnabled) {
			Log.i(loveFontLogTag, message);
		}
    }
}
