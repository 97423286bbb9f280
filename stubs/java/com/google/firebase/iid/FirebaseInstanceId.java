package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for FirebaseInstanceId: one random token per process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null here; Firebase's may be.
     */
    public String getToken() {
        return token;
    }
}
