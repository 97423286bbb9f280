package com.bravetix.fonts;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native libFonts.so (a device part): initialize reports the library loaded, resetFont has no
 * system font to reset, and encryptFontInfo/decryptFontInfo are an opaque round trip (Base64 of the UTF-8 bytes),
 * no real scheme.
 */
public class FontsNative {
    public static int initialize() {
        return 1;
    }

    public static void resetFont(Context context) {
    }

    public static byte[] encryptFontInfo(String info) {
        return Base64.encode(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decryptFontInfo(byte[] data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
