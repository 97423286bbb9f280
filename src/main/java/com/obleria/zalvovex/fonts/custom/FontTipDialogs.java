/*
 * Static helpers that show tip dialogs and send the user to system settings screens. Each takes a
 * Context and builds its dialog, intent or toast on the spot, with no shared state.
 */
package com.obleria.zalvovex.fonts.custom;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.utils.FontInstaller;

import java.util.List;

public class FontTipDialogs {

    /**
     * Shows a title and message with OK and cancel buttons, and both buttons only close the
     * dialog.
     */
    public static void showRootTipsDialog(final Context context, FontInstaller installer) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.root_tips_title))
                .setMessage(context.getString(R.string.root_tips_message))
                .setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), null).create().show();
    }

    public static void showColorOsTipsDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle(context.getString(R.string.coloros_tips_title))
                .setMessage(context.getString(R.string.coloros_tips_message))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation toast is shown before the display settings screen
                        // opens. FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not
                        // an Activity.
                        Toast.makeText(context, context.getString(R.string.coloros_toast_tips_success), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                }).setNegativeButton(context.getResources().getString(android.R.string.cancel), null).create().show();
    }


    public static void openSamsungFontSettings(final Context context) {

        ComponentName comp = new ComponentName("com.android.settings", "com.android.settings.FontPreview");

        Intent intent = new Intent();
        intent.setComponent(comp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.resolveActivity(context.getPackageManager());
        // Checking for a matching activity first avoids an ActivityNotFoundException on devices
        // without that settings component; in that case a toast is shown instead.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.samsung_jump_alert, Toast.LENGTH_LONG).show();
        }
        // The second toast is posted 3000 ms later whether or not the screen opened. new Handler()
        // binds to the calling thread's Looper, so this must run on a thread that has one, such as
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.samsung_change_alert, Toast.LENGTH_LONG).show();
            }
        }, 3000);

    }
}
