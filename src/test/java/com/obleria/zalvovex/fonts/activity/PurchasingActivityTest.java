/*
 * Clicks PurchasingActivity's upgrade button with and without an owned SKU set through
 * IabHelper.setPurchasedSku. It checks the static PurchasingActivity.upgraded, the "hasUpgrade"
 * preference and the button's text. The SKU and the static flag outlive any one activity, so
 * forgetPurchase resets both after each test.
 */
package com.obleria.zalvovex.fonts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabHelper;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** "Remove ads": only an owned purchase marks the app upgraded. */
@RunWith(RobolectricTestRunner.class)
public class PurchasingActivityTest {

    @After
    public void forgetPurchase() {
        IabHelper.setPurchasedSku(null);
        PurchasingActivity.upgraded = false;
    }

    @Test
    public void anUnpaidAccountStaysUnupgraded() {
        PurchasingActivity activity = Robolectric.buildActivity(PurchasingActivity.class).setup().get();

        // With no SKU set, a click leaves the flag and the preference false and the button not
        // showing the already-upgraded text.
        activity.findViewById(R.id.upgrade).performClick();
        assertFalse(PurchasingActivity.upgraded);
        assertFalse(PrefsUtil.getBoolean(activity, "hasUpgrade"));
        assertNotEquals(activity.getString(R.string.purchase_already_upgraded),
                ((TextView) activity.findViewById(R.id.upgrade)).getText().toString());
    }

    @Test
    public void anOwnedPurchaseMarksTheAppUpgraded() {
        // The SKU is set before the activity is built, so it is in place when the activity starts
        // and when the button is pressed.
        IabHelper.setPurchasedSku("remove.ads");
        PurchasingActivity activity = Robolectric.buildActivity(PurchasingActivity.class).setup().get();

        activity.findViewById(R.id.upgrade).performClick();
        assertTrue(PurchasingActivity.upgraded);
        assertEquals(activity.getString(R.string.purchase_already_upgraded),
                ((TextView) activity.findViewById(R.id.upgrade)).getText().toString());
    }
}
