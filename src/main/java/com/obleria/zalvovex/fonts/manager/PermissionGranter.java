package com.obleria.zalvovex.fonts.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Runs a task that needs a permission from a context that cannot ask for it (a service): the
 * listener hears onStatus(1) when the permission is granted; otherwise nothing runs.
 */
public class PermissionGranter {
    private final Context context;
    private final OnStatusListener listener;

    public PermissionGranter(Context context, OnStatusListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void grantPermission(String permission) {
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onStatus(1);
        }
    }
}
