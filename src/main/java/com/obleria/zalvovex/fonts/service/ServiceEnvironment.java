/*
 * Probes three routes for switching fonts: a defcontainer version above zero, a native type above
 * zero from FontsManager, or a fontd binary. isFallbackNeeded is the negation of
 * isSupportedDevice, so the root copy is chosen only when both of its probes fail. Nothing is
 * cached; each call probes again.
 */
package com.obleria.zalvovex.fonts.service;

import android.content.Context;

import com.obleria.zalvovex.defcontainer.FontsManager;
import com.obleria.zalvovex.fonts.upgrade.UpgradeVersionControl;

/**
 * Which route this device has for switching the system font: the font service of the ROM or of
 * the defcontainer app (fonts as APKs), the fontd binary, or none, when the font has to be copied
 * with root and the bundled busybox.
 */
public class ServiceEnvironment {

    private static ServiceEnvironment instance;

    private final Context context;

    private ServiceEnvironment(Context context) {
        // The first context passed to getInstance fixes this one for the life of the process.
        this.context = context.getApplicationContext();
    }

    public static synchronized ServiceEnvironment getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceEnvironment(context);
        }
        return instance;
    }

    /** The defcontainer font service app is installed. */
    public boolean isDefContainerAvailable() {
        // A version of zero or less counts as not installed.
        return UpgradeVersionControl.getDefContainerVersion(context) > 0;
    }

    /** The ROM (or the defcontainer app) takes fonts as APKs through its font service. */
    public boolean isRomSupported() {
        return FontsManager.getInstance(context).detectNativeType() > 0;
    }

    /** The system font can be switched without root: by the font service or by fontd. */
    public boolean isSupportedDevice() {
        return isRomSupported() || UpgradeVersionControl.hasFontdBinary();
    }

    /** No font service and no fontd: fonts are copied with root, which needs busybox. */
    public boolean isFallbackNeeded() {
        return !isSupportedDevice();
    }
}
