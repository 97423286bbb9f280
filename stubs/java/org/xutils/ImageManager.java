package org.xutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.widget.ImageView;

import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.LogUtil;
import org.xutils.image.ImageOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Small working replacement of xUtils 3's image manager, written from the app's callers: decodes a
 * local file path or an http(s) URL in the background and shows it in an ImageView.
 */
public final class ImageManager {

    private final Executor executor = new PriorityExecutor(3, false);
    private final LruCache<String, Bitmap> memCache = new LruCache<>(32);
    /** The last uri bound to each view (main thread only), so a reused view keeps only its latest image. */
    private final Map<ImageView, String> bound = new WeakHashMap<>();

    ImageManager() {
    }

    public void bind(ImageView view, String uri, ImageOptions options) {
        bound.put(view, uri);
        Bitmap cached = options.isUseMemCache() && uri != null ? memCache.get(uri) : null;
        if (cached != null) {
            show(view, cached, options);
            return;
        }
        if (options.getPlaceholderScaleType() != null) {
            view.setScaleType(options.getPlaceholderScaleType());
        }
        if (uri == null) {
            return;
        }
        executor.execute(() -> {
            Bitmap bitmap = decode(uri);
            if (bitmap != null) {
                HttpManager.postToMain(() -> {
                    if (options.isUseMemCache()) {
                        memCache.put(uri, bitmap);
                    }
                    if (uri.equals(bound.get(view))) {
                        show(view, bitmap, options);
                    }
                });
            }
        });
    }

    private static void show(ImageView view, Bitmap bitmap, ImageOptions options) {
        if (options.getImageScaleType() != null) {
            view.setScaleType(options.getImageScaleType());
        }
        view.setImageBitmap(bitmap);
    }

    private static Bitmap decode(String uri) {
        if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
            return BitmapFactory.decodeFile(uri);
        }
        HttpURLConnection c = null;
        try {
            c = (HttpURLConnection) new URL(uri).openConnection();
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            if (c.getResponseCode() >= 300) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            LogUtil.e(e.getMessage(), e);
            return null;
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
