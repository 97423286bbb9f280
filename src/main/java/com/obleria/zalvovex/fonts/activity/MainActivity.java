/*
 * Runs the app's home screen: a web page under a styled title bar, a settings menu and a share
 * popup, Google and Facebook sign-in passed on to Firebase Auth, a Remote Config fetch and an
 * in-app purchase check. onCreate sets things up in a fixed order: theme, analytics, the Facebook
 * SDK and its callback manager, the layout, the views and listeners in initViews, then the
 * UpopupWindow that calls back through LoginListener, and finally remote config and billing.
 * Clicks and the menu key post small integer messages to messageHandler, which opens the menu or
 * share popup. Sign-in results come back through onActivityResult; both providers then sign into
 * Firebase and store login flags in preferences, and showMenuDialog later reads those flags to
 * fill the user area.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.application.FontsApplication;
import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.connectivity.CtaPermission;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.data.ThemeManager;
import com.obleria.zalvovex.fonts.fragment.BaseFontFragment;
import com.obleria.zalvovex.fonts.guide.DensityUtil;
import com.obleria.zalvovex.fonts.network.CloudReporter;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.ui.H5WebView;
import com.obleria.zalvovex.fonts.ui.LoginListener;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.ui.UpopupWindow;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabHelper;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabResult;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.ProductInventory;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Implements the Google connection callbacks and LoginListener itself, so the activity passes this
 * to the GoogleApiClient builder and to the UpopupWindow, which calls onLogin, onGoogleLogin,
 * onGoogleLogout and onFacebookLogin.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LoginListener {
	
    private static String TAG = "lym";
    
    //for Google
    public static int RC_GOOGLE_SIGN_IN = 9001;

    //*************** Google *********************
    private GoogleSignInOptions googleSignInOptions;
    /**
     * Stays null until the first onGoogleLogin builds it. The auth state listener treats a
     * non-null client as a sign that Google sign-in was started.
     */
    private GoogleApiClient googleApiClient;

    //*************** Facebook *********************
    private boolean facebookSignedIn = false;
    /**
     * One callback manager serves both the share dialog and the LoginManager login callback. It
     * only receives results because onActivityResult forwards every result to it.
     */
    private CallbackManager callbackManager;

    private FirebaseAuth firebaseAuth;

    /**
     * Set in the auth listener to the string form of the Firebase user's photo URL, and passed to
     * setUserProfile as the first argument.
     */
    private String userEmail = null;
    /**
     * Default display name until a signed-in Firebase user replaces it.
     */
    private String userName = "Bable Font";

    /**
     * Registered in onStart and removed in onStop, so profile updates only reach the menu while
     * the activity is visible.
     */
    private FirebaseAuth.AuthStateListener authStateListener;


    private Tracker tracker;
    private LayoutInflater inflater;

    private H5WebView webView;

    // Title bar buttons

    private TextView titleTab;

    private TextView modeSettings;
    private TextView appShare;
    private View wrapperMenu;
    private View titleBar;

    //    **popupWindow
    private PopupWindow customDialog;
    private View customDialogView;
    /**
     * Firebase Analytics event logger used for open, browser and menu or share events.
     */
    private FcmAnalytics eventLogger;
    private PrefsUtil prefs;
    /**
     * Rebuilt with the pattern yyyy-MM-dd each time a login is stored. Only day-level comparisons
     * are made with it.
     */
    private SimpleDateFormat dateFormat;
    private GoogleSignInAccount googleAccount;
    /**
     * Today's date as text, compared with the stored DATE_GOOGLE value to store login details at
     * most once per day.
     */
    private String todayDate;
    /**
     * Owns the menu, login and share popups. It calls back into this activity through
     * LoginListener.
     */
    private UpopupWindow dialogPopup;
    private ShareDialog shareDialog;
    /*Facebook callback*/
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            // Share results pass through showPostResult, which pops up a message only when the
            // post has an id.
            showPostResult(result);
        }

        @Override
        public void onCancel() {
            // A cancelled share only logs; nothing is shown to the user.
            Log.d("Facebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("Facebook", String.format("Error: %s", error.toString()));
            // Share errors open the same result popup, titled with the error string.
            showResultPopup(getString(R.string.error), error.getMessage());
        }

        // When the result has no post id, the share is logged as a success but no popup appears.
        public void showPostResult(Sharer.Result result) {
            Log.d("Facebook", "Success!");
            if (result.getPostId() != null) {
                String title = getString(R.string.success);
                String id = result.getPostId();
                String alertMessage = getString(R.string.successfully_posted_post, id);
                showResultPopup(title, alertMessage);
            }
        }

        // Builds a modal-looking popup: it dims the activity window and restores full opacity when
        // the popup is dismissed by its OK button.
        private void showResultPopup(String title, String alertMessage) {
            View layout = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_fb_result, null);
            // Width is fixed at 280 dp, converted to pixels for the current density; height
            // follows the content.
            final PopupWindow popup = new PopupWindow(layout, DensityUtil.dpToPx(MainActivity.this, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
            Button btOK = (Button) layout.findViewById(R.id.btn_ok);
            ((TextView) layout.findViewById(com.obleria.zalvovex.R.id.title)).setText(title);
            ((TextView) layout.findViewById(com.facebook.R.id.message)).setText(alertMessage);

            btOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();

                }

            });
            // Window alpha 0.4 dims everything behind the popup; the dismiss listener below sets
            // it back to 1.
            WindowManager.LayoutParams lp = MainActivity.this.getWindow().getAttributes();
            lp.alpha = 0.4f;
            MainActivity.this.getWindow().setAttributes(lp);
            popup.setOutsideTouchable(false);
            // Without this listener the activity would stay dimmed after the popup closes.
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = MainActivity.this.getWindow().getAttributes();
                    lp.alpha = 1f;
                    MainActivity.this.getWindow().setAttributes(lp);
                }
            });

            popup.setTouchable(true);      //设置控件可点击
            popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

            // Applies the touch and background settings before the popup is shown.
            popup.update();

            // Anchored to the mode_settings view, so this only works once setContentView has run
            // and the view exists.
            popup.showAtLocation((View) MainActivity.this.findViewById(R.id.mode_settings), Gravity.CENTER, 0, 0);
        }
    };
    private ThemeUtil themeUtil = null;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Created from a field initializer, so it binds to the looper of the thread building the
     * activity, the main thread. Message 0 opens the menu, 1 records an exit screen view, and 2
     * opens the share popup and records a share screen view; any other value is ignored.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showMenuDialog();
                    break;
                case 1:
                    // Tracker screen views need the screen name set before the hit is sent.
                    tracker.setScreenName("Exit screen");
                    // Send a screen view.
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());

                    break;

                case 2:

                    showShareDialog();
                    // The share popup is shown first, then the screen view is recorded.
                    tracker.setScreenName("Share screen");
                    // Send a screen view.
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Cleared on every back press.
     */
    private Boolean backPressed = false;
    /**
     * Created in initBilling and disposed in onDestroy. Dispose errors are printed rather than
     * thrown.
     */
    private IabHelper billingHelper;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run first so the activity's base setup is done before the theme and layout work
        // below.
        super.onCreate(savedInstanceState);

        themeUtil = ThemeUtil.getInstance();

        // Stores ThemeUtil's portrait decision in the inherited portraitLocked field.
        portraitLocked = themeUtil.isPortraitOrientation(this);
        themeUtil.applyChannel(this, true);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The tracker is shared through the application object, so screen views from every screen
        // go to the same tracker.
        tracker = application.getDefaultTracker();
        eventLogger = FcmAnalytics.getInstance(this);

        Context context = getApplicationContext();
        if (context != null) {
            // The SDK is initialised before the CallbackManager, ShareDialog and LoginManager
            // below are created or used.
            FacebookSdk.sdkInitialize(getApplicationContext());
        }
        callbackManager = CallbackManager.Factory.create();

        //*** For facebook sharing  ***
        shareDialog = new ShareDialog(this);
        // Share results come back through onActivityResult, then callbackManager, then
        // shareCallback.
        shareDialog.registerCallback(callbackManager, shareCallback);

        // Has to come before initViews, since every findViewById there depends on this layout.
        setContentView(R.layout.h5_activity_home);
        prefs = new PrefsUtil();

        // an existing Facebook session is logged out on start
        if (AccessToken.getCurrentAccessToken() != null
                && Profile.getCurrentProfile() != null) {
            // Any Facebook session left from an earlier launch is logged out, so each launch
            // starts signed out of Facebook.
            LoginManager.getInstance().logOut();
            Log.d(TAG, "isFacebookLogin ");
        }
        // Also builds the auth state listener. It is only registered in onStart, after dialogPopup
        // below exists, so the listener can safely use it.
        initViews();
        dialogPopup = new UpopupWindow(this);
        dialogPopup.setActivity(this);
        // The popup reports login and logout clicks back to this activity.
        dialogPopup.setLoginListener(this);

	    /* titleBar helper */
        TitleBarHelper.styleTitleBar(titleBar, this);
        // Repaints the title bar after the helper's styling: a white background, black title text
        // and black icons.
        applyTitleStyle();

        // Theme data is initialised and synced only when network use is allowed.
        if (CtaPermission.getInstance(this).isNetworkAllowed()) {
            ThemeManager.getInstance().init(this, false);
            ThemeManager.getInstance().start(this, true);
            ThemeManager.getInstance().sync(this, true);
        }
        // Logged on every creation of this activity, unlike the once-per-launch app_open below.
        eventLogger.logContentSelect(getResources().getString(R.string.fb_app_open), null);

        //*******************Firebase Remote Config*******************************
        initRemoteConfig();
        // Records an app open with the cloud reporter.
        CloudReporter.getInstance((FontsApplication) getApplicationContext()).recordOpen(false);
        Log.d("lq", "LBVersion:" + DeviceInfos.getInstance(getApplication()).getVersionName() + " LBChannel:"
                + DeviceInfos.getInstance(getApplication()).getChannel() + " installID:" + InstallationManager.getInstance(this).getInstallationId());
        /* purchase function */
        initBilling();
        /* app open events, logged once per launch */
        if (OpenScreenActivity.splashReady) {
            // The splash flag makes app_open log once per launch; it is cleared below, so a
            // recreated activity does not log again.
            eventLogger.logContentSelect("app_open", null);
            // A second event marks launches without network.
            if (NetworkUtils.isNetworkUnavailable(getApplicationContext())) {
                eventLogger.logContentSelect("open_nonetwork", null);
            }
            OpenScreenActivity.splashReady = false;
        }
    }

    /**
     * Null checks let this run before initViews has found the views, or when the layout lacks one
     * of them.
     */
    public void applyTitleStyle() {
        if (titleBar != null) {
            titleBar.setBackgroundColor(Color.WHITE);
            TitleBarHelper.styleTitleBar(titleBar, this);
        }
        if (titleTab != null) {
            titleTab.setTextColor(Color.BLACK);
        }
        if (modeSettings != null) {
            modeSettings.setBackgroundResource(R.drawable.mode_settings_black);
        }
        if (appShare != null) {
            appShare.setBackgroundResource(R.drawable.app_share_black);
        }
    }

    @Override
    protected void onResume() {
        // The preference defaults to true, so the browser event is logged only once something has
        // stored false under H5_never_brower.
        if (!PrefsUtil.getBooleanWithDefault(this, "H5_never_brower", true)) {
            eventLogger.logContentSelect("H5font_browser", null);
        }
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initViews() {

        // Kept for later inflation; the popups below call LayoutInflater.from themselves.
        inflater = LayoutInflater.from(this);

        //webview: the home page's own, placed by the WebViewAll fragment
        webView = (H5WebView) findViewById(BaseFontFragment.INTERNAL_WEBVIEW_ID);
        //Title
        titleTab = (TextView) findViewById(R.id.title_tab_text);
        // A TextView whose background is swapped by applyTitleStyle and which anchors popups.
        modeSettings = (TextView) findViewById(R.id.mode_settings);
        wrapperMenu = findViewById(R.id.wrapper_menu);
        appShare = (TextView) findViewById(R.id.app_share);
        titleBar = findViewById(R.id.title_bar);

        // Only the menu wrapper and share button get click listeners here; both route through
        // onClick to messageHandler.
        wrapperMenu.setOnClickListener(this);
        appShare.setOnClickListener(this);

        // The shared FirebaseAuth instance; both sign-in paths below end in signInWithCredential
        // on it.
        firebaseAuth = FirebaseAuth.getInstance();
        // Runs whenever the Firebase user changes while registered. It updates the profile only
        // when a Facebook token and profile exist, or a Google client has been built.
        authStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    if ((AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null)


                            || (googleApiClient != null)) {
                        // The photo URL string goes into userEmail, and the pair is passed to
                        // setUserProfile in that order.
                        userEmail = (user.getPhotoUrl()).toString();
                        userName = user.getDisplayName();
                        user.getUid();

                        // The menu's user views exist only once showSettingsMenu has built them;
                        // showMenuDialog fills them from the current user after that.
                        if (dialogPopup.userNameView != null) {
                            // Skipped until showSettingsMenu has created the menu's user views.
                            dialogPopup.showGoogleSignOut();
                            dialogPopup.setUserProfile(userEmail, userName);
                        }
                    }

                } else {
                    // Signed-out changes only log; the menu is not cleared here.
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };

        // Facebook login results come back through onActivityResult, then callbackManager, then
        // this callback.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        Log.i(TAG, "fb onCancel ");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.i(TAG, "fb onError " + e.getMessage());
                        // CONNECTION_FAILURE in the message gives a connection toast; any other
                        // error gives a generic logon failure toast.
                        if (e.getMessage().toString().contains("CONNECTION_FAILURE")) {
                            Toast.makeText(MainActivity.this, "Facebook connection failure", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i(TAG, "fb_logon_failure " + e.getMessage().toString());
                            Toast.makeText(MainActivity.this, "Facebook logon failure", Toast.LENGTH_SHORT).show();
                        }
                    }

                    public void handleLoginSuccess(LoginResult loginResult) {
                        Log.i(TAG, "fb onSuccess ");
                        // A successful Facebook login is passed straight on to Firebase with its
                        // access token.
                        signInWithFacebook(loginResult.getAccessToken());
                    }
                });
    }

    /**
     * Returns true for back and menu so the key is consumed; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the web view's history, and only leaves the screen when
            // there is none.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key opens the same menu as the title bar button, through message 0.
            messageHandler.sendEmptyMessage(0);
        } else {
            retValue = super.onKeyDown(keyCode, event);
        }

        return retValue;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the removal in onStop.
        firebaseAuth.addAuthStateListener(authStateListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removal happens only if the listener exists; initViews always creates it, so this
        // matches the add in onStart.
        if (authStateListener != null) {
            firebaseAuth.removeAuthStateListener(authStateListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /* purchase function */
        if (billingHelper != null) {
            // Releases the billing service connection when the activity ends.
            try {
                billingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons post to messageHandler instead of opening popups directly, so popups are
        // created inside a message callback.
        switch (v.getId()) {

            case R.id.wrapper_menu:
                messageHandler.sendEmptyMessage(0);
                break;
            case R.id.app_share:
                messageHandler.sendEmptyMessage(2);
                break;

            default:
                break;
        }
    }

    /**
     * *************************BUTTON CLICK**************************************
     */

    /**
     * go back
     *
     * @param view
     */
    public void onBack(View view) {
        // Handler for a layout button; it behaves like the system back press.
        onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // Resets the flag before the normal back handling finishes the activity.
        backPressed = false;
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the settings menu, then fills its user area when a Firebase user exists. The Google
     * flag is checked before the Facebook flag, so if both are set the Google branch runs.
     */
    private void showMenuDialog() {
        View layout = LayoutInflater.from(this).inflate(R.layout.menu_dialog, null);
        dialogPopup.showSettingsMenu(layout, tracker, eventLogger, modeSettings);
        if (firebaseAuth.getCurrentUser() != null) {
            if (PrefsUtil.getBooleanWithDefault(this, "isGoogleLogin", false)) {
                // The photo URL and display name come from the Firebase user, not from the
                // provider account.
                dialogPopup.setUserProfile(firebaseAuth.getCurrentUser().getPhotoUrl().toString(), firebaseAuth.getCurrentUser().getDisplayName());
                dialogPopup.showGoogleSignOut();
                Log.d(TAG, "google_User");
            } else if (PrefsUtil.getBooleanWithDefault(this, "isFacebookLogin", false)) {
                dialogPopup.setUserProfile(firebaseAuth.getCurrentUser().getPhotoUrl().toString(), firebaseAuth.getCurrentUser().getDisplayName());
                dialogPopup.showGoogleSignOut();
                Log.d(TAG, "fb_User ");
            }
        }
    }

    //** For sharing to Facebook
    private void showShareDialog() {
        // Stored as false each time the share popup opens.
        PrefsUtil.putBoolean(this, "sendFirebaseEvent", false);

        customDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_activity, null);
        // The share window includes the Facebook ShareDialog, so shares picked there report to
        // shareCallback.
        customDialog = dialogPopup.createShareWindow(customDialogView, tracker, eventLogger, shareDialog);

        // Dims the activity to 40% opacity while the share window is open.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        customDialog.setAnimationStyle(R.style.dialogWindowAnimHeight);
        // Slides up from the bottom with the dialog animation, anchored to the title text view.
        customDialog.showAtLocation((View) findViewById(R.id.title_tab_text), Gravity.BOTTOM, 0, 0);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_GOOGLE_SIGN_IN) {
            // Reads the Google result out of the returned intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                handleGoogleSignInResult(result);
                // The UI and preferences are updated before the Firebase sign-in starts, so the
                // menu shows the account even if Firebase fails.
                firebaseAuthWithGoogle(result.getSignInAccount());
            } else {
                // Status code 7 shows a NETWORK_ERROR toast; codes 10 and 12501 and any other
                // failure show nothing.
                if (result.getStatus().getStatusCode() == 7) {

                    Toast.makeText(getApplicationContext(), "NETWORK_ERROR", Toast.LENGTH_SHORT).show();
                } else if (result.getStatus().getStatusCode() == 10) {

                } else if (result.getStatus().getStatusCode() == 12501) {

                }

            }

        }

        // Forwarded for every request code, because Facebook login and share use their own request
        // codes, which only the callback manager recognises.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Updates the popup with the Google account and stores the email at most once a day. All of
     * this happens only when the account has a photo URL; the client is connected in every case.
     */
    public void handleGoogleSignInResult(GoogleSignInResult result) {

        // Kept in a field so the account stays available after this call.
        googleAccount = result.getSignInAccount();
        String personName = googleAccount.getDisplayName();
        String personEmail = googleAccount.getEmail();

        if (googleAccount.getPhotoUrl() != null) {
            dialogPopup.showGoogleSignOut();
            dialogPopup.setUserProfile(googleAccount.getPhotoUrl().toString(), personName);
            dialogPopup.dismissLoginDialog();

            messageHandler.sendEmptyMessage(3);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            todayDate = dateFormat.format(new Date());
            // the account is stored at most once per day
            if (!((todayDate.equals(prefs.getString(this, "DATE_GOOGLE")) && personEmail.equals(prefs.getString(this, "GOOGLE"))))) {
                prefs.putString(this, "GOOGLE", personEmail);
                prefs.putString(this, "DATE_GOOGLE", todayDate);

                // LOGIN_TYPE is written only together with a new email or date entry.
                prefs.putString(this, "LOGIN_TYPE", "GOOGLE");
            }
        }
        // Connecting here lets onGoogleLogout see a connected client and sign out through it.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        connectionResult.getErrorCode();
        // Any Google connection failure shows the same long toast, whatever the error code.
        Toast.makeText(this, "Login failed. Please try again", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGoogleLogin() {
        // The null check means the client, with its auto-manage binding to this activity, is built
        // only once. Later logins reuse it.
        if (googleApiClient == null) {
            // Asks for an ID token for the web client id, which firebaseAuthWithGoogle later
            // exchanges for a Firebase credential, and for the email address.
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();
        }
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // The result comes back in onActivityResult under RC_GOOGLE_SIGN_IN.
        startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
    }

    @Override
    public void onGoogleLogout() {
        // Google sign-out runs only on a connected client. The callback disconnects it and clears
        // the Google flag again.
        if (googleApiClient != null && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (googleApiClient.isConnected()) {

                                messageHandler.sendEmptyMessage(3);
                                googleApiClient.disconnect();
                                PrefsUtil.putBoolean(MainActivity.this, "isGoogleLogin", false);

                            }
                        }
                    });
        }
        // Whichever provider was used, Firebase and Facebook are signed out and both login flags
        // are cleared straight away, without waiting for the Google callback.
        firebaseAuth.signOut();
        LoginManager.getInstance().logOut();
        facebookSignedIn = false;
        PrefsUtil.putBoolean(this, "isFacebookLogin", false);
        PrefsUtil.putBoolean(this, "isGoogleLogin", false);

        Toast.makeText(getApplicationContext(), R.string.exit_login, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFacebookLogin() {
        // A login is started only when there is no current Facebook token; otherwise the click
        // does nothing.
        if (AccessToken.getCurrentAccessToken() == null) {
            LoginManager.getInstance().logInWithReadPermissions(
                    this, Arrays.asList("public_profile", "email"));
        }
    }

    @Override
    public void onLogin() {
        // Inflates the login layout and hands it to the popup, which calls back onGoogleLogin or
        // onFacebookLogin.
        View layout = LayoutInflater.from(this).inflate(R.layout.login_in, null);
        dialogPopup.showLoginMenu(layout);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Exchanges a Facebook token for a Firebase credential. On completion it marks the session
     * signed in, sets the Facebook flag and fetches the profile, whether or not Firebase accepted
     * the credential.
     */
    public void signInWithFacebook(final AccessToken accessToken) {
        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull Task<Object> task) {

                        facebookSignedIn = true;
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        // Takes the token through its constructor, not through execute.
                        new LoginInfoTask(accessToken).execute();

                        PrefsUtil.putBoolean(MainActivity.this, "isFacebookLogin", true);


                        // A failure is only logged; the flags set above stay set.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());

                        }
                    }
                });

    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.getId());

        // Uses the ID token requested by the sign-in options; no access token is passed.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(@NonNull Task<Object> task) {
                        Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful());
                        // Set before the success check, so a failed Firebase sign-in still leaves
                        // the Google flag true, while a toast reports the failure.
                        PrefsUtil.putBoolean(MainActivity.this, "isGoogleLogin", true);


                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithCredential", task.getException());
                            Toast.makeText(MainActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Ignores its execute arguments and uses the token from the constructor. doInBackground only
     * queues the Graph request, which itself runs asynchronously, and returns null.
     */
    public class LoginInfoTask extends AsyncTask<AccessToken, Void, String> {
        AccessToken accessToken;

        public LoginInfoTask(AccessToken accessToken) {
            this.accessToken = accessToken;
        }

        @Override
        protected String doInBackground(AccessToken... params) {
            fetchFacebookProfile(accessToken);
            return null;
        }

    }

    /**
     * Requests the user's own Graph profile with the fields listed below. The callback dismisses
     * the login popup and stores the email once per day.
     */
    public void fetchFacebookProfile(AccessToken accessToken) {

        Log.d(TAG, "getLoginInfo ");
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject jsonObj,
                            GraphResponse response) {

                        if (jsonObj != null) {

                            jsonObj.optString("id");
                            jsonObj.optString("name");
                            jsonObj.optString("gender");
                            // optString gives an empty string rather than null when the field is
                            // missing.
                            String email = jsonObj.optString("email");
                            JSONObject picture = jsonObj.optJSONObject("picture");
                            JSONObject data = picture.optJSONObject("data");
                            data.optString("url");

                            // Acts only while a Facebook token and profile are current, as the
                            // auth listener also requires.
                            if (AccessToken.getCurrentAccessToken() != null && Profile.getCurrentProfile() != null) {

                                dialogPopup.dismissLoginDialog();

                                dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                todayDate = dateFormat.format(new Date());

                                // Uses the same GOOGLE, DATE_GOOGLE and LOGIN_TYPE keys as the
                                // Google path, so both providers share one stored entry and one
                                // per-day check.
                                if (email != null && !((todayDate.equals(prefs.getString(MainActivity.this, "DATE_GOOGLE")) && email.equals(prefs.getString(MainActivity.this, "GOOGLE"))))) {
                                    Log.i(TAG, "getLoginInfo email " + email);

                                    prefs.putString(MainActivity.this, "GOOGLE", email);
                                    prefs.putString(MainActivity.this, "DATE_GOOGLE", todayDate);
                                    prefs.putString(MainActivity.this, "LOGIN_TYPE", "GOOGLE");
                                }
                                Log.d(TAG, "setIcon");
                            }

                            jsonObj.optString("locale");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // The fields parameter sets which profile fields the me request returns.
        parameters.putString("fields",
                "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        // The callback above runs when the response arrives.
        request.executeAsync();
    }

    /**
     * Sets in-app defaults from XML, then fetches remote values and activates them only after a
     * successful fetch, so until then getString returns the defaults.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.config_defalut);

        // Cache expiry is one hour: TimeUnit converts 1 hour to 3,600,000 ms. A fetch within that
        // window is served from the cache.
        Task<Void> fetch = remoteConfig.fetch(TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS));
        fetch.addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    // Values fetched are not used until activated. Logging count and BRAND after
                    // this shows the active values.
                    remoteConfig.activateFetched();
                    Log.i("remote_config", "fetch remote configure success! ");
                    Log.i("remote_config", "count:" + remoteConfig.getString("count"));
                    Log.i("remote_config", "brand = " + remoteConfig.getString("BRAND"));
                } else {
                    Log.i("remote_config", "fetch remote configure error! ");
                }
            }
        });
    }

    /**
     * Picks the billing key by package name: two package names get their own keys and every other
     * package uses the default key.
     */
    private void initBilling() {
        String packageName = getPackageName();
        String key = PurchasingActivity.defaultKey;
        if (packageName.equals("com.bravetix.fonts")) {
            key = PurchasingActivity.alternateAppKey;
        } else if (packageName.equals("com.zalvovex.com")) {
            key = PurchasingActivity.zalvoVexKey;
        }
        // Uses the application context so the helper does not hold this activity.
        billingHelper = new IabHelper(getApplicationContext(), key);
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is only logged. The purchase query below is still attempted, and
                // any exception it throws is caught and logged.
                if (!result.isSuccess()) {
                    Log.i("IabHelper", "Problem setting up In-app Billing: " + result);
                }
                if (billingHelper != null) {
                    try {
                        queryPurchases();
                    } catch (Exception e) {
                        Log.e("purchaseInApp", e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Any owned purchase sets the static upgraded flag and stores hasUpgrade as true. An empty
     * list stores false but leaves the static flag as it was, and a failed query changes neither.
     */
    private void queryPurchases() {
        try {
            billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, ProductInventory inventory) {
                    if (result != null && result.isSuccess()) {
                        List list = inventory.getPurchases();
                        Log.i("purchase", "onQueryInventoryFinished" + list.size());
                        // For example, one owned purchase gives size 1, which is at least 1, so
                        // the user counts as upgraded.
                        if (list.size() >= 1) {
                            PurchasingActivity.upgraded = true;

                            PrefsUtil.putBoolean(getApplicationContext(), "hasUpgrade", true);
                        } else {
                            PrefsUtil.putBoolean(getApplicationContext(), "hasUpgrade", false);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Thrown when another async billing operation is still running; the query is then
            // skipped.
            e.printStackTrace();
        }
    }

}
