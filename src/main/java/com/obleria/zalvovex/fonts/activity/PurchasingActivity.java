/*
 * Sells one upgrade product through IabHelper. onCreate picks a public key by package name and
 * starts an asynchronous setup. Once setup succeeds it registers a purchases-updated receiver and
 * queries owned purchases to set the static upgraded flag and the hasUpgrade preference. The
 * upgrade button launches the purchase flow for a SKU read from remote config, and
 * onActivityResult passes results back to the helper so the purchase listener runs. onDestroy
 * disposes the helper, unregisters the receiver and nulls the helper, which the setup callback
 * checks.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obleria.googleservice.FcmAnalytics;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabBroadcastReceiver;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabHelper;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabResult;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.ProductInventory;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.Purchase;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

public class PurchasingActivity extends AppCompatActivity implements
        View.OnClickListener, IabBroadcastReceiver.BroadcastListener {
    private TextView upgradeButton;
    /**
     * Static and shared across instances; this class only ever sets it to true, through
     * markUpgraded or the owned-purchases query.
     */
    public static boolean upgraded = false;
    /**
     * Public static key fields; onCreate chooses one of them by package name when it builds the
     * helper.
     */
    public static String zalvoVexKey = "YOUR_BASE64_PUBLIC_KEY_1";
    public static String alternateAppKey = "YOUR_BASE64_PUBLIC_KEY_2";
    public static String defaultKey = "YOUR_BASE64_PUBLIC_KEY_3";

    /**
     * Used as the SKU unless initViews finds a non-empty PURCHASE_INFO value in remote config.
     */
    private String purchaseSku = "remove.ads";

    private FcmAnalytics eventTracker;


    // The helper object
    IabHelper billingHelper;
    /**
     * Set true only when setup fails with response 3; onClick then shows a toast and does not
     * start a purchase.
     */
    private boolean billingUnavailable = false;
    private IabBroadcastReceiver billingReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();        // Hide the ActionBar

        setContentView(R.layout.activity_purchasing);
        applyStatusBarTheme();
        // Must run before any click, because it sets eventTracker and purchaseSku, which onClick
        // reads.
        initViews();


        String packageName = this.getPackageName();
        Log.i("IabHelper", "packageName" + packageName);
        String keyType;
        // Exact equality with no prefix match; any package name other than the two listed gets
        // defaultKey.
        if (packageName.equals("com.bravetix.fonts")) {
            keyType = alternateAppKey;
        }

        else if (packageName.equals("com.zalvovex.com")) {
            keyType = zalvoVexKey;
        }

        else {
            keyType = defaultKey;
        }
        billingHelper = new IabHelper(getApplicationContext(), keyType);
        billingHelper.setLogging(true, "IabHelper");
        // Setup finishes asynchronously, so the receiver and the purchase query below wait for the
        // callback.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Failures return early, with no receiver and no query; only response 3 marks
                // billing unavailable, so after other failures the upgrade button still tries to
                // launch.
                if (!result.isSuccess()) {
                    Log.e("IabHelper", "Problem setting up In-app Billing: " + result);
                    // 3: billing unavailable
                    if (result.getResponse() == 3) {
                        billingUnavailable = true;
                    }
                    return;
                }
                billingUnavailable = false;
                // onDestroy may already have set billingHelper to null when this callback arrives,
                // and then nothing is registered.
                if (billingHelper != null) {
                    billingReceiver = new IabBroadcastReceiver(
                            PurchasingActivity.this);
                    IntentFilter broadcastFilter = new IntentFilter(
                            "com.android.vending.billing.PURCHASES_UPDATED");
                    // Registered only after a successful setup; onDestroy checks for null before
                    // it unregisters.
                    registerReceiver(billingReceiver, broadcastFilter);
                    // query Purchases
                    try {
                        // queryPurchases already catches IabAsyncInProgressException; this wider
                        // catch also covers runtime exceptions from starting the query.
                        queryPurchases();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }






    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        eventTracker = FcmAnalytics.getInstance(this);

        // read the SKU from remote config
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        String sku_purchase = firebaseRemoteConfig.getString("PURCHASE_INFO");

        // TextUtils.isEmpty treats null and empty alike, so either keeps the field default.
        if (!TextUtils.isEmpty(sku_purchase)) {
            purchaseSku = sku_purchase;
        }


        Log.i("IabHelper", "sku_purchase:" + purchaseSku);
        upgradeButton = (TextView) findViewById(R.id.upgrade);
        upgradeButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.upgrade) {
            // Response 3 from setup is the only thing that sets this flag; otherwise the flow is
            // attempted.
            if (billingUnavailable){
                Toast.makeText(this, "Billing Unavailable", Toast.LENGTH_SHORT).show();
                return;
            }

                // Already-owned and success both call markUpgraded, but only success writes
                // hasUpgrade here; the response 5 check runs on its own after that chain.
                IabHelper.OnPurchaseListener purchaseFinishedListener = new IabHelper.OnPurchaseListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result,
                                 Purchase purchase) {
                // 7: item already owned
                if (result.getResponse() == 7) {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(
                                    R.string.purchase_already_upgraded),
                            Toast.LENGTH_SHORT).show();
                    // The already-owned path does not write the preference here; queryPurchases
                    // writes it from the inventory.
                    markUpgraded();
                } else if (result.isSuccess()) {
                    // upgrade to the new version
                    markUpgraded();
                        PrefsUtil.putBoolean(getApplicationContext(),
                                        "hasUpgrade", true);
                                }

                    // 5: developer error
                    if (result.getResponse() == 5) {
                        Toast.makeText(
                                getApplicationContext(),
                                                    getResources()
                                                            .getString(
                                                                    R.string.purchase_unable_buy),
                                                    Toast.LENGTH_SHORT)
                                    .show();
                    }
                }
            };
            try {
                // Logged before the launch, so attempts that throw below are counted too.
                eventTracker.logContentSelect("launchPurchaseFlow", null);
                    // Request code 1001 tags this flow; the result comes back through
                    // onActivityResult, which forwards it to the helper.
                    billingHelper.launchPurchase(
                            this,
                            purchaseSku,
                            1001, purchaseFinishedListener);

            } catch (IabHelper.IabAsyncInProgressException e1) {
                // Both caught exception types show the same purchase_no_login toast.
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.purchase_no_login),
                        Toast.LENGTH_SHORT).show();
                Log.i("iabPurchase", "exception:" + e1.getMessage());
                e1.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.purchase_no_login),
                        Toast.LENGTH_SHORT).show();
            }
        }

        // A separate if, not an else, so the back view is checked on every click.
        if (v.getId() == R.id.back) {
                onBackPressed();
            }
        }

    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data){
        // The helper sees every result first, and super runs only when the helper does not consume
        // it; with a null helper, super is skipped as well.
        if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
        }
            }


    @Override protected void onDestroy() {
            super.onDestroy();
            // dispose can throw IabAsyncInProgressException while an operation is still running;
            // the exception is printed and teardown goes on.
            if (billingHelper != null) {
                    try {
                        billingHelper.dispose();
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }

            try {
                    // billingReceiver is null when setup never succeeded; any exception from
                    // unregistering is printed so that onDestroy still finishes.
                    if (billingReceiver != null) {
                            unregisterReceiver(billingReceiver);
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        // Nulled last so that a setup callback arriving late sees null and registers nothing.
        billingHelper = null;

            }

    /**
     * Each purchases-updated broadcast starts a new inventory query, but its listener is empty, so
     * neither upgraded nor hasUpgrade changes from it.
     */
    @Override
    public void onBroadcastReceived() {
        try {
            billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, ProductInventory inventory) {

                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true only on API 21 and above; clearing the translucent flag and adding the
     * system-bar-background flag lets setStatusBarColor take effect.
     */
    public boolean applyStatusBarTheme() {
        boolean isApplyed = false;
        // enable the status bar and set the color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.title_bar_background));


            isApplyed = true;
        }
        return isApplyed;
    }

    /**
     * Called from the purchase listener; it changes the button text and the static flag, but not
     * the preference.
     */
    private void markUpgraded() {
        upgradeButton.setText(getResources().getString(
                R.string.purchase_already_upgraded));
        upgraded = true;
    }

    /**
     * query GooglePlay Purchases
     */
    private void queryPurchases() {

        try {
            billingHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result,
                                                      ProductInventory inventory) {

                    // A null or failed result leaves the flag and the preference unchanged.
                    if (result != null && result.isSuccess()) {
                        // Any owned purchase counts, whatever its SKU: one purchase sets upgraded
                        // and hasUpgrade to true, and zero writes hasUpgrade false but leaves
                        // upgraded as it was.
                        if (inventory.getPurchases().size() >= 1) {

                            upgraded = true;
                            PrefsUtil.putBoolean(getApplicationContext(),
                                            "hasUpgrade", true);
                        } else {
                            PrefsUtil.putBoolean(getApplicationContext(),
                                    "hasUpgrade", false);
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    }
