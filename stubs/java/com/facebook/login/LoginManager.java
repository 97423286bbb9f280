package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's LoginManager: a login signs in only the account that a test or a run has set
 * with setAccount (its token and its /me fields); without one the login reports cancel.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static String accountToken;
    private static JSONObject accountMe;
    private FacebookCallback<LoginResult> callback;

    public static void setAccount(String token, JSONObject me) {
        accountToken = token;
        accountMe = me;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Answers synchronously, without any activity; with the Facebook SDK the callback fires only
     * after the login activity's result is passed to CallbackManager.onActivityResult.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (accountToken == null) {
            if (callback != null) {
                callback.onCancel();
            }
            return;
        }
        AccessToken token = new AccessToken(accountToken);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(accountMe));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
