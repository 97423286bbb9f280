package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Play services' Google sign-in API: it signs in only the account that a test or a run has set with
 * setAccount; without one the sign-in reports cancelled (12501).
 */
public class GoogleSignInApi {
    private static GoogleSignInAccount account;

    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    /**
     * Ignores data and answers from setAccount, where Play services reads the result from the
     * intent.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return new GoogleSignInResult(account, new Status(account != null ? 0 : 12501));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(0));
    }
}
