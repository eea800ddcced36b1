// Stand-in for Google Play Billing (not served by the registries here): only what the app calls.
// It answers unpaid: it holds no purchase unless a test hands one in through addTestPurchase.
// Like the real library, it calls its listeners on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    /** The price text that every product of this stand-in offers. */
    public static final String PRICE = "$1.99";

    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchase that this stand-in then holds and hands out. */
    public static synchronized void addTestPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** For tests only: forgets every purchase. */
    public static synchronized void clearTestPurchases() {
        purchases.clear();
    }

    private static synchronized List<Purchase> heldPurchases() {
        return new ArrayList<>(purchases);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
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
         * No check here; the library's build throws when no listener is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup succeeds at once here, with no service to connect to.
        handler.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> held = heldPurchases();
        handler.post(() -> responseListener.onQueryPurchasesResponse(ok(), held));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            // Each requested product is answered with the fixed PRICE, whatever its id; the
            // library returns only products the store knows.
            details.add(new ProductDetails(product.productId, PRICE));
        }
        handler.post(() -> responseListener.onProductDetailsResponse(ok(), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen opens here, unlike the library: a held purchase for a listed product
        // is reported at once, and none gives BILLING_UNAVAILABLE.
        List<Purchase> bought = new ArrayList<>();
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParams) {
            for (Purchase purchase : heldPurchases()) {
                if (purchase.getProducts().contains(item.productDetails.getProductId())) {
                    bought.add(purchase);
                }
            }
        }
        if (bought.isEmpty()) {
            return new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, "No payment was made");
        }
        handler.post(() -> listener.onPurchasesUpdated(ok(), bought));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        for (Purchase purchase : heldPurchases()) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
            }
        }
        handler.post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }
}
