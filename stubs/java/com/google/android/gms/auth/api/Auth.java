package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

/** Stand-in for Play services' Auth entry points. */
public class Auth {
    public static final Object GOOGLE_SIGN_IN_API = new Object();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();
}
