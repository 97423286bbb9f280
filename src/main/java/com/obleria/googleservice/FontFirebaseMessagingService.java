/*
 * Receives Firebase Cloud Messaging pushes. A data payload is serialized to a JSON string and its
 * msgid is read and logged. The string is then passed in turn to MessageDispatcher, CloudReporter
 * and FcmAnalytics.handleAction. A notification payload is handled independently and shown as a
 * local notification that opens the app's opening screen, so a message with both payloads takes
 * both paths.
 */
package com.obleria.googleservice;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.manager.MessageDispatcher;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FontFirebaseMessagingService extends FirebaseMessagingService {

    private final String logTag = "FontFirebaseService";
    private final String mainActivityClassName = "com.obleria.zalvovex.fonts.activity.MainActivity";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(logTag, "From: " + remoteMessage.getFrom());

        String bundleStr = null;
        JSONObject dataObj = null;
        if (remoteMessage.getData().size() > 0) {
            // fastjson turns the data map into a JSON object string, which org.json then parses
            // back so msgid can be read with optString.
            bundleStr = JSON.toJSONString(remoteMessage.getData());
            try {
                dataObj = new JSONObject(bundleStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing fails msgId stays null, yet the payload is still dispatched and reported
            // below.
            String msgId = null;
            if (dataObj != null) {
                // optString returns an empty string for a missing msgid, so logContentSelect takes
                // its select_content branch rather than the null one.
                msgId = dataObj.optString("msgid");
                FcmAnalytics.getInstance(getApplicationContext()).logContentSelect("msgid", msgId);
            }
            // The same value 3 goes to the dispatcher here and, as the string "3", to
            // reportUpgradeMsgOpen.
            MessageDispatcher.getInstance().handleAction(this, bundleStr, msgId, 3);
            CloudReporter.getInstance((FontsApplication) getApplicationContext()).reportUpgradeMsgOpen(msgId, Integer.toString(3));
            // getInstance is called again here, which re-reads connectivity before handleAction
            // runs.
            FcmAnalytics.getInstance(getApplicationContext()).handleAction(bundleStr);
        }



        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    private void showNotification(String title, String body) {
        String pkgName = FontFirebaseMessagingService.this.getPackageName();
        int newsIconId = ResourceHelper.getMipmapId(FontFirebaseMessagingService.this, "notification_icon");
        // The target activity is named explicitly by class within this app's package.
        ComponentName cn = new ComponentName(pkgName, "com.obleria.zalvovex.fonts.activity.OpenScreenActivity");
        Intent flIntent = new Intent();
        flIntent.setComponent(cn);
        flIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 with FLAG_ONE_SHOT: the pending intent can be sent once, and every later
        // notification reuses the same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(FontFirebaseMessagingService.this, 0, flIntent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(FontFirebaseMessagingService.this)
                        .setSmallIcon(newsIconId)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) FontFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Fixed id 0 means each new notification replaces the one still shown instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
