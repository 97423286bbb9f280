/*
 * A singleton that writes two boolean flags to the preferences and combines them only when read.
 * Writers and readers share nothing but those preference keys.
 */
package com.obleria.zalvovex.fonts.connectivity;

import android.content.Context;

import com.obleria.zalvovex.fonts.utils.PrefsUtil;

/**
 * The network-consent (CTA) flag. On builds where CTA applies, the app may use the network only
 * after the user agreed; elsewhere it always may. Both facts are kept in the preferences.
 */
public class CtaPermission {
    private static CtaPermission instance;

    private final Context context;

    private CtaPermission(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CtaPermission getInstance(Context context) {
        if (instance == null) {
            instance = new CtaPermission(context);
        }
        return instance;
    }

    /** Records whether CTA consent applies to this build. */
    public void updateNetworkAllowed(boolean ctaSupported) {
        // Despite the method name, this stores only the "cta_supported" flag; whether the network
        // is allowed is worked out in isNetworkAllowed.
        PrefsUtil.putBoolean(context, "cta_supported", ctaSupported);
    }

    public void setCtaAgreed(boolean agreed) {
        PrefsUtil.putBoolean(context, "cta_agreed", agreed);
    }

    public boolean isNetworkAllowed() {
        // Both flags default to false, so before anything is stored the network is allowed; with
        // supported true and agreed false it is refused.
        return !PrefsUtil.getBooleanWithDefault(context, "cta_supported", false)
                || PrefsUtil.getBooleanWithDefault(context, "cta_agreed", false);
    }
}
