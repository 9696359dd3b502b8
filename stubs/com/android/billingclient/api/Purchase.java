// Stand-in for the Google Play Billing Library's purchase: every purchase the stand-in store makes is PURCHASED.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String productId;
    private final String purchaseToken;

    Purchase(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }

    /**
     * Holds only the product id and token, while real purchase JSON also has the order id, time
     * and state.
     */
    public String getOriginalJson() {
        return "{\"productId\":" + JSONObject.quote(productId) + ",\"purchaseToken\":" + JSONObject.quote(purchaseToken) + "}";
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getSkus() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
