package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Analytics: keeps the events and user properties in memory. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    public final List<String> events = new ArrayList<String>();
    public final Map<String, String> userProperties = new HashMap<String, String>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** Sets a user property. */
    public void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /** Logs an event (its parameters are dropped). */
    public void logEvent(String event, Bundle params) {
        events.add(event);
    }
}
