// Stand-in for AppLovin MAX's MaxAd (ad service, not rebuilt); the code only passes it on.
package com.applovin.mediation;

public interface MaxAd {
}
