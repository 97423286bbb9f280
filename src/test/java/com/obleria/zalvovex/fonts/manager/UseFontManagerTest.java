/*
 * Tests UseFontManager.useFont on two device brands set through ShadowBuild. The root-shell route
 * is checked through the file named by the SU_LOG environment variable, which collects the
 * commands sent; the test reads only what was appended during its own run. The theme route
 * confirms a dialog, then waits either for the theme manager activity to start or for a toast. It
 * then opens the written .hwt zip and checks its entries. A Handler on the main looper records the
 * what of each message FontInstaller sends.
 */
package com.obleria.zalvovex.fonts.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.data.ThemeFileBuilder;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.DeviceInfo;
import com.obleria.zalvovex.fonts.utils.FontInstaller;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

/**
 * "Use" on a downloaded font, by device route (the no-root route is LocalFontUseTest's): the root shell
 * on a Samsung with its font folder, a theme package on Huawei.
 */
@RunWith(RobolectricTestRunner.class)
public class UseFontManagerTest {
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final File SU_LOG = new File(System.getenv("SU_LOG"));

    Activity activity;
    /**
     * Filled by the handler set in setUp, which runs on the main looper, so it holds messages only
     * after the looper is idled.
     */
    final List<Integer> messages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Both singletons keep the context of the test that made them.
        DownloadManagerTest.resetSingleton(DeviceInfo.class);
        DownloadManagerTest.resetSingleton(FontInstaller.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FontInstaller.getInstance(activity).setHandler(new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
    }

    /**
     * Builds a DownloadInfo pointing at the system font file. The version id comes from the
     * caller, and the font name is the text description.xml must contain.
     */
    static DownloadInfo font(String versionId) {
        DownloadInfo info = new DownloadInfo();
        info.setVersionId(versionId);
        info.setFontName("DejaVu Sans");
        info.setFileName("DejaVuSans.ttf");
        info.setFontSavePath(FONT);
        return info;
    }

    @Test
    public void samsungWithItsFontFolderRemountsThroughSuAndReportsSuccess() throws Exception {
        ShadowBuild.setBrand("samsung");
        // Creates the folder named by R.string.font under the external root; this folder's
        // presence is part of what sends useFont down the root route.
        new File(StoragePaths.externalRoot + activity.getString(R.string.font)).mkdirs();
        // The log's current length marks where this run's commands start, and the substring below
        // skips everything written earlier.
        long logged = SU_LOG.length();

        new UseFontManager(activity).useFont(font("7001"), false);
        shadowOf(Looper.getMainLooper()).idle();

        String sent = new String(Files.readAllBytes(SU_LOG.toPath())).substring((int) logged);
        // The commands must begin by remounting /system read-write, first through the busybox in
        // the files dir and then with the plain mount command.
        assertTrue(sent, sent.startsWith(activity.getFilesDir() + "/busybox mount -o remount rw /system;mount -o remount rw /system;"));
        // Exactly one message, with what 1, reached the handler: the success report.
        assertEquals(Collections.singletonList(1), messages);
    }

    /**
     * Sets the brand and installs a fake theme manager package, the two conditions the theme route
     * depends on.
     */
    void onHuaweiWithItsThemeManager() {
        ShadowBuild.setBrand("huawei");
        PackageInfo themeManager = new PackageInfo();
        themeManager.packageName = "com.huawei.android.thememanager";
        shadowOf(activity.getPackageManager()).installPackage(themeManager);
    }

    @Test
    public void huaweiBuildsAThemePackageAndOpensTheThemeManager() throws Exception {
        onHuaweiWithItsThemeManager();
        File hwt = new File(ThemeFileBuilder.themeRootDir, "DejaVuSans.hwt");
        // A package left by an earlier run is removed, so the zip checked below is one written by
        // this run.
        hwt.delete();

        new UseFontManager(activity).useFont(font("7001"), false);
        // useFont first shows a confirmation dialog, and the theme is built only after its
        // positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The theme is not ready when the click returns, so the test polls until an activity start
        // is recorded.
        DownloadManagerTest.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.android.thememanager.HwThemeManagerActivity", opened.getComponent().getClassName());
        assertEquals(activity.getString(R.string.usefont_tips_message), ShadowToast.getTextOfLatestToast());
        try (ZipFile zip = new ZipFile(hwt)) {
            // The supplied font is stored whole under the DroidSansChinese.ttf entry, so its size
            // equals the source file's length.
            assertEquals(new File(FONT).length(), zip.getEntry("fonts/DroidSansChinese.ttf").getSize());
            assertNotNull(zip.getEntry("fonts/Roboto-Regular.ttf"));
            assertNotNull(zip.getEntry("preview/cover.jpg"));
            assertTrue(new String(zip.getInputStream(zip.getEntry("description.xml")).readAllBytes()).contains("DejaVu Sans"));
            assertNotNull(zip.getEntry("unlocktheme.xml"));
        }
        // Once the package is written, no folder named after the font remains in the theme root.
        assertTrue(!new File(ThemeFileBuilder.themeRootDir, "DejaVuSans").exists());
    }

    @Test
    public void huaweiSaysSoWhenTheThemePackageCanNotBeWritten() throws Exception {
        onHuaweiWithItsThemeManager();
        // A folder where the package goes: the zip can't be opened for writing.
        new File(ThemeFileBuilder.themeRootDir, "DejaVuSans.hwt").delete();
        new File(ThemeFileBuilder.themeRootDir, "DejaVuSans.hwt").mkdirs();

        assertThemeFailsFor(font("7001"));
    }

    @Test
    public void huaweiSaysSoWhenTheFontCanNotBeCopiedIntoTheTheme() throws Exception {
        onHuaweiWithItsThemeManager();
        DownloadInfo gone = font("7001");
        // Points the font at a path in the files dir that nothing creates, so copying it into the
        // theme fails.
        gone.setFontSavePath(new File(activity.getFilesDir(), "DejaVuSans.ttf").getPath());

        assertThemeFailsFor(gone);
    }

    void assertThemeFailsFor(DownloadInfo info) throws Exception {
        new UseFontManager(activity).useFont(info, false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for any toast to appear, then requires its text to be the failure message.
        DownloadManagerTest.waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.huawei_theme_zip_failed), ShadowToast.getTextOfLatestToast());
        // No activity was started, so the theme manager is not opened when building the theme
        // fails.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
