// Stand-in for Umeng's game analytics (analytics service, not served): it writes each level and
// bonus it receives to the log.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void init(Context context) {
        Log.i(TAG, "init");
    }

    public static void startLevel(String level) {
        Log.i(TAG, "startLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i(TAG, "finishLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i(TAG, "failLevel " + level);
    }

    public static void bonus(double coin, int trigger) {
        Log.i(TAG, "bonus coin=" + coin + " trigger=" + trigger);
    }

    public static void bonus(String item, int amount, double price, int trigger) {
        Log.i(TAG, "bonus item=" + item + " amount=" + amount + " price=" + price + " trigger=" + trigger);
    }
}
