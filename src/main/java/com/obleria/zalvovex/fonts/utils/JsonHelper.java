/*
 * Thin static wrappers over org.json that parse a string into a JSONObject and read a nested
 * object or a string property; each throws JSONException when parsing fails or the property is
 * absent.
 */
package com.obleria.zalvovex.fonts.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static JSONObject parseJson(String responString) throws JSONException {
        return new JSONObject(responString);
    }

    public static JSONObject getJsonObject(JSONObject object, String property) throws JSONException {
        return object.getJSONObject(property);
    }

    public static String getJsonString(JSONObject object, String property) throws JSONException {
        return object.getString(property);
    }
}
