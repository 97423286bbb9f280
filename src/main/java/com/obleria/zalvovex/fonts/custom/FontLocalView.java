/*
 * Shows the locally available fonts as a list whose header row is a fixed default font, and keeps
 * that list in step with file events and broadcasts. All list work goes through sendMessage into
 * one Handler. Message 2 attaches the header and adapter with the list hidden, 3 pauses and
 * reloads the adapter, 1 (sent from onSuccess) attaches them again and shows the list, and 4
 * refreshes the header's in-use indicator. The selectMode flag is shared by the long-click
 * listener, the click listener and the receiver: a long-click on a downloaded font enters it,
 * clicks toggle selection, and the delete and back broadcasts leave it. Attaching to the window
 * starts the file watcher, queues a load and registers the receiver; detaching undoes these and
 * drops queued messages.
 */
package com.obleria.zalvovex.fonts.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorreto.FontCacheManager;
import com.obleria.zalvovex.cloudfont.CloudFontFile;
import com.obleria.zalvovex.cloudfont.ResultCallback;
import com.obleria.zalvovex.fonts.adapter.ViewHolder;
import com.obleria.zalvovex.fonts.observer.FileEventListener;
import com.obleria.zalvovex.fonts.observer.FileWatcher;
import com.obleria.zalvovex.fonts.storage.StoragePaths;
import com.obleria.zalvovex.fonts.utils.FontUtil;
import com.obleria.zalvovex.fonts.utils.LogUtil;
import com.obleria.zalvovex.fonts.utils.PrefsUtil;

import java.io.File;
import java.util.List;

public class FontLocalView extends AbsFontView implements ResultCallback {

	/**
	 * Created in setupLayout and null until then, which is why message 3 checks it before use.
	 */
	private FontLocalAdapter fontAdapter;
	/**
	 * Built in setupGridView; its tag is a ViewHolder for the fixed
	 * /system/fonts/Roboto-Regular.ttf entry, and message 4 reads that tag back.
	 */
	private View headerView;
	/**
	 * Both dialog branches write this field, and each button listener dismisses whatever dialog it
	 * holds at click time.
	 */
	private AlertDialog dialog;
	/**
	 * item in the select mode when long-clicked
	 */
	private boolean selectMode = false;
	private Boolean refreshPending = false;

	/**
	 * Only runs between onAttachedToWindow and onDetachedFromWindow; its events reach
	 * fontChangeListener.
	 */
	private FileWatcher fileWatcher = new FileWatcher(StoragePaths.observerDir,
			true);

	// 1, 2: attach header and adapter; 3: reload fonts; 4: refresh header state
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 1 and 2 differ only in the flag passed to setListShownNoAnimation: 2 hides
			// the list while a reload queued as 3 runs, and 1 shows it again once onSuccess
			// reports.
			switch (msg.what) {
			case 1:
				addHeaderView(headerView);
				setAdapter(fontAdapter);
				setListShownNoAnimation(true);
				break;
			case 2:
				addHeaderView(headerView);
				setAdapter(fontAdapter);
				setListShownNoAnimation(false);
				break;
			case 3:
				if (fontAdapter != null) {
					fontAdapter.pause();
					fontAdapter.reload();
				}
				break;
			case 4:
				if (headerView != null) {
					ViewHolder holder = (ViewHolder) headerView.getTag();
					// The header is marked as in use only when its file name, Roboto-Regular.ttf,
					// equals the current system font name.
					if (holder.font.getFileName().equals(
							FontUtil.getSystemFontName())) {
						holder.indicator.setVisibility(View.VISIBLE);

						Drawable listBg = ReflectionUtil
								.getDrawableForIdentifier(context,
										"reflection_list_item_local_bg");
						Drawable listPic = ReflectionUtil
								.getDrawableForIdentifier(context,
										"reflection_list_item_local_pic");

						// The inflated layout decides the indicator type: a TextView gets a text
						// label and background, an ImageView gets a picture and the selected
						// state.
						if (holder.indicator instanceof TextView) {
							TextView use = (TextView) holder.indicator;
							use.setText(ReflectionUtil.getStringForIdentifier(
									context, "useing"));
							use.setBackground(listBg);
						} else {
							ImageView use = (ImageView) holder.indicator;
							use.setImageDrawable(listPic);
							holder.indicator.setSelected(true);
						}
					} else {
						holder.indicator.setVisibility(View.INVISIBLE);
					}
				}
				// Rows are redrawn after the header update so they are rebound too.
				fontAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Event code 2 queues one reload and sets loading, so further 2s queue nothing more; code 8
	 * clears the flag so the next 2 reloads again. Any other code is ignored.
	 */
	private FileEventListener fontChangeListener = new FileEventListener() {

		private boolean loading = false;

		@Override
		public void onEvent(int i, String s) {
			switch (i) {
			case 2:
				if (!loading) {
					loading = true;
					sendMessage(2);
					sendMessage(3);
				}
				break;
			case 8:
				loading = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles only fonts whose path contains /zalvovex/download/fonts. The first long-click enters
	 * select mode and the next one leaves it. A font whose file name contains the system font name
	 * is never added; a dialog is shown instead, and its button leaves select mode.
	 */
	public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			ViewHolder tag = (ViewHolder) view.getTag();
			if (tag.font.getFile().getAbsolutePath()
					.contains("/zalvovex/download/fonts")) {
				if (!selectMode) {
					selectMode = true;
					if (tag.font.getFileName().contains(
							FontUtil.getSystemFontName())) {
						
						View dialogView =LayoutInflater.from(context).inflate(ReflectionUtil.getLayoutForIdentifier(context,"dialog_view") , null);
						TextView title = (TextView) dialogView.findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_title"));
						TextView content = (TextView) dialogView.findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_content"));
						title.setText(ReflectionUtil.getStringForIdentifier(context,"delete_usedfont_title"));
						content.setText(ReflectionUtil.getStringForIdentifier(context,"delete_usedfont_massage"));
						TextView button = (TextView) dialogView.findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_button"));
						button.setText(ReflectionUtil.getStringForIdentifier(context,"yes"));
						dialog = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).create();
						dialog.show();
						dialog.getWindow().setContentView(dialogView);
						dialog.getWindow().findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_button"))
								.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								selectMode = false;
								fontAdapter.setEditMode(selectMode);
								dialog.dismiss();
							}
						});
					} else {
						updateTitleBar(true, tag.font);
						fontAdapter.getSelectedFonts().add(tag.font);
					}
				} else {
					selectMode = false;
					resetTitleBar();
				}
				// Runs after every branch, so edit mode follows selectMode even while the dialog
				// is open, until its button turns both off.
				fontAdapter.setEditMode(selectMode);
				return true;
			} else {
				// False reports the long-click as unhandled for fonts outside the download folder,
				// so they never enter select mode.
				return false;
			}
		}
	};

	/**
	 * itemClickListener is declared below, but field initializers run before the constructor body,
	 * so it is already set here.
	 */
	public FontLocalView(Context context) {
		super(context);
		getListView().setOnItemLongClickListener(itemLongClickListener);
		getListView().setOnItemClickListener(itemClickListener);
	}

	/**
	 * In select mode a click toggles selection; otherwise it opens FontActivity for downloaded
	 * fonts, fonts under /system/fonts/free and the Roboto default.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			ViewHolder tag = (ViewHolder) view.getTag();
			if (tag != null) {
				CloudFontFile font = tag.font;
				if (selectMode) {
					// Fonts under /system/fonts/free and a font named "Aa" cannot be selected;
					// only the first of these gets a warning toast.
					if (!tag.font.getFile().getAbsolutePath()
							.contains("/system/fonts/free/")
							&& !tag.font.getName().equals("Aa")) {
						// Second click on a selected font deselects it; the lookup is by the
						// CloudFontFile object held in the adapter's selected list.
						if (fontAdapter.getSelectedFonts().contains(font)) {
							tag.badge.setSelected(false);
							fontAdapter.getSelectedFonts().remove(font);
							updateTitleBar(false, tag.font);
						} else {
							// The font in use cannot be selected; this dialog's button leaves
							// select mode entirely and also resets the title bar.
							if (tag.font.getFileName().contains(
									FontUtil.getSystemFontName())) {

								View dialogView =LayoutInflater.from(context).inflate(ReflectionUtil.getLayoutForIdentifier(context,"dialog_view") , null);
								TextView title = (TextView) dialogView.findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_title"));
								TextView content = (TextView) dialogView.findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_content"));
								title.setText(ReflectionUtil.getStringForIdentifier(context,"delete_usedfont_title"));
								content.setText(ReflectionUtil.getStringForIdentifier(context,"delete_usedfont_massage"));
								TextView button = (TextView) dialogView.findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_button"));
								button.setText(ReflectionUtil.getStringForIdentifier(context,"yes"));
								dialog = new AlertDialog.Builder(context,android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).create();
								dialog.show();
								dialog.getWindow().setContentView(dialogView);
								dialog.getWindow().findViewById(ReflectionUtil.getIdForIdentifier(context, "dialog_button"))
										.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										selectMode = false;
										fontAdapter.setEditMode(selectMode);
										resetTitleBar();
										dialog.dismiss();
									}
								});
							} else {
								tag.badge.setSelected(true);
								fontAdapter.getSelectedFonts().add(font);
								updateTitleBar(true, tag.font);
							}
						}
					} else {
						if (tag.font.getFile().getAbsolutePath()
								.contains("/system/fonts/free/")) {
							Toast.makeText(
									context,
									ReflectionUtil.getStringForIdentifier(context,"system_font_warning"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if (tag.font.getFile().getAbsolutePath()
							.contains("/zalvovex/download/fonts")
							|| tag.font.getFile().getAbsolutePath()
									.contains("/system/fonts/free")
							|| tag.font
									.getFile()
									.getAbsolutePath()
									.contains(
											"/system/fonts/Roboto-Regular.ttf")) {
						// The color key is the file name up to its first "-", so "Foo-Bold.ttf"
						// reads key "Foo", the same key FontOnlineAdapter writes for it.
						int colorId = PrefsUtil.getInt(context, tag.font.getFileName().split("-")[0]);
						Intent intent = new Intent();
						// The target activity is named by a string with packageName, not by a
						// class reference.
						intent.setComponent(new ComponentName(packageName,"com.obleria.zalvovex.fonts.activity.FontActivity"));
						Bundle bundle = new Bundle();
						bundle.putSerializable("tag", tag.font);
						bundle.putInt("ColorId", colorId);
						bundle.putInt("view_position", position);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * Reacts to four actions registered in onAttachedToWindow; anything else is ignored.
	 */
	BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			/**
			 * @description deleted fonts
			 */
			if ("com.bravetix.lovely.delete_fonts_complete".equals(intent
					.getAction())) {
				// After a delete, reload the list and leave select mode.
				sendMessage(2);
				sendMessage(3);
				fontAdapter.setEditMode(false);
				resetTitleBar();
				selectMode = false;
				/**
				 * @description unselect all when deleteComplete editable mode
				 */
			} else if ("com.bravetix.lovely.delete_null_complete"
					.equals(intent.getAction())) {
				// Leaves select mode without reloading, as nothing was deleted.
				selectMode = false;
				resetTitleBar();
				fontAdapter.setEditMode(false); 
			} else if ("com.bravetix.lovely.back_press"
					.equals(intent.getAction())) {
				/**
				 * @description deal with the back key
				 */
				if (selectMode) {
					fontAdapter.setEditMode(false);
					resetTitleBar();
					selectMode = false;
				} else {
					((Activity) context).finish();
				}
			} else if ("com.bravetix.lovely.update_onlinefont"
					.equals(intent.getAction())) {
				// A change to online fonts reloads the local list as well.
				sendMessage(2);
				sendMessage(3);
			}
		}
	};
	@Override
	public void setupLayout() {
		LogUtil.reflectionInfo("FontLocalView onViewCreated");

		fontAdapter = new FontLocalAdapter(context);
		fontAdapter.setCountListener(FontLocalView.this);

		LogUtil.reflectionInfo("FontLocalView onViewCreated end");
	}

	@Override
	public void setupGridView(){
		
		LogUtil.reflectionInfo("FontLocalView initHeaderView");
		Log.e("RelectionUtil", "FontLocalView initHeaderView");
		ViewHolder holder = new ViewHolder();
		XmlResourceParser xmlParser = ReflectionUtil.getListItemLayout(context);
		headerView = LayoutInflater.from(context).inflate(xmlParser, null);
		LogUtil.reflectionInfo("FontLocalView initHeaderView1");
		ReflectionUtil.setItemViewResources(context,holder, headerView);
		LogUtil.reflectionInfo("FontLocalView initHeaderView2");
		// The header entry is built by hand; size is kept as a string, like the other fields.
		CloudFontFile f = new CloudFontFile();
		f.setName(ReflectionUtil.getStringForIdentifier(context,"default_font"));
		f.setFileName("Roboto-Regular.ttf");
		f.setVersion("1.0");
		f.setSize("114976");
		f.setLocale("all");
		f.setFile(new File("/system/fonts/Roboto-Regular.ttf"));
		holder.font = f;
		holder.wordView.getFontNameView().setTypeface(
				Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf"));
		if (holder.font.getFileName().equals(
				FontUtil.getSystemFontName())) {
			holder.indicator.setVisibility(View.VISIBLE);

			Drawable listBg =ReflectionUtil.getDrawableForIdentifier(context,
					"reflection_list_item_local_bg");
			Drawable listPic = ReflectionUtil.getDrawableForIdentifier(context,
					"reflection_list_item_local_pic");

			if (holder.indicator instanceof TextView) {
				TextView use = (TextView) holder.indicator;
				use.setText(ReflectionUtil.getStringForIdentifier(context, "useing"));
				use.setBackground(listBg);
			} else {
				ImageView use = (ImageView) holder.indicator;
				use.setImageDrawable(listPic);
				holder.indicator.setSelected(true);
			}
		} else {
			holder.indicator.setVisibility(View.INVISIBLE);
		}
		Drawable cardDrawable  = ReflectionUtil.getDrawableForIdentifier(context,"reflection_grid_item_card_bg1");
		holder.container.setBackground(cardDrawable);
		// Color index 0 pairs with card bg1, matching the index plus one card naming used by
		// FontOnlineAdapter.
		holder.wordView.getFontNameView().setTextColor(FontCacheManager.accentColors[0]);
		
		setShowTitleBar(true);
		// The tag is what message 4 and both click listeners read back.
		headerView.setTag(holder);
		LogUtil.reflectionInfo("FontLocalView initHeaderView end");
	}

	/**
	 * Does nothing unless the list exists and the view is attached. It always queues a header
	 * update, then a reload if the adapter has no fonts or any font file no longer exists; the
	 * loop stops at the first missing file so only one reload is queued.
	 */
	public void refresh() {
		LogUtil.reflectionInfo("FontLocalView refresh:"+isAttachedToWindow());
		if (getListView() != null) {
			if (isAttachedToWindow()) {
				List<CloudFontFile> fonts = fontAdapter.getFonts();
				sendMessage(4);
				if (fonts.size() > 0) {
					for (CloudFontFile font : fonts) {
						if (!font.exists()) {
							sendMessage(2);
							sendMessage(3);
							break;
						}
					}
				} else {
					sendMessage(2);
					sendMessage(3);
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LogUtil.reflectionInfo("FontLocalView onAttachedToWindow");
		// The listener is set before watching starts so the first events already reach it.
		fileWatcher.setListener(fontChangeListener);
		fileWatcher.startWatching();
		// Initial load on each attach; onSuccess later sends 1 to show the list.
		sendMessage(2);
		sendMessage(3);
		IntentFilter filter = new IntentFilter(
				"com.bravetix.lovely.delete_fonts_complete");
		filter.addAction("com.bravetix.lovely.delete_null_complete");
		filter.addAction("com.bravetix.lovely.back_press");
		filter.addAction("com.bravetix.lovely.update_onlinefont");
		// Registered on every attach and unregistered in onDetachedFromWindow, so registrations
		// stay paired.
		context.registerReceiver(actionReceiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LogUtil.reflectionInfo("FontLocalView onDetachedFromWindow");
		fileWatcher.stopWatching();
		context.unregisterReceiver(actionReceiver);

		// Pending messages are dropped; the handler stays, since ReflectionUtil hands this same
		// view out again and a re-attach must still reload it.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * Failures send no message, so only onSuccess moves the list on to message 1.
	 */
	@Override
	public void onFailure(Exception e) {
	}

	/**
	 * handler is null only while the AbsFontView constructor runs, before field initializers.
	 */
	private void sendMessage(int what) {
		if (handler != null) {
			// new Handler() binds to the Looper of the thread that built the view, so the queued
			// work runs there after the current call returns.
			handler.sendEmptyMessage(what);
		}
	}

	@Override
	public void onSuccess(int count) {
		// The count is only logged; any success shows the list.
		LogUtil.reflectionInfo("FontLocalView onSuccess count:"+count);
		sendMessage(1);
	}


}
