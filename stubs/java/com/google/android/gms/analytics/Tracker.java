package com.google.android.gms.analytics;

import java.util.Map;

/** Stand-in for Google Analytics' Tracker: keeps the hits it is sent in memory (see g). */
public class Tracker extends g {
    public void setScreenName(String screenName) {
        a(screenName);
    }

    public void send(Map<String, String> hit) {
        a(hit);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /** Advertising-id collection switch: nothing to collect here. */
    public void c(boolean enabled) {
    }
}
