/*
 * Static entry points to the update SDK. checkUpdate only starts BaseService with the extra from =
 * 1 and leaves the work to that service. queryUpdate answers synchronously from SdkManager's
 * stored state and calls the callback before it returns.
 */
package com.zalvovex.rgsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalvovex.rgsdk.base.BaseService;
import com.zalvovex.rgsdk.base.SdkManager;
import com.zalvovex.rgsdk.util.Logger;

/**
 * Entry of the update SDK for the app.
 */
public class LebianSdk {
    /** queryUpdate result: a downloaded SDK package is unpacked and ready. */
    public static final int RESULT_SDK_READY = 1;
    /** queryUpdate result: no unpacked SDK package yet. */
    public static final int RESULT_NO_SDK = 0;

    /**
     * Starts BaseService's update check (from = 1): query the update server, download, check and
     * unpack what it offers.
     */
    public static void checkUpdate(Context context, String md5) {
        Logger.log("LebianSdk", "checkUpdate md5=" + md5);
        Intent intent = new Intent(context, BaseService.class);
        intent.putExtra("from", 1);
        context.startService(intent);
    }

    /**
     * Answers at once whether a downloaded SDK package is unpacked and ready.
     */
    public static void queryUpdate(Context context, IQueryUpdateCallback callback, Bundle extras) {
        // sdkExists needs a recorded main version, no pending unpack, and a non-empty main folder.
        boolean ready = SdkManager.getInstance(context).sdkExists();
        // The callback must not be null; it is invoked on the calling thread.
        callback.onUpdateResult(ready ? RESULT_SDK_READY : RESULT_NO_SDK);
    }
}
