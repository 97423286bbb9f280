/*
 * Wraps the adapter given to setAdapter in HeaderAdapter when headers exist. The wrapper reports
 * headers × columns extra positions in front of the items. For a position p below that count, p /
 * columns picks the header row, and the cell where p % columns == 0 shows the header while the
 * rest get invisible fillers. FullWidthLayout makes that first cell measure at the grid's full
 * inner width, so the header spans the row.
 */
package com.obleria.zalvovex.fonts.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView with full-width header rows above its items. Each header takes a whole row: its view
 * sits in the first cell, stretched over the grid's width, and the other cells of the row stay
 * empty. Headers must be added before setAdapter.
 */
public class HeaderGridView extends GridView {

    /**
     * Holds the FullWidthLayout wrappers, not the caller's views, in the order they were added.
     */
    private final List<View> headerViews = new ArrayList<View>();
    /**
     * AUTO_FIT is negative, so until setNumColumns is called columns() asks the grid instead.
     */
    private int requestedColumns = AUTO_FIT;

    public HeaderGridView(Context context) {
        super(context);
    }

    public void addHeaderView(View view) {
        FullWidthLayout row = new FullWidthLayout(getContext());
        // The caller's own height is kept; the width is always forced to fill the row.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        row.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                params != null ? params.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        headerViews.add(row);
        ListAdapter adapter = getAdapter();
        // Only an adapter that is already wrapped is notified; one set while no headers existed
        // stays unwrapped.
        if (adapter instanceof HeaderAdapter) {
            ((HeaderAdapter) adapter).notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without headers the adapter is passed through unchanged; with headers, getAdapter
        // returns the HeaderAdapter, whose getWrappedAdapter gives back the original.
        if (headerViews.isEmpty() || adapter == null) {
            super.setAdapter(adapter);
        } else {
            super.setAdapter(new HeaderAdapter(adapter));
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        // Recorded so that columns() can use the requested count before the grid has measured.
        requestedColumns = numColumns;
    }

    /** A set column count holds before the first measure, so the item count is stable. */
    private int columns() {
        // With AUTO_FIT it falls back to getNumColumns, and any value that is not positive becomes
        // 1, so the division and modulo in getView stay valid.
        int columns = requestedColumns > 0 ? requestedColumns : getNumColumns();
        return columns > 0 ? columns : 1;
    }

    /** The header's row: measured at the grid's inner width instead of one column's. */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's last measured width; while that is 0, as before the first measure,
            // the row keeps the cell's own spec.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** Puts one row of cells per header in front of the wrapped adapter's items. */
    private class HeaderAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Forwards the wrapped adapter's change and invalidation events to the grid, so item
            // updates refresh through the wrapper.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        private int headerCells() {
            // Example: 2 headers in a 2-column grid take 4 positions, so item 0 of the wrapped
            // adapter is at position 4.
            return headerViews.size() * columns();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int cells = headerCells();
            // Header cells have a null item and an id of -1.
            return position < cells ? null : adapter.getItem(position - cells);
        }

        @Override
        public long getItemId(int position) {
            int cells = headerCells();
            return position < cells ? -1 : adapter.getItemId(position - cells);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because header cells are never enabled, which makes the grid ask isEnabled for
            // each position.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int cells = headerCells();
            return position >= cells && adapter.isEnabled(position - cells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_IGNORE, so the grid never recycles them as item
            // views and the item type count stays unchanged.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int cells = headerCells();
            return position < cells ? ITEM_VIEW_TYPE_IGNORE : adapter.getItemViewType(position - cells);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cells = headerCells();
            if (position >= cells) {
                return adapter.getView(position - cells, convertView, parent);
            }
            // Example with 2 columns: positions 0 and 1 form header 0's row and positions 2 and 3
            // form header 1's; the even positions return the header itself.
            View header = headerViews.get(position / columns());
            if (position % columns() == 0) {
                return header;
            }
            // The other cells of a header row are empty and as tall as the header.
            View filler = new View(getContext());
            filler.setVisibility(INVISIBLE);
            // getHeight is 0 until the header has been laid out, so a filler may start with no
            // minimum height.
            filler.setMinimumHeight(header.getHeight());
            return filler;
        }
    }
}
