/*
 * Tests the use button on the font screens for a phone with no font service and no root. The
 * helper open() places a finished font in H5 storage and opens H5LocalFontActivity on it. The
 * tests read the SU_LOG file from the length it had before the click, so only commands from this
 * test are checked. Two cases use the H5 screen: the no-root remount path, and the dialog that
 * leads to display settings once a font app is installed. The cloud font case confirms a dialog,
 * waits for the copy commands and expects a jump to the home screen.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.ekesoo.font.R;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.utils.FontInstaller;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Using a font from its detail screens on a phone without a font service or root. */
@RunWith(RobolectricTestRunner.class)
public class FontUseTest {

    @Test
    public void withoutRootTheUseButtonTriesARemountAndSaysSo() throws Exception {
        H5LocalFontActivity activity = open();
        // SU_LOG names a log file that grows with each command run. Its length before the click
        // marks where this test's commands begin.
        File suLog = new File(System.getenv("SU_LOG"));
        long logged = suLog.length();

        activity.findViewById(R.id.h5_use).performClick();

        String commands = new String(Files.readAllBytes(suLog.toPath())).substring((int) logged);
        assertTrue(commands, commands.contains("mount -o remount,rw /system"));
        assertEquals(activity.getString(R.string.phone_no_root), ShadowToast.getTextOfLatestToast());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The success broadcast is still expected even though the toast reports that there is no
        // root.
        assertTrue(sent.stream().anyMatch(i -> "com.bravetix.lovely.usefontsuccess".equals(i.getAction())));
    }

    @Test
    public void anInstalledFontAppLeadsToTheDisplaySettings() throws Exception {
        H5LocalFontActivity activity = open();
        PackageInfo app = new PackageInfo();
        app.packageName = "com.monotype.android.font.foundation";
        // The package is registered with the shadow package manager, but the screen only learns of
        // it from the PACKAGE_ADDED broadcast sent next.
        shadowOf(activity.getPackageManager()).installPackage(app);

        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.packageName)));
        // Idling the main looper delivers the broadcast and shows the dialog it triggers.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.coloros_tips_message), shadowOf(tips).getMessage().toString());
        // Confirming the tips dialog is expected to toast success and open the system display
        // settings.
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.coloros_toast_tips_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void cloudFontUseAppliesItThroughTheRootCopyAndGoesHome() throws Exception {
        // FontInstaller keeps the context of the test that made it.
        DownloadManagerTest.resetSingleton(FontInstaller.class);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "CloudSans-Regular.ttf");
        Files.copy(new File(H5LocalFontActivityTest.FONT).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        CloudFontFile font = new CloudFontFile();
        font.setName("Cloud Sans");
        font.setFileName(file.getName());
        font.setLocale("latin");
        font.setVersion("3");
        // The file exists and its real length is the size, so the screen offers use rather than
        // download.
        font.setSize(String.valueOf(file.length()));
        font.setFile(file);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FontActivity.class).putExtra("tag", font);
        FontActivity activity = Robolectric.buildActivity(FontActivity.class, intent).setup().get();
        File suLog = new File(System.getenv("SU_LOG"));
        long logged = suLog.length();

        activity.findViewById(R.id.use).performClick();
        // Use first shows a confirmation dialog, and its positive button starts applying the font.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.used_success), ShadowToast.getTextOfLatestToast());
        // The copy runs in the background after the toast, so the test waits until the log has
        // grown past its old length.
        DownloadManagerTest.waitFor(() -> suLog.length() > logged);
        String commands = new String(Files.readAllBytes(suLog.toPath())).substring((int) logged);
        // The first command logged must make the busybox in the app's files directory executable.
        assertTrue(commands, commands.startsWith("chmod 777 " + activity.getFilesDir() + "/busybox;"));

        // The jump home is delayed, so 800 ms of looper time lets it be posted before the intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }

    /**
     * Marks storage mounted, copies the font into the H5 folder for version 7002 and builds a
     * FINISHED DownloadInfo pointing at it. It then opens H5LocalFontActivity with that record as
     * "tag". The record is never saved to DownloadManager.
     */
    private static H5LocalFontActivity open() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File font = new File(StorageUtil.getH5storagePath("7002"), "UseSans-Regular.ttf");
        Files.copy(new File(H5LocalFontActivityTest.FONT).toPath(), font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        DownloadInfo info = new DownloadInfo();
        info.setVersionId("7002");
        info.setFontName("Use Sans");
        info.setFileName(font.getName());
        info.setFontPath(font.getAbsolutePath());
        info.setFontSavePath(font.getAbsolutePath());
        info.setState(DownloadState.FINISHED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), H5LocalFontActivity.class).putExtra("tag", info);
        return Robolectric.buildActivity(H5LocalFontActivity.class, intent).setup().get();
    }
}
