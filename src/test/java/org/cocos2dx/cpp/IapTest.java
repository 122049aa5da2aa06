/*
 * Robolectric tests of IapManager against the stub BillingClient, whose store and service state
 * the tests set through its static hooks. Each test checks what native code hears through
 * nativePurchaseCallback and how many connection attempts the log shows. Because the stub's store
 * and the manager singleton outlive a test, @Before lists the product again and @After brings the
 * service back up.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IapTest {
    private static final String SKU = IapManager.SKU_099;
    /**
     * Well-formed Base64 that verification is expected to reject.
     */
    private static final String WRONG_SIGNATURE = Base64.encodeToString(new byte[256], Base64.NO_WRAP);

    @Before
    public void listProduct() {
        BillingClient.addToStore(new ProductDetails(SKU, BillingClient.ProductType.INAPP, "Coins"));
    }

    @After
    public void serviceUp() {
        BillingClient.setServiceUp(true);
    }

    private static String callback(String sku, int state, String msg) {
        return "nativePurchaseCallback(" + sku + ", " + state + ", " + msg + ")";
    }

    private static int connects() {
        return Collections.frequency(NativeGame.logs("BillingClient"), "startConnection");
    }

    @Test
    public void payResultsReachTheGame() throws Exception {
        NativeGame.start();
        // Traced against the stub: with nothing delivered, the first pay is cancelled (2, "User
        // Canceled"); SKU_299 is not in the store (3, "Product not found"); the delivered purchase
        // fails its signature check (0, "Invalid signature").
        IapManager.jniOnPay(SKU);
        NativeGame.idle();
        IapManager.jniOnPay(IapManager.SKU_299);
        NativeGame.idle();
        BillingClient.deliverOnNextFlow(new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"token\"}", WRONG_SIGNATURE));
        IapManager.jniOnPay(SKU);
        NativeGame.idle();
        // Of two pays made before the looper runs, only one callback reaches the game: 3, "Billing
        // processing".
        IapManager.jniOnPay(SKU);
        IapManager.jniOnPay(SKU);
        NativeGame.idle();
        assertEquals(Arrays.asList(callback(SKU, 2, "User Canceled"),
                callback(IapManager.SKU_299, 3, "Product not found"),
                callback(SKU, 0, "Invalid signature"),
                callback(SKU, 3, "Billing processing")), NativeGame.received);
    }

    @Test
    public void connectionRetriesAtMostFourTimes() {
        IapManager iap = IapManager.Instance();
        for (int drop = 0; drop < 2; drop++) {
            // Each start connects, which restores the retry budget.
            NativeGame.start();
            assertTrue(iap.isConnected());
            // Dropping the service queues the disconnect, and runOneTask delivers only that task,
            // so the manager is caught mid-reconnect.
            BillingClient.setServiceUp(false);
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertTrue(iap.isConnecting());
            NativeGame.idle();
            // start cleared the log after the first connect, so four attempts are counted after
            // the drop, and connect state 0 follows once they are spent.
            assertEquals(4, connects());
            assertEquals(0, iap.obtainConnectState());
            BillingClient.setServiceUp(true);
        }
        // The retries are spent: the game hears of it, and no reconnect follows.
        IapManager.jniOnPay(SKU);
        NativeGame.idle();
        assertEquals(4, connects());
        assertEquals(Collections.singletonList(callback(SKU, 3, "Not connected")), NativeGame.received);
    }

    @Test
    public void verifyPurchaseRejectsMissingMalformedAndWrongSignatures() {
        // Empty purchase data, an empty signature, a signature that is not Base64 and a wrong
        // signature all fail verification.
        assertFalse(IapManager.SecurityTool.verifyPurchase("", WRONG_SIGNATURE));
        assertFalse(IapManager.SecurityTool.verifyPurchase("{}", ""));
        assertFalse(IapManager.SecurityTool.verifyPurchase("{}", "%%%"));
        assertFalse(IapManager.SecurityTool.verifyPurchase("{}", WRONG_SIGNATURE));
    }
}
