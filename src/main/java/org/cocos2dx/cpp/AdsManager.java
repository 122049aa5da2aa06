/*
 * Connects the game's native code to AppLovin MAX banner, interstitial and rewarded ads. The
 * static jni* entry points run on the caller's thread and post the matching instance method to the
 * UI thread on the singleton. onInit starts the SDK, and its init callback creates and loads the
 * interstitial and rewarded ads; the banner is created on its first show. The listeners reload
 * ads, retry failed loads with growing delays, and turn results into delayed messages through
 * sendDelayMsg. The onHandler* methods pass values to the native methods on the GL thread, and
 * onDestroy drops all three ads so the next activity builds its own.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.concurrent.TimeUnit;

public class AdsManager extends ManagerHelper {
    public static final String TAG = "AdsManager";
    /**
     * Ad unit IDs handed to the MAX constructors in initBannerAd, initInterAd and initVideoAd.
     */
    public static final String INTERS_ID        = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static final String NATIVE_ID        = "";
    public static final String REWARDED_ID      = "YOUR_REWARDED_AD_UNIT_ID";
    public static final String BANNER_ID        = "YOUR_BANNER_AD_UNIT_ID";

    AdLoader adLoader;
    NativeAd mNativeAds;
    boolean mPaused = false;
    /**
     * mVideoState holds the last state given to handleVideoState, which reads it there to tell a
     * rewarded close from a cancelled one.
     */
    private int mInterState = Config.State.NONE, mVideoState = Config.State.NONE,
            mBannerState = Config.State.NONE,    mNativeState = Config.State.NONE;
    /**
     * mIntersRetry and mVideoRetry count load failures in a row and set the backoff delay; each
     * onAdLoaded resets its counter to 0.
     */
    private int mIntersRetry = 0, mVideoRetry = 0, mBannerRetry = 0;
    View mNativeView;

    /**
     * Each ad field is null until it is created and again after onDestroy; every use below either
     * checks for null or runs from that ad's own listener.
     */
    private MaxInterstitialAd mInterAd;
    private MaxRewardedAd mVideoAd;
    private MaxAdView mBannerAd;
    //[Singleton]
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates INSTANCE once, on the first Instance() call, with no
         * explicit locking.
         */
        private static final AdsManager INSTANCE = new AdsManager();
    }
    public static AdsManager Instance() {
        return AdsManager.InstanceHolder.INSTANCE;
    }
    private AdsManager() {
    }
    //[Jni layer]
    //------- JNI interface
    public static void jniShowBannerAd() {
        // Posts the work to the UI thread, where the banner view is changed, and returns before
        // that work runs.
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().showBannerAd();
            }
        });
    }

    public static void jniHideBannerAd() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().hideBannerAd();
            }
        });
    }

    public static void jniShowNativeAds() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().showNativeAds();
            }
        });
    }

    /**
     * left is captured by the anonymous Runnable, so it must stay effectively final.
     */
    public static void jniHideNativeAds(boolean left) {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().hideNativeAds(left);
            }
        });
    }

    public static void jniShowInterAd() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().showInterAd();
            }
        });
    }

    /**
     * Unlike the other entry points, this answers at once on the calling thread instead of
     * posting; it is false while the rewarded ad has not been created yet.
     */
    public static boolean jniIsVideoReady() {
        return Instance().isVideoReady();
    }

    public static void jniShowVideoAd() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().showVideoAd();
            }
        });
    }


    //[Ads implementation]
    protected void doResume() {

    }
    protected void showBannerAd() {
        onLog(TAG, "showBannerAd::");
        // initBannerAd builds the view, attaches it to the content root and starts its first load.
        if (mBannerAd == null) {
            initBannerAd();
        }
        if (mBannerAd != null) {
            // Restarts the refresh that hideBannerAd stopped, so showing again after a hide
            // resumes rotation.
            mBannerAd.setVisibility(View.VISIBLE);
            mBannerAd.startAutoRefresh();
        }
    }

    protected void hideBannerAd() {
        onLog(TAG, "hideBannerAd::");
        if (mBannerAd != null) {
            // GONE takes the banner out of layout, but the view stays attached and keeps its ad
            // for the next show.
            mBannerAd.setVisibility(View.GONE);
            mBannerAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            mBannerAd.stopAutoRefresh();
        }
    }

    protected void showNativeAds() {

    }

    protected void hideNativeAds(boolean left) {

    }

    /**
     * When no loaded ad exists, ERROR goes out through the interstitial callback; jniShowInterAd
     * ignores the boolean.
     */
    protected boolean showInterAd() {
        if (isInterReady()) {
            mInterAd.showAd();
            onLog(TAG, "showInterAd");
            return true;
        } else {
            onLog(TAG, "The interstitial ad wasn't ready yet.");
            onInterCallback(Config.State.ERROR);
            return false;
        }
    }

    /**
     * A successful show reports nothing here; the result comes later from mVideoListener through
     * handleVideoState.
     */
    protected boolean showVideoAd() {
        if (isVideoReady()) {
            mVideoAd.showAd();
            return true;
        }
        onVideoCallback(Config.State.ERROR);
        return false;
    }


    /**
     * False before the SDK init callback has created the ad, after onDestroy, and until a load
     * finishes.
     */
    public boolean isInterReady() {
        return mInterAd != null && mInterAd.isReady();
    }

    /**
     * Expects mInterAd to be non-null; initInterAd calls it right after it creates the ad.
     */
    protected void loadInterAd(){
        mInterAd.loadAd();
    }

    public boolean isVideoReady() {
        return mVideoAd != null && mVideoAd.isReady();
    }

    void loadVideoAd() {

    }

    public void handleBannerState(int state) {

    }

    public void handleNativeState(int state) {
        mNativeState = state;
    }

    /**
     * Each interstitial state is passed on unchanged; the listener sends only CLOSED and ERROR.
     */
    public void handleInterState(int state) {
        onInterCallback(state);
    }

    /**
     * Example: if onUserRewarded stored REWARDED before onAdHidden passes CLOSED, SUCCESS is
     * reported; a close after SHOW reports CANCEL. LOADED, SHOW and REWARDED are only recorded.
     */
    public void handleVideoState(int state) {
        switch (state) {
            case Config.State.ERROR:
                onVideoCallback(state);
                break;
            case Config.State.CLOSED:
                if (mVideoState != Config.State.REWARDED) {
                    onVideoCallback(Config.State.CANCEL);
                } else {
                    onVideoCallback(Config.State.SUCCESS);
                }
                break;
        }
        // Stored after the switch, so the CLOSED check above compares against the previous state,
        // not this one.
        mVideoState = state;
    }

    /**
     * The result travels in arg1 of a VIDEO_CALLBACK message posted 300 ms later, so it leaves the
     * ad listener's call before it is delivered.
     */
    protected void onVideoCallback(int result) {
        Message msg = new Message();
        msg.what = Config.Msg.VIDEO_CALLBACK;
        msg.arg1 = result;
        sendDelayMsg(msg, 300L);
    }

    protected void onInterCallback(int result) {
        Message msg = new Message();
        msg.what = Config.Msg.INTERS_CALLBACK;
        msg.arg1 = result;
        sendDelayMsg(msg, 300L);
    }

    /**
     * Delay is 2^min(6, retry) seconds: retry 0 gives 1 s, 3 gives 8 s, and 6 or more stays at 64
     * s.
     */
    protected void onCache(int type, int retry) {
        Message msg = new Message();
        msg.what = type;
        sendDelayMsg(msg,TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retry))));
    }
    //[Base Override]
    @Override
    public void onInit(AppActivity activity) {
        // initAdsConfig uses mActivity, so it runs after super.onInit.
        super.onInit(activity);
        //Init ads
        initAdsConfig();
    }

    @Override
    protected void onResume() {
        // mPaused follows the activity lifecycle: false here, true in onPause.
        mPaused = false;
        doResume();
    }

    @Override
    protected void onPause() {
        mPaused = true;
        onLog(TAG, "onPause");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLog(TAG, "onActivityResult");
    }

    @Override
    protected void onDestroy() {
        onLog(TAG, "onDestroy");
        // The ads hold the activity: a new activity creates its own ads in onInit and its banner on
        // the next show.
        if (mBannerAd != null) {
            // Nulling each field also makes the pending retry runnables skip their reload and the
            // is*Ready checks return false.
            mBannerAd.destroy();
            mBannerAd = null;
        }
        if (mInterAd != null) {
            mInterAd.destroy();
            mInterAd = null;
        }
        if (mVideoAd != null) {
            mVideoAd.destroy();
            mVideoAd = null;
        }
    }
    //[Ads config]
    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    void initAdsConfig() {
        // Hands an empty option array to the Audience Network settings before the mediation SDK
        // starts.
        AdSettings.setDataProcessingOptions(new String[]{});
        AppLovinSdk sdk = AppLovinSdk.getInstance(mActivity);
        // Sets MAX as the mediation provider before initialisation begins.
        sdk.setMediationProvider("max");
        AppLovinSdk.initializeSdk(mActivity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                // The full-screen ads are built only once the SDK has finished initialising, so
                // both ready checks stay false until then.
                initInterAd();
                initVideoAd();
            }
        });
    }

    /**
     * Returns true in every case, including when the banner already exists.
     */
    boolean initBannerAd() {
        if (mBannerAd == null) {
            mBannerAd = new MaxAdView(BANNER_ID, mActivity);
            mBannerAd.setListener(mBannerListener);

            // Height is 80% of the adaptive banner height in dp, truncated: an adaptive height of
            // 50 dp gives 40 dp, which is then converted to pixels.
            int heightDp = (int ) (MaxAdFormat.BANNER.getAdaptiveSize( mActivity ).getHeight() * 0.8);
            int heightPx = AppLovinSdkUtils.dpToPx( mActivity, heightDp);

            // Full width, pinned to the bottom centre of the content root.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightPx);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mBannerAd.setLayoutParams(params);

            ViewGroup rootView = mActivity.findViewById( android.R.id.content );
            // Set before loadAd, so the first request already carries it.
            mBannerAd.setExtraParameter("adaptive_banner", "true");
            rootView.addView(mBannerAd);
            // Load the ad
            mBannerAd.loadAd();
        }

        return true;
    }
    void loadBannerAd() {
    }
    void initNativeAds() {
    }


    protected void initInterAd() {
        // The null guard makes repeat calls keep the existing ad and its pending load.
        if (mInterAd == null) {
            mInterAd = new MaxInterstitialAd(INTERS_ID, mActivity);
            mInterAd.setListener(mIntersListener);
            loadInterAd();
        }
    }

    void initVideoAd() {
        if (mVideoAd == null) {
            // Taken from MaxRewardedAd.getInstance for the ad unit, while the interstitial is
            // constructed directly.
            mVideoAd = MaxRewardedAd.getInstance(REWARDED_ID, mActivity);
            mVideoAd.setListener(mVideoListener);
            mVideoAd.loadAd();
        }
    }

    //Implemented in native code
    public static native void nativeUpdateBanner();
    /**
     * Only the onHandler* wrappers below call these, and each runs them on the GL thread.
     */
    public static native void nativeVideoCallback(final int value);
    public static native void nativeInterCallback(final int value);
    public static native void nativeUpdateNative();
    public void onHandlerUpdateBanner() {
        onLog(TAG, "onHandlerUpdateBanner::");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeUpdateBanner();
            }
        });
    }

    public void onHandlerUpdateNative() {
        onLog(TAG, "onHandlerUpdateNative::");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeUpdateNative();
            }
        });
    }

    /**
     * value is a Config.State code; it is final so the Runnable can capture it.
     */
    public void onHandlerVideoCallback(final int value) {
        onLog(TAG, "onHandlerVideoCallback::" + value);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeVideoCallback(value);
            }
        });
    }

    public void onHandlerInterCallback(final int value) {
        onLog(TAG, "onHandlerInterCallback::" + value);
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeInterCallback(value);
            }
        });
    }

    //[Ads listener]
    final MaxAdViewAdListener mBannerListener = new MaxAdViewAdListener() {
        // Each banner load posts UPDATE_BANNER through sendMsg without a delay.
        @Override
        public void onAdLoaded(MaxAd ad) {
            onLog(TAG, "banner onAdLoaded");
            sendMsg(Config.Msg.UPDATE_BANNER);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            onLog(TAG, "banner onAdDisplayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            onLog(TAG, "banner onAdHidden");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            onLog(TAG, "banner onAdClicked");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            // Banner load failures are only logged; this listener schedules no retry.
            onLog(TAG, "banner onAdLoadFailed::" + error.getMessage());
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            onLog(TAG, "banner onAdDisplayFailed");
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
            onLog(TAG, "banner onAdExpanded");
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
            onLog(TAG, "banner onAdCollapsed");
        }
    };

    /**
     * Turns rewarded ad events into handleVideoState calls and keeps a new ad loading after each
     * close or failure.
     */
    final MaxRewardedAdListener mVideoListener = new MaxRewardedAdListener() {
        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            onLog(TAG, "reward onUserRewarded");
            handleVideoState(Config.State.REWARDED);
        }

        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            onLog(TAG, "reward onRewardedVideoStarted");
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            onLog(TAG, "reward onRewardedVideoCompleted");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            onLog(TAG, "reward onAdLoaded");
            // A success ends the backoff, so the next failure starts again at 2 s.
            mVideoRetry = 0;

            handleVideoState(Config.State.LOADED);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            onLog(TAG, "reward onAdDisplayed");
            handleVideoState(Config.State.SHOW);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            onLog(TAG, "reward onAdHidden");
            // Starts loading the next ad before the close is reported, so a new one is being
            // fetched right away.
            mVideoAd.loadAd();
            handleVideoState(Config.State.CLOSED);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            onLog(TAG, "reward onAdClicked");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            onLog(TAG, "reward onAdLoadFailed::" + error.getMessage());
            mVideoRetry++;
            // The counter goes up first, so the first failure waits 2 s, the second 4 s, and the
            // sixth and later wait 64 s.
            long delayMillis  = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mVideoRetry)));
            // Posted to the main looper, so the reload runs on the UI thread whatever thread sent
            // the failure.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Null once the activity is destroyed and before the next one is initialised.
                    if (mVideoAd != null) {
                        mVideoAd.loadAd();
                    }
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            onLog(TAG, "reward onAdDisplayFailed::" + error.getMessage());
            // Starts a new load, then reports ERROR through handleVideoState.
            mVideoAd.loadAd();
            handleVideoState(Config.State.ERROR);
        }
    };

    /**
     * Only CLOSED and ERROR go out to handleInterState; loads, displays and clicks are only
     * logged.
     */
    final MaxAdListener mIntersListener = new MaxAdListener() {
        @Override
        public void onAdClicked(MaxAd ad) {
            onLog(TAG, "inters onAdClicked");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            onLog(TAG, "inters onAdLoaded");
            // Ends the backoff, so the next failure waits 2 s again.
            mIntersRetry = 0;
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            onLog(TAG, "inters onAdDisplayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            onLog(TAG, "inters onAdHidden");
            // Reloads first, so the next interstitial is being fetched as the close is reported.
            mInterAd.loadAd();
            handleInterState(Config.State.CLOSED);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            onLog(TAG, "inters onAdLoadFailed::" + adUnitId + "ERROR::" + error.getMessage());
            mIntersRetry++;
            // Same backoff as the rewarded ad: 2 s, 4 s, 8 s, rising to a limit of 64 s.
            long delayMillis  = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, mIntersRetry)));
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Null once the activity is destroyed and before the next one is initialised.
                    if (mInterAd != null) {
                        mInterAd.loadAd();
                    }
                }
            }, delayMillis);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            onLog(TAG, "inters onAdDisplayFailed::ERROR::" + error.getMessage());
            mInterAd.loadAd();
            handleInterState(Config.State.ERROR);
        }
    };
}
