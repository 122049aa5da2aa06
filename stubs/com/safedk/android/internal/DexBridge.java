// Stand-in for SafeDK's start hook (SafeDK is AppLovin's build-time instrumentation, not served):
// it does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
