/*
 * Grid adapter over the finished downloads for the current locale, taken from the DownloadManager
 * singleton at construction and again on reload. Each cell shows the font name and marks the cell
 * whose file name or font name contains the current system font name. It then shows either the
 * cover image, bound through the xUtils image loader, or, when no cover file exists, the name
 * drawn in the font itself. Typefaces are created from the saved font file once and kept in
 * typefaceCache, keyed by font name, for as long as the adapter lives.
 */
package com.obleria.zalvovex.fonts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.utils.FontFileUtil;
import com.obleria.zalvovex.fonts.utils.FontUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class DownloadGridAdapter extends BaseAdapter {

    private DownloadManager downloadManager;

    /**
     * May be null: getCount treats null as an empty list, but getItem does not check for it.
     */
    private List<DownloadInfo> downloads;
    private LayoutInflater inflater;

    private Context context;
    private ItemListener itemListener;
    /**
     * Shared by every cover bind: GIFs still animate, bitmaps go through the memory cache, and
     * images are scaled with FIT_CENTER.
     */
    ImageOptions imageOptions = new ImageOptions.Builder()
    .setIgnoreGif(false) // 不忽略gif格式图片
    .setUseMemCache(true) // 设置使用内存缓存
    .setImageScaleType(ImageView.ScaleType.FIT_CENTER)//设置图片scaleType
    .build();

    /**
     * Keyed by font name, so two downloads with the same name share whichever Typeface was loaded
     * first.
     */
    private Map<String,Object> typefaceCache;

    public DownloadGridAdapter(Context context) {
        typefaceCache = new HashMap<String,Object>();
        // This empty list is replaced a few lines below by the manager's list.
        downloads = new ArrayList<DownloadInfo>();
        inflater = LayoutInflater.from(context);
        this.context = context;

        downloadManager = DownloadManager.getInstance();
        downloads = downloadManager.getFinishedDownloadsForLocale();
    }

    @Override
    public int getCount() {
        return downloads == null ? 0 : downloads.size();
    }

    @Override
    public Object getItem(int position) {
        return downloads.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.h5_grid_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtitle = (TextView)convertView.findViewById(android.R.id.text2);
            holder.coverView = (ImageView) convertView.findViewById(R.id.img_top);
            holder.indicator = convertView.findViewById(R.id.local);
            convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();
        }
        // Reassigned on every bind because recycled cells still carry the previous item.
        holder.downloadInfo = (DownloadInfo)getItem(position);
        String coverPath = holder.downloadInfo.getCoverImgPath();
		holder.name.setText(holder.downloadInfo.getFontName());
		String fileName  = holder.downloadInfo.getFileName();
		String fontName = holder.downloadInfo.getFontName();
        String systemFontName = FontUtil.getSystemFontName();
        // The test uses substring matching, so a system font name "Foo" marks both "Foo.ttf" and a
        // font named "FooBold".
        if((fileName != null && fileName.contains(systemFontName))||(fontName!=null && fontName.contains(systemFontName))) {
            holder.indicator.setVisibility(View.VISIBLE);
            holder.indicator.setSelected(true);
        }else{
            holder.indicator.setVisibility(View.INVISIBLE);
        }
        // Both views are hidden first so that a recycled cell drops its old state; exactly one of
        // them is then made visible.
        holder.subtitle.setVisibility(View.INVISIBLE);
        holder.coverView.setVisibility(View.INVISIBLE);
        if (FontUtil.fileExists(coverPath)) {
        	holder.coverView.setVisibility(View.VISIBLE);
        	x.image().bind(holder.coverView, holder.downloadInfo.getCoverImgPath(), imageOptions);
        } else {
        	holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(holder.downloadInfo.getFontName());
            // The single-argument setTextSize takes scaled pixels (sp), so the preview is 22sp.
            holder.subtitle.setTextSize(22);
            loadTypeface(holder.subtitle, holder.downloadInfo.getFontSavePath(), holder.downloadInfo.getFontName());
        }
        return convertView;
    }

    /**
     * Does nothing when the path fails isValidFontPath, so the view keeps whatever typeface it
     * already had. If createFromFile or setTypeface throws, the view falls back to
     * Typeface.DEFAULT and no cache entry is left for that name.
     */
    private void loadTypeface(TextView textView, String savePath, String fontName) {
		if (FontFileUtil.isValidFontPath(savePath)) {
			File file = new File(savePath);
			if (typefaceCache.containsKey(fontName)) {
				Typeface t = (Typeface) typefaceCache.get(fontName);
				try {
					textView.setTypeface(t);
				} catch (Exception e) {
					typefaceCache.remove(fontName);
					textView.setTypeface(Typeface.DEFAULT);
				}
			} else {
				try {
					Typeface t = Typeface.createFromFile(file);
					typefaceCache.put(fontName, t);
					textView.setTypeface(t);
				} catch (Exception e) {
					typefaceCache.remove(fontName);
					textView.setTypeface(Typeface.DEFAULT);
				}
			}
		}
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the grid to redraw.
     */
    public void reload() {
        downloads = downloadManager.getFinishedDownloadsForLocale();
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    public interface ItemListener {}
}
