/*
 * Drives the SDK update check through Robolectric. A connectivity broadcast reaches BGReceiver,
 * and the service intent BGReceiver starts is run in BaseService. The results are read back from
 * the requests a StubServer recorded and from the files under SdkManager's download folder. The
 * first test expects the offered update to be recorded and each entry unpacked, and the second
 * blocks the unpack folder and expects nothing to be recorded.
 */
package com.zalvovex.rgsdk.base;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.resetSingleton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.AccountRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BaseServiceTest {

    /** The SDK's singletons keep the first application they are given; each test has a new one. */
    @Before
    public void forgetApplication() throws Exception {
        resetSingleton(SdkManager.class);
        resetSingleton(BaseUtil.class);
    }

    /** The connectivity notice, forwarded by BGReceiver, handled by BaseService. */
    private static void runConnectivityCheck(Application app) {
        // Services the app started on its own start-up are not what this follows.
        shadowOf(app).clearStartedServices();
        new BGReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Intent forwarded = shadowOf(app).getNextStartedService();
        // Robolectric only records started services, so the forwarded intent is run here.
        // handleIntent does the IntentService's work on the test thread, so the server has been
        // contacted by the time it returns.
        Robolectric.buildIntentService(BaseService.class, forwarded).create().handleIntent();
    }

    @Test
    public void connectivityChangeDownloadsChecksAndUnpacksTheOfferedUpdate() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        Application app = RuntimeEnvironment.getApplication();

        runConnectivityCheck(app);

        List<StubServer.Request> checks = server.received("/chksdkupdate.php");
        // The last recorded check asks with mainver 0, because nothing is installed yet in this
        // fresh application.
        assertEquals("0", checks.get(checks.size() - 1).params.get("mainver"));
        SdkManager sdk = SdkManager.getInstance(app);
        assertEquals(AccountRoutes.MAIN_VERSION, sdk.getMainVer());
        assertTrue(sdk.sdkExists());
        // Each entry is read from main/ under the download folder as UTF-8 and must equal what the
        // server packed for it.
        for (String entry : AccountRoutes.MAIN_ENTRIES.keySet()) {
            File unpacked = new File(sdk.getDownloadDir() + "main/" + entry);
            assertEquals(AccountRoutes.MAIN_ENTRIES.get(entry),
                    new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
        }
        assertFalse(new File(sdk.getDownloadDir() + "main-" + AccountRoutes.MAIN_VERSION + ".zip.dload").exists());
    }

    @Test
    public void anUpdateThatCannotBeUnpackedIsNotRecordedAsInstalled() throws Exception {
        StubServer.start(new File("target/stub-files"));
        Application app = RuntimeEnvironment.getApplication();
        SdkManager sdk = SdkManager.getInstance(app);
        // A file left where the unpack folder goes.
        new File(sdk.getDownloadDir() + "main").createNewFile();

        runConnectivityCheck(app);

        // Because main is taken by a plain file, the unpack fails, so the version stays 0 and the
        // SDK is not reported as present.
        assertEquals(0, sdk.getMainVer());
        assertFalse(sdk.sdkExists());
    }
}
