package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.Intent;

public class FontEventBroadcaster {

    public static void sendFirebaseEvent(Context context, String action, String fontName) {
        if (context != null) {
            Intent localIntent = new Intent();
            localIntent.setAction("com.off.firebase.event");
            localIntent.putExtra("event", action);
            localIntent.putExtra("name", fontName);
            context.sendBroadcast(localIntent);
        }
    }
}
