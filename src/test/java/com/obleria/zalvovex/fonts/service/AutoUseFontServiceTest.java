/*
 * Runs the automatic font switch end to end under Robolectric, from the switch being turned on to
 * the home page reloading. A StubServer serves a recommend directory holding a font and two
 * images, storage is mounted with read and write permission, Wi-Fi is reported connected, and the
 * DownloadManager singleton is reset. The test then sets the switch preferences and starts
 * AutoUseFontService from the intent it queued. It waits for the "r3" download to finish and
 * checks the recommend query and the saved file. Last, it overrides the system font property so
 * the font reads as in use, and checks the broadcast and the cache clear. tearDown restores the
 * locale and the overridden properties.
 */
package com.obleria.zalvovex.fonts.service;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.obleria.zalvovex.fonts.activity.FragmentHostsTest;
import com.obleria.zalvovex.fonts.activity.MainActivity;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import stubserver.StubServer;

/**
 * The automatic font switch: with no font of its own on Wi-Fi it asks the recommend server for the
 * language's fonts, downloads them and uses one; once the system reports that font, the use success
 * reaches the home page, which reloads without its cache.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUseFontServiceTest {
    /**
     * Captured when the test instance is built, before the test changes it, so tearDown can
     * restore the JVM-wide default locale.
     */
    private final Locale before = Locale.getDefault();

    @After
    public void tearDown() {
        // The default locale and system property overrides outlive a test, so without this reset
        // the zh_CN locale and the font path would carry into later tests.
        Locale.setDefault(before);
        ShadowSystemProperties.reset();
    }

    @Test
    public void switchDownloadsTheRecommendedFontAndAnnouncesItsUse() throws Exception {
        // The lang parameter of the recommend query follows this default: SIMPLIFIED_CHINESE is
        // why "zh_CN" is expected below.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        File dir = new File(server.files, "recommend");
        dir.mkdirs();
        // The served file name carries r3, the version id the download is later looked up by.
        // Copying the known test font lets the final length comparison show the whole file
        // arrived.
        Files.copy(DownloadManagerTest.FONT.toPath(), new File(dir, "rc_kaiti-r3.ttf").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(new File(dir, "r3_index.png").toPath(), new byte[] {1});
        Files.write(new File(dir, "r3_detail.png").toPath(), new byte[] {2});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so the manager does not keep an earlier test's application or download records.
        DownloadManagerTest.resetSingleton(DownloadManager.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The activity is built and made visible so its "home_page" fragment has a view, whose web
        // view is kept to check the cache clear later.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        WebView homePage = FragmentHostsTest.findWebView(home.getSupportFragmentManager().findFragmentByTag("home_page").getView());

        // The user turns the switch on; the first run is due at once.
        PrefsUtil.putBoolean(app, "need_switch_font", true);
        // A delay of zero makes the first run due at once rather than after a wait.
        PrefsUtil.putLong(app, "delay_auto_use_font", 0L);
        AutoUseFontService.startAutoUse(app);
        // startAutoUse may not be the only start queued, for example by the application's own
        // start-up, so started intents are skipped until one names AutoUseFontService.
        Intent start = shadowOf(app).getNextStartedService();
        while (!AutoUseFontService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        // Robolectric records service starts without running them, so the captured intent is
        // delivered to a service built here.
        Robolectric.buildService(AutoUseFontService.class, start).create().startCommand(0, 1);

        // The download runs in the background; waitFor polls until the r3 record exists and is
        // FINISHED.
        waitFor(() -> {
            DownloadInfo font = DownloadManager.getInstance().findByVersionId("r3");
            return font != null && font.getState() == DownloadState.FINISHED;
        });
        List<StubServer.Request> asked = server.received("/cloudfontapp/yqfont/getFontList");
        assertEquals("203.0.113.10", asked.get(0).host);
        assertEquals("recommend", asked.get(0).params.get("method"));
        assertEquals("zh_CN", asked.get(0).params.get("lang"));
        String saved = DownloadManager.getInstance().findByVersionId("r3").getFontSavePath();
        // The path is the failure message, so a size mismatch shows where the file was written.
        assertTrue(saved, new File(saved).length() == DownloadManagerTest.FONT.length());

        // No cache clear has happened yet, so the later assertion proves the clear follows the
        // font being reported in use.
        assertFalse(shadowOf(homePage).wasClearCacheCalled());
        // The font service has switched the system font to it.
        ShadowSystemProperties.override("persist.sys.zalvovex.path", "/system/fonts/rc_kaiti-r3.ttf");
        // idleFor moves the main looper's clock 200 ms so delayed checks of the property run; idle
        // then runs anything those checks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        shadowOf(Looper.getMainLooper()).idle();

        boolean announced = false;
        // Every broadcast sent so far is scanned, and |= keeps the flag true once any matches.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            announced |= "com.bravetix.lovely.usefontsuccess".equals(sent.getAction());
        }
        assertTrue(announced);
        assertTrue(shadowOf(homePage).wasClearCacheCalled());
    }
}
