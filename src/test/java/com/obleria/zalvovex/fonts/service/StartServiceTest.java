package com.obleria.zalvovex.fonts.service;

import static com.obleria.zalvovex.fonts.download.DownloadManager2Test.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The font platform's boot notice and the push client's notice reach StartService from outside the app. */
@RunWith(RobolectricTestRunner.class)
public class StartServiceTest {

    /** Starts the service the way another app does: by the action alone, resolved from the manifest. */
    private static void sendFromOutside(Application app, String action) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveService(intent, 0);
        assertEquals(StartService.class.getName(), resolved.serviceInfo.name);
        assertTrue(resolved.serviceInfo.exported);
        Robolectric.buildService(StartService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void bootIsCountedAndPushResendsTheUserInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        int boots = PrefsUtil.getIntWithDefault(app, "boot_times", 0);

        sendFromOutside(app, "com.lovely.fonts.BOOT_COMPLETED");
        assertEquals(boots + 1, PrefsUtil.getIntWithDefault(app, "boot_times", 0));

        int updates = server.received("/fontserver/user/update").size();
        sendFromOutside(app, "com.zalvovex.action.pus");
        waitFor(() -> server.received("/fontserver/user/update").size() > updates);
    }
}
