package com.obleria.zalvovex.fonts.manager;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;

import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.upgrade.FontUManagerService;
import com.obleria.zalvovex.fonts.utils.ResourceHelper;

import java.util.Locale;

/**
 * Hidden diagnostics dialog, opened by tapping rapidly on one specific font path.
 */
public class AppInfoDialog {

    /**
     * Static, so one counter is shared by all callers for the life of the process.
     */
    private static int tapCount = 0;
    private static long lastTapTime;

    public static void showInfoOnRepeatedTaps(final Context context, String uri) {
        final DeviceInfos deviceInfos = DeviceInfos.getInstance((Application) context.getApplicationContext());

        // Only taps on exactly this path count. Any other uri leaves the counter and timer
        // untouched.
        if (uri == null || !uri.equals("/system/fonts/Roboto-Regular.ttf")) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Taps are timed with uptime, which excludes deep sleep. A tap within 500 ms of the
        // previous one increments the count. A slower tap resets it to 0 and is not counted.
        boolean isRapid = now - lastTapTime < 500;
        lastTapTime = now;

        if (isRapid) {
            tapCount += 1;
        } else {
            tapCount = 0;
            return;
        }

        // The first tap of a burst only resets the count, so the dialog opens on the seventh rapid
        // tap. Further rapid taps pass 6 and do not reopen it until a pause.
        if (6 == tapCount) {
            Resources res = context.getResources();
            new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setMessage(
                            res.getString(ResourceHelper.getStringId(context, "UMENG_CHANNEL"))
                                    + deviceInfos.getChannel() + "\n"
                                    + res.getString(ResourceHelper.getStringId(context, "BUSINESS_AFFAIRS"))
                                    + deviceInfos.getBusinessAffairs() + "\n"
                                    + res.getString(ResourceHelper.getStringId(context, "app_version_name"))
                                    + deviceInfos.getVersionName() + "\n"
                                    + res.getString(ResourceHelper.getStringId(context, "MIGRATE_NUM"))
                                    + deviceInfos.getMigrateNum() + "\n"
                                    + res.getString(ResourceHelper.getStringId(context, "MIGRATE_STAFF"))
                                    + deviceInfos.getMigrateStaff() + "\n"
                                    + "Language : " + Locale.getDefault().getLanguage() + "_"
                                    + Locale.getDefault().getCountry() + "\n"
                                    + "MCC : " + deviceInfos.getSimMcc() + "  MNC : " + deviceInfos.getSimMnc()
                                    + "\n"
                                    + "PayVersion : " + deviceInfos.getPayVersion()
                                    + "\n"
                                    + "installId : " + InstallationManager.getInstance(context).getInstallationId()
                    )
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK is the only way out of this non-cancelable dialog, so
                                    // debug mode is always switched off again here.
                                    AlarmScheduler.setDebugMode(false);
                                    startPollingService(context);
                                }
                            }
                    ).show();

            // Debug mode stays on while the dialog is visible. Polling is restarted so the service
            // picks up the new mode.
            AlarmScheduler.setDebugMode(true);
            startPollingService(context);
        }
    }

    private static void startPollingService(Context context){
        Intent requestUpdateIntent = new Intent(context, FontUManagerService.class);
        requestUpdateIntent.setAction("com.zalvovex.POLLINGUPDATE");
        context.startService(requestUpdateIntent);
    }
}
