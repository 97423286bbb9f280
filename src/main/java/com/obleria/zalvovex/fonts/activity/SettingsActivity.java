/*
 * Shows a settings screen with two tappable entries: one opens a system settings screen so the
 * user can change the font size, the other tries to restore the default font by whatever route the
 * device offers. onCreate applies the theme and orientation from ThemeUtil before inflating the
 * layout, wires both text views to this activity's onClick, caches whether flip fonts are
 * supported, and sends one screen view to the analytics tracker. onClick chooses the route at
 * click time. It checks for an installed helper package first, then the cached flip-font flag,
 * then device brand checks in a fixed order. Two of the brand routes show a confirmation dialog
 * that launches another app's activity only when confirmed.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.utils.DeviceInfo;
import com.obleria.zalvovex.fonts.utils.PackageUtil;
import com.bravetix.fonts.FontsNative;

/**
 * 设置
 * @ClassName: SettingsActivity
 * @Description: Setting界面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Both views send their clicks here, and onClick tells them apart by view id.
	 */
	private TextView tvFontSize, tvDefault;
	
	/**
	 * Static, so every instance shares it; each onCreate overwrites it, and only the reset branch
	 * of onClick reads it.
	 */
	private static boolean flipFontSupported = false;
    public ThemeUtil themeUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		themeUtil = ThemeUtil.getInstance();
		// The theme has to be set before setContentView, otherwise the inflated views do not pick
		// up its attributes.
		setTheme(themeUtil.getThemeId(this));
		mOrientationPortrait = themeUtil.isPortraitOrientation(this);
		themeUtil.applyChannel(this, true);

		setContentView(R.layout.activity_settings);
		View titleBar = findViewById(R.id.title_bar);
		TitleBarHelper.styleTitleBar(titleBar, this);

		tvFontSize = (TextView) findViewById(R.id.tv_fontsize);
		tvDefault = (TextView) findViewById(R.id.tv_default);
		tvFontSize.setOnClickListener(this);
		tvDefault.setOnClickListener(this);
		// Stored once here so that each later click reuses the answer instead of querying
		// DeviceInfo again.
		flipFontSupported = DeviceInfo.getInstance(this).isFlipFontSupported();

		Tracker tracker = ((AnalyticsApplication) getApplication()).getDefaultTracker();
		tracker.setScreenName("Setting Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_fontsize:
			// Three brand or display-string tests are OR'ed together; if any one is true, the
			// general settings screen opens instead of the display settings screen.
			boolean isMiuiV6 = Build.BRAND.equals("Xiaomi");
			isMiuiV6 |= Build.DISPLAY != null && Build.DISPLAY.equalsIgnoreCase("miui");
			isMiuiV6 |= Build.DISPLAY.equals("Xiaomi");
			if (isMiuiV6) {
				Intent intent = new Intent("android.settings.SETTINGS");
				startActivityForResult(intent, 0);
			} else {
				startActivityForResult(new Intent(Settings.ACTION_DISPLAY_SETTINGS), 0);
			}
			break;
		case R.id.tv_default:
			// The first matching route wins and no later one is tried, so a device with flip-font
			// support never reaches the brand branches below.
			if (PackageUtil.isPackageInstalled(this, "com.lovelyfont.defcontainer")) {
				FontsNative.resetFont(this);
			} else {
				if (flipFontSupported) {
					// startActivity throws if the explicit component does not exist on this
					// device; the exception is only logged, so the tap then does nothing.
					try {
						Intent i = new Intent();
						i.setClassName("com.android.settings", "com.android.settings.flipfont.FontListProgressActivity");
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// If none of these brand checks match, the tap has no visible effect.
					if (DeviceInfo.isOppo()) {
						Intent i = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
					} else if (Build.BRAND.equals("Xiaomi") | (Build.DISPLAY != null && Build.DISPLAY.equalsIgnoreCase("miui")) | Build.DISPLAY.equals("Xiaomi")) {
						showMiuiRestoreDialog(getString(R.string.miui_restore_default_font));
					} else if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
						showHuaweiRestoreDialog(getString(R.string.huawei_restore_default_font));
					} else if (DeviceInfo.isLenovo()) {
						try {
							Intent i = new Intent();
							i.setClassName("com.lenovo.themecenter", "com.lenovo.themecenter.ui.HomeActivity");
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Builds a dialog that has only a confirm button; dismissing it by back or by tapping outside
	 * does nothing, while confirming opens a fixed system settings component in a new task.
	 */
	private void showMiuiRestoreDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.restore_default_font);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.usefont_alertdialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.MiuiSettings"));
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Same dialog shape as showMiuiRestoreDialog, but confirming opens a theme manager activity
     * instead of a settings screen.
     */
    private void showHuaweiRestoreDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.restore_default_font);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.usefont_alertdialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent();
                intent.setClassName("com.huawei.android.thememanager", "com.huawei.android.thememanager.HwThemeManagerActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        builder.show();
    }

}
