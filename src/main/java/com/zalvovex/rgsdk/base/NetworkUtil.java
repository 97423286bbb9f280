/*
 * Blocking HTTP helpers on HttpURLConnection with 30 s connect and read timeouts, plus a
 * connectivity check. httpGet must run off the main thread. It never throws on I/O failure but
 * returns -1 and a null body, and for statuses of 400 and above it reads the error body, so
 * callers must check statusCode before using body.
 */
package com.zalvovex.rgsdk.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.zalvovex.rgsdk.util.Logger;

public class NetworkUtil {
    /**
     * 30000 ms, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;

    /**
     * GETs the url; a failed connection gives statusCode -1 and a null body.
     */
    public static HttpResponse httpGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            int code = conn.getResponseCode();
            // getInputStream throws for error statuses, so the error stream is read instead; it
            // may be null when the server sent no body.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String body = null;
            if (in != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                in.close();
                // The body is decoded as UTF-8, whatever charset the response declares.
                body = out.toString("UTF-8");
            }
            return new HttpResponse(code, body);
        } catch (IOException e) {
            Logger.log("NetworkUtil", "httpGet " + url + " e=" + e);
            return new HttpResponse(-1, null);
        } finally {
            if (conn != null) {
                // Disconnecting in finally releases the connection on success and failure alike.
                conn.disconnect();
            }
        }
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
