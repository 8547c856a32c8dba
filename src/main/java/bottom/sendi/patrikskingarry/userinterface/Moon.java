/*
 * Paywall activity that lets the user into Pilot only with an active subscription to one fixed
 * SKU. On creation it builds the billing listeners, connects to Google Play Billing and wires the
 * screen. Once the connection succeeds, it checks the subscriptions already owned: a purchased
 * match opens Pilot at once. Otherwise it reveals the paywall, loops a video and asks for the
 * SKU's details, whose price then fills the text views. Tapping the buy button starts the purchase
 * flow, and each matching purchase it reports is acknowledged before Pilot opens.
 */
package bottom.sendi.patrikskingarry.userinterface;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import bottom.sendi.patrikskingarry.Pilot;
import bottom.sendi.patrikskingarry.R;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.List;

public class Moon extends AppCompatActivity {

    /**
     * Turns true only when the owned-purchases check finds the subscription purchased; nothing
     * resets it.
     */
    private boolean loadComplete = false;
    private String uniqSubId;
    /**
     * Stays null until the details query returns the matching SKU, and the buy button refuses to
     * start a purchase while it is null.
     */
    private SkuDetails skuDetails;
    private PurchasesUpdatedListener purchasesUpdatedListener;
    private AcknowledgePurchaseResponseListener acknowledgeListener;
    private BillingClient billingClient;
    private StringBuilder stringBuilder;
    private SkuDetailsResponseListener skuDetailsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_inwader_activity);
        // Order matters. uniqSubId must be set before any billing callback compares against it,
        // and the listeners must exist before connectBilling passes purchasesUpdatedListener to the
        // builder.
        setUniqSubId();
        initListeners();
        connectBilling();
        setupActivityItems();
    }

    private void initListeners() {
        // Pilot opens only after Play confirms the acknowledgement; on any other response code the
        // user stays on the paywall.
        acknowledgeListener = billingResult -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                openPilot();
            }
        };

        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // The list can be null even on success, and a cancelled flow reports a non-OK
                // code, so both are ignored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null && !purchases.isEmpty()) {
                    for (Purchase purchase : purchases) {
                        // Purchases for other SKUs, and ones still pending (allowed by
                        // enablePendingPurchases), are skipped, so only a completed purchase of
                        // this subscription is acknowledged.
                        if (purchase.getSku().equals(uniqSubId)
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                    .newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                        }
                    }
                }
            }
        };
    }

    private void setupActivityItems() {
        findViewById(R.id.tacoma_bt).setOnClickListener(view -> {
            // Tapped before the price query has answered, or after it failed, the button shows a
            // toast instead of launching billing.
            if (skuDetails != null) {
                billingClient.launchBillingFlow(this,
                        BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build());
            } else
                Toast.makeText(this, getString(R.string.empty_sku_taosetmessage), Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.clieck_from_left).setOnClickListener(view -> openInBrowser(getString(R.string.leftopenclick)));
        findViewById(R.id.click_from_right).setOnClickListener(view -> openInBrowser(getString(R.string.rightopenclickk)));
        // Fills the price slots with the oppavhki resource text until the real price arrives from
        // the details query.
        showPrice(getString(R.string.oppavhki));
        ((TextView) findViewById(R.id.inscrollview_2)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void connectBilling() {
        // The purchases listener is attached here, so it must already be built; the billing
        // library needs enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Only a successful setup moves on; after a failed setup the paywall stays
                    // hidden, no video plays and no price is requested.
                    processBackstackPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
        skuDetailsListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skus) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skus != null && !skus.isEmpty()) {
                    for (SkuDetails sku : skus) {
                        // Takes the first entry whose SKU matches, keeps it for the buy button and
                        // replaces the placeholder price with the store-formatted one.
                        if (sku.getSku().equals(uniqSubId)) {
                            skuDetails = sku;
                            showPrice(sku.getPrice());
                            break;
                        }
                    }
                }
            }
        };
    }

    private void processBackstackPurchases() {
        // Asks the billing client for the subscriptions this account already holds, without
        // starting a purchase flow.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS);

        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if (purchasesList != null && !purchasesList.isEmpty()) {
            for (Purchase purchase : purchasesList) {
                if (purchase.getSku().equals(uniqSubId)
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    // Any single purchased match is enough; further entries cannot clear the flag.
                    loadComplete = true;
                }
            }
        }

        // Already subscribed: skip the paywall; otherwise show it and fetch the price
        if (loadComplete) {
            openPilot();
        } else {
            // Hides the scrrn_whity view so the paywall beneath it shows.
            screenOff();
            VideoView videoView = findViewById(R.id.invaders_video);
            playVideo(videoView);

            // Requests details for just the one subscription ID; the answer arrives through
            // skuDetailsListener.
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(Arrays.asList(uniqSubId))
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            billingClient.querySkuDetailsAsync(params, skuDetailsListener);
        }
    }

    /**
     * Builds the first text as start, price, middle, price, URL prefix, link and closing text, so
     * the price appears twice, then turns the link text into a clickable URLSpan pointing at that
     * same text.
     */
    private void showPrice(String price) {
        stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.swiped_small_start));
        stringBuilder.append(price);
        stringBuilder.append(getString(R.string.swiped_smal_middle));
        stringBuilder.append(price);
        stringBuilder.append(getString(R.string.swiped_small_urlstart));
        stringBuilder.append(getString(R.string.swiped_small_link));
        stringBuilder.append(getString(R.string.swiped_small_closedlink));

        String link = getString(R.string.swiped_small_link);
        // The link was just appended, so indexOf always finds it, but it returns the first
        // occurrence, so the span goes there if an earlier piece repeats the link text. For
        // example, 40 characters before the link and a 30-character link give a span from 40 to
        // 70.
        int start = stringBuilder.toString().indexOf(link);
        int end = start + link.length();

        Spannable sp = new SpannableString(stringBuilder.toString());

        sp.setSpan(new URLSpan(getString(R.string.swiped_small_link)),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) findViewById(R.id.inscrollview_2)).setText(sp);

        // Reuses the builder field for the second, plain text: start, price, end.
        stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.swiped_tp_start));
        stringBuilder.append(price);
        stringBuilder.append(getString(R.string.swiped_tp_end));
        ((TextView) findViewById(R.id.inscroillview_1)).setText(stringBuilder.toString());
    }

    private void setUniqSubId() {
        // Every comparison of SKUs in this activity uses this one ID.
        uniqSubId = "more_style_skins";
    }

    private void playVideo(VideoView videoView) {
        // Builds an android.resource URI from the package name and the raw resource ID, so the
        // video plays from inside the APK.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pikiodi));
        videoView.setOnPreparedListener(mp -> {
            // Looping is set in the prepared callback because the MediaPlayer exists only from
            // that point.
            mp.setLooping(true);
            mp.start();
        });
    }

    private void openPilot() {
        startActivity(new Intent(this, Pilot.class));
        // Finishing takes the paywall off the back stack, so Back from Pilot does not return here.
        finish();
    }

    private void screenOff() {
        findViewById(R.id.scrrn_whity).setVisibility(View.GONE);
    }

    private void openInBrowser(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The flag starts the browser as its own task, not stacked on this activity's task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
