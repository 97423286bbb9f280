/*
 * Shows a launch screen whose window background and icon are chosen by comparing the package name
 * from PackageNameHolder with fixed package strings. It then logs an app_start event, wires the
 * agree toggle and posts JUMP to messageHandler. The handler is the one routing point for leaving
 * the screen: JUMP starts MainActivity and finishes this activity, while TRACK starts a
 * four-second countdown whose onFinish posts JUMP again. Both static splash flags are set true on
 * every creation, and Back is not passed to super.onKeyDown.
 */
package com.obleria.zalvovex.fonts.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.custom.PackageNameHolder;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

/**
 * Splash screen showing the app icon and an agreement toggle; it jumps
 * straight on to the MainActivity.
 */
public class OpenScreenActivity extends Activity {

    /**
     * Static, so the value is shared by every instance and visible to other classes; onCreate sets
     * both flags to true again each time it runs.
     */
    public static boolean splashShown = true;
    public static boolean splashReady = true;

    private ImageButton agreeButton;
    private SplashCountDownTimer downTimer;
    private TextView timeLeftView;
    private FcmAnalytics fcmAnalytics;

    // Agree to the agreement
    private Boolean notAgreed = true;
    /**
     * agreed and notAgreed always hold opposite values, because the click listener flips both
     * together.
     */
    private Boolean agreed = false;
    private View parent;

    private RelativeLayout openScreenLayout;
    /**
     * What values messageHandler accepts: TRACK starts the countdown and JUMP leaves for
     * MainActivity.
     */
    private static final int TRACK = 1;
    private static final int JUMP = 2;


    private RelativeLayout mainContainer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the layout is set; a null or empty name skips all branding, so the layout's
        // own background and icon remain.
        String packageName = PackageNameHolder.getInstance().getPackageName(this);

        setContentView(R.layout.activity_openscreen);
        openScreenLayout = (RelativeLayout) findViewById(R.id.openscreen_layout);
        ImageView appIcon = (ImageView) findViewById(R.id.open_icon_id);
        if (!(packageName == null || packageName.length() <= 0)) {

            // Exact string matches only; any other non-empty name reaches the last branch, which
            // pairs the zalvovex background with the bravetix launch icon.
            if (packageName.equals("com.bravetix.fonts")) {
                Drawable drawable = this.getResources().getDrawable(
                        R.drawable.bravetix_application_bg);
                getWindow().setBackgroundDrawable(drawable);
                appIcon.setImageResource(R.drawable.ic_launch_bravetix);
            } else if (packageName.equals("com.ekesoo.font")) {
                Drawable drawable = this.getResources().getDrawable(
                        R.drawable.ekesoo_application_bg);
                getWindow().setBackgroundDrawable(drawable);
                appIcon.setImageResource(R.drawable.ic_launch);
            } else if (packageName.equals("com.zalvovex")) {
                Drawable drawable = this.getResources().getDrawable(
                        R.drawable.zalvovex_application_bg);
                getWindow().setBackgroundDrawable(drawable);
                appIcon.setImageResource(R.drawable.ic_launch_lovelyfont);
            } else {
                Drawable drawable = this.getResources().getDrawable(
                        R.drawable.zalvovex_application_bg);
                getWindow().setBackgroundDrawable(drawable);
                appIcon.setImageResource(R.drawable.ic_launch_bravetix);

            }


        }

        // Logged on every onCreate, so each new instance of this screen counts as a start.
        fcmAnalytics = FcmAnalytics.getInstance(this);
        fcmAnalytics.logContentSelect("app_start", null);
        timeLeftView = (TextView) findViewById(R.id.time_left_view);
        parent = findViewById(R.id.parent);
        mainContainer = (RelativeLayout) findViewById(R.id.MainContainer);
        agreeButton = (ImageButton) findViewById(R.id.open_agree_button);
        ((TextView) findViewById(R.id.open_agree_text))
                .setOnClickListener(agreeClickListener);
        agreeButton.setOnClickListener(agreeClickListener);
        // Resets the hasClickCancel preference to false on every launch.
        PrefsUtil.putBoolean(this, "hasClickCancel", false);

        // Done before the JUMP is posted, so both flags are already true when MainActivity starts.
        OpenScreenActivity.splashShown = true;
        OpenScreenActivity.splashReady = true;

        // jump to Main Activity
        messageHandler.sendEmptyMessage(JUMP);
    }


    /**
     * Shows the whole seconds left and hands over to JUMP when the time runs out; it is used only
     * from the TRACK case.
     */
    public class SplashCountDownTimer extends CountDownTimer {

        public SplashCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The last onTick need not report zero, so onFinish writes 0 itself; any JUMP still
            // queued is removed first so only one JUMP stays pending from this path.
            timeLeftView.setText((0) + getResources().getString(R.string.second));
            if (messageHandler.hasMessages(JUMP)) {
                messageHandler.removeMessages(JUMP);
            }
            messageHandler.sendEmptyMessage(JUMP);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 2500 ms left shows as 2 followed by the seconds
            // string.
            timeLeftView.setText((millisUntilFinished / 1000) + getResources().getString(R.string.second));
        }
    }

    /**
     * One listener is shared by the text and the button, so a tap on either toggles the state, and
     * the button's selected look follows agreed.
     */
    private final View.OnClickListener agreeClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Toggle the agreement state.
            if (notAgreed) {
                agreed = true;
                notAgreed = false;
                agreeButton.setSelected(true);
            } else {
                notAgreed = true;
                agreeButton.setSelected(false);
                agreed = false;
            }
        }
    };

    /**
     * Starts the countdown on TRACK and opens the MainActivity on JUMP.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The Handler is built with no Looper on the main thread, so messages run on the UI
            // thread once onCreate has returned, never inside it.
            switch (msg.what) {
                case TRACK:
                    fcmAnalytics.logContentSelect("start_FBads", null);

                    // A 4000 ms total with a 1000 ms interval gives about four ticks and then
                    // onFinish; the timer is kept in downTimer so onDestroy can cancel it.
                    downTimer = new SplashCountDownTimer(4000, 1000);
                    downTimer.start();
                    parent.setVisibility(View.VISIBLE);
                    break;
                case JUMP:
                    openMainActivity();
                    break;
                default:
                    break;

            }
        }

    };

    /**
     * Uses an explicit intent, and finish() takes this screen off the back stack, so Back from
     * MainActivity does not come back here.
     */
    private void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(OpenScreenActivity.this, MainActivity.class);
        startActivity(intent);
        // destroy this activity after the MainActivity is launched.
        finish();

    }

    /**
     * Cancels the countdown timer if it was started.
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // downTimer stays null unless TRACK was handled; cancelling it stops a late onFinish from
        // posting JUMP after destruction.
        if (downTimer != null)
            downTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false without calling super skips Activity's own Back handling, which
            // starts in super.onKeyDown.
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }


}
