/*
 * Stores and reads single typed values under caller-chosen keys in the app's private
 * SharedPreferences, opening the file anew on each call. Each writer puts one value and commits it
 * on its own. Each reader returns either a fixed fallback (0, 0L, "" or false) or the caller's
 * default when the key is absent. The MultiProcess variants open the same file with
 * MODE_MULTI_PROCESS, so a value written by another process can be reread from disk.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Every method uses the same "config" file, so keys are shared across all of them. commit()
 * writes to disk synchronously on the calling thread.
 */
public class PrefsUtil {

    /**
     * Replaces whatever value the key held, of any type.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Editor Edit = settings.edit();
        Edit.putInt(key, value);
        Edit.commit();

    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Editor Edit = settings.edit();
        Edit.putLong(key, value);
        Edit.commit();

    }

    /**
     * A null value removes the key, as SharedPreferences treats putString with null like remove.
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Editor Edit = settings.edit();
        Edit.putString(key, value);
        Edit.commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Editor Edit = settings.edit();
        Edit.putBoolean(key, value);
        Edit.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getInt(key, 0);
    }

    /**
     * default_value is returned only when the key is absent.
     */
    public static int getIntWithDefault(Context context, String key, int default_value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getInt(key, default_value);
    }

    /**
     * getLong throws ClassCastException when the key holds an Integer, so the catch retries with
     * getInt and widens the result: putInt(k, 5) then getLong(k) gives 5L. If the key holds some
     * other type, the getInt retry throws as well and the exception reaches the caller.
     */
    public static long getLong(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        long value;
        try {
            value = settings.getLong(key, 0);
        } catch (Exception e) {
            value = settings.getInt(key, 0);
        }
        return value;
    }

    /**
     * Same int fallback as getLong; the cast default has no effect there, since the retry only
     * runs when the key exists.
     */
    public static long getLongWithDefault(Context context, String key, long default_value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        long value;
        try {
            value = settings.getLong(key, default_value);
        } catch (Exception e) {
            value = settings.getInt(key, (int) default_value);
        }
        return value;
    }

    /**
     * Gives "" both for an absent key and for a stored empty string.
     */
    public static String getString(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    public static String getStringWithDefault(Context context, String key, String default_value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getString(key, default_value);
    }

    /**
     * Boxed result, never null since getBoolean returns a primitive; false when the key is absent.
     */
    public static Boolean getBoolean(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getBoolean(key, false);
    }

    public static Boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * After this, every getter returns its fallback or default for the key.
     */
    public static void removePref(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        Editor Edit = settings.edit();
        Edit.remove(key);
        Edit.commit();
    }

    public static void putIntMultiProcess(Context context, String key, int value) {
        SharedPreferences settings =
                context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        Editor Edit = settings.edit();
        Edit.putInt(key, value);
        Edit.commit();
    }

    public static int getIntMultiProcess(Context context, String key, int default_value) {
        SharedPreferences settings =
                context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        return settings.getInt(key, default_value);
    }

    public static void putStringMultiProcess(Context context, String key, String value) {
        SharedPreferences settings =
                context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        Editor Edit = settings.edit();
        Edit.putString(key, value);
        Edit.commit();
    }

    /**
     * Returns "" when the key is absent, like getString.
     */
    public static String getStringMultiProcess(Context context, String key) {
        SharedPreferences settings =
                context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        return settings.getString(key, "");
    }

    public static String getStringMultiProcessWithDefault(Context context, String key,
                                                          String defaultValue) {
        SharedPreferences settings =
                context.getSharedPreferences("config", Context.MODE_MULTI_PROCESS);
        return settings.getString(key, defaultValue);
    }

}
