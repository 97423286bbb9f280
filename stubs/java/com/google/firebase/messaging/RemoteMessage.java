package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage, read from the extras of a MESSAGING_EVENT intent: "from",
 * "gcm.notification.title"/"gcm.notification.body", and every other string extra as data.
 */
public class RemoteMessage {
    private static final String NOTIFICATION = "gcm.notification.";
    private String from;
    private final Map<String, String> data = new HashMap<String, String>();
    private Notification notification;

    RemoteMessage(Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            String value = extras.getString(key);
            if ("from".equals(key)) {
                from = value;
            } else if (value != null && !key.startsWith(NOTIFICATION)) {
                data.put(key, value);
            }
        }
        if (extras.containsKey(NOTIFICATION + "title") || extras.containsKey(NOTIFICATION + "body")) {
            notification = new Notification(extras.getString(NOTIFICATION + "title"), extras.getString(NOTIFICATION + "body"));
        }
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification payload. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
