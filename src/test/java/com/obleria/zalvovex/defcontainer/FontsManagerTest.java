/*
 * Robolectric tests that FontsManager and FontsManagerService deliver emoji font files to the
 * device's font container service. setUp makes a DefaultContainerService writing under
 * files/device the answer to any bind to the container component. Success therefore shows as a
 * copy at device/emoji/<name> with identical bytes. Each test passes a font to useEmojiFont, takes
 * the intent recorded for FontsManagerService and runs the service with it.
 */
package com.obleria.zalvovex.defcontainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.lovelyfont.manager.DefaultContainerService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FontsManagerTest {
    private Application app;
    private File device;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        device = new File(app.getFilesDir(), "device");
        // The device's font-container app answers the bind to its service.
        ComponentName container = new ComponentName("com.lovelyfont.defcontainer",
                "com.lovelyfont.manager.DefaultContainerService");
        // The binder from onBind(null) is what every bind to that component receives.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(container),
                container, new DefaultContainerService(device).onBind(null));
    }

    @Test
    public void emojiFontReachesTheContainerService() throws Exception {
        File font = fontFile("NotoColorEmoji.ttf", "emoji font");

        FontsManager.getInstance(app).useEmojiFont(font.getPath());
        // The intent picked up here is the last one recorded for FontsManagerService after
        // useEmojiFont; startCommand delivers it as start id 1.
        Robolectric.buildService(FontsManagerService.class, nextServiceIntent()).create().startCommand(0, 1);

        waitForCopy(font);
    }

    @Test
    public void fontSentWhileTheContainerIsBindingIsNotDropped() throws Exception {
        File first = fontFile("First.ttf", "first");
        File second = fontFile("Second.ttf", "second");

        FontsManager.getInstance(app).useEmojiFont(first.getPath());
        ServiceController<FontsManagerService> service =
                Robolectric.buildService(FontsManagerService.class, nextServiceIntent()).create();
        // The service's worker thread and the main thread take turns in a fixed order: the worker
        // handles the second font after it has asked to bind and before the connection arrives.
        ShadowLooper worker = shadowOf(ReflectionHelpers.<HandlerThread>getField(service.get(), "handlerThread").getLooper());
        // While paused, the worker runs queued messages only when idle() is called, which fixes
        // the interleaving.
        worker.pause();
        service.startCommand(0, 1);
        // Runs the first command: the worker handles the first font and asks to bind.
        worker.idle();
        // The service has asked to bind; the connection is not there yet.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        FontsManager.getInstance(app).useEmojiFont(second.getPath());
        // The second command, start id 2, reaches the paused worker while the bind is still
        // pending.
        service.get().onStartCommand(nextServiceIntent(), 0, 2);
        worker.idle();
        // Now the connection arrives.
        shadowOf(Looper.getMainLooper()).idle();
        // Unpausing lets the worker run freely again; both fonts must then arrive, without the
        // second being lost.
        worker.unPause();

        waitForCopy(first);
        waitForCopy(second);
    }

    private File fontFile(String name, String text) throws Exception {
        File file = new File(app.getFilesDir(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The latest intent started for FontsManagerService (bind requests are recorded too). */
    private Intent nextServiceIntent() {
        Intent found = null;
        // Drains the whole started-service queue and keeps the last matching intent, so nothing is
        // left for the next call; returns null when none matched.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null
                    && FontsManagerService.class.getName().equals(intent.getComponent().getClassName())) {
                found = intent;
            }
        }
        return found;
    }

    private void waitForCopy(File font) throws Exception {
        // Expected destination: the container's emoji folder, under the same file name.
        File used = new File(new File(device, "emoji"), font.getName());
        long deadline = System.currentTimeMillis() + 10000;
        // Polls every 10 ms for up to 10 s, idling the main looper so the service connection
        // callbacks run, until the copy exists at full length; the byte comparison follows.
        while (!used.isFile() || used.length() != font.length()) {
            if (System.currentTimeMillis() > deadline) {
                fail(font.getName() + " did not reach the container");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertArrayEquals(Files.readAllBytes(font.toPath()), Files.readAllBytes(used.toPath()));
    }
}
