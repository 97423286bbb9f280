/*
 * Shows local fonts in a header grid, with an extra header item for the system Roboto file as the
 * default font ahead of the adapter's rows. View updates run as handler messages: 1 shows content
 * and refreshes the adapter, 2 hides content, 4 re-checks the header's typeface and selection
 * indicator, and 5 reloads the adapter. A broadcast receiver registered in onCreate posts 5 then
 * 1, and onResume posts 4 then 1. A click on the header or on a grid item opens
 * H5LocalFontActivity with that item's DownloadInfo.
 */
package com.obleria.zalvovex.fonts.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.activity.H5LocalFontActivity;
import com.obleria.zalvovex.fonts.adapter.DownloadGridAdapter;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.service.FontServiceHelper;
import com.obleria.zalvovex.fonts.ui.HeaderGridView;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.PackageUtil;
import com.obleria.zalvovex.fonts.utils.DeviceInfo;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

public class H5LocalFragment extends BaseGridFragment
        implements AdapterView.OnItemClickListener, DownloadGridAdapter.ItemListener {
    /**
     * Header view for the default font. Its ViewHolder tag is read by message 4 and by
     * onItemClick.
     */
    private View gridItemView;

    /**
     * Built with no Looper argument, so messages run on the looper of the thread that constructs
     * the fragment, where these view changes happen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    H5LocalFragment.this.showContent(true);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    H5LocalFragment.this.showContent(false);
                    break;
                case 4:
                    // refresh the default font header item
                    if (gridItemView != null) {
                        ViewHolder holder = (ViewHolder) gridItemView.getTag();
                        // The typeface is applied only when the system Roboto file exists;
                        // otherwise the subtitle keeps its current typeface.
                        if (FontUtil.fileExists("/system/fonts/Roboto-Regular.ttf")) {
                            Typeface typeface = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
                            holder.subtitle.setTypeface(typeface);
                        }
                        // The header indicator is hidden when neither the package is installed nor
                        // the device is supported. Otherwise it is shown as selected only if the
                        // system font name appears in the file name or font name. For example,
                        // with file name "Roboto-Regular.ttf", a system font name of "Roboto"
                        // selects it.
                        if (!PackageUtil.isPackageInstalled(getActivity(), "com.lovelyfont.defcontainer") && !DeviceInfo.isSupported()) {
                            holder.indicator.setVisibility(View.INVISIBLE);
                        } else if (!holder.downloadInfo.getFileName().contains(FontUtil.getSystemFontName())
                                && !holder.downloadInfo.getFontName().contains(FontUtil.getSystemFontName())) {
                            holder.indicator.setVisibility(View.INVISIBLE);
                        } else {
                            holder.indicator.setVisibility(View.VISIBLE);
                            holder.indicator.setSelected(true);
                        }
                    }
                    break;
                case 5:
                    // The receiver is registered in onCreate, so it can fire before
                    // onActivityCreated creates the adapter; the null check covers that gap.
                    if (null != adapter) {
                        adapter.reload();
                    }
                    break;
            }
        }
    };

    /**
     * The base class keeps its own private grid field, so this fragment stores the grid
     * separately.
     */
    private HeaderGridView gridView;

    private DownloadGridAdapter adapter;

    /**
     * Both messages go to the same handler in order, so the reload (5) runs before content is
     * shown and the adapter is notified (1).
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            sendMessage(5);
            sendMessage(1);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that the base onActivityCreated, which runs later, takes the grid
        // branch.
        setUseListView(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravetix.lovely.refreshLocalList");
        filter.addAction("com.bravetix.lovely.downloadsuccess");
        // Registered on the activity and unregistered in onDestroy; these two calls stay paired.
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be assigned before addDefaultFontItem, which adds the header through gridView. The
        // header is also added before any adapter is attached.
        gridView = super.getGridView();
        addDefaultFontItem();
        adapter = new DownloadGridAdapter(H5LocalFragment.this.getActivity());
        gridView.setAdapter(adapter);
        adapter.setItemListener(this);
        gridView.setOnItemClickListener(H5LocalFragment.this);
        // Also stores the adapter in the base class and sets it on the base's grid view.
        setAdapter(adapter);
    }

    private void addDefaultFontItem() {
        ViewHolder holder = new ViewHolder();
        // Inflated with a null parent, so layout parameters from the XML root are not applied.
        gridItemView = LayoutInflater.from(getActivity()).inflate(R.layout.h5_grid_item, null);
        holder.name = (TextView) gridItemView.findViewById(android.R.id.text1);
        holder.subtitle = (TextView) gridItemView.findViewById(android.R.id.text2);
        holder.subtitle.setVisibility(View.VISIBLE);
        holder.coverView = (ImageView) gridItemView.findViewById(R.id.img_top);
        holder.indicator = gridItemView.findViewById(R.id.local);

        // Describes the system Roboto file as the default font. Its file name and font name feed
        // the indicator checks, and the whole object is what a click passes to
        // H5LocalFontActivity.
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setFileName("Roboto-Regular.ttf");
        downloadInfo.setFontSavePath("/system/fonts/Roboto-Regular.ttf");
        downloadInfo.setFontName(getString(R.string.default_font));
        downloadInfo.setVersionDes("1.0");
        downloadInfo.setVersionId("yiqi");
        downloadInfo.setFontDes(getString(R.string.default_font));

        holder.name.setText(R.string.default_font);
        holder.subtitle.setText(R.string.default_font);
        holder.subtitle.setTextSize(22.0f);

        holder.downloadInfo = downloadInfo;
        // Here the indicator depends on FontServiceHelper availability, while message 4 checks the
        // installed package and device support instead.
        if (!FontServiceHelper.getInstance(getActivity()).isAvailable()) {
            holder.indicator.setVisibility(View.INVISIBLE);
        } else {
            if (!downloadInfo.getFileName().contains(FontUtil.getSystemFontName())
                    && !downloadInfo.getFontName().contains(FontUtil.getSystemFontName())) {
                holder.indicator.setVisibility(View.INVISIBLE);
            } else {
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.setSelected(true);
            }
        }
        gridItemView.setTag(holder);

        // The header gets its own listener that routes through onItemClick with a null parent and
        // position 0. That works because onItemClick reads only the view's tag.
        gridItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(null, v, 0, 0);
            }
        });

        gridView.addHeaderView(gridItemView);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header indicator first, then shows the content and notifies the adapter.
        sendMessage(4);
        sendMessage(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped and the handler is cleared, so later sendMessage calls do
        // nothing.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        getActivity().unregisterReceiver(refreshReceiver);
    }

    @Override
    public HeaderGridView getGridView() {
        // Before onActivityCreated assigns gridView, this falls back to the base lookup.
        return (null == gridView) ? super.getGridView() : gridView;
    }

    /**
     * Once onDestroy has cleared the handler, messages are silently discarded.
     */
    private void sendMessage(int msg) {
        if (null != handler) {
            handler.sendEmptyMessage(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ViewHolder holder = (ViewHolder) view.getTag();
        if (null != holder) {
            Intent intent = new Intent(getActivity(),H5LocalFontActivity.class);
            Bundle data = new Bundle();
            data.putSerializable("tag", holder.downloadInfo);
            intent.putExtras(data);
            startActivity(intent);
            // With neither preference stored, the defaults (true and false) meet the condition, so
            // message 6 is posted.
            boolean showAdControl = PrefsUtil.getBooleanWithDefault(getActivity(), "showAdControl", true);
            boolean hasUpgrade = PrefsUtil.getBooleanWithDefault(getActivity(), "hasUpgrade", false);
            if (showAdControl && !hasUpgrade) {
                handler.sendEmptyMessage(6);
            }
            // Logs a content-select event named "font_click_local" with no extra parameters.
            com.obleria.googleservice.FcmAnalytics.getInstance(getActivity()).logContentSelect(
                    "font_click_local", null);
        }
    }
}
