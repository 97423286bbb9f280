/*
 * Callbacks that UpopupWindow invokes to start a generic, Google or Facebook login, or a Google
 * logout.
 */
package com.obleria.zalvovex.fonts.ui;

public interface LoginListener {

    void onLogin();

    void onGoogleLogin();

    void onFacebookLogin();

    void onGoogleLogout();
}
