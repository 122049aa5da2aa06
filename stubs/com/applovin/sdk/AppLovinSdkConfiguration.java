// Stand-in for AppLovin's SDK configuration (ad service, not rebuilt); the code only receives it.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
