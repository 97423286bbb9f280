/*
 * Reads the id from the preferences on the first request, makes and stores a random UUID when none
 * is stored, and caches the result in memory for later calls. The singleton holds only the
 * application context.
 */
package com.obleria.zalvovex.fonts.application;

import android.content.Context;
import android.text.TextUtils;

import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.util.UUID;

/**
 * One id per install: made once, on first use, and kept in the app's preferences.
 */
public class InstallationManager {
    private static InstallationManager instance;

    private final Context context;
    private String installationId;

    private InstallationManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton never holds
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized InstallationManager getInstance(Context context) {
        if (instance == null) {
            instance = new InstallationManager(context);
        }
        return instance;
    }

    public synchronized String getInstallationId() {
        // Both getInstance and this method are synchronized, so two threads cannot each create and
        // store a different id.
        if (installationId == null) {
            installationId = PrefsUtil.getStringWithDefault(context, "installation_id", null);
            // An empty stored value counts as missing, so it is replaced by a new UUID.
            if (TextUtils.isEmpty(installationId)) {
                installationId = UUID.randomUUID().toString();
                PrefsUtil.putString(context, "installation_id", installationId);
            }
        }
        return installationId;
    }
}
