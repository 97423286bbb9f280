package com.obleria.zalvovex.fonts.utils.InAppBillingUtils;

/** Stand-in for the billing helper's Purchase: the SKU owned. */
public class Purchase {
    final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }
}
