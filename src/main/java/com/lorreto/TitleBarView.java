/*
 * Builds in code a horizontal title bar with a back arrow, a title and a delete button, and tracks
 * which fonts the grid has checked. updateCheckState adds or removes a font and switches into
 * delete mode on any check. refresh then shows the count as the title and reveals the delete
 * button. setMode(MODE_NORMAL) empties the list and restores the title. The bar reports back,
 * finished deletes and empty deletes only as broadcasts, so other components react to it through
 * receivers.
 */
package com.lorreto;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.custom.ReflectionUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Title bar of the local font grid. Checking a font puts it in delete mode, where the title shows
 * how many fonts are checked and a delete button appears. Delete removes the checked font files
 * and their download records and broadcasts delete_fonts_complete (delete_null_complete when none
 * is checked); the back arrow broadcasts back_press. The grid ends delete mode with setMode(1).
 */
public class TitleBarView extends LinearLayout {
    public static final int MODE_NORMAL = 1;
    public static final int MODE_DELETE = 2;

    /**
     * updateCheckState keeps this list free of duplicates, and its size is the number shown as the
     * title in delete mode.
     */
    private final List<CloudFontFile> checkedFonts = new ArrayList<CloudFontFile>();
    private int mode = MODE_NORMAL;
    private final TextView titleView;
    private final TextView deleteView;

    public TitleBarView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        // Converts 12dp to pixels, rounded to the nearest whole pixel. For example, density 2.0
        // gives 24.5, which the cast turns into 24.
        int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, padding, padding, padding);

        ImageView backView = new ImageView(context);
        backView.setImageDrawable(ReflectionUtil.getDrawableForIdentifier(context, "back_left_black"));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().sendBroadcast(new Intent("com.bravetix.lovely.back_press"));
            }
        });
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(18);
        titleView.setPadding(padding, 0, padding, 0);
        // Width 0 with weight 1 makes the title take all the space left between the back arrow and
        // the delete button.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        deleteView = new TextView(context);
        deleteView.setTextColor(Color.BLACK);
        deleteView.setText(ReflectionUtil.getStringForIdentifier(context, "delete"));
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteCheckedFonts();
            }
        });
        addView(deleteView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Sets the first title and hides the delete button; this must come after both text views
        // exist, because refresh uses them.
        setMode(MODE_NORMAL);
    }

    /** True while fonts are being picked for deletion. */
    public boolean getDeleteStatus() {
        return mode == MODE_DELETE;
    }

    /** MODE_NORMAL leaves delete mode and forgets the checked fonts. */
    public void setMode(int mode) {
        this.mode = mode;
        // Any other mode value leaves the checked list as it is, so only MODE_NORMAL forgets the
        // checked fonts.
        if (mode == MODE_NORMAL) {
            checkedFonts.clear();
        }
        refresh();
    }

    public void updateCheckState(boolean checked, CloudFontFile font) {
        if (checked) {
            if (!checkedFonts.contains(font)) {
                checkedFonts.add(font);
            }
            // Unchecking never leaves delete mode, even when the list becomes empty. The title
            // then shows 0 until setMode(MODE_NORMAL) is called.
            mode = MODE_DELETE;
        } else {
            checkedFonts.remove(font);
        }
        refresh();
    }

    private void refresh() {
        boolean deleting = mode == MODE_DELETE;
        titleView.setText(deleting ? String.valueOf(checkedFonts.size())
                : ReflectionUtil.getStringForIdentifier(getContext(), "local"));
        deleteView.setVisibility(deleting ? VISIBLE : GONE);
    }

    private void deleteCheckedFonts() {
        // With nothing checked, no file is touched and only delete_null_complete is sent.
        if (checkedFonts.isEmpty()) {
            getContext().sendBroadcast(new Intent("com.bravetix.lovely.delete_null_complete"));
            return;
        }
        for (CloudFontFile font : checkedFonts) {
            File file = font.getFile();
            // Fonts without a file are skipped, but delete_fonts_complete is still sent at the
            // end.
            if (file == null) {
                continue;
            }
            // The boolean returned by delete is not checked, so the record lookup below runs
            // either way.
            file.delete();
            // The download record goes too, so the font can be downloaded again.
            try {
                // Any exception from the lookup or removal is printed, and the loop goes on with
                // the next font.
                DownloadManager downloadManager = DownloadManager.getInstance();
                DownloadInfo info = downloadManager.findByFontPath(file.getAbsolutePath());
                if (info != null) {
                    downloadManager.deleteDownload(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The checked list is not cleared here; it is emptied when the grid calls setMode(1).
        getContext().sendBroadcast(new Intent("com.bravetix.lovely.delete_fonts_complete"));
    }
}
