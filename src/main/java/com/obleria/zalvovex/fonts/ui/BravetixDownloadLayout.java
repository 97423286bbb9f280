/*
 * Drives a font's download widget, made of a download button, a progress button and a pause icon
 * that xUtils injects into the inner DownloadItemView holder. A tap on the download button passes
 * a chain of gates (network, device or channel login, mobile data, storage permission, free space)
 * before downloadFont hands the record to DownloadManager with the holder as its callback. The tap
 * handlers and the manager's callbacks each reload the record by font path and redraw from its
 * DownloadState. The holder works on the outer downloadState, resuming and stopRequested fields.
 */
package com.obleria.zalvovex.fonts.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreto.FontCacheManager;
import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.application.DeviceInfos;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.download.DownloadState;
import com.obleria.zalvovex.fonts.download.DownloadViewHolder;
import com.obleria.zalvovex.fonts.manager.PermissionCallback;
import com.obleria.zalvovex.fonts.manager.PermissionManager;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.storage.StorageUtil;
import com.obleria.zalvovex.fonts.utils.BrandUtil;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class BravetixDownloadLayout extends DownloadLayout {
	private ProgressButton progressButton;
	private Activity activity;
	private String fileSize;
	private DownloadInfo downloadInfo;
	private DownloadState downloadState;
	private DownloadManager downloadManager;
	private DownloadItemView itemView;
	private boolean pending = false;
	/**
	 * When true, a tap while on mobile data asks for confirmation before downloading; the three
	 * constructors other than the four-argument one turn it on.
	 */
	private boolean mobileDataWarning = false;
	private Dialog mobileDataDialog = null;
	private Dialog noNetworkDialog = null;
	private Dialog loginDialog = null;
	private Handler handler = new Handler();

	/**
	 * Set when a stopped download is restarted, so onStart leaves the view as it is instead of
	 * redrawing.
	 */
	private boolean resuming = false;
	/**
	 * Read by onCancelled: while true, the cancellation callback skips its redraw. Both tap
	 * handlers clear it before stopping or restarting.
	 */
	private boolean stopRequested = false;

	public BravetixDownloadLayout(Context context) {
		super(context);
		mobileDataWarning = true;

	}

	/**
	 * Unlike the other constructors, this one leaves mobileDataWarning false, so mobile data never
	 * brings up the confirmation dialog.
	 */
	public BravetixDownloadLayout(Context context, AttributeSet attrs, int defStyle, int defStyleAttr) {
		super(context, attrs, defStyle, defStyleAttr);

	}

	public BravetixDownloadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mobileDataWarning = true;
	}

	public BravetixDownloadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mobileDataWarning = true;
	}

	@Override
	protected void initView() {
		// The layout resource comes from the current theme and is attached to this view. The
		// holder is built with whatever downloadInfo holds at this point; setDownloadInfo passes
		// the real record to it later.
		View rootView = LayoutInflater.from(context).inflate(ThemeUtil.getInstance().getDownloadLayout(context),
				this, true);
		downloadManager = DownloadManager.getInstance();
		itemView = new DownloadItemView(rootView, downloadInfo);
		progressButton = itemView.downloadProgress;
		// The holder is stored as the root view's tag, so code that holds only the view can reach
		// it.
		rootView.setTag(itemView);
	}

	@Override
	public void setDownloadListener(OnDownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
		itemView.downloadProgress.setProgress(this.progress);
	}

	private void setTextSafe(final TextView view, final String text) {
		if (view != null) {
			view.setText(text);
		}
	}

	private void setTextRes(final TextView view, final int resId) {
		if (view != null) {
			view.setText(resId);

		}
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
		itemView.setDownloadInfo(downloadInfo);
	}

	public void startDownload() {
		checkAndDownload();
	}

	/**
	 * Every download path ends here, including the retry buttons of both dialogs. With write
	 * access granted it blanks the button text, refuses with a toast when free space is short, and
	 * otherwise shows the pause icon, paints the saved progress and starts the transfer.
	 */
	private void checkAndDownload() {
		if (PermissionManager.getInstance().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			setTextSafe(progressButton, "");
			if (isStorageFull()) {
				Toast.makeText(context, context.getResources().getString(R.string.data_is_full), Toast.LENGTH_LONG)
						.show();
			} else {
				itemView.pauseButton.setVisibility(View.VISIBLE);
				setProgress(downloadInfo.getProgress());
				downloadFont();
			}
		} else {
			// Without write access it asks for write and read access. The result callback restarts
			// the whole check only when the request code is 1, and shows a toast otherwise.
			PermissionManager.getInstance().requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.READ_EXTERNAL_STORAGE }, new PermissionCallback() {

						@Override
						public void onPermissionResult(int requestCode, String[] permissions, int[] results) {
							if(requestCode == 1) {
								startDownload();
							}else {
								Toast.makeText(activity, "You need to allow access to SDCard", Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	public void downloadFont() {
		try {

			// A path that contains the text "null" counts as unset and is rebuilt from the
			// locale's external folder plus the file name before it reaches the manager.
			if (downloadInfo != null && downloadInfo.getFontPath().contains("null")) {
				downloadInfo.setFontPath(StorageUtil.getZalvoVexExternalPath(downloadInfo.getLocale())
						+ File.separator + downloadInfo.getFileName());
			}

			// The holder is passed as the callback, so its onStart, onLoading and other methods
			// receive this download's events. Any exception here is printed and swallowed, and the
			// view stays as it was.
			downloadManager.startLocalFontDownload(downloadInfo.getFontUrl(), downloadInfo.getFontName(),
					downloadInfo.getFileName(), downloadInfo.getFontId(), downloadInfo.getFontPath(),
					downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), itemView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showLoginDialog() {
		// Each dialog is built once on first use and then reused, and setCancelable(false) means
		// only its buttons close it. Here the positive button starts the login flow and the
		// negative one only dismisses.
		if (loginDialog == null) {
			loginDialog = new AlertDialog.Builder(context, ThemeUtil.getInstance().getDialogThemeId(context))
					.setTitle(R.string.use_font_title).setMessage(R.string.login_massage)
					.setPositiveButton(context.getResources().getString(R.string.login_account),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									FontCacheManager.startLogin(context);
								}

							})
					.setNegativeButton(context.getResources().getString(R.string.login_cancel), null).create();
		}
		loginDialog.setCancelable(false);
		loginDialog.show();
	}

	public void showMobileDataDialog() {
		if (mobileDataDialog == null) {
			mobileDataDialog = new AlertDialog.Builder(context, ThemeUtil.getInstance().getDialogThemeId(context))
					.setTitle(R.string.use_font_title).setMessage(R.string.confirm_use_mobile_data)
					.setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming mobile data goes straight to the permission and storage
							// checks; Cancel only closes the dialog.
							checkAndDownload();
						}
					}).setNegativeButton(context.getResources().getString(android.R.string.cancel), null).create();
		}
		mobileDataDialog.setCancelable(false);
		mobileDataDialog.show();
	}

	/**
	 * Offers only an OK button, which retries through checkAndDownload; that path does not check
	 * the network again.
	 */
	public void showNoNetworkDialog() {
		if (noNetworkDialog == null) {
			noNetworkDialog = new AlertDialog.Builder(context, ThemeUtil.getInstance().getDialogThemeId(context))
					.setTitle(R.string.use_font_title).setMessage(R.string.no_network_massage)
					.setPositiveButton(context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkAndDownload();
						}
					}).create();
		}
		noNetworkDialog.setCancelable(false);
		noNetworkDialog.show();
	}

	/**
	 * 获取外部存储剩余空间（字节）
	 */
	public static long getAvailableExternalMemorySize() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		Log.d("jdoe",
				"getAvailableExternalMemorySize = blockSize = " + blockSize + ",availableBlocks = " + availableBlocks
						+ ", availableBlocks * blockSize = " + availableBlocks * blockSize);
		// Both factors are held in long variables, so the product is computed as a long: 4096-byte
		// blocks times 1000000 free blocks give 4096000000 bytes, which is past the int range.
		return availableBlocks * blockSize;
	}

	/**
	 * fileSize is a byte count as text, and both sides are compared in whole KB. "2048000" gives
	 * 2000 KB, so storage counts as full below 2000 KB free. The cast drops fractions, so up to
	 * 1023 bytes of shortfall still passes. Without setFileSize the record's file size is used.
	 */
	public boolean isStorageFull() {
		// 字符型转数字kb
		float size = fileSize != null ? Float.parseFloat(fileSize) : downloadInfo.getFileSize();
		size = size / 1024;
		// sd卡可用空间
		long sd = getAvailableExternalMemorySize();
		sd = sd / 1024;
		return (long) size > sd;
	}

	/**
	 * Returns true only when the package manager reports the account package as installed. A
	 * missing package throws NameNotFoundException, and both failure paths show the same toast and
	 * return false.
	 */
	private boolean isAccountInstalled() {
		boolean installed = false;
		try {
			PackageManager pm = context.getPackageManager();

			if (pm.getPackageInfo("com.velsatec.mi", 0) != null) {
				installed = true;
			} else {
				Toast.makeText(context, "User account does not exist", Toast.LENGTH_SHORT).show();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Toast.makeText(context, "User account does not exist", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return installed;
	}

	public class DownloadItemView extends DownloadViewHolder {

		@ViewInject(R.id.download)
		Button downloadButton;

		@ViewInject(R.id.download_button)
		ProgressButton downloadProgress;

		@ViewInject(R.id.pause)
		ImageView pauseButton;

		public DownloadItemView(View rootView, DownloadInfo downloadInfo) {
			super(rootView, downloadInfo);
		}

		@Event({ R.id.download })
		private void startdownloadEvent(View view) {
			// Whenever the manager holds a stored copy under this font path, that copy replaces
			// the local record; each handler and refreshState begin with this reload.
			DownloadInfo storedInfo = downloadManager.queryByFontPath(downloadInfo.getFontPath());
			if (storedInfo != null) {
				downloadInfo = storedInfo;
			}
			downloadState = downloadInfo.getState();

			// The gates run in this order. No network brings up the retry dialog first. Devices
			// matched by the brand check, and builds whose channel equals the literal ignoring
			// case, also need the account package and a login before the mobile-data question. All
			// other devices go to the mobile-data question or start at once.
			if (!NetworkUtils.isNetworkConnected(context)) { // 没有网络或网络异常
				showNoNetworkDialog();
			} else if (BrandUtil.isTranssionDevice(context) || (DeviceInfos.getInstance ((Application)context.getApplicationContext()).getChannel ().
					toLowerCase ().equals ("lorreto"))) { // 定制机型
				// When the account package is missing, isAccountInstalled has already shown a
				// toast and nothing else happens.
				if (isAccountInstalled()) {
					if (!FontCacheManager.isLoggedIn(context)) {
						showLoginDialog();
					} else if (mobileDataWarning && NetworkUtils.isMobileConnected(context)) {
						showMobileDataDialog();
					} else {
						checkAndDownload();
					}
				}
			} else if (mobileDataWarning && NetworkUtils.isMobileConnected(context)) {
				showMobileDataDialog();
			} else {// 其他情况都直接下载
				checkAndDownload();
			}
		}

		@Event({R.id.download_button})
		private void downloadEvent(View view)
		{
			DownloadInfo storedInfo = downloadManager.queryByFontPath (downloadInfo.getFontPath ( ));
			if (storedInfo != null) {
				downloadInfo = storedInfo;
			}
			downloadState = downloadInfo.getState();

			// Toggles the transfer. STARTED stops it and marks the pause icon selected. STOPPED
			// restarts it with resuming set, so onStart skips its redraw. WAITING, ERROR and
			// FINISHED are ignored here, so a fresh start has to come from the download button.
			switch (downloadState) {
				case STARTED:
					// 可执行暂停操作的状态
					stopRequested = false;
					// stopRequested is false at this point, so if the stop raises onCancelled,
					// that callback still redraws the view.
					downloadManager.stopDownload (downloadInfo);
					pauseButton.setSelected (true);
					break;
				case STOPPED:
					// 可执行启动下载操作的状态
					stopRequested = false;
					resuming = true;
					downloadFont();
					pauseButton.setSelected (false);
					break;
				default:
					break;
			}
		}

		@Event({R.id.pause})
		private void pauseEvent(View view)
		{
			DownloadInfo storedInfo = downloadManager.queryByFontPath (downloadInfo.getFontPath ( ));
			if (storedInfo != null) {
				downloadInfo = storedInfo;
			}
			downloadState = downloadInfo.getState();

			// The same toggle as downloadEvent, except that it also forces the pause icon visible
			// in both cases.
			switch (downloadState) {
				case STARTED:
					// 可执行暂停操作的状态
					stopRequested = false;
					downloadManager.stopDownload (downloadInfo);
					itemView.pauseButton.setVisibility (View.VISIBLE);
					pauseButton.setSelected (true);
					break;
				case STOPPED:
					// 显示暂停按钮图标
					itemView.pauseButton.setVisibility (View.VISIBLE);
					// 可执行启动下载操作的状态
					stopRequested = false;
					resuming = true;
					downloadFont();
					pauseButton.setSelected (false);
					break;
				default:
					break;
			}
		}

		@Override
		public void onFinished() {
			refreshState();
		}
		
		@Override
		public void onStart() {
			// 恢复下载时不刷新界面
			if (!resuming) {
				refreshState();
			}
		}

		@Override
		public void onLoading(long total, long current) {
			refreshState();
		}

		@Override
		public void onSuccess(File result) {
			refreshState();
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			refreshState();
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			if (!stopRequested) {
				refreshState();
			}
		}
		
		/**
		 * This is the one place that maps the record's state to the widgets. WAITING and ERROR
		 * show only the download button, with the progress text set to the download string;
		 * WAITING also zeroes progress while ERROR keeps it. STARTED and STOPPED hide the download
		 * button and show progress text such as "42%", and the pause icon is selected only when
		 * stopped. FINISHED shows the download button again and leaves the progress button
		 * clickable.
		 */
		public void refreshState() {
			DownloadInfo storedInfo = downloadManager.queryByFontPath(downloadInfo.getFontPath());
			if (storedInfo != null) {
				downloadInfo = storedInfo;
			}
			downloadState = downloadInfo.getState();

			// 根据当前状态更新界面
			switch (downloadState) {
			case WAITING:
				pauseButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.GONE);
				setTextRes(downloadProgress, R.string.download);
				setProgress(0);
				break;

			case STARTED:
				pauseButton.setSelected(false);
				pauseButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);
				downloadProgress.setVisibility(View.VISIBLE);
				setTextSafe(downloadProgress, downloadInfo.getProgress() + "%");
				setProgress(downloadInfo.getProgress());
				break;

			case STOPPED:
				pauseButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);
				downloadProgress.setVisibility(View.VISIBLE);
				pauseButton.setSelected(true);
				downloadProgress.setText(downloadInfo.getProgress() + "%");
				setProgress(downloadInfo.getProgress());
				break;

			case ERROR:
				pauseButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.GONE);
				setTextRes(downloadProgress, R.string.download);
				break;

			case FINISHED:
				pauseButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadProgress.setVisibility(View.GONE);
				downloadProgress.setClickable(true);
				setProgress(downloadInfo.getProgress ( ));
				break;

			default:
				break;
			}
		}

		/**
		 * Hides the pause icon and resets the progress button to the download label and zero,
		 * without touching the record or the download button.
		 */
		public void showDownloadState() {
			pauseButton.setVisibility (View.GONE);
			downloadProgress.setClickable (true);
			setTextRes (downloadProgress, R.string.download);
			setProgress (0);
		}
		
		
		/**
		 * Changes only the record and the progress fill; the widgets' visibility stays the same
		 * until refreshState runs.
		 */
		public void resetToWaiting() {
			if (downloadInfo != null) {
				downloadInfo.setState(DownloadState.WAITING);
				downloadInfo.setProgress(0);
				setProgress(0);
			}
		}
		
		/**
		 * A lighter version of refreshState that updates only text and fill: WAITING shows the
		 * download label and any other state shows "n%". Visibility is not changed.
		 */
		public void refreshProgress() {
			DownloadInfo storedInfo = downloadManager.queryByFontPath(downloadInfo.getFontPath());
			if (storedInfo != null) {
				downloadInfo = storedInfo;
			}

			if (downloadInfo.getState()==DownloadState.WAITING){
				setTextRes (downloadProgress, R.string.download);
			}else {
				downloadProgress.setProgress (downloadInfo.getProgress ( ));
				setTextSafe (downloadProgress, downloadInfo.getProgress ( ) + "%");
			}
		}
	}
}
