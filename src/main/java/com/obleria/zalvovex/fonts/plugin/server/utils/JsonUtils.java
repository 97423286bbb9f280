/*
 * Thin wrappers over org.json that parse text into a JSONObject, read a string that is null when
 * the key is missing, and read a nested object.
 */
package com.obleria.zalvovex.fonts.plugin.server.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static JSONObject parse(String str) throws JSONException {
        return new JSONObject(str);
    }

    public static String getString(JSONObject object, String key) throws JSONException {
        return object.has(key) ? object.getString(key) : null;
    }
    public static JSONObject getJsonObject(JSONObject object, String key) throws JSONException {
        // Unlike getString, this has no has() check and throws JSONException when the key is
        // missing.
        return object.getJSONObject(key);
    }

}
