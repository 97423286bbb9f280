/*
 * Scales a bitmap to a square one seventh of the screen width on each side, with filtering on and
 * without keeping its aspect ratio.
 */
package com.obleria.zalvovex.fonts.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapScaler {

    public static Bitmap scaleBitmap(Bitmap bmp, Context context) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int newWidth = context.getResources().getDisplayMetrics().widthPixels
                / 7;
        int newHeight = context.getResources().getDisplayMetrics().widthPixels
                / 7;
        // On a 1080 px wide screen the target is 154x154, so a 308x77 source scales by 0.5
        // horizontally and 2.0 vertically.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, true);
    }
}
