/*
 * Base activity that forces sensor portrait on resume when a subclass has set
 * mOrientationPortrait, and calls ThemeManager refreshTheme on every resume and openThemeManager
 * on every pause.
 */
package com.obleria.zalvovex.fonts.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.obleria.zalvovex.fonts.data.ThemeManager;

public class BaseActivity extends Activity {

	public boolean mOrientationPortrait = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Takes a View so layouts can name it as a click handler; it acts like the back key.
	 */
	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	protected void onResume() {

		if (mOrientationPortrait && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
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
