/*
 * Sends one install report and one uninstall report through PackageWatcher and checks that a local
 * StubServer receives both on the package event path. The test polls until two requests have
 * arrived, because the reports are not done when the calls return. It then pairs each request's
 * event_type and pkgname and sorts the pairs, so the order of arrival doesn't matter.
 */
package com.obleria.zalvovex.fonts.manager;

import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.resetSingleton;
import static com.obleria.zalvovex.fonts.download.DownloadManagerTest.waitFor;
import static org.junit.Assert.assertEquals;

import com.obleria.zalvovex.fonts.network.CloudReporter;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** PackageWatcher's package events reach the report server. */
@RunWith(RobolectricTestRunner.class)
public class PackageWatcherTest {

    @Test
    public void installAndUninstallAreReported() throws Exception {
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        // CloudReporter is reset so that the reports go through an instance created after this
        // test's server started.
        resetSingleton(CloudReporter.class);

        PackageWatcher.getInstance().reportInstalled("a.b");
        PackageWatcher.getInstance().reportUninstalled("c.d");

        waitFor(() -> server.received("/fontserver/package/event").size() == 2);
        List<String> events = new ArrayList<>();
        for (StubServer.Request r : server.received("/fontserver/package/event")) {
            events.add(r.params.get("event_type") + ":" + r.params.get("pkgname"));
        }
        events.sort(null);
        assertEquals(Arrays.asList("installed:a.b", "uninstalled:c.d"), events);
    }
}
