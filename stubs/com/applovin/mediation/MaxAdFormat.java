// Stand-in for AppLovin MAX's ad formats (ad service, not rebuilt): the banner's adaptive height
// is 50 dp on a phone, 90 dp on a tablet.
package com.applovin.mediation;

import android.app.Activity;
import android.content.res.Configuration;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {
    public static final MaxAdFormat BANNER = new MaxAdFormat();

    public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return new AppLovinSdkUtils.Size(config.smallestScreenWidthDp >= 600 ? 90 : 50);
    }
}
