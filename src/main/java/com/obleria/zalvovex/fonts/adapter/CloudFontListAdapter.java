/*
 * Abstract adapter over CloudFontAdapter that starts fetching the font list as soon as it is built
 * and redraws whenever the fetch reports a result; per-file progress and per-file results are
 * ignored.
 */
package com.obleria.zalvovex.fonts.adapter;

import android.content.Context;

import com.obleria.zalvovex.cloudfont.CloudFontAdapter;
import com.obleria.zalvovex.cloudfont.DownloadListener;
import com.obleria.zalvovex.cloudfont.ResultCallback;

public abstract class CloudFontListAdapter extends CloudFontAdapter {
    /**
     * Field initializers run before the constructor body, so this listener is already non-null
     * when the constructor hands it to fetchFonts.
     */
    public DownloadListener progressListener = new DownloadListener() {

        @Override
        public void onResult(int resultCode) {
            // Any result code, success or failure, triggers a redraw.
            notifyDataSetChanged();
        }

        @Override
        public void onProgress(int fileIndex, long transferredBytes, long totalBytes, int overallPercent) {
        }

        @Override
        public void onFileResult(int fileIndex, int resultCode, String description) {
        }
    };

    public CloudFontListAdapter(Context context, ResultCallback callback) {
        super(context, callback);
        this.fetchFonts(progressListener);
    }

    @Override
    public void setLoadListener(ResultCallback listener) {
        super.setLoadListener(listener);
    }
}
