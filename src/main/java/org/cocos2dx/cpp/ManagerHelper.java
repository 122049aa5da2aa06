/*
 * Gives each manager a shared slot for the activity and thin helpers that reach the activity's UI
 * thread, GL thread and main Handler. onInit must run before any helper, since each helper
 * dereferences mActivity.
 */
package org.cocos2dx.cpp;

import android.content.Intent;
import android.os.Message;

/**
 * Base of the managers: holds the activity handed in by onInit and gives them its threads, its
 * Handler and the log.
 */
public abstract class ManagerHelper {
    protected AppActivity mActivity;

    /**
     * Until this runs, mActivity is null and every helper below throws a NullPointerException.
     */
    public void onInit(AppActivity activity) {
        mActivity = activity;
    }

    protected abstract void onResume();

    protected abstract void onPause();

    protected abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected abstract void onDestroy();

    protected void onLog(String tag, String msg) {
        Config.onLog(tag, msg);
    }

    public void runOnUiThread(Runnable runnable) {
        mActivity.runOnUiThread(runnable);
    }

    public void runOnGLThread(Runnable runnable) {
        mActivity.runOnGLThread(runnable);
    }

    /**
     * The message is empty, so the handler sees only its what code, with arg1 left at 0.
     */
    public void sendMsg(int what) {
        mActivity.getHandler().sendEmptyMessage(what);
    }

    public void sendDelayMsg(Message msg, long delayMillis) {
        mActivity.getHandler().sendMessageDelayed(msg, delayMillis);
    }
}
