package com.obleria.zalvovex.fonts.plugin.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obleria.zalvovex.fonts.plugin.server.net.NetworkManager;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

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
        PrefsUtil.putString(context, "plugin_upgrade_version", "7");

        PluginServer.getInstance().continueUpgrade(context);

        long deadline = System.currentTimeMillis() + 20000;
        while (!PrefsUtil.getStringWithDefault(context, "plugin_upgrade_version", "").isEmpty()
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        assertEquals("", PrefsUtil.getStringWithDefault(context, "plugin_upgrade_version", ""));
        List<StubServer.Request> asked = server.received("/plugin/upgrade");
        assertEquals("7", asked.get(asked.size() - 1).params.get("version"));
        byte[] result = Files.readAllBytes(local.toPath());
        assertEquals(plugin.length, result.length);
        assertArrayEquals(part, Arrays.copyOfRange(result, 0, part.length));
        assertArrayEquals(Arrays.copyOfRange(plugin, part.length, plugin.length),
                Arrays.copyOfRange(result, part.length, plugin.length));
        // The finished upgrade query is no longer held by the request queue.
        Object queue = field(NetworkManager.getInstance(), "requestQueue");
        assertEquals(0, ((List<?>) field(queue, "tasks")).size());
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
