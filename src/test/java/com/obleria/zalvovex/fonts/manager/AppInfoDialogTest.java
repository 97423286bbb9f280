/*
 * Checks AppInfoDialog's tap counter. The main looper is first advanced one second so that earlier
 * taps don't count. Six calls to showInfoOnRepeatedTaps then show nothing, and the seventh shows a
 * dialog that can't be cancelled and ends with the installation id. Showing it sets
 * AlarmScheduler.debugMode and starts FontUManagerService with the polling action. The positive
 * button clears the flag and starts the service again with the same action.
 */
package com.obleria.zalvovex.fonts.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.upgrade.FontUManagerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Seven rapid taps on the system font open the diagnostics dialog and restart the upgrade polling
 * (the poll itself is StartServiceTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoDialogTest {
    /**
     * The font path passed on every tap.
     */
    static final String ROBOTO = "/system/fonts/Roboto-Regular.ttf";

    @Test
    public void sevenRapidTapsShowTheDiagnosticsAndRestartThePolling() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Services started during setup are cleared, so getNextStartedService below returns the
        // one started by the dialog.
        shadowOf(app).clearStartedServices();
        // A pause first, so the burst starts a new count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int tap = 1; tap <= 6; tap++) {
            AppInfoDialog.showInfoOnRepeatedTaps(activity, ROBOTO);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppInfoDialog.showInfoOnRepeatedTaps(activity, ROBOTO);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        // The message must end with the installId line, so the installation id is the last line of
        // the diagnostics.
        assertTrue(shadowOf(dialog).getMessage().toString()
                .endsWith("installId : " + InstallationManager.getInstance(app).getInstallationId()));
        assertTrue(AlarmScheduler.debugMode);
        Intent polling = shadowOf(app).getNextStartedService();
        assertEquals(FontUManagerService.class.getName(), polling.getComponent().getClassName());
        assertEquals("com.zalvovex.POLLINGUPDATE", polling.getAction());

        // Idling after the click lets any work the button posted to the main looper finish before
        // debugMode is read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AlarmScheduler.debugMode);
        // getNextStartedService hands out started services in order, so this is a second start,
        // after the one read above.
        assertEquals("com.zalvovex.POLLINGUPDATE", shadowOf(app).getNextStartedService().getAction());
    }
}
