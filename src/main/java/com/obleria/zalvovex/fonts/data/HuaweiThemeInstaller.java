/*
 * Builds a Huawei theme from a downloaded font and opens the Huawei theme manager.
 * showInstallDialog stores the Context and a progress dialog in fields, asks for confirmation,
 * then runs ThemeFileBuilder.buildTheme on a new thread; the result code returns through
 * resultHandler, which reads those fields. A DownloadInfo without a version id skips the build and
 * opens the theme manager directly.
 */
package com.obleria.zalvovex.fonts.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.ekesoo.font.R;
import com.obleria.zalvovex.fonts.download.DownloadInfo;

public class HuaweiThemeInstaller {
	private Context context;
	public ProgressDialog progressDialog;

	public void showInstallDialog(final Context context,final DownloadInfo info) {
		this.context = context;
		// Not cancelable, so it stays up until resultHandler dismisses it after the build.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		
		if (info.getVersionId() == null) {
			openHuaweiThemeManager(context);
			Toast.makeText(context, R.string.usefont_tips_message, Toast.LENGTH_LONG).show();
		}else {
			new AlertDialog.Builder(context).setTitle(R.string.use_font_title)
					.setMessage(R.string.usefont_tips_message)
					.setNegativeButton(R.string.usefont_alertdialog_cancel, null)
					.setPositiveButton(R.string.usefont_alertdialog_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							progressDialog.show();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Runs off the UI thread because buildTheme copies and zips
									// files; its return value becomes the message code.
									int state = ThemeFileBuilder.buildTheme(context, info.getFileName(), info.getFontSavePath(), info.getFontName());
									resultHandler.sendEmptyMessage(state);
								}
							}).start();
						}
					}).show();
		}
	}

	public void openHuaweiThemeManager(final Context ctx){
		try {
			Intent intent = new Intent();
			intent.setClassName("com.huawei.android.thememanager",
					"com.huawei.android.thememanager.HwThemeManagerActivity");
			// Needed when ctx is not an Activity, since starting an activity from another Context
			// requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(ctx, ctx.getResources().getString(R.string.huawei_font_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The no-argument constructor binds this handler to the looper of the thread that creates the
	 * installer, so results sent from the worker thread are handled there.
	 */
	public Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			switch (msg.what) {
			case ThemeFileBuilder.BUILD_RESULT_OK:
				openHuaweiThemeManager(context);
				Toast.makeText(context, context.getString(R.string.usefont_tips_message), Toast.LENGTH_LONG).show();
				break;
			case ThemeFileBuilder.BUILD_RESULT_ERROR:
				Toast.makeText(context, context.getString(R.string.huawei_theme_zip_failed), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
}
