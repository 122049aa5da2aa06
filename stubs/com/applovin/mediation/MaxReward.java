// Stand-in for AppLovin MAX's MaxReward (ad service, not rebuilt); the code only passes it on.
package com.applovin.mediation;

public interface MaxReward {
}
