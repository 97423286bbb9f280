package com.google.firebase.auth;

import android.net.Uri;

/** Stand-in for Firebase's FirebaseUser under its obfuscated names (a() = display name, c() = photo url, d() = uid). */
public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final Uri photoUrl;

    public FirebaseUser(String uid, String displayName, Uri photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String a() {
        return displayName;
    }

    public Uri c() {
        return photoUrl;
    }

    public String d() {
        return uid;
    }
}
