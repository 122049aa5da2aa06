/*
 * Singleton that gives native code entry points for login state, login and a review prompt.
 * jniLoginFb and jniShowReview move their call to the UI thread, while jniIsLoggedIn answers on
 * the calling thread. The lifecycle hooks only log.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import java.util.Arrays;
import java.util.List;

public class SocialManager extends ManagerHelper {
    private static final String TAG = "SocialManager";

    /**
     * The JVM creates the single SocialManager on the first Instance() call.
     */
    private static class InstanceHolder {
        private static final SocialManager INSTANCE = new SocialManager();
    }

    public static SocialManager Instance() {
        return SocialManager.InstanceHolder.INSTANCE;
    }

    public boolean isLoggedIn() {
        return false;
    }

    /**
     * Returns synchronously to native code with the result of isLoggedIn.
     */
    public static boolean jniIsLoggedIn() {
        return Instance().isLoggedIn();
    }

    public void loginFb() {
        List<String> permissions = Arrays.asList("public_profile", " user_friends");
    }

    public static void jniLoginFb() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().loginFb();
            }
        });
    }

    public void showReview() {
    }

    public static void jniShowReview() {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Instance().showReview();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLog(TAG, "onActivityResult");
    }

    @Override
    protected void onDestroy() {
        onLog(TAG, "onDestroy");
    }

    @Override
    public void onInit(AppActivity activity) {
        super.onInit(activity);
    }

    @Override
    protected void onPause() {
        onLog(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        onLog(TAG, "onResume");
    }

    private SocialManager() {
    }

}
