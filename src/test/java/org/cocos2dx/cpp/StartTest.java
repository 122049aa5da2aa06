/*
 * Robolectric test of a full start: the application class, the activity handing itself to every
 * manager, and the work each manager does on create, pause and destroy. It lists a product in the
 * stub store before the activity exists, drains the looper, then checks billing, ads and the
 * lifecycle lines logged for MobclickAgent.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void appStartsAndActivityReachesEveryManager() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof IApplication);
        // These UMConfigure lines are logged when the application starts, before any activity is
        // built.
        assertEquals(Arrays.asList("init YOUR_UMENG_APP_KEY channel=GooglePlay deviceType=1", "setLogEnabled false"),
                NativeGame.logs("UMConfigure"));
        // Listed before the activity is built, so the product query made at startup finds it.
        BillingClient.addToStore(new ProductDetails(IapManager.SKU_STARTER, BillingClient.ProductType.INAPP, "Starter"));

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Drains the billing connection and the product query results, which the stub posts to the
        // main looper.
        NativeGame.idle();

        for (ManagerHelper manager : new ManagerHelper[]{StatsManager.Instance(), AdsManager.Instance(),
                IapManager.Instance(), RemoteManager.Instance(), SocialManager.Instance(), FirestoreManager.Instance()}) {
            assertSame(activity, manager.mActivity);
        }
        assertTrue(IapManager.Instance().isConnected());
        assertEquals("Starter", IapManager.Instance().obtainProduct(IapManager.SKU_STARTER).getName());
        assertTrue(AdsManager.Instance().isInterReady());
        assertTrue(AdsManager.Instance().isVideoReady());

        controller.pause().resume().pause().stop().destroy();
        // setup() already resumed once, so two pause and resume pairs give four lines, and destroy
        // leaves connect state -1.
        assertEquals(Arrays.asList("onResume AppActivity", "onPause AppActivity", "onResume AppActivity",
                "onPause AppActivity"), NativeGame.logs("MobclickAgent"));
        assertEquals(-1, IapManager.Instance().obtainConnectState());
    }
}
