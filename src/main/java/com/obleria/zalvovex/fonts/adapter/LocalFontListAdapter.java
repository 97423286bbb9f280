/*
 * Abstract list adapter whose rows come from the LocalFonts singleton. The constructor registers a
 * scan listener and reload asks LocalFonts to refresh; when a scan finishes, the listener copies
 * the result into fonts, redraws the list and reports the count. pause cancels a running scan, and
 * subclasses build the row views through getItemView.
 */
package com.obleria.zalvovex.fonts.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.cloudfont.ResultCallback;
import com.obleria.zalvovex.fonts.fontfiles.LocalFonts;

import java.util.ArrayList;
import java.util.List;

public abstract class LocalFontListAdapter extends BaseAdapter {
    private List<CloudFontFile> fonts;
    private List<CloudFontFile> filteredFonts;
    private LayoutInflater inflater;
    private LocalFonts localFonts;
    private Context context;
    private ResultCallback countListener;

    public LocalFontListAdapter(Context context) {
        fonts = new ArrayList<CloudFontFile>();
        filteredFonts = new ArrayList<CloudFontFile>();
        countListener = null;
        inflater = LayoutInflater.from(context);
        this.context = context;
        localFonts = LocalFonts.getInstance(context);
        // Field initializers run before the constructor body, so localFontsListener is already
        // non-null when it is registered here, even though it is declared further down.
        localFonts.addListener(localFontsListener);
    }

    public void setCountListener(ResultCallback listener) {
        countListener = listener;
    }

    /**
     * The new rows arrive through localFontsListener.onFinished, not as a result of this call.
     */
    public void reload() {
        filteredFonts.clear();
        localFonts.refresh();
    }

    public void pause() {
        localFonts.cancel();
    }

    /**
     * Returns the adapter's own list, which is cleared and refilled after each finished scan.
     */
    public List<CloudFontFile> getFonts() {
        return fonts;
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);

    private LocalFonts.FontScanListener localFontsListener = new LocalFonts.FontScanListener() {
        @Override
        public void onFinished() {
            // A null result counts as empty: the list is still cleared, so the reported count is
            // 0.
            ArrayList<CloudFontFile> scanned = localFonts.getFonts();

            fonts.clear();
            if (scanned != null) {
                fonts.addAll(scanned);
            }
            notifyDataSetChanged();

            // The count is reported after the redraw has been requested.
            if (countListener != null) {
                countListener.onSuccess(fonts.size());
            }
        }

        @Override
        public void onCancelled() {
            filteredFonts.clear();
        }
    };
}
