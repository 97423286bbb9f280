package com.google.firebase.auth;

/** Stand-in for Firebase's FacebookAuthProvider. */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com");
    }
}
