package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/** Stand-in for the Facebook SDK's ShareDialog: there is no Facebook service here, so a share reports cancel. */
public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Never shares: it reports cancel at once, where the SDK would open a share dialog.
     */
    public void show(ShareLinkContent content) {
        if (callback != null) {
            callback.onCancel();
        }
    }
}
