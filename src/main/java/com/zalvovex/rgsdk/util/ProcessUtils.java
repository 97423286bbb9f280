/*
 * Reads one system property to decide whether the update SDK is switched off.
 */
package com.zalvovex.rgsdk.util;

import com.zalvovex.rgsdk.base.BaseUtil;

public class ProcessUtils {
    /**
     * True when the device switches the update SDK off (system property persist.rgsdk.disable = 1).
     */
    public static boolean isDisabled() {
        // Any value other than exactly "1", null included, counts as enabled.
        return "1".equals(BaseUtil.getSystemProperty("persist.rgsdk.disable"));
    }
}
