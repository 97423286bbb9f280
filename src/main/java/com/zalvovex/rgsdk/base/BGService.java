/*
 * Each start copies the two extras into a new Bundle, passes it to SdkManager.startBg, and then
 * stops itself for that start id. Binding is not supported.
 */
package com.zalvovex.rgsdk.base;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.zalvovex.rgsdk.util.Logger;

/**
 * Target of action com.zalvovex.rgsdk.action.BGService: hands what BaseService forwards (extras
 * "target" and "intent") to the downloaded SDK's background runtime.
 */
public class BGService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the hand-off but still stops the service.
        if (intent != null) {
            Logger.log("BGService", "target=" + intent.getStringExtra("target"));
            Bundle bundle = new Bundle();
            bundle.putString("target", intent.getStringExtra("target"));
            bundle.putParcelable("intent", intent.getParcelableExtra("intent"));
            SdkManager.getInstance(this).startBg(bundle);
        }
        stopSelf(startId);
        // Not sticky: each start finishes its work before returning, so a killed service is not
        // recreated.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
