/*
 * Application subclass that installs MultiDex in attachBaseContext, then in onCreate runs the
 * SafeDK pre-create hook and initialises Umeng for phones on the GooglePlay channel, with Umeng
 * logging controlled by Config.IsLog.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.umeng.commonsdk.UMConfigure;

public class IApplication extends Application {
    public static final String UM_KEY = "YOUR_UMENG_APP_KEY";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so classes in secondary dex files can be loaded
        // once onCreate starts.
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/cpp/IApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        UMConfigure.init(this, UM_KEY,"GooglePlay",
                UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(Config.IsLog);
    }
}
