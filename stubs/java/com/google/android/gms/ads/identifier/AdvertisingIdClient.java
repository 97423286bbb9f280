package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

/** Stand-in for Play services' advertising id: there is no ad service here, so the lookup fails. */
public class AdvertisingIdClient {
    /**
     * Always throws, where Play services returns the id.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("no advertising id service");
    }

    public interface Info {
        String getId();
    }
}
