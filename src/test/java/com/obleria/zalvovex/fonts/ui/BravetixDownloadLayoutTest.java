/*
 * Drives BravetixDownloadLayout through a real download. The font from the host file system is
 * served by a StubServer, and Wi-Fi is reported connected and active. A DownloadInfo in the
 * WAITING state points at a path under the external root. A click on the Download view starts the
 * download. The test then advances the main looper and polls the DownloadManager until the record
 * is FINISHED and the progress view is gone. It checks that the saved bytes match the served file
 * and that the server received the request.
 */
package com.obleria.zalvovex.fonts.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.manager.PermissionManager;
import com.obleria.zalvovex.fonts.storage.StoragePaths;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The download control of the font screens: a tap on Download fetches the font from the font
 * server into the font's path.
 */
@RunWith(RobolectricTestRunner.class)
public class BravetixDownloadLayoutTest {
    /**
     * A font read from the host's file system; the test needs this file to exist on the machine
     * running it.
     */
    static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

    @Test
    public void downloadButtonDownloadsTheFont() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        File served = new File(server.files, "fonts/DejaVuSans-Download.ttf");
        served.getParentFile().mkdirs();
        // The served copy keeps the file name that the DownloadInfo's URL asks for.
        Files.copy(new File(FONT).toPath(), served.toPath(), StandardCopyOption.REPLACE_EXISTING);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The device is on wifi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the hidden type-name field that getTypeName returns, so the info reads as WIFI by
        // name as well as by type constant.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // Other networks are cleared so Wi-Fi is the only network and also the active one.
        network.clearAllNetworks();
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        network.setActiveNetworkInfo(wifi);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // The PermissionManager singleton is given this activity to check the storage permissions
        // against.
        PermissionManager.getInstance().setContext(activity);

        BravetixDownloadLayout layout = new BravetixDownloadLayout(activity);
        activity.setContentView(layout);
        layout.setActivity(activity);
        File target = new File(StoragePaths.externalRoot + "zalvovex/download/fonts/latin/DejaVuSans-Download.ttf");
        // Deleted first so a file left by an earlier run cannot make the byte comparison pass.
        target.delete();
        DownloadInfo info = new DownloadInfo();
        info.setFontName("DejaVu Sans Download");
        info.setFileName(target.getName());
        info.setFontUrl("http://font-server.example/files/fonts/DejaVuSans-Download.ttf");
        info.setFontPath(target.getAbsolutePath());
        info.setState(DownloadState.WAITING);
        // No auto-rename keeps the download at exactly the target path the test reads back.
        info.setAutoRename(false);
        info.setAutoResume(true);
        layout.setDownloadInfo(info);

        layout.findViewById(R.id.download).performClick();

        // Polls for up to 10 s of real time. Each pass advances the main looper 20 ms so UI
        // callbacks run, then sleeps so the download thread can progress. The loop stops once the
        // record is FINISHED and the progress view is hidden.
        long end = System.currentTimeMillis() + 10000;
        DownloadInfo stored = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            stored = DownloadManager.getInstance().queryByFontPath(target.getAbsolutePath());
            if (stored != null && stored.getState() == DownloadState.FINISHED
                    && layout.findViewById(R.id.download_button).getVisibility() == View.GONE) {
                break;
            }
            Thread.sleep(20);
        }
        assertEquals(DownloadState.FINISHED, stored.getState());
        // The saved file must match the served one byte for byte.
        assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(target.toPath()));
        // The font was fetched from the server's fonts path rather than found on disk.
        assertFalse(server.received("/files/fonts/DejaVuSans-Download.ttf").isEmpty());
        // The finished control offers the button again and hides the progress.
        assertEquals(View.VISIBLE, layout.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, layout.findViewById(R.id.download_button).getVisibility());
    }
}
