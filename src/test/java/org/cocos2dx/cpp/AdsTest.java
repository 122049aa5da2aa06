/*
 * Robolectric tests that drive AdsManager through its jni entry points while the main looper is
 * paused. Each test moves the looper's fake clock forward by exact spans, then checks the native
 * callbacks that NativeGame recorded and the loadAd lines in the log. The tests check banner
 * layout and refresh, interstitial and rewarded results and their timing, and the retry delays
 * after load failures.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * idleFor runs every task on the paused main looper that falls due within the span, delayed
     * ones included, and moves the fake clock by that much.
     */
    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void bannerShowsAtBottomRefreshesAndHides() {
        AppActivity activity = NativeGame.start();
        // The banner is expected as the last child of the content view: full width, 40 dp tall, at
        // the bottom centre and visible, with one native update once the looper has run.
        AdsManager.jniShowBannerAd();
        ViewGroup content = activity.findViewById(android.R.id.content);
        MaxAdView banner = (MaxAdView) content.getChildAt(content.getChildCount() - 1);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(AppLovinSdkUtils.dpToPx(activity, 40), params.height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());
        NativeGame.idle();
        assertEquals(Collections.singletonList("nativeUpdateBanner"), NativeGame.received);

        // Ten seconds later a second update arrives, so the banner refreshes every 10000 ms.
        advance(10_000);
        assertEquals(Arrays.asList("nativeUpdateBanner", "nativeUpdateBanner"), NativeGame.received);

        AdsManager.jniHideBannerAd();
        assertEquals(View.GONE, banner.getVisibility());
        // Thirty seconds after hiding, no update arrives, so hiding also stops the refresh.
        advance(30_000);
        assertEquals(2, NativeGame.received.size());
    }

    @Test
    public void destroyedActivityLeavesTheBannerToTheNextActivity() {
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        AdsManager.jniShowBannerAd();
        // The first activity is destroyed before the second exists, and showing again must attach
        // the banner to the second activity's content.
        first.destroy();
        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        AdsManager.jniShowBannerAd();
        ViewGroup content = second.get().findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
        second.destroy();
    }

    @Test
    public void interstitialClosesAfterDelayAndFailsWhenNotReady() {
        NativeGame.start();
        // Both callbacks arrive together exactly 300 ms after the calls, none at 299 ms: 3 for the
        // first show and 10 for the second, which finds the ad not ready.
        AdsManager.jniShowInterAd();
        AdsManager.jniShowInterAd();
        advance(299);
        assertTrue(NativeGame.received.isEmpty());
        advance(1);
        assertEquals(Arrays.asList("nativeInterCallback(3)", "nativeInterCallback(10)"), NativeGame.received);
        assertTrue(AdsManager.Instance().isInterReady());
    }

    @Test
    public void rewardedVideoReportsRewardCancelAndNotReady() {
        NativeGame.start();
        assertTrue(AdsManager.jniIsVideoReady());
        AdsManager.jniShowVideoAd();
        // The video stops being ready as soon as it is shown, and it is ready again once both
        // results have arrived 300 ms later.
        assertFalse(AdsManager.jniIsVideoReady());
        AdsManager.jniShowVideoAd();
        advance(300);
        assertEquals(Arrays.asList("nativeVideoCallback(3)", "nativeVideoCallback(1)"), NativeGame.received);
        assertTrue(AdsManager.jniIsVideoReady());

        NativeGame.received.clear();
        // Calling the listener directly with a null ad makes the video close without a reward, and
        // 300 ms later the game gets 2.
        AdsManager.Instance().mVideoListener.onAdHidden(null);
        advance(300);
        assertEquals(Collections.singletonList("nativeVideoCallback(2)"), NativeGame.received);
    }

    @Test
    public void loadFailuresRetryAfterTwoThenFourSeconds() {
        NativeGame.start();
        MaxError noFill = () -> "No fill";
        AdsManager ads = AdsManager.Instance();
        // Two failures per ad at time 0 schedule two reloads, one at 2000 ms and one at 4000 ms,
        // so the second failure waits twice as long as the first.
        for (int failure = 0; failure < 2; failure++) {
            ads.mIntersListener.onAdLoadFailed(AdsManager.INTERS_ID, noFill);
            ads.mVideoListener.onAdLoadFailed(AdsManager.REWARDED_ID, noFill);
        }
        assertLoads(0);
        advance(1999);
        assertLoads(0);
        advance(1);
        assertLoads(1);
        advance(1999);
        assertLoads(1);
        advance(1);
        assertLoads(2);
    }

    private static void assertLoads(int count) {
        // Loads are counted from the loadAd lines logged under the AppLovinMax tag, one count per
        // ad id.
        assertEquals(count, Collections.frequency(NativeGame.logs("AppLovinMax"), "loadAd " + AdsManager.INTERS_ID));
        assertEquals(count, Collections.frequency(NativeGame.logs("AppLovinMax"), "loadAd " + AdsManager.REWARDED_ID));
    }
}
