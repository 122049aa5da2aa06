/*
 * Connects the app to the Play Billing library, loads product details for a fixed list of in-app
 * product ids, runs one purchase at a time and reports each outcome to native code. Native code
 * calls jniOnPay, which moves to the UI thread, looks up the cached ProductDetails and launches
 * the billing flow. The result arrives in purchasesUpdatedListener, is checked against an embedded
 * RSA public key, then consumed or acknowledged. The final state is posted to
 * nativePurchaseCallback on the GL thread. The shared field iapProduct marks the purchase in
 * progress, while connectState and retryConnect drive reconnection after a disconnect; onInit or
 * onStart must run first so a client exists.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IapManager extends ManagerHelper {
    public static final String TAG = "IapManager";
    /**
     * needRetryConnect allows a retry while retryConnect <= 3. The counter is raised before each
     * attempt, so up to four reconnects follow a disconnect. Reaching SUCCESS resets the count.
     */
    private static final int RETRY_CONNECT_MAX = 3;

    /**
     * Store product ids. Each is requested in onQuery, used as the key into productMap, and
     * reported back to native code as the sku.
     */
    static final String SKU_099 = "com.zg.tile.puzzle001";
    static final String SKU_299 = "com.zg.tile.puzzle002";
    static final String SKU_499 = "com.zg.tile.puzzle003";
    static final String SKU_999 = "com.zg.tile.puzzle004";
    static final String SKU_1999 = "com.zg.tile.puzzle005";
    static final String SKU_4999 = "com.zg.tile.puzzle006";
    static final String SKU_STARTER = "com.zg.tile.puzzle007";
    static final String SKU_SPECIAL = "com.zg.tile.puzzle008";
    static final String SKU_LUCKY = "com.zg.tile.puzzle009";
    static final String SKU_PIG = "com.zg.tile.puzzle010";

    /**
     * onQuery requests only the ids in this array, each with product type INAPP.
     */
    static final String[] INAPP_SKUS = {SKU_099, SKU_299, SKU_499, SKU_999, SKU_1999, SKU_4999, SKU_STARTER, SKU_SPECIAL, SKU_LUCKY, SKU_PIG};
    static final String[] SUBSCRIPTION_SKUS = {
    };
    static final String[] AUTO_CONSUME_SKUS = {
            SKU_099, SKU_299, SKU_499, SKU_999, SKU_1999, SKU_4999, SKU_STARTER, SKU_SPECIAL, SKU_LUCKY, SKU_PIG
    };

    /**
     * Filled by updateProductMap from query responses and keyed by product id. It stays empty
     * until the first query returns, so a purchase attempted before then fails with "Product not
     * found".
     */
    private final HashMap<String, ProductDetails> productMap = new HashMap<String, ProductDetails>();

    private BillingClient billingClient = null;
    /**
     * The product of the purchase in progress, or null when idle. onPurchase sets it and refuses
     * new purchases while it is set. onPurchaseCallback(String, ...) clears it, and the
     * ProductDetails overload drops results while it is null.
     */
    ProductDetails iapProduct = null;

    /**
     * Reconnect attempts made since the last SUCCESS. onRetryConnect raises it, and
     * setConnectState and endConnect reset it.
     */
    private int retryConnect = 0;
    // Connection states (Config.State): NONE idle, FAILED disconnected, SUCCESS connected, ERROR
    // setup failed, INIT connecting
    private int connectState = Config.State.NONE;

    /**
     * The JVM creates the single IapManager the first time Instance() touches this holder, and the
     * private constructor prevents any other instances.
     */
    private static class InstanceHolder {
        private static final IapManager INSTANCE = new IapManager();
    }

    public static IapManager Instance() {
        return IapManager.InstanceHolder.INSTANCE;
    }

    /**
     * Maps a billing response code to readable text, logs it and returns it. Any code not listed
     * yields "Unknown".
     */
    public String billingMessage(int code) {
        String msg = "Unknown";

        switch (code) {
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED: {
                msg = "Service disconnected";
                break;
            }
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE: {
                msg = "Billing unavailable";
                break;
            }
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE: {
                msg = "Service unavailable";
                break;
            }
            case BillingClient.BillingResponseCode.USER_CANCELED: {
                msg = "User canceled";
                break;
            }
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR: {
                msg = "Developer error";
                break;
            }
            case BillingClient.BillingResponseCode.ERROR: {
                msg = "Error";
                break;
            }
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED: {
                msg = "Feature not supported";
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED: {
                msg = "Item already owned";
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED: {
                msg = "Item not owned";
                break;
            }
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE: {
                msg = "Item unavailable";
                break;
            }
            case BillingClient.BillingResponseCode.OK: {
                msg = "Ok";
                break;
            }

        }

        onLog(TAG, "billingMessage: " + msg);
        return msg;
    }

    /**
     * Closes the connection and resets connectState and retryConnect, so a later onConnect starts
     * with a freshly built client. Does nothing when no client exists.
     */
    void endConnect() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
            connectState = Config.State.NONE;
            retryConnect = 0;
        }
    }

    /**
     * Consumes the given purchase so the same product can be bought again. Success is reported as
     * state 1 only after the consume returns OK; any other code becomes state 0 with "error-"
     * followed by the code.
     */
    void handleInApp(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                int code = billingResult.getResponseCode();
                if (code == BillingClient.BillingResponseCode.OK) {
                    onPurchaseCallback(iapProduct, 1, "ok");
                } else {
                    onPurchaseCallback(iapProduct, 0, "error-" + code);
                }
            }
        };

        billingClient.consumeAsync(consumeParams, consumeListener);
    }


    /**
     * Subscription path: acknowledges a PURCHASED purchase that has not yet been acknowledged. The
     * outcome comes back through acknowledgePurchaseResponseListener.
     */
    void handleSubs(Purchase purchase) {
        int state = purchase.getPurchaseState();
        if (state == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    public boolean isConnected() {
        return connectState == Config.State.SUCCESS;
    }

    public boolean isConnecting() {
        return connectState == Config.State.INIT;
    }

    /**
     * Checks the purchase's original JSON against its signature with SecurityTool; an empty JSON
     * or an empty signature gives false.
     */
    public boolean isSignatureValid(@NonNull Purchase purchase) {
        return SecurityTool.verifyPurchase(
                purchase.getOriginalJson(),
                purchase.getSignature()
        );
    }

    /**
     * Receives the results of launchBillingFlow. Example: OK with a list of one purchase sends
     * that purchase to onHandlePurchase, and USER_CANCELED reports state 2. OK with a null list
     * falls to the last branch and reports "error-0", because OK is 0.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int code = billingResult.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK && null != purchases) {
                for (Purchase purchase : purchases) {
                    onHandlePurchase(purchase);
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                onPurchaseCallback(iapProduct, 2, "User Canceled");
            } else {
                onPurchaseCallback(iapProduct, 0, "error-" + code);
            }
        }
    };

    /**
     * True only when a client exists, the state is FAILED and retries remain. ERROR and INIT never
     * lead to a retry.
     */
    public boolean needRetryConnect() {
        // With no client there is nothing to reconnect, as after endConnect.
        if (null == billingClient) {
            return false;
        }
        // Only retry after the service got disconnected
        if (connectState != Config.State.FAILED) {
            return false;
        }
        return retryConnect <= RETRY_CONNECT_MAX;
    }


    /**
     * Builds the client lazily from the activity's application context, routes purchase updates to
     * purchasesUpdatedListener and allows pending purchases. Returns null when neither a client
     * nor an activity exists.
     */
    BillingClient obtainBillingClient() {
        if (null == billingClient) {
            if (null != mActivity) {
                billingClient = BillingClient.newBuilder(mActivity.getApplicationContext())
                        .setListener(purchasesUpdatedListener)
                        .enablePendingPurchases()
                        .build();
            }
        }

        return billingClient;
    }

    public int obtainConnectState() {
        return connectState;
    }

    /**
     * Returns the cached details for sku, or null if the query has not returned that product.
     */
    ProductDetails obtainProduct(String sku) {
        if (productMap.containsKey(sku)) {
            return productMap.get(sku);
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        onLog(TAG, "onActivityResult");
    }

    /**
     * INIT is set before startConnection and holds until a callback arrives. Setup success
     * triggers the product query. Failure leaves ERROR, which needRetryConnect never retries.
     */
    public void onConnect() {
        // An existing client is reused, so a retry reconnects the same instance.
        billingClient = obtainBillingClient();
        setConnectState(Config.State.INIT);

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                onLog(TAG, "onBillingServiceDisconnected");
                // FAILED is set before onRetryConnect so that needRetryConnect accepts the retry.
                setConnectState(Config.State.FAILED);
                onRetryConnect();
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                onLog(TAG, "onBillingSetupFinished::" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    setConnectState(Config.State.SUCCESS);
                    // Products are requested after every successful setup, so each reconnect
                    // refreshes productMap.
                    onQuery();
                } else {
                    setConnectState(Config.State.ERROR);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        endConnect();
        onLog(TAG, "onDestroy");
    }

    /**
     * A purchase whose signature fails is reported as state 0. Otherwise the consume or
     * acknowledge path is chosen from the type of iapProduct, not from the purchase itself.
     */
    public void onHandlePurchase(Purchase purchase) {
        boolean valid = isSignatureValid(purchase);
        if (!valid) {
            onPurchaseCallback(iapProduct, 0, "Invalid signature");
            return;
        }
        String type = iapProduct.getProductType();
        switch (type) {
            case BillingClient.ProductType.INAPP: {
                handleInApp(purchase);
                break;
            }
            default: {
                // SUBS
                handleSubs(purchase);
                break;
            }
        }
    }

    @Override
    public void onInit(AppActivity activity) {
        // The activity is stored before onConnect, because obtainBillingClient builds the client
        // from mActivity.
        super.onInit(activity);
        onConnect();
        onLog(TAG, "onInit");
    }

    @Override
    protected void onPause() {
        onLog(TAG, "onPause");
    }

    /**
     * Starts the billing UI for one product on mActivity. The result arrives asynchronously in
     * purchasesUpdatedListener, not through a return value.
     */
    public void onPay(ProductDetails product) {
        BillingFlowParams.ProductDetailsParams productDetailsParams =
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .build();

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(productDetailsParams);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();


        billingClient.launchBillingFlow(mActivity, billingFlowParams);
    }

    /**
     * State 3 means the request was refused before any billing UI appeared: not connected, already
     * busy, or product not cached. Example: a second request while the first flow is open finds
     * iapProduct set and gets "Billing processing".
     */
    public void onPurchase(String sku) {
        if (isConnected()) {
            onLog(TAG, "onPurchase::isReady" + sku);
            if (null == iapProduct) {
                iapProduct = obtainProduct(sku);
                if (null != iapProduct) {
                    onPay(iapProduct);
                } else {
                    onPurchaseCallback(sku, 3, "Product not found");
                }
            } else {
                onPurchaseCallback(sku, 3, "Billing processing");
            }

        } else {
            onPurchaseCallback(sku, 3, "Not connected");
            // A purchase attempted while disconnected also triggers a reconnect, which runs only
            // if needRetryConnect allows it.
            onRetryConnect();
        }
    }

    /**
     * Forwards a result only while a purchase is in progress and only for that purchase's product.
     * Callers pass iapProduct itself, so the null check also keeps product from being dereferenced
     * when idle.
     */
    public void onPurchaseCallback(ProductDetails product, int state, String msg) {
        if (null == iapProduct) {
            return;
        }
        String pid = iapProduct.getProductId();
        if (product.getProductId() != pid) {
            return;
        }
        onPurchaseCallback(pid, state, msg);
    }


    /**
     * Implemented in native code. It receives the sku, a state (0 error, 1 success, 2 canceled, 3
     * refused) and a message.
     */
    public static native void nativePurchaseCallback(String sku, int state, String msg);

    /**
     * Ends the purchase by clearing iapProduct before posting, so a new purchase can start at
     * once. Only states 0 to 3 reach native code, and they arrive on the GL thread.
     */
    public void onPurchaseCallback(String sku, int state, String msg) {
        onLog(TAG, "onPurchaseCallback::sku:: " + sku + "state: " + state + "msg:: " + msg);
        iapProduct = null;

        if (state == 0 || state == 1 || state == 2 || state == 3) {
            runOnGLThread(() -> {
                nativePurchaseCallback(sku, state, msg);
            });
        }
    }

    /**
     * Entry point from native code; it moves to the UI thread before touching the billing client.
     */
    public static void jniOnPay(String sku) {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().onPurchase(sku);
            }
        });
    }

    /**
     * Requests details for every id in INAPP_SKUS in one call, and each returned product is cached
     * by updateProductMap. An id missing from the response is never cached, so obtainProduct keeps
     * returning null for it.
     */
    public void onQuery() {

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String sku : INAPP_SKUS) {
            productList.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build());
            onLog(TAG, "onQuery::" + sku);
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(productList)
                        .build();


        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        onLog(TAG, "onProductDetailsResponse::" + billingResult.getResponseCode() + "====" + productDetailsList.size());
                        for (ProductDetails p : productDetailsList) {
                            updateProductMap(p);
                        }
                    }
                }
        );

    }

    @Override
    protected void onResume() {
        onLog(TAG, "onResume");
    }

    /**
     * The counter is raised before onConnect, so an attempt counts even if setup never reports
     * back.
     */
    public void onRetryConnect() {
        onLog(TAG, "onRetryConnect::" + retryConnect + "::" + connectState);
        if (needRetryConnect()) {
            retryConnect++;
            onConnect();
        }
    }

    /**
     * Alternative start from an Application: builds the client from the application context and
     * connects when no client exists. If a client is already present, it neither rebuilds nor
     * reconnects.
     */
    public void onStart(Application app) {
        if (null == billingClient) {
            billingClient = BillingClient.newBuilder(app)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
            onConnect();
        }
    }

    public void refreshVip() {
    }

    /**
     * Native entry point that runs refreshVip on the UI thread.
     */
    public static void jniRefreshVip() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().refreshVip();
            }
        });
    }

    /**
     * Reaching SUCCESS restores the full retry budget, so each later disconnect gets its own set of
     * retries.
     */
    public void setConnectState(int code) {
        connectState = code;
        if (connectState == Config.State.SUCCESS) {
            retryConnect = 0;
        }
    }

    /**
     * Stores the details by product id, overwriting any earlier details for that id.
     */
    void updateProductMap(ProductDetails pd) {
        String pid = pd.getProductId();
        productMap.put(pid, pd);
        onLog(TAG, pid + "::" + pd.getName());
    }

    /**
     * Reports the acknowledge outcome the same way as the consume path: state 1 on OK, otherwise
     * state 0 with "error-" and the code.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            int code = billingResult.getResponseCode();
            if (code == BillingClient.BillingResponseCode.OK) {
                onPurchaseCallback(iapProduct, 1, "ok");
            } else {
                onPurchaseCallback(iapProduct, 0, "error-" + code);
            }
        }
    };


    private IapManager() {
    }


    /**
     * Static helpers that check a purchase's JSON against its Base64 signature, using an RSA
     * public key held in this class.
     */
    public static class SecurityTool {
        private static final String TAG = "IABUtil/Security";

        /**
         * Base64 text of an X.509-encoded public key, parsed by generatePublicKey on each
         * verification.
         */
        private static final String BASE_64_ENCODED_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA8SVbElkb2+8/Ccrhh+JzrE0G7q0vj1kFJr43m+fNYL7TLlwaPNPfXAJTIfZo4nwhu5lPPCqjtWAs4YWnFL7D18E+91imuLnuUDpQpDlhJtCAPDTICoiZG9Eh0Bi5b2tDkRwcD1T6CcIudixBq3ElkcrZGobEGrbgdm8ysh5a9j9lVCJr4IEESbTcqzggajAnbfxf7c8rNSO/H9aqY7hzqpvC1stpKQCt1sr9S7DSwd4/axE8jEuh7eUS5ofPMhP9/N83YhS1ckAyG0+2JUhAUTiCL/R6BVOXLb4evA/YlNJvhomQhMsiA2oQbEogZzvs9lebP8YiowWTvfa9AZkZ2wIDAQAB";
        private static final String KEY_FACTORY_ALGORITHM = "RSA";
        private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

        /**
         * Verifies that the data was signed with the given signature, using
         * the embedded base64-encoded public key.
         *
         * @param signedData      the signed JSON string (signed, not encrypted)
         * @param signature       the signature for the data, signed with the private key
         * @return true if the data and signature match
         */
        public static boolean verifyPurchase(String signedData, String signature) {
            // Any empty input fails with false before the key is parsed.
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(BASE_64_ENCODED_PUBLIC_KEY) ||
                    TextUtils.isEmpty(signature)) {
                Log.w(TAG, "Purchase verification failed: missing data.");
                return false;
            }
            try {
                PublicKey key = generatePublicKey(BASE_64_ENCODED_PUBLIC_KEY);
                return verify(key, signedData, signature);
            } catch (IOException e) {
                Log.e(TAG, "Error generating PublicKey from encoded key: " + e.getMessage());
                return false;
            }
        }


        /**
         * Generates a PublicKey instance from a string containing the
         * Base64-encoded public key.
         *
         * @param encodedPublicKey Base64-encoded public key
         * @throws IOException if the key specification is invalid
         */
        private static PublicKey generatePublicKey(String encodedPublicKey) throws IOException {
            // NoSuchAlgorithmException escapes as a RuntimeException. An invalid key spec becomes
            // IOException, which verifyPurchase turns into false.
            try {
                byte[] decodedKey = Base64.decode(encodedPublicKey, Base64.DEFAULT);
                KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
                return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeySpecException e) {
                String msg = "Invalid key specification: " + e;
                Log.w(TAG, msg);
                throw new IOException(msg);
            }
        }

        /**
         * Verifies that the signature matches the computed
         * signature on the data.  Returns true if the data is correctly signed.
         *
         * @param publicKey  public key used for verifying
         * @param signedData signed data
         * @param signature  signature of the data
         * @return true if the data and signature match
         */
        private static Boolean verify(PublicKey publicKey, String signedData, String signature) {
            byte[] signatureBytes;
            try {
                // A signature that is not valid Base64 fails without reaching the verifier.
                signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "Base64 decoding failed.");
                return false;
            }
            try {
                Signature signatureAlgorithm = Signature.getInstance(SIGNATURE_ALGORITHM);
                signatureAlgorithm.initVerify(publicKey);
                // The JSON text is fed to the verifier as bytes in the default charset.
                signatureAlgorithm.update(signedData.getBytes());
                if (!signatureAlgorithm.verify(signatureBytes)) {
                    Log.w(TAG, "Signature verification failed...");
                    return false;
                }
                return true;
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                Log.e(TAG, "Invalid key specification.");
            } catch (SignatureException e) {
                Log.e(TAG, "Signature exception.");
            }
            return false;
        }
    }
}
