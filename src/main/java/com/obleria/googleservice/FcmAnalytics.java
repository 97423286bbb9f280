/*
 * Singleton wrapper that forwards analytics to Firebase Analytics. Every getInstance call
 * refreshes the shared static context, the connectivity flag and the FirebaseAnalytics handle, and
 * callers then log user properties or select_content events. handleAction parses a push payload as
 * JSON and logs the fcm_event value for the silent_fcmEvent action. sendTokenParts splits a token
 * into slices and records them both as user properties and as events. All state is static, so the
 * most recent getInstance call decides whether logContentSelect sends anything.
 */
package com.obleria.googleservice;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obleria.zalvovex.fonts.network.NetworkUtils;

import org.json.JSONObject;

public class FcmAnalytics {
    private static FirebaseAnalytics firebaseAnalytics;
    private static FcmAnalytics instance = null;
    private static Context appContext;
    /**
     * Connectivity as seen by the latest getInstance call; logContentSelect drops events while it
     * is false, but logUserProperty ignores it.
     */
    private static Boolean analyticsEnabled;

    private FcmAnalytics(){
    }

    public static FcmAnalytics getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new FcmAnalytics();
        }
        // setContext must run before the connectivity check below, because that check reads
        // appContext.
        instance.setContext(ctx);
        analyticsEnabled = NetworkUtils.isNetworkConnected(appContext);
        firebaseAnalytics = FirebaseAnalytics.getInstance(ctx.getApplicationContext());
        return instance;
    }

    public void setContext(Context ctx){
        appContext = ctx.getApplicationContext();
    }

    public void logUserProperty(String key, String value){
        firebaseAnalytics.setUserProperty(key, value);
    }

    public void logContentSelect(String contentType, String contentId){
        Bundle bundle = new Bundle();
        if (!analyticsEnabled){
            return;
        }
        // A null contentId logs an event named after contentType with no parameters; an empty
        // string still takes the select_content branch.
        if (contentId != null){
            bundle.putString("item_id", contentId);
            bundle.putString("content_type", contentType);
            firebaseAnalytics.logEvent("select_content", bundle);
        }else{
            firebaseAnalytics.logEvent(contentType, null);
        }
    }


    public void handleAction(String dataStr){
        if (dataStr == null || TextUtils.isEmpty(dataStr))
            return;
        try{
            JSONObject dataObj = new JSONObject(dataStr);
            // optString yields an empty string when action is missing, which falls to default;
            // only silent_fcmEvent does anything here, and every other listed action is a no-op.
            switch (dataObj.optString("action")){
                case "silent_fcmEvent":
                    logContentSelect("fcm_event", dataObj.optString("fcm_event"));
                    break;
                case "notify_upgrade":
                    break;
                case "notify_newfont":
                    break;
                case "setTag":
                    break;
                case "silent_upgrade":
                    break;
                case "create_shortcut":
                    break;
                case "create_selfshortcut":
                    break;
                case "handle_fontcommand":
                    break;
                case "handle_LBUpdate":
                    break;
                case "switch_font":
                    break;
                case "handle_controlRefer":
                    break;
                case "handle_controlAD":
                    break;
                case "handle_controlFBFirst":
                    break;
                case "handle_command":
                    break;
                case "handle_dummy":
                    break;
                case "handle_setPreference":
                    break;
                default:
                    break;
            }
        } catch (Exception e){
            // Malformed JSON is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    //Send device GCMID by dividing it in 5 token parts
    public void sendTokenParts(String gcmId){
        String part1, part2, part3, part4, part5 ;
        // Integer division: a 152-character token gives length 30, so token1 to token4 hold 30
        // characters each and token5 takes the remaining 32, remainder included.
        int length = gcmId.length()/5;
        part1 = gcmId.substring(0, length);
        logUserProperty("token1", part1);
        part2 = gcmId.substring(length, 2 * length);
        logUserProperty("token2", part2);
        part3 = gcmId.substring(2 * length, 3 * length);
        logUserProperty("token3", part3);
        part4 = gcmId.substring(3 * length, 4 * length);
        logUserProperty("token4", part4);
        part5 = gcmId.substring(4 * length, gcmId.length());
        logUserProperty("token5", part5);

        // Second split into halves: 152 gives 76 and 76, and for an odd length such as 153 fcm_id2
        // gets the extra character. Both halves go through logContentSelect, so they are dropped
        // while offline.
        length = gcmId.length()/2;
        part1 = gcmId.substring(0, length);
        logContentSelect("fcm_id1", part1);
        part2 = gcmId.substring(length, gcmId.length());
        logContentSelect("fcm_id2", part2);
    }

}
