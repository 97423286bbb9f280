/*
 * Shows an about screen with the app version and two links, and reports the screen view and each
 * link click to an analytics tracker. onCreate applies the theme and orientation flag, inflates
 * the layout, fills the version text from getVersionName and registers this activity as the click
 * listener, so onClick relies on the tracker set there. Each link tries to launch an installed app
 * by package name and falls back to a web page when no launch intent exists.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;

/**
 * FileName : AboutActivity.java
 * Description : AboutActivity Class
 */
public class AboutActivity extends BaseActivity implements OnClickListener {

	private TextView versionText;
	private TextView facebookText;
	private TextView commentText;
	private View titleBar;
	private Tracker tracker;
	public ThemeUtil themeUtil = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		themeUtil = ThemeUtil.getInstance();
		// The theme is set before setContentView because views take their styling when inflated;
		// mOrientationPortrait is read later by BaseActivity.onResume.
		setTheme(themeUtil.getThemeId(this));
		mOrientationPortrait = themeUtil.isPortraitOrientation(this);
		themeUtil.applyChannel(this, true);
		setContentView(R.layout.activity_about);

		titleBar = findViewById(R.id.title_bar);
		TitleBarHelper.styleTitleBar(titleBar, this);
		// Init Widgets
		versionText = (TextView) findViewById(R.id.tv_version);


		versionText.setText(getVersionName());
		facebookText = (TextView) findViewById(R.id.tv_facebook);
		commentText = (TextView) findViewById(R.id.tv_comment);
		facebookText.setOnClickListener(this);
		commentText.setOnClickListener(this);

		// Obtain the shared Tracker instance.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		// Kept in a field because onClick sends its click events through it.
		tracker = application.getDefaultTracker();
		tracker.setScreenName("About Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	

	@Override
	public void onClick(View v) {
		PackageManager packageManager = this.getPackageManager();
		Intent intent ;
		switch (v.getId()) {
		case R.id.tv_facebook: // Facebook
			tracker.send(new HitBuilders.EventBuilder().setCategory(
					"About-F").setAction(
					getString(R.string.click_facebook)).build());
			// getLaunchIntentForPackage returns null when the Facebook app is not installed, which
			// selects the browser fallback below.
			intent = packageManager.getLaunchIntentForPackage("com.facebook.katana");
			if (null == intent) {
				intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://www.facebook.com/BaBel-Font-Font-Manager-269842410053025");
				intent.setData(content_url);
				this.startActivity(intent);
			} else {
				// These flags open the other app in its own task rather than stacking its launcher
				// activity on this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			}
			break;
		case R.id.tv_comment: // Comment
			tracker.send(new HitBuilders.EventBuilder().setCategory("About-C")
					.setAction(getString(R.string.click_comment)).build());
			// Same pattern for the store app: its own launch intent when installed, otherwise the
			// store web page.
			intent = packageManager.getLaunchIntentForPackage("com.android.vending");
			if(null == intent) {
				intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("https://play.google.com/store");
				intent.setData(content_url);
				this.startActivity(intent);
			}else{
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				this.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

    /**
     * Get the app version
     * @return app version
     */
    public String getVersionName() {
        // Starts empty so any failure returns "" with no prefix; on success the result is the
        // app_version_name string followed by versionName, so a prefix "V" and versionName "1.2"
        // would give "V1.2".
        String version = "";
        try {
            version = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
            version = this.getString(R.string.app_version_name) + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
