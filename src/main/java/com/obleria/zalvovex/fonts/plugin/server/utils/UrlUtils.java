/*
 * Percent-encodes one value for a query string; as with URLEncoder, a space becomes "+".
 */
package com.obleria.zalvovex.fonts.plugin.server.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /** The value URL-encoded as UTF-8; null gives "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this fallback to the raw value cannot be reached in
            // practice.
            return value;
        }
    }
}
