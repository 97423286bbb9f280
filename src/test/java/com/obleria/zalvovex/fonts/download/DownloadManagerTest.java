/*
 * Tests how the download manager resumes a stopped download and how it looks records up by font
 * path. It also provides two helpers that other test classes use. resetSingleton clears a class's
 * static instance field, so the next getInstance builds a fresh object on the current application.
 * waitFor runs the main looper until a condition holds. The resume test serves DejaVu Sans from a
 * StubServer route that sends half the file and then blocks until released. The download is
 * stopped and started again, and the test expects a Range request for the rest.
 */
package com.obleria.zalvovex.fonts.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * A system font file from the host, used as the download content; it must exist on the machine
     * running the tests.
     */
    public static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    /**
     * The number of bytes sent before the first response stalls; the font must be larger than this
     * for the partial file to reach exactly this length.
     */
    static final int HALF = 100_000;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        resetSingleton(DownloadManager.class);
    }

    /** Each test gets a manager on its own application's database. */
    public static void resetSingleton(Class<?> type) throws Exception {
        // Requires a static field named instance, and throws NoSuchFieldException if the class has
        // none. Setting it to null makes the next getInstance create a new object.
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of idling plus a 20 ms sleep, about 10 s. The final assertTrue fails
        // the test if the condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void downloadStoppedHalfwayResumesAndFinishes() throws Exception {
        StubServer server = StubServer.start(Files.createTempDirectory("files").toFile());
        File served = new File(server.files, "DejaVuSans.ttf");
        Files.copy(FONT.toPath(), served.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        byte[] all = Files.readAllBytes(served.toPath());
        // The first request gets half of the file and then hangs until released; a resumed one is
        // served with its Range.
        List<String> ranges = new ArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        // Every request's Range header is recorded. A request with a Range goes to
        // StubServer.sendFile, and one without gets half the file and then hangs.
        server.route("/files/held/", (r, ex) -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            if (range != null) {
                StubServer.sendFile(ex, served);
            } else {
                sendHalfThenHang(ex, all, release);
            }
            return null;
        });

        DownloadManager manager = DownloadManager.getInstance();
        DownloadInfo info = new DownloadInfo();
        info.setVersionId("v1");
        info.setFontName("DejaVu Sans");
        info.setFileName("DejaVuSans.ttf");
        info.setFontUrl("http://font-server.example/files/held/DejaVuSans.ttf");
        info.setAutoResume(true);
        manager.startDownload(app, info, null);

        String savePath = info.getFontSavePath();
        assertEquals("en_US", manager.findByVersionId("v1").getLocale());
        // The download is written to savePath plus .tmp until it finishes. Reaching exactly HALF
        // bytes shows that the first response stalled mid-file.
        File partial = new File(savePath + ".tmp");
        waitFor(() -> partial.length() == HALF);

        // The download is stopped through the look-up by path, so that look-up must find the
        // running record.
        manager.stopDownload(manager.findByFontPath(savePath));
        waitFor(() -> manager.findByVersionId("v1").getState() == DownloadState.STOPPED);
        // The held handler is released only after the state is STOPPED. Its second write then
        // fails if the client has closed the connection, and the catch absorbs that.
        release.countDown();

        manager.startDownload(app, info, null);
        waitFor(() -> manager.findByVersionId("v1").getState() == DownloadState.FINISHED);

        // With HALF = 100000, the last request must ask for bytes=100000-, which shows that the
        // resume kept the partial file.
        assertEquals("bytes=" + HALF + "-", ranges.get(ranges.size() - 1));
        assertArrayEquals(all, Files.readAllBytes(new File(savePath).toPath()));
        assertEquals(100, manager.findByVersionId("v1").getProgress());
        assertEquals(DownloadState.FINISHED, manager.findByFontPath(savePath).getState());
        boolean successSent = false;
        // Any broadcast with the downloadsuccess action sets the flag; all other broadcasts are
        // ignored.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            successSent |= "com.bravetix.lovely.downloadsuccess".equals(intent.getAction());
        }
        assertTrue(successSent);
    }

    @Test
    public void aRecordWithoutAFontPathIsSkippedByTheLookUpByPath() throws Exception {
        DownloadInfo record = new DownloadInfo();
        record.setVersionId("v2");
        DownloadManager.getInstance().save(record);
        // The next start of the app restores the record from the database.
        resetSingleton(DownloadManager.class);

        // The restored record has no font path, so the look-up by any path must skip it and return
        // null.
        assertNull(DownloadManager.getInstance().findByFontPath("/sdcard/fonts/v2.ttf"));
    }

    private static void sendHalfThenHang(HttpExchange ex, byte[] all, CountDownLatch release) throws IOException {
        // The full length is declared up front, so the client waits for the rest of the body,
        // which is not sent until release.
        ex.sendResponseHeaders(200, all.length);
        OutputStream out = ex.getResponseBody();
        out.write(all, 0, HALF);
        out.flush();
        try {
            // Waits at most 10 s; if the latch is never released, the rest is still written after
            // the timeout.
            release.await(10, TimeUnit.SECONDS);
            out.write(all, HALF, all.length - HALF);
            out.close();
        } catch (InterruptedException | IOException e) {
            // The client went away when the download was stopped.
        }
    }
}
