/*
 * A vertical LinearLayout that shows a two-column font grid together with a loading view, an
 * optional title bar and an empty state with a refresh button. The constructor runs init, which
 * builds every child and calls the subclass hooks setupGridView and setupLayout. Subclasses then
 * supply data through setAdapter and switch between states with setListShownNoAnimation or
 * setEmptyText. Tapping a grid item or the header reads its ViewHolder tag and starts FontActivity
 * in the package from ThemeUtil, passing the font, a saved colour id and the position. After
 * inflation or attachment, the children are scanned again, and an exception is thrown unless one
 * of them is an AdapterView, HeaderGridView or ScrollView.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreto.TitleBarView;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.ui.HeaderGridView;
import com.obleria.zalvovex.fonts.utils.LogUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

/**
 * Subclasses must implement setupGridView and setupLayout. Both run from init while this
 * superclass constructor is still executing, so the subclass's own field initializers have not run
 * yet and its fields still hold default values.
 */
public abstract class AbsFontView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Holds the last AdapterView or HeaderGridView child found by initContentAdapterView. Together
     * with scrollView, it decides whether that scan throws.
     */
    private AdapterView<?> adapterView;
    private ScrollView scrollView;
    /**
     * Read only by initTitleBar. init calls that method during construction, when this flag is
     * still false, so a title bar appears only if setShowTitleBar(true) is followed by another
     * initTitleBar call.
     */
    private boolean showTitleBar;//是否显示顶部栏
    /**
     * ProgressBar框和ProgressBar
     */
    private View progressView;
    private ProgressBar progressBar;
    private RotateAnimation rotateUpAnimation;
    private RotateAnimation rotateDownAnimation;

    private LayoutInflater inflater;
    private TextView emptyTextView;
    private LinearLayout emptyLayout;
    private Drawable progressDrawable;

    private TitleBarView titleBarView;//标题栏

    private BaseAdapter adapter;

    /**
     * Kept for the click handlers, which use it to send the broadcast and to start the activity.
     */
    public Context context;
    private HeaderGridView gridView;
    public String packageName;

    /**
     * Pixels per dp, converted with +0.5 rounding: at density 2.75, 90 dp gives (int)(247.5 + 0.5)
     * = 248 px.
     */
    private float density;
    /**
     * The refresh button only sends this broadcast. Any reload happens in whatever receiver
     * listens for that action.
     */
    private final View.OnClickListener refreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            context.sendBroadcast(new Intent("com.bravetix.lovely.refresh_onlinefont"));
        }
    };

    /**
     * density and packageName are set before init because init sizes views from density and
     * onItemClick targets packageName.
     */
    public AbsFontView(Context context) {
        super(context);
        Log.e("RelectionUtil", "ABsFontView start");
        this.context = context;
        density=getResources().getDisplayMetrics().density;
        showTitleBar = false;
        Log.e("RelectionUtil", "ABsFontView start 11");
        packageName=ThemeUtil.getInstance().getFontPackage(context);
        Log.e("RelectionUtil", "ABsFontView start 22");
        init();
    }

    public AbsFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density=getResources().getDisplayMetrics().density;

        packageName=ThemeUtil.getInstance().getFontPackage(context);
        init();
    }

    /**
     * The order of steps sets the child order: progressView first, then the title bar if any, then
     * emptyLayout, then the grid. setupGridView runs before any child is added, and setupLayout
     * runs after all of them are added.
     */
    private void init(){
        Log.e("RelectionUtil", "ABsFontView init start");
        setOrientation(VERTICAL);

        // Both flips take 250 ms at constant speed around the view centre and keep their end angle
        // through fillAfter: up leaves a view at -180 degrees and down returns it to 0.
        rotateUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);

        Log.e("RelectionUtil", "ABsFontView init start 11");
        inflater=LayoutInflater.from(getContext());

        emptyTextView = new TextView(context);
        // The 0x80 alpha byte makes this grey roughly half transparent.
        emptyTextView.setTextColor(Color.parseColor("#80444444"));
        emptyTextView.setTextSize(14);
        Log.e("RelectionUtil", "ABsFontView init start 22");

        gridView=new HeaderGridView(context);
        gridView.setId(android.R.id.list);
        gridView.setDrawSelectorOnTop(false);
        gridView.setNumColumns(2);
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(android.R.color.transparent);
        int gridView_top_bottom_padding=ThemeUtil.getInstance().getDimenByName(context,"grid_view_top_bottom_padding");
        int gridView_left_right_padding=ThemeUtil.getInstance().getDimenByName(context,"grid_view_left_right_padding");

        // Only the left edge gets padding, taken from grid_view_left_right_padding.
        gridView.setPadding(gridView_left_right_padding, 0, 0, 0);

        gridView.setVerticalScrollBarEnabled(false);

        // Routes grid taps to onItemClick below, the same handler that header clicks reach.
        gridView.setOnItemClickListener(this);

        // The grid is fully configured but not yet added as a child when the hook runs, so a
        // subclass can set its adapter or headers here.
        Log.e("RelectionUtil", "ABsFontView init start 33");
        //子类实现设置Adapter上去
        setupGridView();

        Log.e("RelectionUtil", "ABsFontView init start 44");
        progressDrawable=ThemeUtil.getInstance().getDrawableByName(context,
                "reflection_progress_drawable");

        Log.e("RelectionUtil", "ABsFontView init middle 00");
        // Must follow the progressDrawable lookup, because initProgressView applies that drawable.
        initProgressView();

        Log.e("RelectionUtil", "ABsFontView init middle 11");
        initTitleBar();

        Log.e("RelectionUtil", "ABsFontView init middle 22");
        emptyLayout = new LinearLayout(context);
        emptyLayout.setOrientation(LinearLayout.VERTICAL);
        Drawable noNetWorkDrawable= ThemeUtil.getInstance().getDrawableByName(context,"reflection_wifi_drawable");

        ImageView noNetWorkImageView=new ImageView(context);
        noNetWorkImageView.setBackground(noNetWorkDrawable);
        LinearLayout.LayoutParams noNetWorkParams=new LinearLayout.LayoutParams((int)(90 * density + 0.5),
                (int)(90 * density + 0.5));
        emptyLayout.addView(noNetWorkImageView,noNetWorkParams);
        LinearLayout.LayoutParams emptyTextParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (24 * density + 0.5));

        emptyLayout.addView(emptyTextView, emptyTextParams);

        Button clickRefreshButton=new Button(context);
        clickRefreshButton.setBackground(ReflectionUtil.
                getDrawableForIdentifier(context, "reflection_button_drawable"));
        clickRefreshButton.setText(ReflectionUtil.getStringForIdentifier(context,"click_refresh"));
        clickRefreshButton.setTextColor(Color.parseColor("#444444"));
        clickRefreshButton.setTextSize(14);
        clickRefreshButton.setOnClickListener(refreshClickListener);
        clickRefreshButton.setGravity(Gravity.CENTER);
        clickRefreshButton.setPadding((int) (16 * density + 0.5), 0, (int) (16 * density + 0.5), 0);
        LinearLayout.LayoutParams clickReFreshParams=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) (36 * density + 0.5));

        emptyLayout.addView(clickRefreshButton, clickReFreshParams);
        emptyLayout.setGravity(Gravity.CENTER);
        // Starts INVISIBLE rather than GONE, so it still takes its share of the vertical space
        // until a state method sets it to GONE or VISIBLE.
        emptyLayout.setVisibility(View.INVISIBLE);
        addView(emptyLayout, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(gridView, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        // All children exist at this point, so the subclass may rearrange or restyle them.
        setupLayout();
        Log.e("RelectionUtil", "ABsFontView init end");
        LogUtil.reflectionInfo("init end");
    }

    public abstract void setupGridView();
    public abstract void setupLayout();

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // While the title bar is in delete mode, a tap only shows a warning toast and opens
        // nothing.
        if (titleBarView!=null&&titleBarView.getDeleteStatus()){
            Toast.makeText(context, ReflectionUtil.getStringForIdentifier(context,
                            "system_font_warning"),
                    Toast.LENGTH_SHORT).show();
        }
        else {
            // Views without a ViewHolder tag, including an untagged header, are ignored.
            ViewHolder holder= (ViewHolder) view.getTag();
            if (holder !=null){

                Intent intent=new Intent();
                // Explicit component, so the activity is resolved inside the font package read in
                // the constructor.
                android.content.ComponentName componentName = new android.content.ComponentName(packageName, "com.obleria.zalvovex.fonts.activity.FontActivity");
                intent.setComponent(componentName);
                // The colour preference is keyed by the file name up to the first '-', as the
                // adapters write it.
                int colorId= PrefsUtil.getInt(context, holder.font.getFileName().split("-")[0]);

                Bundle bundle=new Bundle();
                bundle.putSerializable("tag",holder.font);
                Log.d("ReflectionUtil", "AbsFontView onItemClick position = " +
                        position);
                bundle.putInt("ColorId", colorId);
                bundle.putInt("view_position",position);
                intent.putExtras(bundle);
                context.startActivity(intent);

            }
        }
    }


    /**
     * The adapter reference is kept on this view and also handed to the grid, which renders from
     * it.
     */
    public void setAdapter(BaseAdapter adapter){
        this.adapter = adapter;
        this.gridView.setAdapter(adapter);
    }

    /**
     * true shows the grid and false removes it from layout (GONE). In both cases the progress and
     * empty views become GONE.
     */
    public void setListShownNoAnimation(boolean show){
        Log.d("ReflectionUtil", "setListShownNoAnimation show = " + show);
        gridView.setVisibility(show ? VISIBLE : GONE);
        progressView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * Switches to the empty state: the message and refresh button are shown, and the grid and
     * progress view are hidden.
     */
    public void setEmptyText(String text) {
        Log.d("ReflectionUtil", "setEmptyText mGridView gone");

        emptyTextView.setText(text);

        emptyLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
    }

    public AbsListView getListView() {
        return gridView;
    }

   /**
    * Only the first header is added. Later calls still set the click listener on the passed view
    * but do not attach it.
    */
   public void addHeaderView(View view){
       LogUtil.reflectionInfo("addHeaderView");
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
              // A header click is treated as position 0 with a null parent; onItemClick never
              // reads the parent argument.
              onItemClick(null,view,0,0);
            }
        });
       if(gridView.getHeaderViewCount()==0) {
           gridView.addHeaderView(view);
       }
       LogUtil.reflectionInfo("addHeaderView end");

    }

    /**
     * Init ProgressView
     */
    private void initProgressView() {
        // Inflated with a null root, so the LayoutParams given to addView below decide its size.
        progressView=inflater.inflate(ReflectionUtil.getLayoutForChannel(context,"progress_view"),
                null,false);
        progressBar=(ProgressBar)progressView.findViewById(
                        ReflectionUtil.getIdForIdentifier(context,"show_progressbar"));
        // If the themed drawable is missing, the bar keeps the indeterminate drawable from the
        // inflated layout.
        if (progressDrawable!=null)
            progressBar.setIndeterminateDrawable(progressDrawable);
        progressBar.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressView.setVisibility(VISIBLE);
        addView(progressView, params);
    }

    /**
     * Both inflation and attachment repeat the child scan, so a missing list or scroll view fails
     * at either point.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d("ReflectionUtil", "onFinishInflate");
        initContentAdapterView();
    };

    public void setShowTitleBar(boolean show){
        showTitleBar = show;
    }

    public void resetTitleBar() {
        // Does nothing when no title bar was created.
        if (titleBarView != null)
            titleBarView.setMode(1);
    }

    public void updateTitleBar(boolean checkAll, CloudFontFile file) {
        if (titleBarView != null)
            titleBarView.updateCheckState(checkAll, file);
    }

    /**
     * Init TitleBar
     */
    public void initTitleBar(){
        // The flag is cleared after use, so a second call does not add another title bar.
        if (showTitleBar){
            titleBarView = new TitleBarView(context);
            addView(titleBarView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            titleBarView.setVisibility(VISIBLE);
            showTitleBar = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("ReflectionUtil", "onAttachedToWindow");
        initContentAdapterView();
    };

    /**
     * Checks every child in order; if several match, the last one wins. The grid added in init
     * passes through the HeaderGridView test.
     */
    private void initContentAdapterView() {
        final int childCount = getChildCount();
        Log.d("ReflectionUtil", "initContentAdapterView getChildCount = " + childCount);
        for (int i = 0; i < childCount; i++) {
            Log.d("ReflectionUtil", "initContentAdapterView  i = " + i);
            final View view = getChildAt(i);
            Log.d("ReflectionUtil", "initContentAdapterView view = " + view.toString());
            if (view instanceof AdapterView || view instanceof HeaderGridView) {
                Log.d("ReflectionUtil", "initContentAdapterView find mAdapterView");
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof HeaderGridView) {
                Log.d("ReflectionUtil", "initContentAdapterView find HeaderGridView");
            }
            if (view instanceof ScrollView)
                scrollView = (ScrollView) view;
        }
        if (adapterView == null && scrollView == null){
            Log.d("ReflectionUtil", "initContentAdapterView mAdapterView = null ");
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
    }

}
