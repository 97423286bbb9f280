/*
 * Classifies the device by the brand string from DeviceInfos, which both methods fetch through the
 * application context.
 */
package com.obleria.zalvovex.fonts.utils;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.obleria.zalvovex.fonts.application.DeviceInfos;

public class BrandUtil {
    
    /**
     * Lowercases the brand before matching: any brand containing "infinix", or exactly "tecno" or
     * "itel", gives true. A null brand gives false, so the boxed result is never null.
     */
    public static Boolean isTranssionDevice(Context context){
        String brand = DeviceInfos.getInstance((Application) context.getApplicationContext()).getBrand();
        if(brand != null){
            String curBrand = brand.toLowerCase();
            if(curBrand.contains("infinix") || curBrand.equalsIgnoreCase("tecno") || curBrand.equalsIgnoreCase("itel")){
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the check above, the brand is not lowercased, so the substring tests are
     * case-sensitive. "Infinix" matches only through the exact equalsIgnoreCase test, so "Infinix
     * Mobility" fails. Likewise "Joy X" fails, since only "joy" and "JOY" are searched as
     * substrings. A null or empty brand gives false.
     */
    public static boolean isKnownLowEndBrand(Context context) {
        String brand = DeviceInfos.getInstance((Application) context.getApplicationContext()).getBrand();
        if (TextUtils.isEmpty(brand)) {
            return false;
        }
        return brand.contains("infinix")
                || brand.equalsIgnoreCase("tecno")
                || brand.equalsIgnoreCase("infinix")
                || brand.equalsIgnoreCase("itel")
                || brand.equalsIgnoreCase("joy")
                || brand.contains("joy")    
                || brand.contains("JOY")
                || brand.equalsIgnoreCase("KIANO")
                || brand.equalsIgnoreCase("Cherry_Mobile")
                || brand.equalsIgnoreCase("MyPhone")
                || brand.equalsIgnoreCase("DOOGEE")
                || brand.equalsIgnoreCase("lephone")
                || brand.equalsIgnoreCase("ZOPO  Telemor")
                || brand.equalsIgnoreCase("NOAIN")
                || brand.equalsIgnoreCase("OWWO")
                || brand.equalsIgnoreCase("JOY PRO")
                || brand.equalsIgnoreCase("Lovme");
    }
}
