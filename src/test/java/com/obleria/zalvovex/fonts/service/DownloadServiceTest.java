/*
 * Checks that DownloadService reports each finished download under the font it belongs to. The
 * service receives two font files through separate start commands. Their system downloads are then
 * completed through Robolectric's shadow DownloadManager: each request's status is set, and
 * ACTION_DOWNLOAD_COMPLETE is broadcast with its id. The service reports each result to
 * /fontserver/font/download. A second test checks that a start without a font, or with storage
 * unmounted, enqueues nothing and stops the service.
 */
package com.obleria.zalvovex.fonts.service;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.resetSingleton;
import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

/** DownloadService reports each finished download to the server under its own font. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    /**
     * The file name is "cf_" + lowercased name + "-" + id + ".ttf", so ("101", "Lobster") gives
     * cf_lobster-101.ttf with the URL under the font server's fonts path. The font goes in the
     * "font_file" extra the service reads.
     */
    private static Intent fontFile(String id, String name) {
        CloudFontFile font = new CloudFontFile();
        font.setId(id);
        font.setName(name);
        font.setFileName("cf_" + name.toLowerCase() + "-" + id + ".ttf");
        font.setURL("http://font-server.example/files/fonts/" + font.getFileName());
        font.setLocale("latin");
        return new Intent().putExtra("font_file", font);
    }

    private static void complete(Application app, DownloadManager downloads, String prefix, int status) {
        // Reads the download id kept in preferences under the given key, here the file name's
        // lowercased prefix, to pick which enqueued request to complete.
        long id = PrefsUtil.getLong(app, prefix);
        // The status is set on the shadow request before the broadcast, so the service sees it
        // when it queries the download.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void aFailedDownloadIsReportedAsItsOwnFont() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        // Reset so the reporter is bound to this test's application.
        resetSingleton(CloudReporter.class);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();
        // Distinct start ids let both starts stay in effect on the one service.
        service.withIntent(fontFile("101", "Lobster")).startCommand(0, 1);
        service.withIntent(fontFile("103", "Pacifico")).startCommand(0, 2);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);

        complete(app, downloads, "cf_lobster", DownloadManager.STATUS_SUCCESSFUL);
        // One success and one failure make each report's status tell which font it belongs to.
        complete(app, downloads, "cf_pacifico", DownloadManager.STATUS_FAILED);

        // Reports are sent off the test thread; the test waits until both have arrived.
        waitFor(() -> server.received("/fontserver/font/download").size() == 2);
        List<String> reports = new ArrayList<>();
        for (StubServer.Request r : server.received("/fontserver/font/download")) {
            reports.add(r.params.get("font_id") + ":" + r.params.get("status"));
        }
        // Arrival order is not fixed, so the pairs are sorted in natural order: success is
        // reported as "101:0" and failure as "103:1".
        reports.sort(null);
        assertEquals(Arrays.asList("101:0", "103:1"), reports);
    }

    @Test
    public void aStartWithoutAFontOrWithoutStorageEndsTheServiceQuietly() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class).create();

        // A null font extra first, then a valid font while storage is unmounted: both starts must
        // be refused.
        service.withIntent(new Intent().putExtra("font_file", (Serializable) null)).startCommand(0, 1);
        service.withIntent(fontFile("101", "Lobster")).startCommand(0, 2);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // No request reached the system DownloadManager, and the service stopped itself rather
        // than staying alive.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
