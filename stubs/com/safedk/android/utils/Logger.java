// Stand-in for SafeDK's logger (SafeDK is AppLovin's build-time instrumentation, not served).
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String msg) {
        Log.d("SafeDK", msg);
    }
}
