/*
 * Checks that actions sent from other apps reach StartService and do their work. sendFromOutside
 * resolves each action through the manifest, asserts that StartService is the match and is
 * exported, and runs it. Boot and push notices are tested together. runInit takes the INIT start
 * that the application queued when it was created. The INIT tests check the register call and the
 * kept answer, the phone id report, the upgrade polling start, and registration without Wi-Fi.
 * StubServer request counts are read before each action, so only new requests count.
 */
package com.obleria.zalvovex.fonts.service;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.resetSingleton;
import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.upgrade.FontUManagerService;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CloudRoutes;
import stubserver.StubServer;

/** The font platform's boot notice and the push client's notice reach StartService from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class StartServiceTest {

    /** Starts the service the way another app does: by the action alone, resolved from the manifest. */
    private static void sendFromOutside(Application app, String action) {
        // setPackage limits resolution to this app, and the action alone decides the match, as it
        // would for an implicit start from another app.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        assertEquals(StartService.class.getName(), resolved.serviceInfo.name);
        // An unexported service could not be started by other apps, so the flag is part of the
        // contract.
        assertTrue(resolved.serviceInfo.exported);
        Robolectric.buildService(StartService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void bootIsCountedAndPushResendsTheUserInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        // The boot count is compared with its prior value, so the test does not rely on what
        // start-up left there.
        int boots = PrefsUtil.getIntWithDefault(app, "boot_times", 0);

        sendFromOutside(app, "com.lovely.fonts.BOOT_COMPLETED");
        assertEquals(boots + 1, PrefsUtil.getIntWithDefault(app, "boot_times", 0));

        int updates = server.received("/fontserver/user/update").size();
        // The push action makes the service send the user info again, seen as a new user/update
        // request.
        sendFromOutside(app, "com.zalvovex.action.pus");
        waitFor(() -> server.received("/fontserver/user/update").size() > updates);
    }

    /** The INIT start the application made, run. */
    private static void runInit(Application app) throws Exception {
        // Singletons keep the first application they are given; this test's is new.
        resetSingleton(CloudReporter.class);
        // The INIT start must be the first service the application started; anything else fails
        // here.
        Intent init = shadowOf(app).getNextStartedService();
        assertEquals("com.lovely.fonts.INIT", init.getAction());
        Robolectric.buildService(StartService.class, init).create().startCommand(0, 1);
    }

    @Test
    public void initRegistersTheUserAndKeepsWhatTheServerSays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted and a device id set, the update request can carry the
        // phone's id.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        // Reset so DeviceInfos reads the device id set above, not one cached earlier.
        resetSingleton(DeviceInfos.class);
        int updates = server.received("/fontserver/user/update").size();
        // A non-zero reading makes the commit visible: after INIT it must have been moved into the
        // total, leaving -1.
        PrefsUtil.putLong(app, "flow_total_curr", 7L);

        runInit(app);

        // The register answer is kept, and the traffic counted so far is committed to the total.
        waitFor(() -> PrefsUtil.getLongWithDefault(app, "upload_date", 0) > 0
                && PrefsUtil.getIntWithDefault(app, "upload_interval", 3) == CloudRoutes.uploadInterval
                && PrefsUtil.getLongWithDefault(app, "flow_total_curr", 0) == -1L);
        List<StubServer.Request> registered = server.received("/fontserver/user/register");
        // The latest register request carried last_upload "0", the state before any upload date
        // was kept.
        assertEquals("0", registered.get(registered.size() - 1).params.get("last_upload"));
        waitFor(() -> PrefsUtil.getBooleanWithDefault(app, "gap_switch", false) == CloudRoutes.gapSwitch);
        // Allowed to read the phone state, it reports the phone's ids.
        waitFor(() -> server.received("/fontserver/user/update").size() > updates);
        // The id set on the TelephonyManager must appear as the imei parameter of some update
        // request.
        assertTrue(server.received("/fontserver/user/update").stream()
                .anyMatch(r -> "356938035643809".equals(r.params.get("imei"))));
    }

    @Test
    public void initWithTheGapSwitchOnStartsTheUpgradePolling() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        int polls = server.received("/fontserver/upgrade/query").size();
        // An earlier run's answer turned the gap switch on.
        PrefsUtil.putBoolean(app, "gap_switch", true);

        runInit(app);

        // After INIT, the next started service must be FontUManagerService with the POLLING_INIT
        // action; it is run by hand like the others.
        Intent polling = shadowOf(app).getNextStartedService();
        assertEquals(FontUManagerService.class.getName(), polling.getComponent().getClassName());
        assertEquals("com.zalvovex.POLLING_INIT", polling.getAction());
        Robolectric.buildService(FontUManagerService.class, polling).create().startCommand(0, 1);
        waitFor(() -> server.received("/fontserver/upgrade/query").size() > polls);
        List<StubServer.Request> asked = server.received("/fontserver/upgrade/query");
        // The latest upgrade query names this app's package.
        assertEquals(app.getPackageName(), asked.get(asked.size() - 1).params.get("packagename"));
    }

    @Test
    public void initOnADeviceWithoutWifiStillRegistersTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        int registers = server.received("/fontserver/user/register").size();
        android.net.ConnectivityManager connectivity = app.getSystemService(android.net.ConnectivityManager.class);
        // A null info for TYPE_WIFI reports a device with no Wi-Fi network, and INIT must still
        // register.
        shadowOf(connectivity).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);

        runInit(app);

        waitFor(() -> server.received("/fontserver/user/register").size() > registers);
    }
}
