// Stand-in for the Play Billing library. It answers unpaid: the store holds nothing until a test
// puts it in PRODUCTS or PURCHASES. Answers come later, through the main thread's queue.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int ERROR = 6;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public static final List<SkuDetails> PRODUCTS = new ArrayList<>();
    public static final List<Purchase> PURCHASES = new ArrayList<>();

    private static BillingClient flowClient;
    private static SkuDetails flowProduct;

    private final Handler main = new Handler(Looper.getMainLooper());
    private PurchasesUpdatedListener listener;

    public static BillingClient newBuilder(Context context) {
        return new BillingClient();
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK through the main queue, while the library binds to the Play service
        // and can fail.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // Returns every stored purchase in any state and ignores skuType, while the library
        // returns only purchases of that type.
        return new Purchase.PurchasesResult(new ArrayList<>(PURCHASES));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : PRODUCTS) {
            if (product.type.equals(params.skuType) && params.skusList.contains(product.getSku())) {
                found.add(product);
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen. The purchase arrives only when completeFlow is called.
        flowClient = this;
        flowProduct = params.skuDetails;
        return new BillingResult(BillingResponseCode.OK);
    }

    /** A test's own call: the last flow ends, and its purchase reaches the client's listener. */
    public static void completeFlow(int purchaseState) {
        Purchase purchase = new Purchase(flowProduct.getSku(), purchaseState, "token-" + PURCHASES.size());
        PURCHASES.add(purchase);
        flowClient.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                Collections.singletonList(purchase));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        boolean held = PURCHASES.stream().anyMatch(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult result = new BillingResult(held ? BillingResponseCode.OK : BillingResponseCode.ERROR);
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }
}
