/*
 * Records, in received, every native callback that the managers make during a test, as a readable
 * string such as "nativeVideoCallback(3)". The nested @Implements classes replace those native
 * methods with Robolectric shadows. start() builds and drains the activity before clearing the
 * records, so a test checks only what follows its own calls. logs() reads the messages that
 * ShadowLog caught under one tag.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the game's native code: starts the app as the game does and records each native*
 * callback that reaches it. The managers are process-wide singletons, kept between tests.
 */
public class NativeGame {
    /**
     * Static and cleared only by start(), so a test that skips start() still sees what earlier
     * tests left in it.
     */
    static final List<String> received = new ArrayList<>();

    static AppActivity start() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Draining the looper before clearing keeps startup callbacks and startup log lines out of
        // a test's checks.
        idle();
        received.clear();
        ShadowLog.clear();
        return activity;
    }

    static void idle() {
        // Runs every task that is due now on the paused main looper; delayed tasks wait for the
        // clock to be moved.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only the message text is kept; tag, level and throwable are dropped.
            messages.add(item.msg);
        }
        return messages;
    }

    @Implements(AdsManager.class)
    public static class Ads {
        @Implementation
        public static void nativeUpdateBanner() {
            received.add("nativeUpdateBanner");
        }

        @Implementation
        public static void nativeVideoCallback(int value) {
            received.add("nativeVideoCallback(" + value + ")");
        }

        @Implementation
        public static void nativeInterCallback(int value) {
            received.add("nativeInterCallback(" + value + ")");
        }
    }

    @Implements(IapManager.class)
    public static class Iap {
        @Implementation
        public static void nativePurchaseCallback(String sku, int state, String msg) {
            received.add("nativePurchaseCallback(" + sku + ", " + state + ", " + msg + ")");
        }
    }

    @Implements(RemoteManager.class)
    public static class Remote {
        @Implementation
        public static void nativeFetchCallback(String key, String json) {
            received.add("nativeFetchCallback(" + key + ", " + json + ")");
        }
    }
}
