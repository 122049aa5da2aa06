/*
 * Drives the game's service managers from this activity's lifecycle and routes the messages they
 * post back to AdsManager on the main thread. managers() fixes one order, and every lifecycle
 * method walks it. onCreate must hand the activity to each manager before anything else, since
 * ManagerHelper's helpers go through it. A manager posts a Config.Msg code through sendMsg or
 * sendDelayMsg, and mHandler turns that code into the matching AdsManager call.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: hands itself to every manager, forwards the lifecycle to them and
 * dispatches their Config.Msg messages on the main looper.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Bound to the main looper, so these AdsManager calls run on the UI thread whichever thread
     * posted the message; arg1 carries the callback value, and a code not listed here is dropped
     * silently.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Config.Msg.VIDEO_CALLBACK:
                    AdsManager.Instance().onHandlerVideoCallback(msg.arg1);
                    break;
                case Config.Msg.INTERS_CALLBACK:
                    AdsManager.Instance().onHandlerInterCallback(msg.arg1);
                    break;
                case Config.Msg.UPDATE_BANNER:
                    AdsManager.Instance().onHandlerUpdateBanner();
                    break;
                case Config.Msg.UPDATE_NATIVE:
                    AdsManager.Instance().onHandlerUpdateNative();
                    break;
            }
        }
    };

    /**
     * StatsManager comes first, since the others report to it.
     */
    private static ManagerHelper[] managers() {
        // The order here is the call order for every lifecycle step, destroy included.
        return new ManagerHelper[]{StatsManager.Instance(), AdsManager.Instance(), IapManager.Instance(),
                RemoteManager.Instance(), SocialManager.Instance(), FirestoreManager.Instance()};
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (ManagerHelper manager : managers()) {
            manager.onInit(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ManagerHelper manager : managers()) {
            manager.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (ManagerHelper manager : managers()) {
            manager.onPause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (ManagerHelper manager : managers()) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Managers are torn down before super.onDestroy, the reverse of onCreate, where super runs
        // first.
        for (ManagerHelper manager : managers()) {
            manager.onDestroy();
        }
        super.onDestroy();
    }
}
