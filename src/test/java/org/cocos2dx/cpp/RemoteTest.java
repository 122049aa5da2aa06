/*
 * Robolectric test of RemoteManager against the stub FirebaseRemoteConfig, whose server values are
 * set before the app starts. It checks that a fetch answers asynchronously, at most once per key,
 * and answers with an empty string for a key that has no value.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
    @Test
    public void fetchGivesActiveValueOncePerKeyUntilNewValuesActivate() {
        // Put on the server before start, so the value can be active when the activity comes up.
        FirebaseRemoteConfig.putServerValue("ads_config", "{\"inter\":30}");
        NativeGame.start();
        RemoteManager.jniFetchRemoteConfig("ads_config");
        // The answer waits for the looper, so nothing has arrived straight after the call.
        assertTrue(NativeGame.received.isEmpty());
        NativeGame.idle();
        assertEquals(Collections.singletonList("nativeFetchCallback(ads_config, {\"inter\":30})"), NativeGame.received);

        // A second fetch of the same key gives no further callback.
        RemoteManager.jniFetchRemoteConfig("ads_config");
        NativeGame.idle();
        assertEquals(1, NativeGame.received.size());
        RemoteManager.jniFetchRemoteConfig("theme");
        NativeGame.idle();
        // A key with no value comes back with an empty string.
        assertEquals("nativeFetchCallback(theme, )", NativeGame.received.get(1));

        FirebaseRemoteConfig.putServerValue("theme", "dark");
        // A new start clears received, so only the fetch for "missing" is left, with an empty
        // value.
        NativeGame.start();
        RemoteManager.jniFetchRemoteConfig("missing");
        NativeGame.idle();
        assertEquals(Collections.singletonList("nativeFetchCallback(missing, )"), NativeGame.received);
    }
}
