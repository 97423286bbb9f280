/*
 * Builds and shows the app's popups: a share sheet, a side settings menu and a full-screen login
 * chooser. The last two are anchored to the activity's title view. setActivity must be called
 * before any of these windows is shown or dismissed, because the menus and their dismiss listeners
 * read the activity window. Clicks on login entries are forwarded to the registered LoginListener.
 * Results come back through showGoogleSignOut, setUserProfile and showLogoutSuccess, which update
 * views captured by the latest showSettingsMenu call. Profile pictures download on an AsyncTask
 * and are saved through LoginIconStore.
 */
package com.obleria.zalvovex.fonts.ui;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ekesoo.font.R;
import com.facebook.FacebookSdk;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.Tracker;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.activity.AgreementActivity;
import com.obleria.zalvovex.fonts.activity.FAQActivity;
import com.obleria.zalvovex.fonts.activity.FeedBackActivity;
import com.obleria.zalvovex.fonts.activity.PurchasingActivity;
import com.obleria.zalvovex.fonts.manager.GlobalFlags;
import com.obleria.zalvovex.fonts.service.AutoUseFontService;
import com.obleria.zalvovex.fonts.utils.LoginIconStore;
import com.obleria.zalvovex.fonts.utils.ShareHelper;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class UpopupWindow {
	/**
	 * The settings menu window. It is replaced on each showSettingsMenu call and dismissed by
	 * showLoginMenu, so that menu must have been built first.
	 */
	public PopupWindow popupWindow;
	private static String TAG = "ICEICE";
	private Context context = null;
	private RelativeLayout overlayLayout = null;
	private RelativeLayout contentLayout = null;
	/**
	 * Set through setActivity. Every show method and dismiss listener reads this activity's
	 * window, so it must be set first.
	 */
	private Activity activity;
	private ShareHelper shareHelper;
	/**
	 * Its visibility acts as the signed-in flag: while it is VISIBLE, every login entry in the
	 * settings menu only shows a toast.
	 */
	private LinearLayout googleSignOutLayout;
	private LinearLayout loginLayout;
	private LoginListener loginListener;
	public MyImageview avatarView;
	/**
	 * The most recent login menu, kept so dismissLoginDialog can close it later.
	 */
	private PopupWindow loginPopup;
	public TextView userNameView;
	/**
	 * Keeps the application context for prefs, toasts, intents and the ShareHelper singleton;
	 * screens themselves are started through the activity field.
	 */
	public UpopupWindow(Context context) {
		this.context = context.getApplicationContext();
		shareHelper = ShareHelper.getInstance(this.context);
	}

	public PopupWindow createShareWindow(View contentView, final Tracker tracker, final FcmAnalytics fcmAnalytics, ShareDialog shareDialog){
		final PopupWindow window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Facebook
		TextView fbView = (TextView) contentView.findViewById(R.id.tv_facebook);
		// Gmail
		TextView gmailView = (TextView) contentView.findViewById(R.id.tv_gmail);
		// twitter
		TextView twitView = (TextView) contentView.findViewById(R.id.tv_twitter);
		// cancel
		ImageView cancel = (ImageView)contentView.findViewById(R.id.cancel_share);
		// Each view is wired through ShareHelper with its own index from 0 to 3. Only the Facebook
		// entry gets the ShareDialog. The window is returned unshown, at full width and content
		// height.
		shareHelper.setShareListeners(fbView, 0, tracker, fcmAnalytics, window, shareDialog);
		shareHelper.setShareListeners(gmailView, 1, tracker, fcmAnalytics, window, null);
		shareHelper.setShareListeners(twitView, 2, tracker, fcmAnalytics, window, null);
		shareHelper.setShareListeners(cancel, 3, tracker, fcmAnalytics, window, null);
		// Passes false, so this window is not outside-touchable, unlike the settings menu. Its
		// dismiss listener still restores full window opacity.
		setupPopup(window, false);
		return window;
	}

	public void showSettingsMenu(View contentView, final Tracker tracker, final FcmAnalytics fcmAnalytics, final View arrow){
		final WindowManager.LayoutParams layoutParams = activity.getWindow()
				.getAttributes();
		// Dims the whole activity window to 40% opacity while the menu is open; the dismiss
		// listener set below resets it to 1.
		layoutParams.alpha = 0.4f;
		activity.getWindow().setAttributes(layoutParams);
		WindowManager wm = activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		// Two thirds of the screen width, using integer math: a width of 1080 gives 1080/3*2 =
		// 720.
		popupWindow = new PopupWindow(contentView, width/3*2, ViewGroup.LayoutParams.WRAP_CONTENT);
		View fontSize = contentView.findViewById(R.id.layout_font_size);
		View facebook = contentView.findViewById(R.id.layout_facebook);
		View comment = contentView.findViewById(R.id.layout_comment);
		View feedback = contentView.findViewById(R.id.layout_feedback);
		View faq = contentView.findViewById(R.id.layout_faq);
		View agreement = contentView.findViewById(R.id.layout_agreement);
		View buy = contentView.findViewById(R.id.layout_buy);
		contentView.findViewById(R.id.layout_auto_use);
		TextView googleLoginTextView = (TextView) contentView.findViewById(R.id.google_sign_in);
		TextView fbLoginTextView = (TextView) contentView.findViewById(R.id.fb_sign_in);
		googleSignOutLayout = (LinearLayout) contentView.findViewById(R.id.google_sign_out);
		final ToggleButton autoUseToggle = (ToggleButton)contentView.findViewById(R.id.btn_toggle);
		// The toggle starts from the stored "need_switch_font" flag, which defaults to false. It
		// is set before its listener is attached below, so this initial setChecked neither
		// restarts nor stops the service.
		autoUseToggle.setChecked(PrefsUtil.getBooleanWithDefault(context, "need_switch_font", false));
		avatarView =(MyImageview)contentView.findViewById(R.id.iv_user_icon);
		// Hidden each time the menu is built, so a fresh menu treats the user as signed out until
		// showGoogleSignOut runs.
		googleSignOutLayout.setVisibility(View.INVISIBLE);
		userNameView = (TextView) contentView.findViewById(R.id.tv_user_name);
		loginLayout = (LinearLayout) contentView.findViewById(R.id.layout_login);
		LinearLayout googleLoginLayout = (LinearLayout) contentView.findViewById(R.id.ll_google_login);
		// The Google login entry stays only while GlobalFlags.enabled is true.
		if (!GlobalFlags.enabled) {
			googleLoginLayout.setVisibility(View.GONE);
		}

		fontSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fcmAnalytics.logContentSelect("click fontsize", null);

				// get manufacturer name for specifics
				final String manufacturer = Build.BRAND;
				// Xiaomi devices, matched by brand or by a display string of "miui" or "Xiaomi",
				// open the general settings screen. All other devices open display settings.
				if (manufacturer.equals("Xiaomi") | (Build.DISPLAY != null && Build.DISPLAY.equalsIgnoreCase("miui")) | Build.DISPLAY.equals("Xiaomi")) {
					Intent intent = new Intent("android.settings.SETTINGS");
					activity.startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
					activity.startActivityForResult(intent, 0);
				}
				popupWindow.dismiss();
			}
		});

		facebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final PackageManager pm = context.getPackageManager();
				fcmAnalytics.logContentSelect("facebookpage", null);
				Intent intent=pm.getLaunchIntentForPackage("com.facebook.katana");
				if (intent == null) {
					Intent webIntent = new Intent();
					webIntent.setAction(Intent.ACTION_VIEW);
					webIntent.setData(Uri.parse("https://www.facebook.com/example-page-100000000000000"));
					activity.startActivity(webIntent);
				} else{
					try {
						Intent pageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
						pageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
								Intent.FLAG_ACTIVITY_CLEAR_TOP |
								Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						activity.startActivity(pageIntent);
					} catch (Exception e) {
						Intent webIntent = new Intent();
						webIntent.setAction(Intent.ACTION_VIEW);
						webIntent.setData(Uri.parse("https://www.facebook.com/example-page-100000000000000"));
						activity.startActivity(webIntent);
					}
				}
				popupWindow.dismiss();
			}
		});

		comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fcmAnalytics.logContentSelect("Review", null);
				PackageManager pm = context.getPackageManager();
				Intent intent = pm.getLaunchIntentForPackage("com.android.vending");
				// Without a launchable Play Store app, the store website opens. Otherwise the
				// store app's launch intent is started.
				if (intent == null) {
					Intent googleIntent = new Intent();
					googleIntent.setAction(Intent.ACTION_VIEW);
					googleIntent.setData(Uri.parse("https://play.google.com/store"));
					activity.startActivity(googleIntent);
				} else {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					activity.startActivity(intent);
				}
				popupWindow.dismiss();
			}
		});

		feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fcmAnalytics.logContentSelect("feedback", null);
				Intent intent = new Intent();
				intent.setClass(context, FeedBackActivity.class);
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
		});

		faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fcmAnalytics.logContentSelect("FAQ_browser", null);
				Intent intent = new Intent();
				intent.setClass(context, FAQActivity.class);
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
		});

		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fcmAnalytics.logContentSelect("Agreement", null);
				Intent intent = new Intent();
				intent.setClass(context, AgreementActivity.class);
				activity.startActivity(intent);
				popupWindow.dismiss();
			}
		});

		googleLoginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fcmAnalytics.logContentSelect("google_login", null);
				// A VISIBLE sign-out row means someone is signed in, so a second login is refused
				// with login_toast. The same toast shows when no listener is set.
				int signOutVisibility = googleSignOutLayout.getVisibility();
				if (loginListener != null && signOutVisibility != View.VISIBLE) {
					loginListener.onGoogleLogin();
				} else {
					Toast.makeText(FacebookSdk.getApplicationContext(), R.string.login_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});

		googleSignOutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a listener the click does nothing. Otherwise the UI is reset to the
				// signed-out state right after logout is requested, without waiting for any
				// result.
				if (loginListener != null) {
					loginListener.onGoogleLogout();
					googleSignOutLayout.setVisibility(View.INVISIBLE);
					avatarView.setImageResource(R.drawable.user_icon);
					userNameView.setText("Login");
				}
			}
		});

		fbLoginTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fcmAnalytics.logContentSelect("facebook_login", null);
				// Same guard as the Google entry: login goes ahead only with a listener and while
				// the sign-out row is not VISIBLE.
				int signOutVisibility = googleSignOutLayout.getVisibility();
				if (loginListener != null && signOutVisibility != View.VISIBLE) {
					loginListener.onFacebookLogin();
				} else {
					Toast.makeText(FacebookSdk.getApplicationContext(), R.string.login_toast, Toast.LENGTH_SHORT).show();
				}
			}
		});

		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fcmAnalytics.logContentSelect("remove_ads", null);
				// Starts as false, so an exception from checkPurchaseService leaves the menu open
				// and skips the purchase screen.
				boolean serviceisAvailable = false;
				try {
					serviceisAvailable = checkPurchaseService();
				}catch (Exception e){
					e.printStackTrace();
				}
				if (serviceisAvailable) {
					Intent intent = new Intent();
					intent.setClass(context, PurchasingActivity.class);
					activity.startActivity(intent);
					popupWindow.dismiss();
				}
			}
		});

		loginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fcmAnalytics.logContentSelect("login", null);
				int signOutVisibility = googleSignOutLayout.getVisibility();
				if (loginListener != null && signOutVisibility != View.VISIBLE) {
					loginListener.onLogin();
				} else {
					// Unlike the Google and Facebook entries, a missing listener here shows
					// login_fail instead of login_toast.
					if (loginListener != null) {
						Toast.makeText(FacebookSdk.getApplicationContext(), R.string.login_toast, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(FacebookSdk.getApplicationContext(), R.string.login_fail, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		autoUseToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Log.i("lt_debug", "status " + isChecked);
				// The choice is saved first, then auto-use is restarted or stopped through
				// AutoUseFontService.
				PrefsUtil.putBoolean(context, "need_switch_font", isChecked);
				if (isChecked) {
					AutoUseFontService.restartAutoUse(context);
				} else{
					AutoUseFontService.stopAutoUse(context);
				}
			}
		});

		// 设置PopupWindow的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置PopupWindow是否能响应外部点击事件
		setupPopup(popupWindow, true);

		// 设置PopupWindow的Touch事件拦截器
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// Outside touches, enabled by setupPopup, dismiss the menu and are consumed. All
				// other events return false so they reach the menu content.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					flag = true;
				}
				return flag;
			}
		});

		int gravity = 0;
		// In RTL locales the menu slides in from the right with popupAnimation; LTR locales use
		// dialogWindowAnim from the left.
		if (isRightToLeft()){
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			gravity = android.view.Gravity.RIGHT;
		} else {
			popupWindow.setAnimationStyle(R.style.dialogWindowAnim);
			gravity = android.view.Gravity.LEFT;
		}
		// This replaces the dismiss listener set in setupPopup. It restores full opacity and also
		// turns the arrow back by 90 degrees, undoing the +90 applied when the menu opens.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
				layoutParams.alpha = 1f;
				activity.getWindow().setAttributes(layoutParams);
				if (arrow != null) {
					// Rotation is relative to the current angle, so an arrow at 90 returns to 0.
					ObjectAnimator over = ObjectAnimator.ofFloat(arrow, "rotation",
							arrow.getRotation(), arrow.getRotation() - 90);
					over.setDuration(300);
					over.start();
				}
			}
		});

		// The anchor view only supplies the window token; the position comes from gravity with
		// zero offsets.
		View content = activity.findViewById(R.id.title_tab_text);
		popupWindow.showAtLocation(content, gravity, 0, 0);
		if (arrow != null){
			ObjectAnimator set = ObjectAnimator.ofFloat(arrow, "rotation",
					arrow.getRotation(), arrow.getRotation() + 90);

			set.setDuration(300);
			set.start();
		}
	}

	/**
	 * Shared window setup: always focusable and touchable, with outside-touchable taken from flag.
	 * Its dismiss listener restores the activity window to full opacity, unless a caller later
	 * sets its own listener, which replaces it.
	 */
	private void setupPopup(PopupWindow window, boolean flag){
		window.setOutsideTouchable(flag);
		// 设置可以获得焦点
		window.setFocusable(true);
		// 设置PopupWindow可以响应点击事件
		window.setTouchable(true);

		// 监听popup window 消失，变更背景
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams layoutParams = activity.getWindow()
						.getAttributes();
				layoutParams.alpha = 1f;
				activity.getWindow().setAttributes(layoutParams);
			}
		});
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setLoginListener(LoginListener listener){
		this.loginListener = listener;
	}

	/**
	 * RTL is checked only on API 17 and up, where TextUtils.getLayoutDirectionFromLocale exists;
	 * older devices always get false.
	 */
	public static boolean isRightToLeft() {
		Locale locale = Locale.getDefault();
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
				TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
	}

	/**
	 * Marks the signed-in state. Does nothing if no settings menu has been built yet, because the
	 * layout is captured there.
	 */
	public void showGoogleSignOut(){
		if(googleSignOutLayout != null) {
			googleSignOutLayout.setVisibility(View.VISIBLE);
			Log.d("ICEICE", "getVisibility" + googleSignOutLayout.getVisibility());
		}
	}

	/**
	 * avatarView and userNameView come from the last showSettingsMenu call, which must have run
	 * first. The name shows at once and is stored under USER_NAME, while the image loads in the
	 * background.
	 */
	public void setUserProfile(String url, String name){
		new LoadProfileImage(avatarView).execute(url);
		userNameView.setText(name);
		PrefsUtil.putString(context, "USER_NAME", name);
	}

	public void showLogoutSuccess(){
		Toast.makeText(FacebookSdk.getApplicationContext(), R.string.logout_success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens a full-width, full-height login chooser with the same RTL-dependent side and animation
	 * as the settings menu.
	 */
	public void showLoginMenu(View contentView){
		final WindowManager.LayoutParams layoutParams = activity.getWindow()
				.getAttributes();
		activity.getWindow().setAttributes(layoutParams);
		WindowManager wm = activity.getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		final PopupWindow loginMenu = new PopupWindow(contentView, width, ViewGroup.LayoutParams.MATCH_PARENT);
		// Kept so dismissLoginDialog can close this menu from outside.
		loginPopup = loginMenu;
		loginMenu.setFocusable(true);
		loginMenu.setOutsideTouchable(true);
		loginMenu.update();
		LinearLayout facebookLoginLayout = (LinearLayout) contentView.findViewById(R.id.layout_facebook_login);
		LinearLayout googleLoginLayout=(LinearLayout) contentView.findViewById(R.id.layout_google_login);

		facebookLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the Facebook entry does nothing and the menu stays open.
				if (loginListener != null) {
					loginListener.onFacebookLogin();
					loginMenu.dismiss();
				}
			}
		});

		googleLoginLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginListener.onGoogleLogin();
				loginMenu.dismiss();
			}
		});

		loginMenu.setBackgroundDrawable(new BitmapDrawable());

		// As in the settings menu, an outside touch dismisses the login menu and is consumed.
		loginMenu.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					loginMenu.dismiss();
					flag = true;
				}
				return flag;
			}
		});

		int gravity = 0;
		if (isRightToLeft()){
			loginMenu.setAnimationStyle(R.style.popupAnimation);
			gravity = android.view.Gravity.RIGHT;
		} else {
			loginMenu.setAnimationStyle(R.style.dialogWindowAnim);
			gravity = android.view.Gravity.LEFT;
		}

		View content = activity.findViewById(R.id.title_tab_text);
		// Dismissing the settings menu fires its listener, which restores full opacity and turns
		// the arrow back before the login menu appears.
		popupWindow.dismiss();
		loginMenu.showAtLocation(content, gravity, 0, 0);
	}

	/**
	 * Closes the login menu opened by showLoginMenu, if it is showing.
	 */
	public void dismissLoginDialog() {
		if (loginPopup != null && loginPopup.isShowing()) {
			loginPopup.dismiss();
		}
	}

	/**
	 * 0 is ConnectionResult.SUCCESS. Any other status from Google Play services shows the
	 * purchase_service_available message and returns false.
	 */
	private boolean checkPurchaseService() {
		boolean result = true;
		int isGPlayServiceAvailable = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (isGPlayServiceAvailable != 0) {
			result = false;
		}
		if (!result) {
			// Do necessary prompt
			Toast.makeText(context, context.getResources().getString(R.string.purchase_service_available), Toast.LENGTH_SHORT).show();
		}
		return result;
	}

	/**
	 * Downloads one image URL in the background. On success it shows the image, makes the avatar
	 * visible and saves the bitmap through LoginIconStore. A failed download leaves the current
	 * image as it is.
	 */
	public class LoadProfileImage extends AsyncTask<String, Void, Bitmap> {
		ImageView imageView;

		public LoadProfileImage(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			// Only the first argument is read, and setUserProfile always passes exactly one URL.
			String url = urls[0];
			Log.d(TAG, "URL " + url);
			Bitmap icon = null;
			// Try-with-resources closes the stream whether decoding succeeds or fails.
			// decodeStream returns null for data it cannot decode, and onPostExecute ignores that
			// null.
			try (InputStream in = new URL(url).openStream()) {
				icon = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return icon;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				imageView.setImageBitmap(result);
				// setUserProfile passes avatarView as imageView, so the image and this visibility
				// change apply to the same view.
				avatarView.setVisibility(View.VISIBLE);
				LoginIconStore.saveLoginIcon(result, context);
			}

		}

	}

}
