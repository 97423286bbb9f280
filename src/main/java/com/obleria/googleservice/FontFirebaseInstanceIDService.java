/*
 * Handles Firebase token refreshes. Each refresh reads the current token and stores it under
 * google_id in multi-process preferences. Only when the token differs from the stored value does
 * it schedule a handler message five seconds later, which reports the token to CloudReporter and
 * FcmAnalytics. The token field carries the value from saveToken to that delayed message. Wake
 * locks from wakeful broadcasts are released when the service is created and after each refresh.
 */
package com.obleria.googleservice;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

public class FontFirebaseInstanceIDService extends FirebaseInstanceIdService {

    /**
     * Written by saveToken and read by the delayed handler message; a second refresh within five
     * seconds overwrites it, so any queued report uses the latest token.
     */
    private String token = null;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    CloudReporter.getInstance((FontsApplication) getApplicationContext()).updateUser(token, null, null,
                            null, null, null, null);
                    FcmAnalytics.getInstance(getApplicationContext()).sendTokenParts(token);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        releaseWakeLocks();
    }

    /**
     * Release all kept wake locks. This method is used to release wake locks for which
     * no broadcast receiver has called completeWakefulIntent().
     */
    private void releaseWakeLocks() {
        Intent intent = new Intent();
        // Wake lock ids 0 through 50 inclusive, so 51 completions in all.
        int maxWakeLockId = 50;
        for (int i = 0; i <= maxWakeLockId; i++) {
            intent.putExtra("android.support.content.wakelockid", i);
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }


    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("FirebaseInstanceId", "yiqifont Refreshed token: " + token);

        // The local token shadows the field; saveToken copies it into the field for the handler.
        saveToken(token);
        releaseWakeLocks();
    }

    private void saveToken(String token){
        this.token = token;
        // The previous value is read before being overwritten so the comparison below sees the old
        // token.
        String googleId = PrefsUtil.getStringMultiProcess(this, "google_id");
        PrefsUtil.putStringMultiProcess(this, "google_id", token);
        // TextUtils.equals treats two nulls as equal, so a null token with nothing stored
        // schedules no report.
        if (!TextUtils.equals(googleId, token)){
            handler.sendEmptyMessageDelayed(1, 5000);
        }
    }
}
