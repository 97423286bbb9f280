package com.obleria.zalvovex.fonts.utils.InAppBillingUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the billing helper's receiver of PURCHASES_UPDATED: tells its listener. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    private final BroadcastListener listener;

    public interface BroadcastListener {
        void onBroadcastReceived();
    }

    public IabBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onBroadcastReceived();
    }
}
