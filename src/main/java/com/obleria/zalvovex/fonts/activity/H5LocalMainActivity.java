/*
 * Hosts the local font list screen, whose body lives in the H5LocalFragment appended to the
 * fragments list. onCreate applies the theme, orientation flag and channel before inflating the
 * layout, then binds the title bar views, logs an open event and styles the bar. The menu key is
 * intercepted to open a settings popup, which also shows the saved avatar and user name when
 * either login flag is set.
 */
package com.obleria.zalvovex.fonts.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.google.android.gms.analytics.Tracker;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.fragment.H5LocalFragment;
import com.obleria.zalvovex.fonts.ui.UpopupWindow;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.utils.LoginIconStore;
import com.obleria.zalvovex.fonts.utils.LocaleUtils;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * 本地字体列表界面，按菜单键弹出设置菜单
 */
public class H5LocalMainActivity extends BaseFragmentActivity
{
	private Tracker tracker;
	private FcmAnalytics eventLogger;
	private ThemeUtil themeUtil;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		themeUtil=ThemeUtil.getInstance();
		// The theme has to be set before setContentView, otherwise the inflated views would not
		// pick it up.
		setTheme(themeUtil.getThemeId(this));
		this.portraitLocked=themeUtil.isPortraitOrientation(this);
		themeUtil.applyChannel(this, true);
		setContentView(R.layout.h5_local_main_activity);
		// actionBar
		titleText=(TextView)findViewById(R.id.title_tab_text);
		titleBar=findViewById(R.id.title_bar);
		backButton=(ImageButton)findViewById(R.id.img_back);

		fragments.add(new H5LocalFragment());

		// actionBar
		TitleBarHelper.styleTitleText(titleText, this);

		// Casting getApplication() throws ClassCastException unless the app runs with
		// AnalyticsApplication as its Application class.
		tracker=((AnalyticsApplication)this.getApplication()).getDefaultTracker();
		eventLogger=FcmAnalytics.getInstance(this);
		eventLogger.logContentSelect(getResources().getString(R.string.fb_local_open),null);
		// 从右到左的语言下翻转返回按钮
		if(LocaleUtils.isRightToLeft())
			backButton.setRotation(backButton.getRotation()+180);
		// Must run after the findViewById calls above, since it dereferences titleBar, titleText
		// and backButton.
		applyTitleBarStyle();
	}

	/**
	 * Forces a white bar, black title text and the black back arrow, then lets TitleBarHelper
	 * apply its shared bar styling on top.
	 */
	private void applyTitleBarStyle()
	{
		titleBar.setBackgroundColor(Color.WHITE);
		titleText.setTextColor(Color.BLACK);
		backButton.setImageResource(R.drawable.back_left_black);
		TitleBarHelper.styleTitleBar(titleBar, this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is consumed by returning true, so the base class never sees it; every other
		// key goes to super.
		if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			// 显示菜单
			this.showMenuPopup();
			return true;
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}

	private ImageButton backButton;

	private TextView titleText;
	private View titleBar;

	private List<Fragment> fragments=new ArrayList<>();

	 	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	/**
	 * ActionBar 点击事件
	 */
	public void onBack(View view)
	{
		onBackPressed();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private void showMenuPopup()
	{
		View contentView=LayoutInflater.from(this).inflate(R.layout.menu_dialog,null);
		// The popup's avatarView and userNameView are read after showSettingsMenu, so that call
		// has to come first for the login fields to be filled in.
		final UpopupWindow popupWindow = new UpopupWindow(this);
		popupWindow.setActivity(this);
		popupWindow.showSettingsMenu(contentView, tracker, eventLogger, null);
		// 首先显示登录的图标
		boolean isFacebookLogin = PrefsUtil.getBoolean(this, "isFacebookLogin");
		// Either stored login flag counts as logged in; with both false the popup keeps whatever
		// avatar and name its own layout shows.
		boolean isLogin = isFacebookLogin||PrefsUtil.getBoolean(this, "isGoogleLogin");
		if(isLogin)
		{
			Bitmap loginIcon = LoginIconStore.loadLoginIcon(this);
			popupWindow.avatarView.setImageBitmap(loginIcon);
			String userName = PrefsUtil.getString(this, "USER_NAME");
			popupWindow.userNameView.setText(userName);
		}
	}
}
