// Stand-in for Firebase Remote Config (not served). Its server holds no values unless a test's own
// call puts some there (putServerValue); fetchAndActivate makes the server's values the active
// ones. Defaults come from the app's XML resource, read through the current Application, since
// the real library gets the app's Context at app start.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> SERVER = new HashMap<>();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public static void putServerValue(String key, String value) {
        SERVER.put(key, value);
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are stored but never read, so no minimum fetch interval limits
        // fetchAndActivate, while Firebase throttles fetches by it.
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads the key and value of each entry of a defaultsMap resource.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            Map<String, String> entry = new HashMap<>();
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    entry.put(tag, parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        defaults.put(entry.get("key"), entry.getOrDefault("value", ""));
                        entry.clear();
                    }
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Completes true when the server's values change the active ones.
     */
    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(SERVER);
        active.clear();
        active.putAll(SERVER);
        return Tasks.forResult(changed);
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }
}
