// Stand-in for the Google Play Billing Library's client: there is no Play Store here. The store knows every
// product and answers unpaid; only a test's own call to setPaidForTest makes a billing flow pay.
// Listeners are answered on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public interface ProductType {
        String INAPP = "inapp";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    /** The store's owned purchases, shared by every client until consumed. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static final List<BillingClient> CLIENTS = new ArrayList<>();
    private static boolean paid;

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        CLIENTS.add(this);
    }

    /**
     * The context is ignored here; the real client uses it to bind to the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: whether the next billing flows pay. */
    public static void setPaidForTest(boolean paidForTest) {
        paid = paidForTest;
    }

    /** For tests only: the billing service drops every client's connection. */
    public static void dropServiceForTest() {
        for (BillingClient client : new ArrayList<>(CLIENTS)) {
            if (client.ready) {
                client.ready = false;
                client.stateListener.onBillingServiceDisconnected();
            }
        }
    }

    /**
     * Always connects at once with OK, whereas the real client can report a failed setup.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        this.stateListener = stateListener;
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * The query parameters are ignored, so every owned purchase is returned.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(OWNED));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            details.add(new ProductDetails(product.productId));
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.OK);
        if (!paid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return result;
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
        OWNED.add(purchase);
        listener.onPurchasesUpdated(result, Collections.singletonList(purchase));
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                OWNED.remove(purchase);
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
                return;
            }
        }
        listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here; the real builder refuses to build unless pending purchases are
         * enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
