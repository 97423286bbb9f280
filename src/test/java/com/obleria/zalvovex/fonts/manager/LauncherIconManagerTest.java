/*
 * Checks LauncherIconManager.updateLauncherIconState against package installs faked in
 * Robolectric's package manager. While the plugin package is present, the OpenScreenActivity
 * component is disabled. After the package is removed, a second call returns it to the default
 * state rather than setting it explicitly to enabled.
 */
package com.obleria.zalvovex.fonts.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obleria.zalvovex.fonts.activity.OpenScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher entry (OpenScreenActivity) is switched off while the font service plugin is installed. */
@RunWith(RobolectricTestRunner.class)
public class LauncherIconManagerTest {

    @Test
    public void theFontPluginTurnsTheLauncherEntryOffAndItsRemovalBackOn() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager packages = app.getPackageManager();
        ComponentName launcher = new ComponentName(app, OpenScreenActivity.class);
        // The application's own start-up call, with no plugin, left the entry as the manifest has it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packages.getComponentEnabledSetting(launcher));

        // A PackageInfo with only a package name and a version code is enough for the plugin to
        // count as installed.
        PackageInfo plugin = new PackageInfo();
        plugin.packageName = "com.lovelyfont.defcontainer";
        plugin.versionCode = 3;
        shadowOf(packages).installPackage(plugin);
        LauncherIconManager.updateLauncherIconState(app);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(launcher));

        shadowOf(packages).deletePackage(plugin.packageName);
        LauncherIconManager.updateLauncherIconState(app);
        // Expecting DEFAULT rather than ENABLED means the code resets the component to the
        // manifest's setting instead of forcing it on.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, packages.getComponentEnabledSetting(launcher));
    }
}
