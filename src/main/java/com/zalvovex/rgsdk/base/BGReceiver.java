/*
 * Forwards every platform broadcast that carries an action to BaseService, unless ProcessUtils
 * reports the SDK disabled; the extra "from" = 2 sends it down BaseService's forwarded-broadcast
 * branch.
 */
package com.zalvovex.rgsdk.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvovex.rgsdk.util.Logger;
import com.zalvovex.rgsdk.util.ProcessUtils;

/**
 * 此接收器，用于接受平台的广播
 */
public class BGReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (ProcessUtils.isDisabled()) {
            return;
        }
        if (intent != null && intent.getAction() != null) {
            Logger.log("BGReceiver", "BGReceiver " + intent.getAction());
            Intent it = new Intent(context, BaseService.class);
            // BaseService reads the received intent back from the "intent" extra and branches on
            // its action.
            it.putExtra("from", 2);
            it.putExtra("intent", intent);
            context.startService(it);
        }

    }
}
