/*
 * Saves a bitmap as a Base64 PNG string under the LOGIN_ICON preference and decodes it back into a
 * bitmap.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class LoginIconStore {
    public static Bitmap loadLoginIcon(Context context) {
        byte[] bitmapArray = Base64.decode(PrefsUtil.getStringWithDefault(context, "LOGIN_ICON", "").getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bIn = new ByteArrayInputStream(bitmapArray);
        // When no decodable image is stored, decodeStream returns null, so callers must handle a
        // null icon.
        Bitmap loginIcon = BitmapFactory.decodeStream(bIn);
        try {
            bIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d("ICEICE", "getImage " + loginIcon);
        return loginIcon;
    }

    public static void saveLoginIcon(Bitmap icon, Context context) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 80 has no effect.
        icon.compress(Bitmap.CompressFormat.PNG, 80, stream);
        byte[] bitmapByte = stream.toByteArray();
        PrefsUtil.putString(context, "LOGIN_ICON", new String(Base64.encodeToString(bitmapByte, Base64.DEFAULT)));
    }
}
