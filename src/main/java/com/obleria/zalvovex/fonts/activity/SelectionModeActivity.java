/*
 * Lists seven mode labels for the user to pick from. A tap records the position and row view,
 * highlights the row through the adapter, and sets modeSupported: positions 1 to 5 check whether
 * Build.BRAND or Build.MANUFACTURER contains a set substring, position 6 is always supported, and
 * position 0 opens MainActivity at once. OK checks the stored position and, when supported, shows
 * a toast and goes to MainActivity; Cancel goes there directly. Theme and orientation come from
 * ThemeUtil before the layout is inflated, and a screen view is sent to the analytics tracker.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;

public class SelectionModeActivity extends BaseActivity implements View.OnClickListener {
	private View titleBar;// the view of the title bar
	
	public ThemeUtil themeUtil = null;
	
	private ListView listView;
	ModeAdapter modeAdapter;
	private Button cancelButton;
	private Button okButton;
	private String selectedName = null;
	private View selectedItemView;
	/**
	 * Starts at 0, which has no case in onClick, so pressing OK before any tap only clears the
	 * highlight.
	 */
	private int selectedPosition = 0;
	/**
	 * Holds the result for the most recently tapped row, so tapping another row overwrites it.
	 */
	private boolean modeSupported = false;
	private Context context = null;
	private Tracker tracker; // Google Analytics

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		themeUtil = ThemeUtil.getInstance();
		
		int themeId = themeUtil.getThemeId(this);
		// Called before setContentView so the inflated views use this theme.
		setTheme(themeId);
		
		mOrientationPortrait = themeUtil.isPortraitOrientation(this);
		
		themeUtil.applyChannel(this, true);
				
		context = this;

		setContentView(R.layout.activity_selection_mode);
		
		titleBar = findViewById(R.id.title_bar);

		listView = (ListView) findViewById(R.id.listview);
		
		modeAdapter = new ModeAdapter();
		
		listView.setAdapter(modeAdapter);
		listView.setOnItemClickListener(new ModeItemClickListener());

		cancelButton = (Button) findViewById(R.id.bn_cancel);
		okButton = (Button) findViewById(R.id.bn_ok);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		// The cast needs the application class to be AnalyticsApplication, or it throws
		// ClassCastException.
		tracker = ((AnalyticsApplication) this.getApplication()).getDefaultTracker(); // Obtain the shared Tracker instance.
		
		tracker.setScreenName("Mode Selection Screen");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onClick(View v) {
		// Built before the switch because Cancel and every supported OK case start the same
		// intent.
		Intent intent = new Intent(SelectionModeActivity.this,
				MainActivity.class);
		switch (v.getId()) {
		case R.id.bn_cancel:
			startActivity(intent);
			finish();
			break;
		case R.id.bn_ok: {
			// Positions 1 to 6 share the same logic and differ only in the modeSupported value set
			// when the row was tapped.
			switch (selectedPosition) {

			case 1:
				if (modeSupported) {
					Toast.makeText(this, "Completed", Toast.LENGTH_SHORT)
							.show();
					startActivity(intent);
					finish();
				} else
					Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
				break;

			case 2: {
				if (modeSupported) {
					Toast.makeText(this, "Completed", Toast.LENGTH_SHORT)
							.show();
					startActivity(intent);
					finish();
				} else
					Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
			}
				break;
			case 3: {
				if (modeSupported) {
					Toast.makeText(this, "Completed", Toast.LENGTH_SHORT)
							.show();
					startActivity(intent);
					finish();
				} else
					Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
			}
				break;
			case 4: {
				if (modeSupported) {
					Toast.makeText(this, "Completed", Toast.LENGTH_SHORT)
							.show();
					startActivity(intent);
					finish();
				} else
					Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
			}
				break;
			case 5: {
				if (modeSupported) {
					Toast.makeText(this, "Completed", Toast.LENGTH_SHORT)
							.show();
					startActivity(intent);
					finish();
				} else
					Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
			}
				break;
			case 6: {
				if (modeSupported) {
					Toast.makeText(this, "Completed", Toast.LENGTH_SHORT)
							.show();
					startActivity(intent);
					finish();
				} else
					Toast.makeText(this, "failed", Toast.LENGTH_SHORT).show();
			}
				break;
			}
			// no item may have been selected yet
			if (this.selectedItemView != null)
				this.selectedItemView.setBackgroundResource(R.drawable.transparent);
		}
			break;

		}
		
	}
	
	class ModeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView,View view,int position,long id){
			selectedPosition = position;
			selectedItemView = view;
			
			// The adapter draws its highlight only while binding, so notifyDataSetChanged is
			// needed to redraw the rows.
			modeAdapter.setCheckedPosition(position);
			modeAdapter.notifyDataSetChanged();

			switch (position) {
			// Row 0 leaves at once, without waiting for OK.
			case 0:
				Intent i = new Intent(SelectionModeActivity.this, MainActivity.class);
				context.startActivity(i);
				SelectionModeActivity.this.finish();
				break;
			case 1:
				// Lower-cased substring test on either field, so a brand value in upper case still
				// matches.
				if (Build.BRAND.toLowerCase().contains("huawei") || Build.MANUFACTURER.toLowerCase().contains("huawei"))
					modeSupported = true;
				else
					modeSupported = false;
				break;
			case 2:
				if (Build.BRAND.toLowerCase().contains("samsung") || Build.MANUFACTURER.toLowerCase().contains("samsung"))
					modeSupported = true;
				else
					modeSupported = false;
				break;
			case 3:
				if (Build.BRAND.toLowerCase().contains("oppo") || Build.MANUFACTURER.toLowerCase().contains("oppo"))
					modeSupported = true;
				else
					modeSupported = false;
				break;
			case 4:
				if (Build.BRAND.toLowerCase().contains("xiaomi") || Build.MANUFACTURER.toLowerCase().contains("xiaomi"))
					modeSupported = true;
				else
					modeSupported = false;
				break;
			case 5:
				if (Build.BRAND.toLowerCase().contains("lg") || Build.MANUFACTURER.toLowerCase().contains("lg"))
					modeSupported = true;
				else
					modeSupported = false;
				break;
			case 6:
				// The last row needs no device check.
				modeSupported = true;
				break;
			}
		}
	}
	
	class ModeAdapter extends BaseAdapter {
		
		/**
		 * The order sets the position numbers that ModeItemClickListener and onClick switch on, so
		 * reordering the labels changes which check each row runs.
		 */
		private int[] modeLabels = {R.string.auto, R.string.huawei, R.string.samsung, R.string.oppo, R.string.miui, R.string.lg, R.string.others};
		/**
		 * With -1 no row matches, so every row starts transparent.
		 */
		private int checkedPosition = -1; // -1 means no default selected position

		@Override
		public int getCount() {
			return modeLabels.length;
		}
		
		@Override
		public Object getItem(int position) {
			return modeLabels[position];
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ModeViewHolder viewHolder = null;
			
			if(convertView == null) {
				// Rows are created only when there is no recycled view; the holder in the tag
				// saves a findViewById on reuse.
				convertView = LayoutInflater.from(SelectionModeActivity.this).inflate(R.layout.layout_mode_item, null);
				viewHolder = new ModeViewHolder();
				viewHolder.label = (TextView) convertView.findViewById(R.id.tv_mode_text);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ModeViewHolder)convertView.getTag();
			}
			
			// Set on every bind, because a recycled row would otherwise keep an earlier row's
			// highlight.
			if(position == this.checkedPosition)
				convertView.setBackgroundResource(R.color.main_blue);
			else
				convertView.setBackgroundResource(R.drawable.transparent);

			viewHolder.label.setText(SelectionModeActivity.this.getString(modeLabels[position]));
			
			return convertView;
		}
		
		/**
		 * Only stores the position; the caller must call notifyDataSetChanged for the change to
		 * show.
		 */
		public void setCheckedPosition(int position) {
			this.checkedPosition = position;
		}
	}
	
	static class ModeViewHolder {
		public TextView label;
	}
	
	
}
