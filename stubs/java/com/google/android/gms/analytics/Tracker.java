package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Google Analytics' Tracker: keeps the hits it is sent in memory. */
public class Tracker {
    final Map<String, String> fields = new HashMap<String, String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /** Screen name for the following hits. */
    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(fields);
        sent.putAll(hit);
        hits.add(sent);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    /** Advertising-id collection switch: nothing to collect here. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
