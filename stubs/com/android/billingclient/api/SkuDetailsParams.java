// Play Billing stand-in: see BillingClient.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    List<String> skusList;
    String skuType;

    /**
     * Its own builder here, while the library returns a separate Builder.
     */
    public static SkuDetailsParams newBuilder() {
        return new SkuDetailsParams();
    }

    public SkuDetailsParams setSkusList(List<String> skusList) {
        this.skusList = skusList;
        return this;
    }

    public SkuDetailsParams setType(String skuType) {
        this.skuType = skuType;
        return this;
    }

    public SkuDetailsParams build() {
        return this;
    }
}
