/*
 * Checks the application's start-up work in a Robolectric process. This covers the preference
 * flags written on first start, the busybox binary copied out of raw resources, a StartService
 * init intent, a persisted periodic CheckService job, and an ad-status request to a stub server.
 * It also checks that a crash handler writes uncaught exceptions to a log file. One StubServer is
 * started for the class. The CloudReporter singleton is cleared before the first test and after
 * each test, because it holds on to the first application it is given.
 */
package com.obleria.zalvovex.fonts.application;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.resetSingleton;
import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.service.CheckService;
import com.obleria.zalvovex.fonts.service.StartService;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** What the application sets up when the process starts, before any screen is shown. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsApplicationTest {

    /**
     * Shared by both tests; it is started once in startServer and queried for the requests the
     * application sent.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The JVM's default handler is shared by Robolectric's sandboxes (one per graphics mode), each with its own
        // CrashHandler that hands on to the one installed before it: start this class's chain from none.
        Thread.setDefaultUncaughtExceptionHandler(null);
        server = StubServer.start(new File("target/stub-files"));
        // Cleared here as well, so that a reporter left by another test class does not still hold
        // that class's application.
        resetSingleton(CloudReporter.class);
    }

    /** The reporter keeps the first application it is given; the next test's application is made after this. */
    @After
    public void forgetApplication() throws Exception {
        resetSingleton(CloudReporter.class);
    }

    @Test
    public void firstStartRecordsTheInstallAndStartsTheBackgroundWork() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("1.1", PrefsUtil.getStringWithDefault(app, "fcm_version", ""));
        assertTrue(PrefsUtil.getBooleanWithDefault(app, "user_exist", false));

        // No font service and no fontd here, so fonts are copied with root, which needs busybox.
        File busybox = new File(app.getFilesDir(), "busybox");
        byte[] raw;
        try (InputStream in = app.getResources().openRawResource(R.raw.busybox)) {
            raw = in.readAllBytes();
        }
        // The copy finishes after the test thread gets here, so the test polls until the file
        // reaches the raw resource's length before it compares bytes.
        waitFor(() -> busybox.length() == raw.length);
        assertArrayEquals(raw, Files.readAllBytes(busybox.toPath()));

        Intent init = shadowOf(app).getNextStartedService();
        assertEquals(StartService.class.getName(), init.getComponent().getClassName());
        assertEquals("com.lovely.fonts.INIT", init.getAction());

        // The job with id 1 is expected to run CheckService every 6 * 60 * 60 * 1000 ms, which is
        // six hours, and to survive reboots.
        JobInfo check = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(CheckService.class.getName(), check.getService().getClassName());
        assertEquals(6 * 60 * 60 * 1000L, check.getIntervalMillis());
        assertTrue(check.isPersisted());

        // Online, and the ad status was never fetched: it is asked for and its time kept.
        waitFor(() -> PrefsUtil.getLongWithDefault(app, "adcontrol_time_key", 0) > 0);
        // The stub server records requests by path. The first ad-status request must carry
        // open_screen=1 and the same installation id that InstallationManager returns for this
        // application.
        StubServer.Request asked = server.received("/fontserver/adstatus").get(0);
        assertEquals("1", asked.params.get("open_screen"));
        assertEquals(InstallationManager.getInstance(app).getInstallationId(), asked.params.get("installationid"));
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Calls the installed handler directly on the test thread instead of throwing, so the test
        // process keeps running after the log is written.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new IllegalStateException("font list broke"));
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        // Exactly one log file is expected in files/crash for this single exception.
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.IllegalStateException: font list broke"));
    }
}
