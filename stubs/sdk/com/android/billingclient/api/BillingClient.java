// Stand-in for Google Play Billing's BillingClient. There is no store here: the client answers
// unpaid. It owns no purchases and every buy ends with no purchase (USER_CANCELED); only a test's own
// call to placeTestPurchase puts a purchase in it. Answers come on the main thread, as Play's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> ownedInapp = new ArrayList<>();
    private static final List<Purchase> ownedSubs = new ArrayList<>();
    private static BillingClient connected;
    /** The last product whose billing flow was launched, for tests to read. */
    public static String lastLaunchedSku;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the store now holds this purchase, and a connected client is told of it. */
    public static void placeTestPurchase(String skuType, final Purchase purchase) {
        (SkuType.SUBS.equals(skuType) ? ownedSubs : ownedInapp).add(purchase);
        final BillingClient client = connected;
        if (client != null && client.listener != null) {
            client.main.post(() -> client.listener.onPurchasesUpdated(result(BillingResponseCode.OK),
                    new ArrayList<>(Collections.singletonList(purchase))));
        }
    }

    /** Test hook: the store forgets every placed purchase and the client connected to it. */
    public static void resetTestStore() {
        ownedInapp.clear();
        ownedSubs.clear();
        connected = null;
    }

    private static BillingResult result(int code) {
        return new BillingResult(code);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        connected = this;
        // Setup here always answers OK and never calls onBillingServiceDisconnected, while Play
        // can answer with other codes, such as BILLING_UNAVAILABLE, or drop the connection.
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
        if (connected == this) {
            connected = null;
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener responseListener) {
        final List<Purchase> owned = new ArrayList<>(SkuType.SUBS.equals(skuType) ? ownedSubs : ownedInapp);
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), owned));
    }

    /**
     * Every SKU asked for comes back with details, known or not, unlike Play, which returns
     * details only for products it knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku));
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastLaunchedSku = params.skuDetails.getSku();
        if (listener != null) {
            main.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        boolean removed = false;
        for (Purchase p : new ArrayList<>(ownedInapp)) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                removed = ownedInapp.remove(p);
            }
        }
        final int code = removed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> responseListener.onConsumeResponse(result(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase p : ownedSubs) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                p.acknowledged = true;
            }
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK)));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This build checks nothing, while Play Billing's build throws when no listener was set or
         * when enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
