/*
 * Connects the base fragment's list or grid view to this fragment as its item-click listener and
 * attaches adapters to the same view. isUseListView picks the view, and only the matching field is
 * set in onActivityCreated. setAdapter therefore works only after that call. A click on an item
 * whose view carries a ViewHolder tag opens H5LocalFontActivity with the holder's font under the
 * "tag" extra.
 */
package com.obleria.zalvovex.fonts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.obleria.zalvovex.fonts.activity.H5LocalFontActivity;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.ui.HeaderGridView;
import com.obleria.zalvovex.fonts.ui.BaseFragment;

public abstract class BaseGridFragment extends BaseFragment
		implements AdapterView.OnItemClickListener {
	private ListView listView;

	private HeaderGridView gridView;

	private BaseAdapter adapter;

	private int selectedPosition = 0;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isUseListView must return the same answer here and in setAdapter, because only the
		// chosen view field is assigned.
		if (isUseListView()) {
			listView = super.getListView();
			listView.setOnItemClickListener(this);
		} else {
			gridView = super.getGridView();
			gridView.setOnItemClickListener(this);
		}
	}

	/**
	 * Call only after onActivityCreated; before then the chosen view field is still null.
	 */
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		if (isUseListView()) {
			listView.setAdapter(this.adapter);
		} else {
			gridView.setAdapter(this.adapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Views with no ViewHolder tag are ignored, so rows that don't set a tag start nothing.
		ViewHolder holder = (ViewHolder) view.getTag();
		if (null != holder) {
			Intent intent = new Intent(getActivity(), H5LocalFontActivity.class);
			Bundle data = new Bundle();
			data.putSerializable("tag", holder.font);
			intent.putExtras(data);
			startActivity(intent);
		}
	}

	@Override
	public ListView getListView() {
		// Until onActivityCreated stores the list view, this defers to the base lookup.
		return (null == listView) ? super.getListView() : listView;
	}

	@Override
	public HeaderGridView getGridView() {
		return (null == gridView) ? super.getGridView() : gridView;
	}
}
