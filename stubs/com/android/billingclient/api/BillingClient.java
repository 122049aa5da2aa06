// Stand-in for Play Billing's client (billing service, not rebuilt). Its store lists no products
// and the user never pays, unless a test's own call lists a product (addToStore) or hands the
// next purchase flow a purchase (deliverOnNextFlow); setServiceUp(false) stands for a billing
// service that drops its connections. Results arrive on the main looper; each connection attempt
// is written to the log.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingClient";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, ProductDetails> STORE = new LinkedHashMap<>();
    private static final List<BillingClient> CONNECTED = new ArrayList<>();
    private static Purchase nextPurchase;
    private static boolean serviceUp = true;

    private final PurchasesUpdatedListener purchasesListener;
    private BillingClientStateListener stateListener;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored; Play Billing's client needs it to bind the billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void addToStore(ProductDetails product) {
        STORE.put(product.getProductId(), product);
    }

    public static void deliverOnNextFlow(Purchase purchase) {
        nextPurchase = purchase;
    }

    public static void setServiceUp(boolean up) {
        serviceUp = up;
        if (!up) {
            for (BillingClient client : new ArrayList<>(CONNECTED)) {
                client.disconnect();
            }
        }
    }

    private void disconnect() {
        CONNECTED.remove(this);
        BillingClientStateListener listener = stateListener;
        MAIN.post(listener::onBillingServiceDisconnected);
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.d(TAG, "startConnection");
        stateListener = listener;
        if (!serviceUp) {
            disconnect();
            return;
        }
        CONNECTED.add(this);
        MAIN.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        CONNECTED.remove(this);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = STORE.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        MAIN.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + params.productDetailsParamsList.get(0).productDetails.getProductId());
        Purchase purchase = nextPurchase;
        nextPurchase = null;
        MAIN.post(() -> {
            if (purchase == null) {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchasesListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        // Always answers OK with the given token, whereas Play Billing can answer with an error
        // such as ITEM_NOT_OWNED.
        MAIN.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        // Always answers OK, whereas Play Billing answers with the service's real result.
        MAIN.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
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

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }
}
