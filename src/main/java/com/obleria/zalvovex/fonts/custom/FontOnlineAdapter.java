/*
 * Binds the rows of the online font list, marks fonts that also exist locally and picks each row's
 * accent color and card background. The chosen color index is saved under the font's key, which
 * FontLocalView reads when it opens FontActivity. reloadFonts passes changeListener to
 * fetchAllFonts, and only its onResult acts, redrawing the rows. createView inflates a row and
 * stores a ViewHolder as its tag, which bindView then fills in.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreto.FontCacheManager;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.cloudfont.DownloadListener;
import com.obleria.zalvovex.cloudfont.ResultCallback;
import com.obleria.zalvovex.fonts.adapter.CloudFontListAdapter;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.utils.FontFileRegistry;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.LogUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontOnlineAdapter extends CloudFontListAdapter {

	private List<String> selectedNames = new ArrayList<String>();
    private LayoutInflater inflater ;

	public FontOnlineAdapter(Context context, ResultCallback callback) {
		super(context, callback);
		inflater = LayoutInflater.from(context);
	}

	public void reloadFonts() {
		fetchAllFonts(changeListener);
	}

	@Override
	public void bindView(final View view, final CloudFontFile font, Context localContext, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		TextView textView = holder.wordView.getFontNameView();
		textView.setText(font.getName());
		holder.font = font;
		// Looks up a local copy of this online font; it decides the color source and the indicator
		// below.
		File localFile = FontFileRegistry.getInstance().findLocalFont(holder.font);
		
		String recommend = holder.font.getRecommend();
		holder.iconView.setVisibility(View.INVISIBLE);
		// Only a recommend value of exactly "0" shows the icon; null, empty or other values leave
		// it hidden.
		if ( recommend != null && recommend.length() > 0 &&recommend.equals("0")) {
			holder.iconView.setVisibility(View.VISIBLE);
		}
		
		// A local copy with a stored color index of 0 or more keeps that color. Otherwise the color
		// comes from the row position. The color shown is saved under this font's own key.
		if ((localFile != null && localFile.exists())) {
			// Example: at position 10 with no stored index (-1), 10 % 8 = 2 is saved, giving
			// accentColors[2] and card bg3; with a stored 5, index 5 gives accentColors[5] and
			// card bg6. The key is read from the local file's name but written under the online
			// file's name.
			int colorId = PrefsUtil.getIntWithDefault(localContext, FontUtil.getFontNameFromPath(localFile).split("-")[0], -1);
			PrefsUtil.putInt(localContext, font.getFileName().split("-")[0], colorId >= 0 ? colorId : position % 8);
			if(colorId>=0){
				textView.setTextColor(FontCacheManager.accentColors[colorId]);
				Drawable cardDrawable = ReflectionUtil.getDrawableForIdentifier(localContext,"reflection_grid_item_card_bg"+(colorId+1));
				holder.container.setBackground(cardDrawable);
		}else{
			textView.setTextColor(FontCacheManager.accentColors[position%8]);
			Drawable cardDrawable = ReflectionUtil.getDrawableForIdentifier(localContext,"reflection_grid_item_card_bg"+(position%8+1));
			holder.container.setBackground(cardDrawable);
		}
		} else {
			Drawable cardDrawable = ReflectionUtil.getDrawableForIdentifier(localContext,"reflection_grid_item_card_bg"+(position%8+1));
			holder.container.setBackground(cardDrawable);
			textView.setTextColor(FontCacheManager.accentColors[position%8]);
			PrefsUtil.putInt(localContext, font.getFileName().split("-")[0],
					position % 8);
		}

		// Either the entry's own file or the local copy counts as downloaded. The text indicator
		// reads "useing" for the system font and "downloaded" otherwise; the image indicator shows
		// this through its selected state.
		if (holder.font.exists() || (localFile != null && localFile.exists())) {
			holder.indicator.setVisibility(View.VISIBLE);
			
			if(holder.indicator instanceof TextView){
				TextView use = (TextView) holder.indicator;
				if(font.getFileName().contains(
						FontUtil.getSystemFontName())){
					use.setText(ReflectionUtil.getStringForIdentifier(localContext,"useing"));
				}else{
					use.setText(ReflectionUtil.getStringForIdentifier(localContext,"downloaded"));
				}
			}else{
				holder.indicator.setSelected(font.getFileName().contains(
						FontUtil.getSystemFontName()));
			}
		} else {
			holder.indicator.setVisibility(View.INVISIBLE);
		}

		applyTypeface(textView, font);
		
	}

    @Override
    public View createView(final Context localContext, ViewGroup parent) {
        // An ImageView indicator gets its picture once here, so bindView only toggles its
        // visibility and selected state.
        XmlResourceParser xmlParser = ReflectionUtil.getListItemLayout(localContext);
        View view = inflater.inflate(xmlParser, null);

        ViewHolder holder = new ViewHolder();
        LogUtil.reflectionInfo("FontOnlineAdapter newView setItemViewResoures");
        ReflectionUtil.setItemViewResources(localContext, holder, view);
        LogUtil.reflectionInfo("FontOnlineAdapter newView setItemViewResoures end");

        Drawable listPic = ReflectionUtil.getDrawableForIdentifier(localContext,
                "reflection_list_item_local_pic");

        if (holder.indicator instanceof ImageView) {
            ((ImageView) holder.indicator).setImageDrawable(listPic);
        }
        view.setTag(holder);
        return view;
    }

	
	/**
	 * Progress and per-file results are ignored; any final result code redraws the rows.
	 */
	public DownloadListener changeListener = new DownloadListener() {

		@Override
		public void onProgress(int fileIndex, long transferredBytes, long totalBytes, int overallPercent) {
		}

		@Override
		public void onFileResult(int fileIndex, int resultCode, String description) {
		}

		@Override
		public void onResult(int resultCode) {
			notifyDataSetChanged();
		}
	};

}
