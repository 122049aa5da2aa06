/*
 * Turns the JSON text that native code sends into org.json objects and reads fields from them, so
 * that a failed parse or an absent field flows through as a default value instead of an exception.
 */
package org.cocos2dx.cpp;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the JSON that native code sends. Nothing here throws: a value that is missing or of
 * another type gives 0, "" or null.
 */
public class JsonTool {
    public static JSONObject parseJson(String json) {
        // Any exception from the parse, malformed text included, gives null, and every getter
        // below accepts that null.
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getInt(JSONObject obj, String key) {
        return obj == null ? 0 : obj.optInt(key);
    }

    public static String getString(JSONObject obj, String key) {
        return obj == null ? "" : obj.optString(key);
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        return obj == null ? null : obj.optJSONArray(key);
    }

    public static JSONObject getArrayElement(JSONArray array, int index) {
        // optJSONObject also gives null for an index out of range or an element that is not an
        // object.
        return array == null ? null : array.optJSONObject(index);
    }
}
