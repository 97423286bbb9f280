/*
 * Exercises MainActivity's settings popup and its start-up purchase check. Accounts and purchases
 * are primed through static setters on GoogleSignInApi, FirebaseAuth, LoginManager and IabHelper
 * before the activity starts, so they are shared global state. signOutEverywhere therefore
 * destroys the activity and resets each of them, plus PurchasingActivity.upgraded, after every
 * test. start lists MainActivity as the top task and keeps the controller the teardown needs, and
 * openMenu clicks wrapper_menu and returns the showing popup's content.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.obleria.zalvovex.fonts.service.AutoUseFontService;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabHelper;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.time.Duration;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen's settings menu (signing in shows the user's name there, signing out clears it; its rows act) and
 * its start-up check for a "remove ads" purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {
    /**
     * Set by start. Every test must call start at least once, because the teardown drives this
     * controller.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void signOutEverywhere() {
        controller.pause().stop().destroy();
        GoogleSignInApi.setAccount(null);
        FirebaseAuth.setAccount(null);
        FirebaseAuth.getInstance().signOut();
        LoginManager.setAccount(null, null);
        LoginManager.getInstance().logOut();
        // A null SKU means there is no owned purchase. The static upgraded flag would otherwise
        // carry over into the next test in the same process.
        IabHelper.setPurchasedSku(null);
        PurchasingActivity.upgraded = false;
    }

    @Test
    public void onlyAnOwnedPurchaseMarksTheAppUpgradedAtStart() {
        MainActivity unpaid = start();
        assertFalse(PurchasingActivity.upgraded);
        assertFalse(PrefsUtil.getBoolean(unpaid, "hasUpgrade"));
        // The unpaid activity is torn down before start replaces the controller, so only the paid
        // one is left for the teardown.
        controller.pause().stop().destroy();

        // With the "remove.ads" SKU owned, this second start must set both the static flag and the
        // "hasUpgrade" preference.
        IabHelper.setPurchasedSku("remove.ads");
        MainActivity paid = start();
        assertTrue(PurchasingActivity.upgraded);
        assertTrue(PrefsUtil.getBoolean(paid, "hasUpgrade"));
    }

    @Test
    public void googleSignInShowsTheNameAndSignOutClearsIt() {
        Uri photo = Uri.parse("http://avatar.example/ada.png");
        // The Google account and the Firebase user carry the same display name, so the menu shows
        // that name whichever one it reads.
        GoogleSignInApi.setAccount(new GoogleSignInAccount("g1", "id-token", "ada@example.com", "Ada Lovelace", photo));
        FirebaseAuth.setAccount(new FirebaseUser("u1", "Ada Lovelace", photo));
        MainActivity activity = start();
        View menu = openMenu(activity);

        menu.findViewById(R.id.google_sign_in).performClick();
        // google_sign_in starts an activity for a result. Feeding RESULT_OK back and idling the
        // looper completes the sign-in before the menu is read.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Ada Lovelace", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.google_sign_out).getVisibility());
        assertTrue(PrefsUtil.getBoolean(activity, "isGoogleLogin"));
        // The signed-in account's e-mail is stored under the preference key "GOOGLE".
        assertEquals("ada@example.com", PrefsUtil.getString(activity, "GOOGLE"));

        menu.findViewById(R.id.google_sign_out).performClick();
        // Signing out resets the name to "Login" and makes the sign-out button INVISIBLE. It also
        // shows the exit toast and clears "isGoogleLogin".
        assertEquals("Login", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.google_sign_out).getVisibility());
        assertEquals(activity.getString(R.string.exit_login), ShadowToast.getTextOfLatestToast());
        assertFalse(PrefsUtil.getBoolean(activity, "isGoogleLogin"));
    }

    @Test
    public void facebookSignInFromTheLoginMenuShowsTheNameInTheMenu() throws Exception {
        // Has the shape of a Graph /me reply: id, name, email, and the avatar under
        // picture.data.url.
        JSONObject me = new JSONObject().put("id", "f1").put("name", "Grace Hopper").put("email", "grace@example.com")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://avatar.example/g.png")));
        LoginManager.setAccount("fb-token", me);
        FirebaseAuth.setAccount(new FirebaseUser("u2", "Grace Hopper", Uri.parse("http://avatar.example/g.png")));
        MainActivity activity = start();

        openMenu(activity).findViewById(R.id.layout_login).performClick();
        // layout_login opens a second popup. Picking the Facebook entry must both log in and
        // dismiss it.
        PopupWindow loginMenu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(loginMenu.isShowing());
        loginMenu.getContentView().findViewById(R.id.layout_facebook_login).performClick();
        assertFalse(loginMenu.isShowing());
        assertTrue(PrefsUtil.getBoolean(activity, "isFacebookLogin"));

        // The settings menu is opened again to read what it shows after the Facebook login.
        View menu = openMenu(activity);
        assertEquals("Grace Hopper", ((TextView) menu.findViewById(R.id.tv_user_name)).getText().toString());
        // A Facebook login also shows the google_sign_out button, so a single button serves for
        // signing out of either account.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.google_sign_out).getVisibility());
        // The Graph /me reply arrives later and stores the account's e-mail.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds. Each round sleeps 20 ms of real time, letting the reply
        // arrive from its own thread, and idles the looper by 20 ms so any work it posts runs.
        while (!"grace@example.com".equals(PrefsUtil.getString(activity, "GOOGLE"))
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals("grace@example.com", PrefsUtil.getString(activity, "GOOGLE"));
    }

    @Test
    public void autoUseSwitchStartsTheServiceAndRemoveAdsOpensThePurchase() {
        MainActivity activity = start();
        View menu = openMenu(activity);
        // Clears services started during set-up so that getNextStartedService returns the one the
        // switch starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();

        menu.findViewById(R.id.btn_toggle).performClick();
        assertTrue(PrefsUtil.getBoolean(activity, "need_switch_font"));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoUseFontService.class.getName(), service.getComponent().getClassName());

        menu.findViewById(R.id.layout_buy).performClick();
        assertEquals(PurchasingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening the purchase screen also dismisses the settings popup.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    private MainActivity start() {
        // A phone lists the app's own task with the home screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // visible() attaches the activity's window, giving the title bar's views a window for
        // their popups.
        controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
        return controller.get();
    }

    private static View openMenu(MainActivity activity) {
        // The popup is shown on the main looper; idling lets it appear before it is fetched and
        // checked.
        activity.findViewById(R.id.wrapper_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView();
    }
}
