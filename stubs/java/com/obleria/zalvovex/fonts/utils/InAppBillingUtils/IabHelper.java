package com.obleria.zalvovex.fonts.utils.InAppBillingUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Google Play's in-app billing helper. It answers unpaid: setup succeeds, the inventory holds no
 * purchase, and a purchase flow reports that the user cancelled. Only a test's own call to setPurchasedSku puts a
 * purchase in the inventory (a purchase flow for that SKU then reports "already owned", response 7).
 */
public class IabHelper {
    private static String purchasedSku;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, ProductInventory inventory);
    }

    public interface OnPurchaseListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    /** For tests only: the SKU the account owns (null: none). */
    public static void setPurchasedSku(String sku) {
        purchasedSku = sku;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void setLogging(boolean enable, String tag) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory());
    }

    public ProductInventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
            throws IabException {
        return inventory();
    }

    public void launchPurchase(Activity activity, String sku, int requestCode, OnPurchaseListener listener)
            throws IabAsyncInProgressException {
        if (sku.equals(purchasedSku)) {
            listener.onIabPurchaseFinished(new IabResult(7, "Item already owned."), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
        }
    }

    /** The flow answers at once, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
    }

    private static ProductInventory inventory() {
        return new ProductInventory(purchasedSku == null ? null : new Purchase(purchasedSku));
    }
}
