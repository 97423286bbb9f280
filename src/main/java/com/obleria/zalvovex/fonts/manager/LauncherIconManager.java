package com.obleria.zalvovex.fonts.manager;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obleria.zalvovex.fonts.activity.OpenScreenActivity;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.upgrade.UpgradeVersionControl;
import com.obleria.zalvovex.fonts.utils.BrandUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

public class LauncherIconManager {

    public static String TAG = "LauncherIconManager";

    public static String LAUNCHER_ICON_ENABLE_KEY = "launcher_icon_enable";

    private static String HAS_ADD_SHORTCUT_KEY = "has_add_shortcut";

    /**
     * False unless a plugin is recognized and the icon flag is not yet enabled. With appIconShown
     * unset, the result is true. Once it is set, the device also needs a known low-end brand or a
     * brand listed in remote config.
     */
    public static boolean shouldShowLauncherIcon(Context context) {
        boolean canShow = PrefsUtil.getBooleanWithDefault(context, "appIconShown", false);
        String apkName = UpgradeVersionControl.getFontServiceName(context);
        // "not_recognize" marks that no plugin was found.
        boolean hasPlugin = apkName != null && !apkName.equals("not_recognize");
        boolean hasEnabled = PrefsUtil.getBooleanWithDefault(context, LAUNCHER_ICON_ENABLE_KEY, false);
        if(hasPlugin && !hasEnabled) {
            if(canShow) {
                canShow = BrandUtil.isKnownLowEndBrand(context) || isBrandInRemoteConfig(context);
            }else {
                canShow = true;
            }
        }else {
            canShow = false;
        }
        return canShow;
    }

    /**
     * A true shouldShow moves OpenScreenActivity to DISABLED, and false restores DEFAULT. The state is
     * written only when it differs, so repeated calls change nothing. DONT_KILL_APP keeps the
     * process running.
     */
    public static void updateLauncherIconState(Context context){
        boolean shouldShow = LauncherIconManager.shouldShowLauncherIcon(context);
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(context, OpenScreenActivity.class);
        int state = packageManager.getComponentEnabledSetting(componentName);
        if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT &&
                state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            if (!shouldShow) {
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            }
        } else {
            if (shouldShow) {
                packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    /**
     * The remote value is a comma list compared to the device brand ignoring case, e.g.
     * "Samsung,Oppo" matches brand "oppo". Entries are not trimmed. An empty or missing value
     * gives false.
     */
    public static boolean isBrandInRemoteConfig(Context context) {
            boolean inConfig = false;
            String remoteBrands = FirebaseRemoteConfig.getInstance().getString("BRAND");
            Log.i("remote_config", "brands:" + remoteBrands);
            if (!TextUtils.isEmpty(remoteBrands)) {
                DeviceInfos deviceInfos = DeviceInfos.getInstance((Application) context.getApplicationContext());
                String brand = deviceInfos.getBrand();
                Log.i("remote_config", "brand:" + brand);
                String[] brands = remoteBrands.split(",");
                if (brands != null && brands.length != 0) {
                    for (int i = 0; i < brands.length; ++i) {
                        if (brand.equalsIgnoreCase(brands[i])) {
                            inConfig = true;
                        }
                    }
                }
            }

            return inConfig;
        }

}
