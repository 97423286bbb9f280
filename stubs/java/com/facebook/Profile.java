package com.facebook;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK's Profile: holds the user's /me fields; the current one is set by LoginManager's stand-in sign-in. */
public class Profile {
    private static Profile current;
    final JSONObject me;

    public Profile(JSONObject me) {
        this.me = me;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    /**
     * Only kept here; the SDK also saves the profile and broadcasts the change.
     */
    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }
}
