/*
 * Singleton taking part in the same ManagerHelper lifecycle hooks as AdsManager; each hook only
 * logs the event and fetch does nothing, so the class holds no state of its own.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

public class FirestoreManager extends ManagerHelper {
    private static final String TAG = "FirestoreManager";

    //[Singleton]
    private static class InstanceHolder {
        /**
         * Holder idiom: the JVM creates the single instance lazily on the first Instance() call.
         */
        private static final FirestoreManager INSTANCE = new FirestoreManager();
    }
    public static FirestoreManager Instance() {
        return FirestoreManager.InstanceHolder.INSTANCE;
    }
    private FirestoreManager() {
    }

    //[Base Override]
    @Override
    public void onInit(AppActivity activity) {
        super.onInit(activity);
    }


    @Override
    protected void onResume() {
        onLog(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        onLog(TAG, "onPause");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLog(TAG, "onActivityResult");
    }

    @Override
    protected void onDestroy() {
        onLog(TAG, "onDestroy");
    }

    void fetch() {

    }
}
