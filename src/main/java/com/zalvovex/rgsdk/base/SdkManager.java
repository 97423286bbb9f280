/*
 * A singleton over the application context that keeps its state in the "lebian_sdk" shared
 * preferences: the main and VM version numbers and a pending_update flag. Setting either version
 * also sets pending_update, and setPendingUpdate(false) clears it. Until then sdkExists reports no
 * SDK, even if files are present. Files live in "lebian/" under the app's private files folder.
 */
package com.zalvovex.rgsdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

import com.zalvovex.rgsdk.util.Logger;

/**
 * State of the downloaded SDK packages: where they are unpacked and which versions are in place.
 * A newly recorded version stays pending until BaseService has unpacked it.
 */
public class SdkManager {
    private static SdkManager instance;

    private final Context context;

    private SdkManager(Context context) {
        this.context = context;
    }

    public static synchronized SdkManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to an Activity.
            instance = new SdkManager(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the preferences are fetched from the context on every access.
        return context.getSharedPreferences("lebian_sdk", 0);
    }

    /** Folder of downloads and unpacked packages, with a trailing "/". */
    public String getDownloadDir() {
        File dir = new File(context.getFilesDir(), "lebian");
        // mkdirs on every call makes sure the folder exists before a caller writes into it; a
        // failure of mkdirs is ignored.
        dir.mkdirs();
        // The trailing "/" lets callers append a name directly, as sdkExists does with "main/".
        return dir.getAbsolutePath() + "/";
    }

    public int getMainVer() {
        return prefs().getInt("main_ver", 0);
    }

    public void setMainVer(int version) {
        // commit writes synchronously, so the version and the flag are stored before this returns.
        // A version of 0 means none is recorded.
        prefs().edit().putInt("main_ver", version).putBoolean("pending_update", true).commit();
    }

    public int getVMVer() {
        return prefs().getInt("vm_ver", 0);
    }

    public void setVMVer(int version) {
        prefs().edit().putInt("vm_ver", version).putBoolean("pending_update", true).commit();
    }

    public void setPendingUpdate(boolean pending) {
        prefs().edit().putBoolean("pending_update", pending).commit();
    }

    /** True when a main package is unpacked in getDownloadDir()/main and not left half done. */
    public boolean sdkExists() {
        // list() returns null when main/ is missing or is not a folder, which the null check below
        // handles.
        String[] files = new File(getDownloadDir() + "main/").list();
        // Example: main_ver 3, pending_update false and two files in main/ give true. After
        // setMainVer(4) the result is false until setPendingUpdate(false) is called.
        return getMainVer() > 0 && !prefs().getBoolean("pending_update", false)
                && files != null && files.length > 0;
    }

    /**
     * Hands a request to the SDK's background runtime. Stand-in: that runtime comes inside the
     * downloaded package and is not part of this code, so the request is only logged.
     */
    public void startBg(Bundle bundle) {
        Logger.log("SdkManager", "startBg " + bundle);
    }
}
