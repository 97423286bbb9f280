package com.google.firebase.a;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Analytics under its obfuscated name: keeps the events and user properties in memory. */
public class a {
    private static a instance;
    public final List<String> events = new ArrayList<String>();
    public final Map<String, String> userProperties = new HashMap<String, String>();

    public static synchronized a a(Context context) {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** Sets a user property. */
    public void a(String name, String value) {
        userProperties.put(name, value);
    }

    /** Logs an event (its parameters are dropped). */
    public void a(String event, Bundle params) {
        events.add(event);
    }
}
