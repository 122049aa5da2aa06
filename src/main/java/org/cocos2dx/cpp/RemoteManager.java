/*
 * Wraps Firebase Remote Config. onInit sets a minimum fetch interval of 36000 seconds (10 hours),
 * loads defaults from an XML resource and starts fetchAndActivate, whose outcome is logged and
 * reported to StatsManager. Native code asks for a value through jniFetchRemoteConfig. The request
 * moves to the UI thread, reads the string for the key and posts it to nativeFetchCallback on the
 * GL thread. m_isFetched and fetchKey, shared by the fetch listener and fetchRemoteConfig, decide
 * whether a repeated request is answered.
 */
package org.cocos2dx.cpp;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.zg.tile.puzzle.R;

public class RemoteManager extends ManagerHelper {
    private static final String TAG = "RemoteManager";
    /**
     * Stays null until onInit assigns it; while it is null, fetchRemoteConfig returns without any
     * callback.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * True when the last successful fetchAndActivate activated new values.
     */
    boolean m_updated = false;
    boolean m_isFetched = false;

    private String fetchKey = "";
    private static class InstanceHolder {
        private static final RemoteManager INSTANCE = new RemoteManager();
    }

    public static RemoteManager Instance() {
        return RemoteManager.InstanceHolder.INSTANCE;
    }

    public static void jniFetchRemoteConfig(String key) {
        Instance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RemoteManager.Instance().fetchRemoteConfig(key);
            }
        });
    }

    public void fetchRemoteConfig(String key){
        onLog(TAG,"fetchRemoteConfig::"+key);
        if (null == mFirebaseRemoteConfig) {
            return;
        }

        // A repeated call for the key last served returns without a native callback until
        // fetchAndActivate reports newly activated values; a call for another key gets through.
        if (m_isFetched && key.equals(fetchKey)) {
            return;
        }

        m_isFetched = true;
        fetchKey = key;

        try {
            // getString returns the activated value or, failing that, the default.
            String adsRemoteConfig = mFirebaseRemoteConfig.getString(key);

            onLog(TAG,"fetchRemoteConfig adsRemoteConfig"+ adsRemoteConfig);

            StatsManager.Instance().statsRemoteConfig("updated",key);

            // The value is read on the UI thread and delivered on the GL thread under the key it
            // was read for.
            runOnGLThread(new Runnable() {
                public void run()
                {
                    RemoteManager.nativeFetchCallback(key, adsRemoteConfig);
                }
            });

        } catch (Exception e) {
            onLog(TAG,"fetchRemoteConfig Exception");
        }


    }

    /**
     * Implemented in native code; it receives the key and its string value.
     */
    public static native void nativeFetchCallback(String key, String json);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        onLog(TAG,"onActivityResult");
    }

    @Override
    protected void onDestroy() {
        onLog(TAG,"onDestroy");
    }

    @Override
    public void onInit(AppActivity activity) {
        super.onInit(activity);

        try {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(36000L).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_default);
            // The listener is registered with mActivity, which ties its delivery to that
            // activity's lifecycle.
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(mActivity, new OnCompleteListener<Boolean>() {
                public void onComplete(@NonNull Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        m_updated = task.getResult();
                        if(m_updated) {
                            // Newly activated values reopen the last key, so the next request for
                            // it is answered with the fresh value.
                            m_isFetched = false;
                        }

                        onLog(TAG,"Fetch Failed::"+m_updated);
                        StatsManager.Instance().statsRemoteConfig("success","");
                    } else {
                        StatsManager.Instance().statsRemoteConfig("failed","");
                        onLog(TAG,"Fetch Failed");
                    }

                }
            });

        } catch (Exception e) {
            // Setup errors are reported to StatsManager and are not rethrown.
            StatsManager.Instance().statsRemoteConfig("error","");
        }
    }

    @Override
    protected void onPause() {
        onLog(TAG,"onPause");
    }

    @Override
    protected void onResume() {
        onLog(TAG,"onResume");
    }

    private RemoteManager() {
    }
}
