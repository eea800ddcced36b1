// Stand-in for Google Play Billing (not served by the registries here): only what the app calls.
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offerDetails;

    ProductDetails(String productId, String price) {
        this.productId = productId;
        this.offerDetails = new OneTimePurchaseOfferDetails(price);
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        // Never null here; the library gives null for subscription products.
        return offerDetails;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        /** The offer's price text. */
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
