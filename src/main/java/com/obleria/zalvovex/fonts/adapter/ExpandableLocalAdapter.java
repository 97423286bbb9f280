/*
 * Expandable list adapter whose group names and child font lists come from the caller; the group
 * icon is picked by group position. Child rows show the font name, show an in-use indicator when
 * the file name contains the system font name and currentFontShown is set, and draw the name in
 * the font's own typeface, falling back to its sample file. Separately, the inner FontScanTask
 * walks the system and download font directories for the current language on a background thread
 * and collects .ttf files into allFonts. When the scan finishes, it refreshes the list and reports
 * the count to fontCountListener.
 */
package com.obleria.zalvovex.fonts.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.cloudfont.CloudFontCatalog;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.cloudfont.ResultCallback;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.FontNameParser;
import com.obleria.zalvovex.fonts.utils.FontUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExpandableLocalAdapter extends BaseExpandableListAdapter {

	private List<String> groupNames;
	/**
	 * Entry i holds the children of group i, so its size must match groupNames.
	 */
	private List<ArrayList<CloudFontFile>> childFonts;
	/**
	 * Filled only by scanFontDirectory; duplicates are dropped through contains, which relies on
	 * CloudFontFile's equals.
	 */
	private List<CloudFontFile> allFonts;
	/**
	 * When null, no count is reported after a scan.
	 */
	private ResultCallback fontCountListener;
	/**
	 * False unless set; when true, child rows skip the full font file and try only the sample
	 * file.
	 */
	private boolean typefaceDisabled;
	private Map<String,Object> typefaceCache;
	private LayoutInflater inflater;
	/**
	 * Must be true for the in-use indicator to appear on any child row.
	 */
	private boolean currentFontShown;
	/**
	 * Indexed by groupPosition, so with three entries only group positions 0 to 2 can be drawn.
	 */
	private static int[] groupIcons = {R.drawable.setting_default, R.drawable.group_download, R.drawable.group_collect};

	/**
	 * The caller's groupNames and childFonts are shown as they are; a scan collects into allFonts.
	 */
	public ExpandableLocalAdapter(Context context, List<String> groupNames, List<ArrayList<CloudFontFile>> childFonts) {
		this.groupNames = groupNames;
		this.childFonts = childFonts;
		allFonts = new ArrayList<CloudFontFile>();
		typefaceCache = new HashMap<String,Object>();
		inflater = LayoutInflater.from(context);
	}
	
	public int getGroupCount() {
		return groupNames.size();
	}

	public int getChildrenCount(int groupPosition) {
		return childFonts.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childFonts.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The id is the child position alone, so ids repeat across groups; hasStableIds returns
		// false to match.
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}
	/**
	 * 生成组目录的样式，并把Text设置进去
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(android.R.id.text1);
			holder.indicator = convertView.findViewById(R.id.expandable_indicator);
			holder.iconView = convertView.findViewById(R.id.expandable_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String str = groupNames.get(groupPosition);
		holder.name.setText(str);
		holder.iconView.setBackgroundResource(groupIcons[groupPosition]);
		// The indicator's selected state mirrors whether the group is expanded, so it flips on
		// each expand or collapse.
		if (isExpanded) {
			holder.indicator.setSelected(true);
		} else {
			holder.indicator.setSelected(false);
		}
		return convertView;
	}
	/**
	 * 生成一级子目录的样式，并把Text设置进去
	 */
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(android.R.id.text1);
            holder.subtitle = (TextView) convertView.findViewById(android.R.id.text2);
            holder.indicator = convertView.findViewById(R.id.local);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.font = childFonts.get(groupPosition).get(childPosition);
        // The subtitle is always hidden in child rows.
        holder.subtitle.setVisibility(View.GONE);
        holder.name.setText(holder.font.getName());
        // getFileName must be non-null here because contains is called on it directly.
        if(holder.font.getFileName().contains(FontUtil.getSystemFontName()) && currentFontShown) {
        	holder.indicator.setVisibility(View.VISIBLE);
        	// In layouts where the indicator is a TextView it shows the in-use text; otherwise
        	// only its selected state changes.
        	if (holder.indicator instanceof TextView) {
        		((TextView)holder.indicator).setText(R.string.useing);
        	} else {
        		holder.indicator.setSelected(true);
        	}
        } else {
        	holder.indicator.setVisibility(View.INVISIBLE);
        }
        String fontName = holder.font.getName();
        File fontFile = holder.font.getFile();
		// The full file is preferred when it exists and typefaces are enabled; otherwise the
		// sample file is used, and if that is missing too the row keeps its current typeface.
		if (fontFile != null && fontFile.exists() && !typefaceDisabled) {
			if (typefaceCache.containsKey(fontName)) {
				Typeface t = (Typeface) typefaceCache.get(fontName);
				
				try {
					holder.name.setTypeface(t);
				} catch (Exception e) {
					typefaceCache.remove(fontName);
					holder.name.setTypeface(Typeface.DEFAULT);
				}
			} else {
				try {
					Typeface t = Typeface.createFromFile(fontFile);
					typefaceCache.put(fontName, t);
					holder.name.setTypeface(t);
				} catch (Exception e) {
					typefaceCache.remove(fontName);
					holder.name.setTypeface(Typeface.DEFAULT);
				}
			}
        } else {
            File sampleFontFile = holder.font.getSampleFile();
            if(sampleFontFile != null && sampleFontFile.exists()) {
                // Sample typefaces are not cached, so one is created on every bind.
                Typeface typeface = Typeface.createFromFile(sampleFontFile);
                holder.name.setTypeface(typeface);
            }
        }
		return convertView;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
    /**
     * 扫描字体文件目录
     * @param folder
     */
    private void scanFontDirectory(File folder) {
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()) {
                    scanFontDirectory(file);
                } else {
                	FontNameParser p = new FontNameParser();
                    try {
                        // The suffix test is case-sensitive, so "A.TTF" and ".otf" files are
                        // skipped.
                        if (file.getName().endsWith(".ttf")) {
                            p.load(file.getAbsolutePath());

                            CloudFontFile font = new CloudFontFile();
                            font.setName(p.getFullName());
                            font.setFileName(file.getName());
                            font.setVersion(p.getVersion());
                            // Stored as the byte count in text form, e.g. a 123456-byte file gives
                            // "123456".
                            font.setSize(String.valueOf(file.length()));
                            font.setLocale(Locale.getDefault().getLanguage());
                            font.setFile(file);
                            if (!allFonts.contains(font)) {
                                allFonts.add(font);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
	}
    
    /**
     * Runs the scan off the main thread and writes allFonts from the background; results are only
     * reported from onPostExecute.
     */
    class FontScanTask extends AsyncTask<String, String, String> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Throws away partial results so that a cancelled scan leaves no half-filled list
            // behind.
            allFonts.clear();
        }

        @Override
		protected String doInBackground(String... params) {
			String locale = Locale.getDefault().getLanguage();
            String[] realLocales = CloudFontCatalog.getCategories(locale);

            String[] downloadFontDirs, systemFontDirs;
            // With no categories, one pair of directories named after the bare language code is
            // scanned.
            if (realLocales == null) {
                downloadFontDirs = new String[1];
                systemFontDirs = new String[1];

                downloadFontDirs[0] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + locale;

                systemFontDirs[0] = "/system/fonts/free/" + locale;
            } else {
                downloadFontDirs = new String[realLocales.length];
                systemFontDirs = new String[realLocales.length];
                for (int i = 0; i < realLocales.length; i++) {
                    switch (realLocales[i]) {
                        case "latin":
                            downloadFontDirs[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/latin";
                            systemFontDirs[i] = "/system/fonts/free/latin";
                            break;
                        case "latin1047":
                            downloadFontDirs[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/latin1047";
                            systemFontDirs[i] = "/system/fonts/free/latin1047";
                            // Falls through on purpose: for language "zh" with country "TW" the
                            // folders end in "zh_TW", while country "CN" drops to default and uses
                            // plain "zh".
                            break;
                        case "zh":
                            String country = Locale.getDefault().getCountry();
                            if (!Locale.CHINA.getCountry().equals(country)) {
                                downloadFontDirs[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + locale + "_" + country;
                                systemFontDirs[i] = "/system/fonts/free/" + locale + "_" + country;
                                break;
                            }
                        // Every other category maps to the language code, so several categories
                        // can produce the same folder, which is then scanned more than once;
                        // contains keeps allFonts free of repeats.
                        default:
                            downloadFontDirs[i] = StoragePaths.externalRoot + "zalvovex/download/fonts/" + locale;
                            systemFontDirs[i] = "/system/fonts/free/" + locale;
                    }
                }
            }

            // System folders are scanned before download folders, so when two fonts are equal the
            // system copy is the one kept.
            for (String systemFontDir : systemFontDirs) {
                File dir = new File(systemFontDir);
                scanFontDirectory(dir);
            }

            for (String downloadFontDir : downloadFontDirs) {
                File dir = new File(downloadFontDir);
                scanFontDirectory(dir);
            }
			return null;
		}

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // onPostExecute runs on the main thread, where notifyDataSetChanged has to be called.
            notifyDataSetChanged();
            if (fontCountListener != null) {
                fontCountListener.onSuccess(allFonts.size());
            }
        }

    }
}
