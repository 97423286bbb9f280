/*
 * A Handler bound to the main looper runs the check when it receives MSG_CHECK. Callers post that
 * message either now or after a delay, and each message runs exactly one check.
 */
package com.obleria.zalvovex.fonts.connectivity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.network.NetworkUtils;

/**
 * Keeps the app's traffic total up to date: each check folds a reset of the system's traffic
 * counters into the stored total (NetworkUtils.updateFlowTotal), on the main thread.
 */
public class NetFlowMonitor {
    private static final int MSG_CHECK = 1;
    /**
     * 30 * 60 * 1000 ms is 1,800,000 ms, which is 30 minutes.
     */
    private static final long CHECK_DELAY = 30 * 60 * 1000L;
    private static NetFlowMonitor instance;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK) {
                // The application object comes from FontsApplication at run time, so the monitor
                // keeps no context of its own.
                NetworkUtils.updateFlowTotal(FontsApplication.getApplication());
            }
        }
    };

    public static synchronized NetFlowMonitor getInstance() {
        if (instance == null) {
            instance = new NetFlowMonitor();
        }
        return instance;
    }

    public void sendCheckMessage() {
        handler.sendEmptyMessage(MSG_CHECK);
    }

    public void sendDelayedCheck() {
        // Each call queues one delayed message, and the handler never re-posts it, so regular
        // checks need repeated calls, and two calls queue two checks.
        handler.sendEmptyMessageDelayed(MSG_CHECK, CHECK_DELAY);
    }
}
