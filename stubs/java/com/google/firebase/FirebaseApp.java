package com.google.firebase;

import android.content.Context;

/** Stand-in for FirebaseApp: keeps the application context for the other Firebase stand-ins. */
public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Null before initializeApp, where Firebase throws IllegalStateException.
     */
    public static FirebaseApp getInstance() {
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
