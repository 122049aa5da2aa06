// Stand-in for AppLovin MAX's interstitial ad (ad service, not rebuilt): loadAd makes the ad
// ready, showAd shows a ready ad until the user closes it. Callbacks arrive on the main looper, as
// the real SDK's do; each load is written to the log.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected final MaxAd ad = new MaxAd() {
    };
    protected MaxAdListener listener;
    private final String adUnitId;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        Log.d("AppLovinMax", "loadAd " + adUnitId);
        // Loads always succeed here, while MAX can report onAdLoadFailed.
        mainHandler.post(() -> {
            ready = true;
            listener.onAdLoaded(ad);
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Drops pending callbacks; the ad is no longer ready.
     */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
        ready = false;
    }

    public void showAd() {
        if (!ready) {
            return;
        }
        ready = false;
        // All three callbacks run in one task, so the ad closes at once, not when the user closes
        // it.
        mainHandler.post(() -> {
            listener.onAdDisplayed(ad);
            onWatched();
            listener.onAdHidden(ad);
        });
    }

    /**
     * Runs between display and close.
     */
    protected void onWatched() {
    }
}
