// Stand-in for AdMob's native ad (ad service, not rebuilt); the code only holds one.
package com.google.android.gms.ads.nativead;

public class NativeAd {
}
