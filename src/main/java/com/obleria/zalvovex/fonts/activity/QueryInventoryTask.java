/*
 * An AsyncTask that runs a blocking inventory query on a background thread, through the activity's
 * billingHelper, for one listed SKU. It logs that product's detail and returns null, so the log is
 * its only output.
 */
package com.obleria.zalvovex.fonts.activity;

import android.os.AsyncTask;
import android.util.Log;

import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.IabException;
import com.obleria.zalvovex.fonts.utils.InAppBillingUtils.ProductInventory;

import java.util.ArrayList;
import java.util.List;

class QueryInventoryTask extends AsyncTask {
    /**
     * Holds the activity and reads its billingHelper field only when doInBackground runs, not at
     * construction.
     */
    final PurchasingActivity activity;

    QueryInventoryTask(PurchasingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        List<String> additionalSkuList = new ArrayList<String>();
        List<String> moreSkuList = new ArrayList<String>();

        // A single SKU goes in the first list; the second list is passed empty.
        additionalSkuList.add("20170208001");

        try {
            ProductInventory inventory = activity.billingHelper.queryInventory(true, additionalSkuList, moreSkuList);
            Log.i("iabPurchase", "queryInventory:" + inventory.getProductDetail("20170208001").getDetailField());
            Log.i("iabPurchase", "queryInventory:" + inventory.getProductDetail("20170208001").toString());
        } catch (IabException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Also covers a billingHelper that PurchasingActivity.onDestroy has set to null, or a
            // null value along the logging chain.
            e.printStackTrace();
        }
        return null;
    }
}
