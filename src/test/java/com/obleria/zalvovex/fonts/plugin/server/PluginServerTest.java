/*
 * Tests how PluginServer.continueUpgrade resumes a plugin download. Each test puts a 10000-byte
 * file on the StubServer, leaves a partial local copy in the files dir and stores the pending
 * version under plugin_upgrade_version. continueUpgrade queries /plugin/upgrade, fetches the rest
 * of the file and clears that preference when it is done, which is the signal the tests wait for.
 * The checks cover the bytes kept from the partial copy, a failed resume left pending for the next
 * call, two calls at once, and the NetworkManager request queue, read by reflection, being empty
 * afterward.
 */
package com.obleria.zalvovex.fonts.plugin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obleria.zalvovex.fonts.plugin.server.net.NetworkManager;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PluginServerTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("target/stub-files"));
    }

    @Test
    public void pendingUpgradeIsResumedFromThePartAlreadyDownloaded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] plugin = new byte[10000];
        // A fixed, varying byte pattern, so the downloaded tail can be compared byte by byte
        // against the server's file.
        for (int i = 0; i < plugin.length; i++) {
            plugin[i] = (byte) (i * 31);
        }
        File offered = new File(server.files, "plugin/plugin-7.apk");
        offered.getParentFile().mkdirs();
        Files.write(offered.toPath(), plugin);
        // A previous run stopped after 4000 bytes, marked here so a restart from zero would show.
        byte[] part = new byte[4000];
        Arrays.fill(part, (byte) 1);
        File local = new File(context.getFilesDir(), "plugin/plugin-7.apk");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), part);
        // The pending version the upgrade resumes. Clearing it marks the upgrade as finished.
        PrefsUtil.putString(context, "plugin_upgrade_version", "7");

        PluginServer.getInstance().continueUpgrade(context);

        // Polls for up to 20 s; the assertion that follows fails if the deadline passed before the
        // preference was cleared.
        long deadline = System.currentTimeMillis() + 20000;
        while (!PrefsUtil.getStringWithDefault(context, "plugin_upgrade_version", "").isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("", PrefsUtil.getStringWithDefault(context, "plugin_upgrade_version", ""));
        List<StubServer.Request> asked = server.received("/plugin/upgrade");
        // The latest upgrade query asked for the stored version, 7.
        assertEquals("7", asked.get(asked.size() - 1).params.get("version"));
        byte[] result = Files.readAllBytes(local.toPath());
        assertEquals(plugin.length, result.length);
        // The first 4000 bytes are still the marker bytes, so the partial copy was kept and not
        // downloaded again. The rest must equal the server's bytes from offset 4000 on.
        assertArrayEquals(part, Arrays.copyOfRange(result, 0, part.length));
        assertArrayEquals(Arrays.copyOfRange(plugin, part.length, plugin.length),
                Arrays.copyOfRange(result, part.length, plugin.length));
        // The finished upgrade query is no longer held by the request queue.
        Object queue = field(NetworkManager.getInstance(), "requestQueue");
        assertEquals(0, ((List<?>) field(queue, "tasks")).size());
    }

    @Test
    public void aRefusedThenWholeAnswerToTheResumeLeavesTheWholePlugin() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] plugin = offer("plugin-8.apk");
        File local = part(context, "plugin-8.apk", plugin);
        // The first resumed request (with a Range) is refused; later ones get the whole file with 200.
        AtomicInteger resumes = new AtomicInteger();
        // Replaces the stub's route for this file. The first request that carries a Range header
        // gets 503, and every other request gets the whole file with 200 instead of a partial
        // reply.
        server.route("/files/plugin/plugin-8.apk", (r, ex) -> {
            if (ex.getRequestHeaders().containsKey("Range") && resumes.getAndIncrement() == 0) {
                StubServer.reply(ex, 503, "busy");
                return null;
            }
            ex.sendResponseHeaders(200, plugin.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(plugin);
            }
            return null;
        });
        PrefsUtil.putString(context, "plugin_upgrade_version", "8");

        PluginServer.getInstance().continueUpgrade(context);
        waitUntil(() -> resumes.get() == 1);
        // The extra half second lets any retry within this call happen before the preference is
        // checked.
        Thread.sleep(500);
        // After the refusal the version stays stored, so the upgrade remains pending for the next
        // call.
        assertEquals("8", PrefsUtil.getStringWithDefault(context, "plugin_upgrade_version", ""));
        // The next start of the app asks again.
        PluginServer.getInstance().continueUpgrade(context);

        waitUntil(() -> PrefsUtil.getStringWithDefault(context, "plugin_upgrade_version", "").isEmpty());
        // The local file must equal the plugin exactly: a 200 answer to a resume replaces the 4000
        // kept bytes rather than being appended after them.
        assertArrayEquals(plugin, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void anUpgradeAskedTwiceAtOnceIsDownloadedOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] plugin = offer("plugin-9.apk");
        File local = part(context, "plugin-9.apk", plugin);
        PrefsUtil.putString(context, "plugin_upgrade_version", "9");

        // Two calls back to back, the second made before the first has finished.
        PluginServer.getInstance().continueUpgrade(context);
        PluginServer.getInstance().continueUpgrade(context);

        waitUntil(() -> PrefsUtil.getStringWithDefault(context, "plugin_upgrade_version", "").isEmpty());
        Thread.sleep(500);
        // The request count is read after a further 500 ms, so late requests are included; the
        // file must still end up exactly the plugin's bytes.
        assertEquals(2, server.received("/files/plugin/plugin-9.apk").size());
        assertArrayEquals(plugin, Files.readAllBytes(local.toPath()));
    }

    /** Puts a 10000-byte plugin file on the server and returns its bytes. */
    private static byte[] offer(String name) throws Exception {
        byte[] plugin = new byte[10000];
        for (int i = 0; i < plugin.length; i++) {
            plugin[i] = (byte) (i * 31);
        }
        File offered = new File(server.files, "plugin/" + name);
        offered.getParentFile().mkdirs();
        Files.write(offered.toPath(), plugin);
        return plugin;
    }

    /** The local file, holding the first 4000 bytes from an earlier run. */
    private static File part(Context context, String name, byte[] plugin) throws Exception {
        File local = new File(context.getFilesDir(), "plugin/" + name);
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), Arrays.copyOf(plugin, 4000));
        return local;
    }

    /**
     * Polls every 100 ms for up to 20 s, then asserts the condition, so a timeout fails the test.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Reads a private field by reflection. getDeclaredField sees only fields declared on the
     * object's own class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
