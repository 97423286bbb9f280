/*
 * Sends feedback through FeedBackActivity to the stub server's /fontserver/feedback endpoint. The
 * first test picks issue toggle b and an e-mail, clicks send and polls until the screen finishes.
 * It then reads the last request's JSON body and checks the toast and the logs. The second test
 * leaves the e-mail empty and expects a refusal toast with no request sent.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.ekesoo.font.R;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The feedback form (menu "feedback", HelpActivity) sends the chosen issue and e-mail to the report server. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void sendsTheIssueAndEmailAndClosesOnSuccess() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        // The stub server may already hold requests from other tests, so counts are compared with
        // this starting value rather than with zero.
        int before = server.received("/fontserver/feedback").size();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        ((ToggleButton) activity.findViewById(R.id.question_toggle_b)).setChecked(true);
        ((EditText) activity.findViewById(R.id.et_email)).setText("reader@mail.example.org");
        activity.findViewById(R.id.btn_send).performClick();

        // Sending happens off the main thread. The loop runs looper work in 20 ms steps until the
        // activity finishes or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !activity.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        List<StubServer.Request> sent = server.received("/fontserver/feedback");
        assertEquals(before + 1, sent.size());
        // The newest request is the one this click produced, so its body is parsed as JSON.
        JSONObject advice = new JSONObject(sent.get(sent.size() - 1).body);
        assertEquals("reader@mail.example.org", advice.getString("email"));
        // Toggle b is expected to map to issue_type "2".
        assertEquals("2", advice.getString("issue_type"));
        assertEquals(activity.getString(R.string.feedbacksuccess), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // No log message may contain the entered e-mail address.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("reader@mail.example.org"));
        }
    }

    @Test
    public void anEmptyEmailIsRefusedAndNothingIsSent() throws Exception {
        StubServer server = StubServer.start(new File("target/stub-files"));
        int before = server.received("/fontserver/feedback").size();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        ((ToggleButton) activity.findViewById(R.id.question_toggle_a)).setChecked(true);
        activity.findViewById(R.id.btn_send).performClick();
        // Half a second of looper time gives any send that might be queued a chance to run before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(activity.getString(R.string.check_email_address), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.received("/fontserver/feedback").size());
        // A refused send keeps the form open so the reader can fix the address.
        assertFalse(activity.isFinishing());
    }
}
