// Stand-in for AppLovin MAX's banner view (ad service, not rebuilt): a grey strip whose loadAd
// reports a load on the main looper and whose auto refresh loads again every 10 seconds.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {
    private static final long REFRESH_MILLIS = 10_000L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MaxAd ad = new MaxAd() {
    };
    private MaxAdViewAdListener listener;
    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
            mainHandler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        setBackgroundColor(Color.DKGRAY);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * The key and value are dropped here, while MAX passes them along with the view's ad requests.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void loadAd() {
        // Every load succeeds here, while MAX can report onAdLoadFailed.
        mainHandler.post(() -> listener.onAdLoaded(ad));
    }

    public void startAutoRefresh() {
        mainHandler.removeCallbacks(refresh);
        mainHandler.postDelayed(refresh, REFRESH_MILLIS);
    }

    public void stopAutoRefresh() {
        mainHandler.removeCallbacks(refresh);
    }

    /**
     * Stops refresh and drops pending load reports.
     */
    public void destroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }
}
