/*
 * Shows either the rank page or the topic page in a WebView, chosen by the "type" extra, at a URL
 * that carries the locale and installation id. WebView progress, errors and the load callback post
 * the integer codes 1, 2 and 3 to a Handler, which toggles the web view, the no-network layout and
 * the progress bar. Page script can call getLocalList through the "UseFontActivity" bridge to read
 * the states of finished downloads as JSON. Back, from the key or the title bar, steps through web
 * history before leaving the screen.
 */
package com.obleria.zalvovex.fonts.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.ekesoo.font.R;
import com.google.android.gms.analytics.Tracker;
import com.obleria.zalvovex.fonts.application.AnalyticsApplication;
import com.obleria.zalvovex.fonts.application.InstallationManager;
import com.obleria.zalvovex.fonts.custom.ThemeUtil;
import com.obleria.zalvovex.fonts.download.DownloadInfo;
import com.obleria.zalvovex.fonts.download.DownloadManager;
import com.obleria.zalvovex.fonts.network.NetworkUtils;
import com.obleria.zalvovex.fonts.ui.ProgressWebView;
import com.obleria.zalvovex.fonts.ui.TitleBarHelper;
import com.obleria.zalvovex.fonts.webview.FontState;
import com.obleria.zalvovex.fonts.webview.FontWebViewClient;
import com.obleria.zalvovex.fonts.webview.LoadListener;
import com.obleria.zalvovex.fonts.webview.StateJson;

import java.util.List;

public class H5RankTopicActivity extends BaseActivity implements LoadListener
{
	private ThemeUtil theme;
	private View titleBar;
	private TextView titleText;
	private TextView backButton;
	private ProgressWebView webView;
	private ProgressBar progressBar;
	private RelativeLayout wifiLayout;
	private Button refreshButton;
	// 下载管理
	private DownloadManager downloadManager;
	private String pageUrl;
	private String language;
	/**
	 * Stays false when the intent is missing or its type is anything but exactly "rank", so those
	 * cases load the topic page.
	 */
	private boolean isRank=false;
	private String pageName;
	/**
	 * 进度条回调
	 */
	WebChromeClient chromeClient=new WebChromeClient()
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			if(newProgress==100) // 整个content
				handler.sendEmptyMessage(3);
			if(newProgress==1) // 第一个元素
				handler.sendEmptyMessage(1);
		}
	};

	/**
	 * 页面响应事件
	 */
	FontWebViewClient webViewClient=new FontWebViewClient(this)
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every navigation from the page to the app's own host opens H5OnlineFontActivity, with
			// the target passed in the "url" extra; a link to another host opens in the browser.
			// Returning true, even when view or url is null, keeps this WebView on its own page.
			if(view!=null&&url!=null&&!H5OnlineFontActivity.openedOutside(H5RankTopicActivity.this,url))
			{
				Intent intent=new Intent(H5RankTopicActivity.this,
				H5OnlineFontActivity.class);
				Bundle data=new Bundle();
				data.putString("url",url);
				intent.putExtras(data);
				startActivity(intent);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request,
		WebResourceError error)
		{
			super.onReceivedError(view,request,error);
			// Error code 2 swaps the WebView for the no-network layout.
			handler.sendEmptyMessage(2);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload)
		{
			super.doUpdateVisitedHistory(view,url,isReload);
			// Clearing history when the start page is recorded makes canGoBack false there, so the
			// next back press closes the activity instead of returning to pages visited earlier.
			if(url.equals(pageUrl))
			{
				if(webView!=null)
					webView.clearHistory();
			}
		}
	};

	private Tracker	tracker;
	/**
	 * Message codes: 1 shows content, 2 shows the load error, 3 hides the progress bar. Posting
	 * through the Handler moves the WebView and load callbacks onto the main thread before views
	 * are touched.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 1:
					showWebContent();
					break;
				case 2:
					showLoadError();
					break;
				case 3:
					hideProgressBar();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		theme=ThemeUtil.getInstance();
		setTheme(theme.getThemeId(this));
		this.mOrientationPortrait=theme.isPortraitOrientation(this);
		theme.applyChannel(this,true);
		setContentView(R.layout.h5_activity_font);
		// 数据加载
		Intent intent=getIntent();
		if(intent!=null)
		{
			String type=intent.getStringExtra("type");
			if(type!=null&&type.equals("rank"))
			{
				isRank=true;
				pageName="H5 Rank Screen";
			}else{
				isRank=false;
				pageName="H5 Topic Screen";
			}
		}
		// initData must come first: initViews reads isRank for the title, and loadUrl below needs
		// pageUrl.
		initData();

		initViews();
		//actionBar 样式
		applyTitleBarStyle();
		// 内容加载
		webView.loadUrl(pageUrl);
		// 统计用户浏览
		tracker=((AnalyticsApplication)H5RankTopicActivity.this.getApplication()).getDefaultTracker();
	}

	private void applyTitleBarStyle()
	{
		titleBar.setBackgroundColor(Color.WHITE);
		titleText.setTextColor(Color.BLACK);
		backButton.setBackgroundResource(R.drawable.back_left_black);
		TitleBarHelper.styleTitleBar(titleBar,this);
	}

	/**
	 * Appends the no, lang and installationid query parameters to the rank or topic base URL; with
	 * language "en_US" the query reads no=demoapp&lang=en_US&installationid= followed by the id
	 * from InstallationManager.
	 */
	private String buildPageUrl()
	{
		String url=isRank?"https://h5.fonts.example/fontapp/publish/rank":"https://h5.fonts.example/fontapp/publish/special";
		String deviceNo="demoapp";
		return url+"?no="+deviceNo+"&lang="+language+"&installationid="
			+InstallationManager.getInstance(this).getInstallationId();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onBack(View view)
	{
		// Title bar back walks web history first, matching the hardware back handling in
		// onKeyDown.
		if(webView!=null&&webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK&&webView!=null&&webView.canGoBack())
		{
			webView.goBack();
			return true;
		}else{
			return super.onKeyDown(keyCode,event);
		}
	}

	@Override
	protected void onDestroy()
	{
		if(webView!=null)
		{
			// After destroy the field is nulled, so late Handler messages and refreshLocalList
			// fall through their null checks instead of touching a destroyed WebView.
			webView.destroy();
			webView=null;
		}
		super.onDestroy();
	}

	// =====DATA=====
	private void initData()
	{
		// 语言
		language=ThemeUtil.getLanguage()+"_"+ThemeUtil.getCountry();
		// Page Url
		pageUrl=buildPageUrl();
		// DownloadManager
		downloadManager=DownloadManager.getInstance();
	}

	// =====WIDGET=====
	private void initViews()
	{
		titleText=(TextView)findViewById(R.id.title_tab_text);
		webView=(ProgressWebView)findViewById(R.id.wb_detail);
		progressBar=(ProgressBar)findViewById(com.facebook.R.id.progress_bar);
		titleBar=findViewById(R.id.title_bar);
		backButton=(TextView)findViewById(R.id.title_tab_back);
		wifiLayout=(RelativeLayout)findViewById(R.id.h5_wifi_rl);
		// The no-network layout starts hidden and only appears through showLoadError.
		wifiLayout.setVisibility(View.GONE);
		refreshButton=(Button)findViewById(R.id.h5_refresh);
		// Needs webView bound above; setupWebView silently does nothing if the layout lacks
		// wb_detail.
		setupWebView();
		if(isRank)
			titleText.setText(R.string.rank);
		else
			titleText.setText(R.string.topic);
		// actionBar widget 样式
		TitleBarHelper.styleTitleText(titleText, this);
		// 刷新
		refreshButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				reloadPage();
			}
		});
	}

	private void setupWebView()
	{
		if(webView!=null)
		{
			// 设置WebViewClient
			webView.setWebViewClient(webViewClient);
			// 设置WebChromeClient
			webView.setWebChromeClient(chromeClient);
			// 设置JavascriptInterface
			webView.addJavascriptInterface(this,"UseFontActivity");
			// Registers this activity's LoadListener, so loadError feeds the same code 2 path as
			// onReceivedError.
			webView.setLoadCallBack(this);
		}
	}

	// =====JAVASCRIPT=====

	@JavascriptInterface
	public String getLocalList()
	{
		// Called from page script on a WebView background thread, not the UI thread. Each finished
		// download becomes a StateJson of version id, state and progress as a string; two
		// downloads give a two-element JSON array, none gives "[]".
		List<DownloadInfo> itemList=downloadManager.getFinishedDownloads();
		int size=itemList.size();
		StateJson[] stateList=new StateJson[size];
		for(int i=0;i<size;i++)
		{
			DownloadInfo info=itemList.get(i);
			StateJson state=new StateJson(info.getVersionId(),
				FontState.getFontState(info),String.valueOf(info.getProgress()));
			stateList[i]=state;
		}
		String json=JSON.toJSONString(stateList);
		return json;
	}

	public void refreshLocalList()
	{
		// Runs the page's own refreshLocalList function, so the page can re-query getLocalList.
		if(webView!=null)
			webView.loadUrl("javascript:refreshLocalList()");
	}

	// =====LOADSTATE=====
	@Override
	public void loadError(int errorCode)
	{
		// The error code is not inspected; every load error shows the same no-network layout.
		handler.sendEmptyMessage(2);
	}

	@Override
	public void loadSuccess()
	{
	}

	private void showLoadError()
	{
		if(webView!=null)
			webView.setVisibility(View.GONE);
		if(wifiLayout!=null)
			wifiLayout.setVisibility(View.VISIBLE);
		hideProgressBar();
	}

	private void showWebContent()
	{
		if(wifiLayout!=null)
			wifiLayout.setVisibility(View.GONE);
		if(webView!=null)
			webView.setVisibility(View.VISIBLE);
		// The progress bar becomes visible here at progress 1 and is hidden again by
		// hideProgressBar at 100 or on error.
		if(progressBar!=null)
			progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar()
	{
		if(progressBar!=null)
			progressBar.setVisibility(View.INVISIBLE);
		if(webView!=null)
			webView.setVisibility(View.VISIBLE);
	}

	private void reloadPage()
	{
		// Without a connection, or once the WebView is destroyed, only a toast is shown and
		// nothing reloads.
		if(NetworkUtils.isNetworkConnected(this)&&webView!=null)
			webView.reload();
		else
			Toast.makeText(this,R.string.no_network_massage,Toast.LENGTH_SHORT).show();
	}

}
