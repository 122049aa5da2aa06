// Stand-in for Facebook Audience Network's settings (ad service, not rebuilt): no Audience
// Network runs here, so the options go nowhere.
package com.facebook.ads;

public class AdSettings {
    public static void setDataProcessingOptions(String[] options) {
    }
}
