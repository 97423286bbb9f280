/*
 * Plain field holder that adapters store as a row view's tag, so that a recycled row reuses its
 * looked-up child views and also carries the data item it is bound to; each adapter fills only the
 * fields its own layout has.
 */
package com.obleria.zalvovex.fonts.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.ui.WordTextView;

public class ViewHolder {
	public CloudFontFile font;
	public DownloadInfo downloadInfo;
	public View indicator, iconView;
	public TextView label, name, subtitle;
	public View badge;
	public WordTextView wordView;
	public RelativeLayout container;
	public ImageView coverView;
}
