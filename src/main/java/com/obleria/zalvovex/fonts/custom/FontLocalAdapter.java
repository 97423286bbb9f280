/*
 * Binds locally stored fonts to recycled list rows. Each row gets a card background, an
 * accent-coloured name drawn in its own font, an in-use marker and, in edit mode, a selection
 * badge. The constructor captures the current system font name once; getItemView compares rows
 * against that copy and also re-reads the name for each row's file-name match. Colour slots chosen
 * for fonts under the free system path are saved through PrefsUtil, keyed by file-name prefix, and
 * later rows for other fonts with the same prefix read them back, so the colours shown depend on
 * which rows were bound earlier. Typefaces are loaded from the font files and kept in a
 * per-adapter map keyed by display name.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreto.FontCacheManager;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.adapter.LocalFontListAdapter;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.LogUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontLocalAdapter extends LocalFontListAdapter {
    /**
     * Set only by setEditMode; while true, rows for user-installed fonts show the selection badge.
     */
    private boolean inEditMode = false;
    /**
     * Holds the fonts marked as selected. getSelectedFonts hands out this same list, so edits made
     * through it show on the next bind, and leaving edit mode empties it.
     */
    private List<CloudFontFile> selectedFonts = new ArrayList<CloudFontFile>();
    private Context context;
    /**
     * Fetched once here and reused by the free-path and "Aa" rows; the other in-use branch fetches
     * the drawable of the same name again on each bind.
     */
    private Drawable localPicDrawable;
    private String currentFontName;
    /**
     * Number of '-' separated parts in the system font name captured at construction, or 0 when
     * the name has no '-'. For example, "A-B-C" gives 3, which is enough to count the "Aa" row as
     * current.
     */
    private int partCount = 0;
    /**
     * Maps a font's display name to its loaded Typeface. An entry is removed only when applying it
     * throws, and two fonts with the same display name share one entry.
     */
    private Map<String, Object> typefaceCache = new HashMap<String, Object>();
    private LayoutInflater inflater;

    public FontLocalAdapter(Context context) {
        super(context);

        this.context = context;
        localPicDrawable = ReflectionUtil.getDrawableForIdentifier(context, "reflection_list_item_local_pic");

        currentFontName = FontUtil.getSystemFontName();
        if (currentFontName.contains("-")) {
            String[] sps = currentFontName.split("-");
            partCount = sps.length;
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Switching the mode rebinds every visible row; turning it off also discards the selection, so
     * a later edit session starts empty.
     */
    public void setEditMode(boolean mode) {
        this.inEditMode = mode;
        if (!inEditMode) {
            selectedFonts.clear();
        }
        this.notifyDataSetChanged();
    }

    public List<CloudFontFile> getSelectedFonts() {
        return selectedFonts;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated, its
        // child views are looked up once and the holder is stored as the tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            XmlResourceParser xmlResourceParser = ReflectionUtil.getListItemLayout(context);
            // Inflating with a null parent means the root's XML layout params are not applied
            // against the list.
            convertView = inflater.inflate(xmlResourceParser, null);
            holder = new ViewHolder();
            LogUtil.reflectionInfo("FontLocalAdapter getView setItemViewResoures position:" + position);
            ReflectionUtil.setItemViewResources(context, holder, convertView);
            LogUtil.reflectionInfo("FontLocalAdapter getView setItemViewResoures end");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.font = (CloudFontFile) getItem(position);

        // Fonts whose path contains the free system folder get a colour slot from their position:
        // slot = (position + 1) % 8 and card = slot + 1. So position 0 gives slot 1 and card 2,
        // and position 7 gives slot 0 and card 1.
        if (holder.font.getFile().getAbsolutePath().contains("system/fonts/free")) {

            int index = (position + 1) % 8 + 1;
            String cardName = "reflection_grid_item_card_bg" + index;
            Drawable cardBackground = ReflectionUtil.getDrawableForIdentifier(context, cardName);
            holder.container.setBackground(cardBackground);
            holder.wordView.getFontNameView().setTextColor(FontCacheManager.accentColors[(position + 1) % 8]);

            // The key is the file name up to its first '-', so "Name-Bold.ttf" becomes "Name".
            // Saving the slot here lets other rows with the same prefix reuse it below.
            String fontKey = holder.font.getFileName().split("-")[0];
            PrefsUtil.putInt(context, fontKey, (position + 1) % 8);
        } else {
            // The "Aa" row always gets card 4 and accent colour 7, whatever its position.
            if (holder.font.getName().equals("Aa")) {
                String cardName = "reflection_grid_item_card_bg4";
                Drawable cardBackground = ReflectionUtil.getDrawableForIdentifier(context, cardName);
                holder.container.setBackground(cardBackground);
                holder.wordView.getFontNameView().setTextColor(FontCacheManager.accentColors[7]);
            } else {
                String fontKey = holder.font.getFileName().split("-")[0];
                // A missing key reads as -1, which leaves the background untouched and picks the
                // colour by position.
                int colorIndex = PrefsUtil.getIntWithDefault(context, fontKey, -1);
                // A saved slot c gives card c + 1 and accentColors[c], matching what the free-path
                // row with the same prefix showed. This only happens once that row has been bound
                // and has saved its slot.
                if (colorIndex >= 0) {
                    int index = colorIndex + 1;
                    String cardName = "reflection_grid_item_card_bg" + index;
                    Drawable cardBackground = ReflectionUtil.getDrawableForIdentifier(context, cardName);
                    holder.container.setBackground(cardBackground);
                    holder.wordView.getFontNameView().setTextColor(FontCacheManager.accentColors[colorIndex]);
                } else {
                    holder.wordView.getFontNameView().setTextColor(FontCacheManager.accentColors[(position + 1) % 8]);
                }
            }
        }

        holder.badge.setVisibility(View.INVISIBLE);

        // Every occurrence of the looked-up string is removed from the displayed text only; the
        // font's name is unchanged, so the typeface cache below still uses the full name as its
        // key.
        String replaceStr = ReflectionUtil.getStringForIdentifier(context, "yiqi");
        if (holder.font.getName().contains(replaceStr)) {
            holder.wordView.getFontNameView().setText(holder.font.getName().replace(replaceStr, ""));
        } else {
            holder.wordView.getFontNameView().setText(holder.font.getName());
        }

        if (holder.font.getFile().getAbsolutePath().contains("system/fonts/free")) {
            // A row counts as in use when its file name contains the system font name read for
            // this row. The indicator is either a text or an image view depending on the inflated
            // layout, so both kinds are handled.
            if (holder.font.getFileName().contains(FontUtil.getSystemFontName())) {
                holder.indicator.setVisibility(View.VISIBLE);
                if (holder.indicator instanceof TextView) {
                    ((TextView) holder.indicator).setText(ReflectionUtil.getStringForIdentifier(context, "useing"));
                } else {
                    ((ImageView) holder.indicator).setImageDrawable(localPicDrawable);
                    holder.indicator.setSelected(true);
                }
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }
        } else {
            if (holder.font.getFileName().contains(FontUtil.getSystemFontName())) {
                holder.indicator.setVisibility(View.VISIBLE);
                Drawable localPic = ReflectionUtil.getDrawableForIdentifier(context, "reflection_list_item_local_pic");
                if (holder.indicator instanceof TextView) {
                    ((TextView) holder.indicator).setText(ReflectionUtil.getStringForIdentifier(context, "useing"));
                } else {
                    ((ImageView) holder.indicator).setImageDrawable(localPic);
                    holder.indicator.setSelected(true);
                }
            } else if (holder.font.getName().equals("Aa")) {
                // "Aa" is treated as current when the system font name contains "Roboto-Regular"
                // or has 3 or more '-' parts. Only then is the marker shown.
                boolean isRobotoCurrent = currentFontName.contains("Roboto-Regular") || partCount >= 3;
                if (!isRobotoCurrent) {
                    // GONE, unlike the INVISIBLE used in the other branches, also removes the
                    // indicator's space from the row.
                    holder.indicator.setVisibility(View.GONE);
                } else {
                    holder.indicator.setVisibility(View.VISIBLE);
                    if (holder.indicator instanceof TextView) {
                        ((TextView) holder.indicator).setText(ReflectionUtil.getStringForIdentifier(context, "useing"));
                    } else {
                        ((ImageView) holder.indicator).setImageDrawable(localPicDrawable);
                        holder.indicator.setSelected(true);
                    }
                }
            } else {
                holder.indicator.setVisibility(View.INVISIBLE);
            }

        }

        // The badge image is set on every bind and the badge view is cast to ImageView, so the
        // list item layout must supply an ImageView for it.
        Drawable itemDrawable = ReflectionUtil.getDrawableForIdentifier(context, "reflection_item_longpress_bg");

        ((ImageView) holder.badge).setImageDrawable(itemDrawable);
        // Only user-installed fonts can be selected: free-path fonts and the "Aa" row never show
        // the badge. The selected state mirrors whether selectedFonts contains this font, compared
        // by equals.
        if (inEditMode && !holder.font.getFile().getAbsolutePath().contains("system/fonts/free") && !holder.font.getName()
                .equals("Aa")) {
            holder.badge.setVisibility(View.VISIBLE);
            if (selectedFonts.contains(holder.font)) {
                holder.badge.setSelected(true);
            } else {
                holder.badge.setSelected(false);
            }
        } else {
            holder.badge.setVisibility(View.INVISIBLE);
        }


        String fontName = holder.font.getName();
        File fontFile = holder.font.getFile();

        // With no file on disk there is nothing to load, so the row is returned with only its
        // colours, text and markers set.
        if (fontFile == null || !fontFile.exists()) {
            return convertView;
        }

        // On a cache hit the stored Typeface is reused. If applying it throws, the entry is
        // dropped so the next bind reloads it from the file, and the default typeface is shown
        // meanwhile.
        if (typefaceCache.containsKey(fontName)) {
            Typeface typeface = (Typeface) typefaceCache.get(fontName);
            try {
                holder.wordView.getFontNameView().setTypeface(typeface);
            } catch (Exception e) {
                typefaceCache.remove(fontName);
                holder.wordView.getFontNameView().setTypeface(Typeface.DEFAULT);
            }

        } else {

            try {
                // Typeface.createFromFile throws when the file cannot be read as a font. The catch
                // then shows the default typeface and leaves no cache entry, so the load is tried
                // again on each bind of this row.
                Typeface typeface = Typeface.createFromFile(fontFile);
                typefaceCache.put(fontName, typeface);
                holder.wordView.getFontNameView().setTypeface(typeface);
            } catch (Exception e) {
                typefaceCache.remove(fontName);
                holder.wordView.getFontNameView().setTypeface(Typeface.DEFAULT);
            }

        }

        return convertView;
    }

}
