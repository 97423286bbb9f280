package com.facebook;

import android.content.Intent;

/** Stand-in for the Facebook SDK's CallbackManager: the stand-ins answer at once, so no activity result is theirs. */
public class CallbackManager {
    /**
     * Always false, even for SDK request codes.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
