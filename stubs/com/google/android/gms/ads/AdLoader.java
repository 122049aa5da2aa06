// Stand-in for AdMob's native ad loader (ad service, not rebuilt); the code only holds one.
package com.google.android.gms.ads;

public class AdLoader {
}
