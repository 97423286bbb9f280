/*
 * Sends feedback through CloudReporter.sendAdvice to a StubServer started once for the class, and
 * checks both the answer and the request the server recorded. Setting CloudRoutes.primaryDown
 * makes the primary host fail. The @After hook turns it back off so the order in which the tests
 * run doesn't matter. Each test compares the size of CloudRoutes.FEEDBACK before and after, so
 * feedback stored by earlier tests doesn't affect the result.
 */
package com.obleria.zalvovex.fonts.network;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.obleria.zalvovex.fonts.application.FontsApplication;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CloudRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CloudReporterFeedbackTest {

    /**
     * Shared by both tests: started once in startServer and kept for the whole class.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(new File("target/stub-files"));
    }

    @After
    public void primaryUp() {
        CloudRoutes.primaryDown = false;
    }

    /** The feedback as the feedback screen builds it. */
    private static String feedback(String content) {
        Map<String, String> issues = new HashMap<>();
        issues.put("phone_number", "5550100");
        issues.put("email", "user@example.com");
        issues.put("content", content);
        issues.put("issue_type", "2");
        issues.put("type", "1");
        // fastjson turns the map into a JSON object string, and that string is the body the server
        // receives.
        return JSON.toJSONString(issues);
    }

    private static String desc(String answer) throws Exception {
        // Reads Response.body.desc from the JSON answer; org.json throws JSONException if any of
        // those keys is missing.
        return new JSONObject(answer).getJSONObject("Response").getJSONObject("body").getString("desc");
    }

    private static StubServer.Request lastFeedback() {
        List<StubServer.Request> sent = server.received("/fontserver/feedback");
        // Returns the newest recorded feedback request, and fails with an index error if none
        // reached the server.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void feedbackIsSentAndTheServersAnswerReturned() throws Exception {
        FontsApplication app = (FontsApplication) RuntimeEnvironment.getApplication();
        int before = CloudRoutes.FEEDBACK.size();

        String answer = CloudReporter.getInstance(app).sendAdvice(feedback("The font list is empty"));

        assertEquals("success", desc(answer));
        assertEquals(before + 1, CloudRoutes.FEEDBACK.size());
        StubServer.Request sent = lastFeedback();
        assertEquals("primary.example", sent.host);
        assertEquals("The font list is empty", new JSONObject(sent.body).getString("content"));
    }

    @Test
    public void feedbackGoesToTheFallbackHostWhenThePrimaryFails() throws Exception {
        FontsApplication app = (FontsApplication) RuntimeEnvironment.getApplication();
        CloudRoutes.primaryDown = true;
        int before = CloudRoutes.FEEDBACK.size();

        String answer = CloudReporter.getInstance(app).sendAdvice(feedback("Sent twice"));

        assertEquals("success", desc(answer));
        // Still exactly one feedback was stored: the failed primary request added nothing, and
        // only the fallback's copy counts.
        assertEquals(before + 1, CloudRoutes.FEEDBACK.size());
        StubServer.Request sent = lastFeedback();
        assertEquals("fallback.example", sent.host);
        assertEquals("Sent twice", new JSONObject(sent.body).getString("content"));
    }
}
