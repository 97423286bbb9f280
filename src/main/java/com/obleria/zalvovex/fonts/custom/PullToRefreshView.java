/*
 * A vertical LinearLayout that stacks a pull-down refresh header, a loading view, an optional
 * title bar, an empty-text panel, a network-error panel with a retry button, and a two-column
 * HeaderGridView. The header sits above the content, hidden by a negative top margin equal to its
 * measured height. onInterceptTouchEvent claims a vertical move when isPullGesture finds the
 * content at its top or bottom. onTouchEvent then drags the header through moveHeader and
 * updateHeaderState, and on release either calls startRefresh or collapses the header. A refresh
 * sets REFRESHING and notifies the listener, and pulling stays blocked until onRefreshComplete is
 * called.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.ui.HeaderGridView;
import com.obleria.zalvovex.fonts.utils.LogUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

public abstract class PullToRefreshView extends LinearLayout implements AdapterView.OnItemClickListener {

    // Direction of the current pull gesture
    private int pullDirection;
    /**
     * pullDirection starts at 0, which equals PULL_UP, so before any gesture is claimed a release
     * is handled as an upward pull and simply collapses the header.
     */
    private static final int PULL_UP = 0;
    private static final int PULL_DOWN = 1;

    // State of the refresh header
    private int state;
    /**
     * state starts at 0, which matches none of these values. isPullGesture only checks for REFRESHING,
     * so 0 behaves like an idle state.
     */
    private static final int PULL_To_REFRESH = 2;
    private static final int RELEASE_To_REFRESH = 3;
    private static final int REFRESHING = 4;

    private Drawable progressDrawable;
    private LayoutInflater inflater;
    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;

    private Drawable arrowDrawable;
    private Drawable arrowFlippedDrawable;

    private View headerView;
    private ImageView headerImage;

    private TextView headerText;
    private TextView headerUpdatedText;
    private ProgressBar headerProgressBar;
    private View loadingView;
    private ProgressBar loadingProgressBar;
    private TextView networkErrorText;
    private TextView emptyText;
    /**
     * Measured once in initHeader and used for two things: the negative top margin that hides the
     * header, and the distance a pull must cover before a release triggers a refresh.
     */
    private int headerHeight;

    /**
     * Found by initContentAdapterView and read by isPullGesture to decide whether the content is
     * scrolled to an edge.
     */
    private AdapterView<?> adapterView;
    private ScrollView scrollView;
    private BaseAdapter adapter;
    /**
     * Raw screen Y of the previous touch event, so positions stay comparable while the header
     * shifts the content.
     */
    private int lastTouchY;
    private LinearLayout networkErrorLayout;
    private float density;
    private float scaledDensity;
    private String packageName;
    private boolean showTitleBar = false;

    public Context context;

    private HeaderGridView gridView;

    private TitleBarView titleBarView;
    private OnHeaderRefreshListener headerRefreshListener;


    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        ThemeUtil.getInstance();
        // Used as the package of the component that onItemClick launches.
        packageName = ThemeUtil.getFontPackage(context);
        initViews();
    }

    public PullToRefreshView(Context context) {
        super(context);
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        ThemeUtil.getInstance();
        packageName = ThemeUtil.getFontPackage(context);
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Turns the view 180 degrees about its own centre over 250 ms, and fillAfter keeps the
        // final angle once the animation ends.
        flipAnimation = new RotateAnimation(0.0f, -180.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);

        reverseFlipAnimation = new RotateAnimation(-180.0f, 0.0f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);

        arrowDrawable = ReflectionUtil.getDrawableForIdentifier(context, "lorreto_ic_pull");
        arrowFlippedDrawable = ReflectionUtil.getDrawableForIdentifier(context, "lorreto_ic_pull_finish");

        inflater = LayoutInflater.from(getContext());
        networkErrorText = new TextView(context);
        networkErrorText.setEllipsize(TextUtils.TruncateAt.END);
        networkErrorText.setSingleLine(true);
        networkErrorText.setTextColor(Color.parseColor("#80444444"));
        networkErrorText.setTextSize(14);

        emptyText = new TextView(context);
        emptyText.setTextColor(Color.parseColor("#80444444"));
        emptyText.setTextSize(14);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setVisibility(View.GONE);
        // Converts dp to pixels and rounds to nearest; at density 2.0, 50 dp gives (int)100.5 =
        // 100 px, and at 1.5 it gives (int)75.5 = 75 px.
        emptyText.setPadding((int) (50 * density + 0.5), 0 , (int) (50 * density + 0.5), 0);

        gridView = new HeaderGridView(context);
        // Uses the framework list id so that code looking up android.R.id.list finds this grid.
        gridView.setId(android.R.id.list);
        gridView.setDrawSelectorOnTop(false);
        gridView.setNumColumns(2);

        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(android.R.color.transparent);

        ThemeUtil.getInstance().getDimenByName(context, "grid_view_top_bottom_padding");
        int dimenLRPadding = ThemeUtil.getInstance().getDimenByName(context, "grid_view_left_right_padding");
        // Only left padding is applied; the top, right and bottom are zero.
        gridView.setPadding(dimenLRPadding, 0, 0, 0);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOnItemClickListener(this);

        // Runs during the superclass constructor, before the header, footer, title bar and panels
        // exist, and before any subclass field initializers have run, so an override must not rely
        // on either.
        setupContentView();

        // Loaded before initHeader and initFooter because both apply it to their progress bars
        // when it is not null.
        progressDrawable = ThemeUtil.getInstance().getDrawableByName(context, "reflection_progress_drawable");
        initHeader();
        initFooter();
        // setupContentView has already run at this point, so a subclass that calls
        // setShowTitleBar(true) inside it gets the title bar added here.
        addTitleBar();
        networkErrorLayout = new LinearLayout(context);
        networkErrorLayout.setOrientation(LinearLayout.VERTICAL);
        Drawable drawable = ThemeUtil.getInstance().getDrawableByName(context, "reflection_wifi_drawable");
        ImageView view = new ImageView(context);
        view.setBackground(drawable);
        networkErrorLayout.addView(view, new LayoutParams((int)(90 * density + 0.5), (int)(90 * density + 0.5)));
        networkErrorLayout.addView(networkErrorText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(24 * density + 0.5)));

        Button refreshButton = new Button(context);
        refreshButton.setBackground(ReflectionUtil.getDrawableForIdentifier(context, "reflection_button_drawable"));
        refreshButton.setText(ReflectionUtil.getStringForIdentifier(context, "click_refresh"));
        refreshButton.setAllCaps(false);
        refreshButton.setTextColor(Color.parseColor("#444444"));
        refreshButton.setTextSize(14);
        refreshButton.setOnClickListener(refreshClickListener);
        refreshButton.setGravity(Gravity.CENTER);
        refreshButton.setPadding((int)(16 * density + 0.5), 0 , (int)(16 * density + 0.5), 0);
        networkErrorLayout.addView(refreshButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int)(36 * density + 0.5)));
        networkErrorLayout.setGravity(Gravity.CENTER);
        networkErrorLayout.setVisibility(View.GONE);

        // These three children all match the parent, and the show methods keep at most one of them
        // visible at a time.
        addView(emptyText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(networkErrorLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(gridView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Called after every child has been added, so a subclass can safely reach all the views
        // here.
        onLayoutFinished();

        LogUtil.reflectionInfo("init end");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
       // While the title bar is in delete mode, a tap only shows a warning and opens nothing.
       if(titleBarView !=null && titleBarView.getDeleteStatus()) {
           Toast.makeText(context, ReflectionUtil.getStringForIdentifier(context, "system_font_warning"), Toast.LENGTH_SHORT).show();
       } else {
           ViewHolder tag = (ViewHolder)view.getTag();
           // Rows without a ViewHolder tag are ignored.
           if(tag != null)
           {
               Intent intent = new Intent();
               intent.setComponent(new ComponentName(packageName, "com.obleria.zalvovex.fonts.activity.FontActivity"));
               // The preference key is the part of the font file name before the first dash, so
               // "Name-Bold.ttf" reads the key "Name". A name without a dash uses the whole name.
               int colorId = PrefsUtil.getInt(context,tag.font.getFileName().split("-")[0]);
               Bundle b = new Bundle();
               b.putSerializable("tag", tag.font);
               Log.d("ReflectionUtil", "AbsFontView onItemClick position = " + position);
               b.putInt("ColorId", colorId);
               b.putInt("view_position", position);
               intent.putExtras(b);
               context.startActivity(intent);
           }
       }
    }

    /**
     * Retries only when a network is connected. It broadcasts the refresh request and swaps the
     * error panel for the loading view; with no connection the click changes nothing.
     */
    private final OnClickListener refreshClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(NetworkUtils.isNetworkConnected(context)) {
                context.sendBroadcast(new Intent("com.bravetix.lovely.refresh_onlinefont"));
                networkErrorLayout.setVisibility(View.GONE);
                loadingView.setVisibility(VISIBLE);
            }
        }
    };

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter(this.adapter);
    }

    /**
     * The loading view and the empty and network-error panels are hidden whether or not the grid
     * is shown.
     */
    public void setListShownNoAnimation(boolean shown) {
        Log.d("ReflectionUtil", "setListShownNoAnimation show = " + shown);
        // A false argument hides the grid as well, so nothing in the content area stays visible.
        gridView.setVisibility(shown? VISIBLE:GONE);
        loadingView.setVisibility(GONE);
        emptyText.setVisibility(GONE);
        networkErrorLayout.setVisibility(GONE);
    }

    /**
     * Shows only the empty-text panel with the "expectations_more" string and hides the grid,
     * loading view and error panel.
     */
    public void showExpectationsEmpty() {
        Log.d("ReflectionUtil", "setEmptyText mGridView gone");
        String content = ReflectionUtil.getStringForIdentifier(context, "expectations_more");
        emptyText.setText(content);
        emptyText.setVisibility(VISIBLE);
        networkErrorLayout.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        gridView.setVisibility(GONE);
    }

    /**
     * Shows only the error panel with the "check_network" string; its button is handled by
     * refreshClickListener.
     */
    public void showNetworkError() {
        Log.d("ReflectionUtil", "setEmptyText mGridView gone");
        String content = ReflectionUtil.getStringForIdentifier(context, "check_network");
        networkErrorText.setText(content);
        networkErrorLayout.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
        loadingView.setVisibility(GONE);
        gridView.setVisibility(GONE);
    }

    public AbsListView getListView() {
        return gridView;
    }

    private void initHeader() {
       headerView = inflater.inflate(ReflectionUtil.getLayoutForChannel(context, "refresh_header"), null, false);
        headerImage = (ImageView) headerView.findViewById(ReflectionUtil.getIdForIdentifier(context, "pull_to_refresh_image"));
        headerText = (TextView) headerView.findViewById(ReflectionUtil.getIdForIdentifier(context, "pull_to_refresh_text"));
        headerUpdatedText = (TextView) headerView.findViewById(ReflectionUtil.getIdForIdentifier(context, "pull_to_refresh_updated_at"));
        headerProgressBar = (ProgressBar) headerView.findViewById(ReflectionUtil.getIdForIdentifier(context, "pull_to_refresh_progress"));
        if(progressDrawable != null) {
            headerProgressBar.setIndeterminateDrawable(progressDrawable);
        }
        headerImage.setImageDrawable(arrowDrawable);
        // The header is measured before it is attached because its height is needed for the hiding
        // margin. A 60 px header, for example, gets topMargin -60.
        measureHeader(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }

    private void initFooter() {
        loadingView = inflater.inflate(ReflectionUtil.getLayoutForChannel(context, "progress_view"), null, false);
        loadingProgressBar = (ProgressBar)loadingView.findViewById(ReflectionUtil.getIdForIdentifier(context, "show_progressbar"));
        if(progressDrawable != null) {
            loadingProgressBar.setIndeterminateDrawable(progressDrawable);
        }
        // The loading view starts out visible, so the widget shows progress until one of the show
        // methods replaces it.
        loadingProgressBar.setVisibility(View.VISIBLE);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingView.setVisibility(VISIBLE);
        addView(loadingView, params);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Log.d("ReflectionUtil", "onFinishInflate");
        // Both this and onAttachedToWindow rescan the children, so the adapter view is found
        // whichever of the two happens first.
        initContentAdapterView();
    }

    public void setShowTitleBar(boolean show) {
        showTitleBar = show;
    }

    public void addTitleBar() {
        if (showTitleBar) {
            titleBarView = new TitleBarView(context);
            addView(titleBarView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            titleBarView.setVisibility(View.VISIBLE);
            // Clearing the flag means a second call adds no second title bar.
            showTitleBar = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("ReflectionUtil", "onAttachedToWindow");
        initContentAdapterView();
    }

    private void initContentAdapterView() {
        int count = getChildCount();
        Log.d("ReflectionUtil", "initContentAdapterView getChildCount = " + count);
        for (int i = 0; i < count; ++i) {
            Log.d("ReflectionUtil", "initContentAdapterView  i = " + i);
            View view = getChildAt(i);
            Log.d("ReflectionUtil", "initContentAdapterView view = " + view.toString());
            // Later matching children overwrite earlier ones, so the last AdapterView in child
            // order wins. scrollView keeps whatever an earlier scan found.
            if (view instanceof AdapterView<?> || view instanceof HeaderGridView) {
                Log.d("ReflectionUtil", "initContentAdapterView find mAdapterView");
                adapterView = (AdapterView<?>) view;
            }

            if(view instanceof HeaderGridView) {
                Log.d("ReflectionUtil", "initContentAdapterView find HeaderGridView");
            }

            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }
        // Throws only when neither kind of content view has been found by this or any earlier
        // scan.
        if (adapterView == null && scrollView == null) {
            Log.d("ReflectionUtil", "initContentAdapterView mAdapterView = null ");
            throw new IllegalArgumentException("must contain a AdapterView or ScrollView in this layout!");
        }
    }

    public abstract void setupContentView();
    public abstract void onLayoutFinished();

    private void measureHeader(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The height spec is exact when the layout gives a positive height; otherwise it is
        // unspecified, so the header takes its natural height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw coordinates are used because dragging the header moves this view's children under
        // the finger.
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                int dy = y - lastTouchY;
                // Returning true takes over the rest of the gesture. lastTouchY is not updated
                // here, so the first delta onTouchEvent sees covers the whole distance since
                // ACTION_DOWN.
                if (isPullGesture(dy)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        int y = (int) ev.getRawY();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                int topMargin = getHeaderTopMargin();
                if (pullDirection == PULL_DOWN) {
                    // A margin of 0 or more means the header was pulled fully into view, which
                    // triggers a refresh. Anything less snaps it back to hidden.
                    if (topMargin >= 0) {
                        startRefresh();
                    } else {
                        headerImage.setVisibility(View.GONE);
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == PULL_UP) {
                    headerImage.setVisibility(View.GONE);
                    setHeaderTopMargin(-headerHeight);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // The delta is taken from the previous event and lastTouchY is then advanced, so
                // each move shifts the header only by its own increment.
                int dy = y - lastTouchY;
                // Upward pulls are claimed by isPullGesture, but only PULL_DOWN moves the header
                // here.
                switch (pullDirection) {
                    case PULL_DOWN:
                        Log.d("ReflectionUtil", "initContentAdapterView mAdapterView = null ");
                        updateHeaderState(dy);
                        break;
                }

                lastTouchY = y;
                break;

        }

        return super.onTouchEvent(ev);
    }

    // Decides whether a vertical move of dy should be taken over as a pull gesture
    private boolean isPullGesture(int dy) {
        boolean success = false;
        // New pulls are refused while a refresh is running.
        if (state != REFRESHING) {
            if (adapterView != null) {
                if (dy > 0) {
                    View child = adapterView.getChildAt(0);
                    if (child == null) {
                        return success;
                    }
                    if (adapterView.getFirstVisiblePosition() == 0 && child.getTop() == 0) {
                        pullDirection = PULL_DOWN;
                        return true;
                    }
                    int top = child.getTop();
                    int padding = adapterView.getPaddingTop();
                    // Allows a small slack against the top padding; with padding 10 and a first
                    // child at top 15, the gap is 5, which is within 8, so it counts as the top.
                    if (adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
                        pullDirection = PULL_DOWN;
                        return true;
                    }
                } else if (dy < 0) {
                    View child = adapterView.getChildAt(adapterView.getChildCount() - 1);
                    if (child == null) {
                        return success;
                    }
                    // Counts as the bottom only when the last adapter item is visible and its
                    // bottom edge lies inside this view.
                    if (child.getBottom() <= getHeight()  && adapterView.getLastVisiblePosition() == adapterView.getCount() - 1) {
                        pullDirection = PULL_UP;
                        return true;
                    }
                }
            }

            if (scrollView != null) {
                View child = scrollView.getChildAt(0);
                // The ScrollView is at the top when its scroll is 0, and at the bottom when its
                // content height is no more than the visible height plus the scroll offset.
                if (dy > 0 && scrollView.getScrollY() == 0) {
                    pullDirection = PULL_DOWN;
                    success = true;
                } else if (dy < 0 && child.getMeasuredHeight() <= getHeight() + scrollView.getScrollY()) {
                    pullDirection = PULL_UP;
                    success = true;
                }
            }
        }

        return success;
    }

    private void updateHeaderState(int dy) {
        int topMargin = moveHeader(dy);
        // The state check stops the arrow from being reassigned on every move once the pull has
        // passed the threshold.
        if (topMargin >= 0 && state != RELEASE_To_REFRESH) {
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setImageDrawable(arrowFlippedDrawable);
            state = RELEASE_To_REFRESH;
        } else if (topMargin < 0 && topMargin > -headerHeight) {
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setImageDrawable(arrowDrawable);
            state = PULL_To_REFRESH;
        }
    }

    private int moveHeader(int dy) {
        LayoutParams rlp = (LayoutParams) headerView.getLayoutParams();
        float damp = 0.3f;
        // Damping makes the header travel 0.3 of the finger distance. From -60 a move of 20 gives
        // -54, and a move of 1 gives -59.7, which the int cast truncates to -59.
        float y = rlp.topMargin + dy * damp;
        if (dy > 0 && pullDirection == PULL_UP && Math.abs(rlp.topMargin) <= headerHeight) {
            // header stays where it is
        } else if (dy < 0 && pullDirection == PULL_DOWN && Math.abs(rlp.topMargin) >= headerHeight) {
            // header stays where it is
        } else {
            rlp.topMargin = (int) y;
            headerView.setLayoutParams(rlp);
            invalidate();
        }
        return rlp.topMargin;
    }

    private void startRefresh() {
        // REFRESHING blocks new pulls in isPullGesture until onRefreshComplete is called. The listener
        // must make sure that call happens, or pulling stays disabled.
        state = REFRESHING;
        // Snaps the header to exactly fully shown, even if it was dragged past 0.
        setHeaderTopMargin(0);
        headerImage.setVisibility(View.GONE);
        headerProgressBar.setVisibility(View.VISIBLE);
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    private void setHeaderTopMargin(int top) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = top;
        headerView.setLayoutParams(params);
        invalidate();
    }

    /**
     * Called from startRefresh, on the thread that delivers touch events, each time a downward
     * pull is released past the threshold.
     */
    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh(PullToRefreshView view);
    }

    public void onRefreshComplete() {
        Log.d("ReflectionUtil", "onHeaderRefreshComplete");
        setHeaderTopMargin(-headerHeight);
        headerImage.setVisibility(View.GONE);
        headerProgressBar.setVisibility(View.GONE);
        // PULL_To_REFRESH is not REFRESHING, so isPullGesture accepts pulls again, just as in the
        // initial state.
        state = PULL_To_REFRESH;
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        // A null value hides the line instead of showing empty text.
        if (lastUpdated != null) {
            headerUpdatedText.setVisibility(View.VISIBLE);
            headerUpdatedText.setText(lastUpdated);
        } else {
            headerUpdatedText.setVisibility(View.GONE);
        }
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Only one listener is held, and a later call replaces it. With null, a released pull still
     * enters REFRESHING, and nothing is notified to call onRefreshComplete.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        this.headerRefreshListener = headerRefreshListener;
    }
}
