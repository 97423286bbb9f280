/*
 * Shows the online font list in a pull-to-refresh container and mirrors the adapter's fonts into
 * FontCacheManager. onSuccess rebuilds the cache on the calling thread, then both result callbacks
 * queue codes to uiHandler, so their screen changes run on the looper of the thread that built the
 * view. A broadcast receiver, registered on attach and removed on detach, redraws or reloads the
 * list on outside request. fontAdapter exists only after onLayoutFinished, and onSuccess and the
 * update broadcast use it unchecked, so they depend on that call coming first.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.lorreto.FontCacheManager;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.cloudfont.ResultCallback;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

/**
 * List of online fonts with pull-to-refresh. Load results arrive through ResultCallback and reach
 * the UI only as uiHandler messages; a detach clears the pending ones.
 */
public class OnlineFontView extends PullToRefreshView implements ResultCallback, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Null until onLayoutFinished and replaced if that runs again; only the UPDATE_MSG case and
	 * the refresh broadcast check it for null.
	 */
	private FontOnlineAdapter fontAdapter;

	public OnlineFontView(Context context) {
		super(context);
		// Instance field initializers run before this constructor body, so scrollListener is
		// already set here.
		getListView().setOnScrollListener(scrollListener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogUtil.reflectionInfo("FontOnlineView onAttachedToWindow");
		IntentFilter filter = new IntentFilter("com.bravetix.lovely.update_onlinefont");
		filter.addAction("com.bravetix.lovely.refresh_onlinefont");
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so each attach must be matched by exactly one detach.
		context.registerReceiver(updateReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.reflectionInfo("FontOnlineView onDetachedFromWindow");
		context.unregisterReceiver(updateReceiver);
		// Clears every pending message. The handler stays, since ReflectionUtil hands this same
		// view out again after a re-attach.
		uiHandler.removeCallbacksAndMessages(null);
	}
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes outside the five constants fall to default and are ignored.
			switch (msg.what) {
			case SET_LIST:
				setListShownNoAnimation(true);
				break;
			case EMPTY_MSG:
				showExpectationsEmpty();
				break;
			case UPDATE_MSG:
				if (fontAdapter != null) {
					fontAdapter.notifyDataSetChanged();
				}
				break;
			case ERROR_MSG:
				showNetworkError();
				break;
			case NO_MORE_DATA:
				Toast.makeText(context, ReflectionUtil.getStringForIdentifier(context, "no_more_data"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * what must be one of the codes below.
	 */
	private void sendUiMessage(int what) {
		if (uiHandler != null) {
			uiHandler.sendEmptyMessage(what);
		}
	}
	/**
	 * Message codes for uiHandler; NO_MORE_DATA is private because only the scroll listener in
	 * this class sends it.
	 */
	public static final int SET_LIST = 1;
	public static final int EMPTY_MSG = 2;
	public static final int UPDATE_MSG = 3;
	public static final int ERROR_MSG = 4;
	private static final int NO_MORE_DATA = 5;
	/**
	 * Replaces the font cache wholesale: deleteAll, insert the adapter's selected fonts, then
	 * sync. SET_LIST goes before EMPTY_MSG so the empty state shows after the list; count == 0
	 * means nothing loaded.
	 */
	@Override
	public void onSuccess(int count) {
		LogUtil.reflectionInfo("FontOnlineView onSuccess count:" + count);
		// A null or empty list still passes through deleteAll and syncFontData, so the cache ends
		// empty rather than stale.
		List<CloudFontFile> data = fontAdapter.getFonts();
		FontCacheManager.deleteAllData(context);
		if (data != null && data.size() > 0) {
			for (CloudFontFile file : data) {
				FontCacheManager.insertFontFile(context.getContentResolver(), file);
			}
		}
		FontCacheManager.syncFontData(context);
		sendUiMessage(SET_LIST);
		if (count == 0) {
			sendUiMessage(EMPTY_MSG);
		}
	}

	@Override
	public void onFailure(Exception e) {
		// The exception is not inspected; every failure shows the same network-error state.
		sendUiMessage(ERROR_MSG);
	}

	/**
	 * The update action redraws the list and rewrites the observer token; the refresh action
	 * reloads the adapter's fonts.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		// Registered without a Handler, so this runs on the main thread and may call
		// notifyDataSetChanged directly instead of going through uiHandler.
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.reflectionInfo("FontOnlineView BroadcastReceiver action:" + intent.getAction());
			if ("com.bravetix.lovely.update_onlinefont".equals(intent.getAction())) {
				fontAdapter.notifyDataSetChanged();
				writeObserverToken();
			} else if ("com.bravetix.lovely.refresh_onlinefont".equals(intent.getAction())) {
				if (fontAdapter != null) {
					fontAdapter.reloadFonts();
				}
			}
		}
	};

	// Writes a fresh random token to the observer file.
	private void writeObserverToken(){
		FileOutputStream file = null;
		try {
			File observer = new File(StoragePaths.observerDir);
			// FileOutputStream truncates, so the file holds only the latest token: a 36-character
			// UUID string, 36 bytes since its characters are ASCII.
			file = new FileOutputStream(observer);
			file.write(UUID.randomUUID().toString().getBytes());
		} catch (Exception e1) {
			e1.printStackTrace();
		}finally{
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void refresh() {

		LogUtil.reflectionInfo("FontOnlineView refresh:" + isAttachedToWindow());

		// Does nothing while detached, and a later attach does not replay the skipped redraw.
		if (getListView() == null || !isAttachedToWindow()) {
			return;
		}
		sendUiMessage(UPDATE_MSG);
	}

	@Override
    public void setupContentView() {
    }

	@Override
	public void onLayoutFinished() {
		LogUtil.reflectionInfo("FontOnlineView initHeaderView");
		fontAdapter = new FontOnlineAdapter(context, this);
		this.setOnHeaderRefreshListener(this);
		setAdapter(fontAdapter);
		// When offline, the error shows at once, but the adapter and header listener are already
		// installed.
		if(!NetworkUtils.isNetworkConnected(context)){
			showNetworkError();
		}
		LogUtil.reflectionInfo("FontOnlineView initHeaderView end");
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Only ends the header animation 1000 ms later; nothing here reloads fontAdapter.
		postDelayed(new Runnable() {
			@Override
	        public void run() {
				LogUtil.reflectionInfo("FontOnlineView enter onHeaderRefresh");
	            onRefreshComplete();
	        }
	    }, 1000);
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Triggers when scrolling stops on the last row, e.g. position 19 of 20 rows. An empty
			// list gives -1 == -1, but getChildAt(-1) returns null, so no toast follows.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				View child = view.getChildAt(view.getChildCount() - 1);
				// The last child's bottom must lie inside the list, so a half-visible final row
				// does not count as the end.
				if (child != null && child.getBottom() <= view.getHeight()) {
					// The hasMessages check together with the 500 ms delay collapses repeated idle
					// events into a single pending toast.
					if (uiHandler != null && !uiHandler.hasMessages(NO_MORE_DATA)) {
						uiHandler.sendEmptyMessageDelayed(NO_MORE_DATA, 500);
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

}
