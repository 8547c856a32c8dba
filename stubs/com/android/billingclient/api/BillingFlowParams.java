// Play Billing stand-in: see BillingClient.
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;

    /**
     * Here the params are their own builder, while the library returns a separate Builder.
     */
    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}
