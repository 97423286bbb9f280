/*
 * Builds its view in code: a FrameLayout holding a hidden ListView or two-column HeaderGridView,
 * with a centered spinner on top. Subclasses fill the list or grid through the getters. They call
 * showContent(true) once data is in, which swaps the visibility of the two. useListView is read
 * when the view is built and again in showContent.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * Fragment showing a list or a two-column grid (chosen by setUseListView before onCreateView)
 * over a loading state: the spinner shows until showContent(true).
 */
public class BaseFragment extends Fragment {
    private boolean useListView = true;
    private ListView listView;
    private HeaderGridView gridView;
    private ProgressBar progressBar;

    public void setUseListView(boolean useListView) {
        this.useListView = useListView;
    }

    public boolean isUseListView() {
        return useListView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        AbsListView content;
        if (useListView) {
            // Only the chosen kind is created; the getter for the other one returns null.
            listView = new ListView(context);
            content = listView;
        } else {
            gridView = new HeaderGridView(context);
            // Goes through HeaderGridView.setNumColumns, which records 2 so that header rows are
            // counted correctly before the grid is measured.
            gridView.setNumColumns(2);
            // A transparent selector hides the pressed highlight on grid cells.
            gridView.setSelector(android.R.color.transparent);
            content = gridView;
        }
        // Lets code find the content by android.R.id.list, whether it is a list or a grid.
        content.setId(android.R.id.list);
        content.setVisibility(View.GONE);
        root.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the content, so it draws on top of it.
        progressBar = new ProgressBar(context);
        root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return root;
    }

    public ListView getListView() {
        return listView;
    }

    public HeaderGridView getGridView() {
        return gridView;
    }

    /** true shows the list or grid, false the loading spinner in its place. */
    public void showContent(boolean shown) {
        // Before onCreateView both views are null and the call changes nothing.
        View content = useListView ? listView : gridView;
        if (content != null) {
            content.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (progressBar != null) {
            progressBar.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }
}
