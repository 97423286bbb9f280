/*
 * Robolectric tests of CloudFontLoader, CloudFontCatalog and CloudFontAdapter against the routes
 * the stub server serves from CloudRoutes. load starts findFonts and waits on a latch for up to 20
 * s, keeping the callback's list and error in fields for the assertions. One server is shared by
 * every test in the class, so request checks use the newest request or compare with counts taken
 * beforehand. External storage is mounted before each test because the loaded list is cached
 * there.
 */
package com.obleria.zalvovex.cloudfont;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.connectivity.CtaPermission;
import com.obleria.zalvovex.fonts.storage.StorageUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.CloudRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudFontLoaderTest {

    private static StubServer server;

    private Context context;
    private List<CloudFontFile> loaded;
    private Exception loadError;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("target/stub-files"));
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        context = RuntimeEnvironment.getApplication();
    }

    private void load(String locale) throws InterruptedException {
        // The callback may arrive on another thread; countDown before await returns makes the
        // fields written there visible, and assertions run only after the callback.
        final CountDownLatch done = new CountDownLatch(1);
        CloudFontLoader.getInstance().findFonts(context, locale, new FontListCallback() {
            @Override
            public void onFontsLoaded(List<CloudFontFile> fontFileList, Exception error) {
                loaded = fontFileList;
                loadError = error;
                done.countDown();
            }
        });
        // await returns false on timeout, which fails with this message instead of hanging.
        assertTrue("font list not loaded in time", done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void fontListIsLoadedCachedAndParsedForTheDeviceLocale() throws Exception {
        load("current");

        assertNull(loadError);
        // The device speaks English, so both Latin folders are asked for, with the app's package.
        StubServer.Request query = last(server.received("/cloudfontapp/querycloudfonts"));
        assertEquals("latin,latin1047", query.params.get("region"));
        assertEquals(context.getPackageName(), query.params.get("packagename"));
        assertEquals("1,2", query.params.get("font_domain"));

        // Every font of those regions arrives, the last one of the answer included.
        List<String> names = new ArrayList<>();
        for (CloudFontFile font : loaded) {
            names.add(font.getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("Caveat", "Lobster", "Pacifico"), names);

        // The answer is cached beside the region's downloads.
        File cache = new File(StorageUtil.getZalvoVexExternalPath("latin,latin1047"), "jsonCache.txt");
        String cached = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertTrue(cached.contains("Pacifico"));

        // Pacifico's route entry, keyed by id "103", supplies every expected field below.
        Map<String, String> pacifico = CloudRoutes.FONTS.get("103");
        CloudFontFile font = find("Pacifico");
        assertEquals("103", font.getId());
        assertEquals(pacifico.get("file_path"), font.getURL());
        assertEquals(pacifico.get("sample_path"), font.getSampleURL());
        // The local file path is fontDir + file_md5 + "/" + file_name, so each font gets a folder
        // named by its checksum.
        assertEquals(new File(CloudFontCatalog.fontDir + pacifico.get("file_md5") + "/" + pacifico.get("file_name")),
                font.getFile());
    }

    @Test
    public void aLoadedListSendsTheUsageStatsOnceADay() throws Exception {
        // Earlier stats requests are counted first, since the server and the upload state are
        // shared across tests.
        int before = server.received("/cloudfont/useractionstat").size();
        // Precondition: the daily upload must not be marked done yet, or no new request would be
        // sent.
        assertTrue(!CloudFontCatalog.shouldSkipUpload());
        load("current");
        assertNull(loadError);

        shadowOf(Looper.getMainLooper()).idle();
        long deadline = System.currentTimeMillis() + 20000;
        // Polls for up to 20 s until shouldSkipUpload turns true after the load.
        while (!CloudFontCatalog.shouldSkipUpload() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        List<StubServer.Request> stats = server.received("/cloudfont/useractionstat");
        assertTrue(stats.size() > before);
        assertEquals(InstallationManager.getInstance(context).getInstallationId(),
                last(stats).params.get("installationid"));
        assertTrue(CloudFontCatalog.shouldSkipUpload());
    }

    @Test
    public void theOnlineListChangesOnlyTogetherWithItsNotification() throws Exception {
        // The static fontDir is saved here and restored in finally, so other tests keep the
        // default even if this one fails.
        String fontDir = CloudFontCatalog.fontDir;
        // The samples this load fetches go to a folder of their own, not to the one the sample test counts on.
        CloudFontCatalog.fontDir = context.getCacheDir() + "/samples/";
        try {
            // Built with autoLoad true and no listener; the observer registered below follows its
            // count.
            final CloudFontAdapter adapter = adapter(true, null);
            final int[] notified = {0};
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Records the count at the moment of notification; it stays 0 until the first
                    // notification.
                    notified[0] = adapter.getCount();
                }
            });
            // The list view reads the count on the main thread between notifications; it must not move under it.
            for (int i = 0; i < 500 && notified[0] == 0; i++) {
                assertEquals(notified[0], adapter.getCount());
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // The count announced by the notification is the full list of three fonts.
            assertEquals(3, notified[0]);
        } finally {
            CloudFontCatalog.fontDir = fontDir;
        }
    }

    @Test
    public void anAdapterWithoutLoadListenerWaitsQuietlyWhileTheNetworkIsNotAllowed() {
        CtaPermission cta = CtaPermission.getInstance(context);
        // The flag is set to true for the test and back to false in finally, so later tests see
        // false again.
        cta.updateNetworkAllowed(true);
        try {
            // Neither the auto-loading adapter nor fetchFonts(null) on a manual one has any rows
            // right after the call.
            assertEquals(0, adapter(true, null).getCount());
            CloudFontAdapter manual = adapter(false, null);
            manual.fetchFonts(null);
            assertEquals(0, manual.getCount());
        } finally {
            cta.updateNetworkAllowed(false);
        }
    }

    /**
     * Anonymous subclass that supplies the view methods with a bare View and an empty bind, enough
     * for the count and notification checks.
     */
    private CloudFontAdapter adapter(boolean autoLoad, ResultCallback listener) {
        return new CloudFontAdapter(context, autoLoad, listener) {
            @Override
            public View createView(Context context, ViewGroup parent) {
                return new View(context);
            }

            @Override
            public void bindView(View view, CloudFontFile item, Context context, int position) {
            }
        };
    }

    private CloudFontFile find(String name) {
        for (CloudFontFile font : loaded) {
            if (name.equals(font.getName())) {
                return font;
            }
        }
        // Throws instead of returning null, so a missing font fails the test with its name.
        throw new AssertionError(name + " not loaded");
    }

    /**
     * Fails the test when no request to the path was recorded.
     */
    private static StubServer.Request last(List<StubServer.Request> requests) {
        assertNotNull(requests);
        assertTrue(!requests.isEmpty());
        return requests.get(requests.size() - 1);
    }
}
