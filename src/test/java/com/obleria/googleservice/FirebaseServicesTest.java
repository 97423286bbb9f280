/*
 * Robolectric tests of the push services: FontFirebaseInstanceIDService handles a token refresh
 * event and FontFirebaseMessagingService handles a message event. The tests check the effects
 * through the stub server's recorded requests, the user properties and events the analytics object
 * records, and Robolectric's notification manager. Request and event counts are taken before each
 * action, so only entries added by the action are checked.
 */
package com.obleria.googleservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obleria.zalvovex.fonts.download.DownloadManagerTest;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Push: a new token is stored and reported; a message is dispatched, reported, logged and shown. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseServicesTest {
    Application app;
    StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start(new File("target/stub-files"));
        // DownloadManagerTest.resetSingleton is applied to CloudReporter so each test starts from
        // a fresh reporter.
        DownloadManagerTest.resetSingleton(CloudReporter.class);
    }

    @Test
    public void refreshedTokenIsStoredThenReportedAndLoggedInParts() throws Exception {
        // Fetched first so that the stored, reported and logged values can all be compared with
        // this token.
        String token = FirebaseInstanceId.getInstance().getToken();
        int reported = server.received("/fontserver/user/update").size();

        // startCommand delivers the refresh intent as start id 1.
        Robolectric.buildService(FontFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        // Checked before any looper idling, so the token must be stored synchronously.
        assertEquals(token, PrefsUtil.getStringMultiProcess(app, "google_id"));

        // Advancing the main looper by five seconds lets posted and delayed work run, including
        // whatever sends the report that is awaited next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        DownloadManagerTest.waitFor(() -> server.received("/fontserver/user/update").size() > reported);
        List<StubServer.Request> updates = server.received("/fontserver/user/update");
        assertEquals(token, updates.get(updates.size() - 1).params.get("token"));
        Map<String, String> parts = FirebaseAnalytics.getInstance(app).userProperties;
        // The token is logged split across five user properties, token1 to token5, which must
        // equal the whole token when joined in that order.
        assertEquals(token, parts.get("token1") + parts.get("token2") + parts.get("token3")
                + parts.get("token4") + parts.get("token5"));
    }

    @Test
    public void messageIsReportedLoggedAndShownAsANotification() throws Exception {
        // A live list: the size taken now is compared with its size after the message is handled.
        List<String> events = FirebaseAnalytics.getInstance(app).events;
        int logged = events.size();
        int opened = server.received("/fontserver/push/open").size();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender")
                .putExtra("msgid", "m42")
                .putExtra("action", "silent_fcmEvent")
                .putExtra("fcm_event", "spring")
                .putExtra("gcm.notification.title", "New fonts")
                .putExtra("gcm.notification.body", "Ten new fonts");

        // Handled synchronously: the two events are asserted right after startCommand, without
        // idling.
        Robolectric.buildService(FontFirebaseMessagingService.class, message).create().startCommand(0, 1);

        // msgid, then the silent event.
        assertEquals(logged + 2, events.size());
        DownloadManagerTest.waitFor(() -> server.received("/fontserver/push/open").size() > opened);
        List<StubServer.Request> opens = server.received("/fontserver/push/open");
        assertEquals("m42", opens.get(opens.size() - 1).params.get("msg_id"));
        assertEquals("3", opens.get(opens.size() - 1).params.get("source"));
        // The notification is looked up under id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(0);
        assertNotNull(shown);
        assertEquals("New fonts", shadowOf(shown).getContentTitle());
        assertEquals("Ten new fonts", shadowOf(shown).getContentText());
        // The content PendingIntent's saved intent shows that tapping the notification opens
        // OpenScreenActivity.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("com.obleria.zalvovex.fonts.activity.OpenScreenActivity", tap.getComponent().getClassName());
    }
}
