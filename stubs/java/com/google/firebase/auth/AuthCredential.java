package com.google.firebase.auth;

/** Stand-in for Firebase's AuthCredential: names its provider (the token goes nowhere). */
public class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }
}
