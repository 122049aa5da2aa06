// Stand-in for AppLovin MAX's rewarded ad (ad service, not rebuilt): like the interstitial, and a
// watched ad rewards the user before it closes.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxInterstitialAd {
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // Each call makes a new ad, while MAX returns one shared instance per ad unit id.
        return new MaxRewardedAd(adUnitId, activity);
    }

    @Override
    protected void onWatched() {
        ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward() {
        });
    }
}
