/*
 * Fragment-based counterpart of BaseActivity, with the same portrait lock through portraitLocked
 * and the same ThemeManager calls on resume and pause. It also schedules an open report to
 * CloudReporter five seconds after each onCreate.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.connectivity.CtaPermission;
import com.obleria.zalvovex.fonts.data.ThemeManager;
import com.obleria.zalvovex.fonts.network.CloudReporter;

public class BaseFragmentActivity extends FragmentActivity {
    public boolean portraitLocked = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The network permission is checked when the runnable fires, not when it is posted;
        // nothing removes the runnable, so it runs even if the activity has finished by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CtaPermission.getInstance(BaseFragmentActivity.this).isNetworkAllowed()) {
                    CloudReporter.getInstance((FontsApplication) getApplicationContext()).reportFontOpen("1", null, null);
                }
            }
        }, 5000);
    }

    @Override
    protected void onResume() {

        // Requests sensor portrait only when portraitLocked is set and the current request
        // differs.
        if (portraitLocked && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onResume();
        ThemeManager.getInstance().refreshTheme(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ThemeManager.getInstance().openThemeManager(this);
    }
}
