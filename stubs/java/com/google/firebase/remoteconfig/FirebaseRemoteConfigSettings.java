package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config settings: nothing to set. */
public class FirebaseRemoteConfigSettings {
    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
