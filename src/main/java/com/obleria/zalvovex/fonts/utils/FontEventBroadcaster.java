/*
 * Sends an analytics event as an implicit broadcast, with the action under "event" and the font
 * name under "name"; a null context sends nothing.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.content.Intent;

public class FontEventBroadcaster {

    public static void sendFirebaseEvent(Context context, String action, String fontName) {
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction("com.off.firebase.event");
            intent.putExtra("event", action);
            intent.putExtra("name", fontName);
            context.sendBroadcast(intent);
        }
    }
}
