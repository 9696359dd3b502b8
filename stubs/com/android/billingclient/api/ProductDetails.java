// Stand-in for the Google Play Billing Library's product details.
package com.android.billingclient.api;

public class ProductDetails {
    /**
     * Holds only the id; real details also carry a name, title and prices.
     */
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
