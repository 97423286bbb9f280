package com.obleria.zalvovex.fonts.utils.InAppBillingUtils;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the billing helper's inventory: the purchase a test set, if any, and no product details (no store here). */
public class ProductInventory {
    private final List<Purchase> purchases = new ArrayList<Purchase>();

    public interface ProductDetail {
        String getDetailField();
    }

    ProductInventory(Purchase purchase) {
        if (purchase != null) {
            purchases.add(purchase);
        }
    }

    public List<Purchase> getPurchases() {
        return purchases;
    }

    public ProductDetail getProductDetail(String sku) {
        return null;
    }
}
