package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for FirebaseInstanceId under its obfuscated names (a() = getInstance, d() = getToken): one random token per process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId a() {
        return instance;
    }

    public String d() {
        return token;
    }
}
