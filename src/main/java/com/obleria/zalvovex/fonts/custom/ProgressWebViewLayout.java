/*
 * A FrameLayout that places a full-size WebView under a centred 50 dp ProgressBar and reports load
 * progress, plus a 30-second timeout, to an optional ProgressCallBack. The WebChromeClient sets
 * both children's visibility from each progress value and cancels the pending timeout message once
 * progress reaches 80. Otherwise the Handler delivers that message and calls onTimeout.
 */
package com.obleria.zalvovex.fonts.custom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.obleria.zalvovex.fonts.guide.DensityUtil;

/**
 *
 * 自定义WebView(带进度条和超时处理)
 */

public class ProgressWebViewLayout extends FrameLayout {
    private Context context = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private ProgressCallBack callBack = null;


    /**
     * The field initializers for chromeClient and handler run before this constructor body, so
     * initViews can use both.
     */
    public ProgressWebViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initViews(context);
    }

    public ProgressWebViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        webView = new WebView(context);
        progressBar = new ProgressBar(context);

        addView(webView, params);
        bindChromeClient();

        // Copying keeps the CENTER gravity without changing the WebView's params, which addView
        // already stored.
        params = new LayoutParams(params);
        params.width = DensityUtil.dpToPx(context, 50);
        params.height = DensityUtil.dpToPx(context, 50);
        addView(progressBar, params);
        // The timer starts at construction, before any page load is requested.
        startTimeout();
    }

    /**绑定网页加载进度变化回调*/
    private void bindChromeClient(){
        webView.setWebChromeClient(chromeClient);
    }

    WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView webView, int newProgress) {


            // Progress 0 or 1 hides the page at load start, and any later value shows it again.
            if (newProgress <= 1) {
                if (ProgressWebViewLayout.this.webView != null)
                    ProgressWebViewLayout.this.webView.setVisibility(INVISIBLE);
            }else {
                if (ProgressWebViewLayout.this.webView != null) {
                    ProgressWebViewLayout.this.webView.setVisibility(VISIBLE);
                }
            }

            // Any value below 100 keeps the bar visible, and exactly 100 hides it.
            if (newProgress < 100){
                progressBar.setVisibility(VISIBLE);
            }
            else if (newProgress == 100) {
                progressBar.setVisibility(INVISIBLE);
            }

            // For example, a progress of 85 removes a pending timeout, so onTimeout never fires
            // for that load.
            if (newProgress >= 80) {
                if (handler.hasMessages(5))
                    handler.removeMessages(5);
            }
            if (callBack != null){
                callBack.onProgressChanged(newProgress);
            }
            super.onProgressChanged(webView, newProgress);
        }
    };

    /**设置网页回调*/
    public void setCallBack(ProgressCallBack callBack){
        this.callBack = callBack;
    }

    /**开始超时计时，已在计时则不重复。*/
    public void startTimeout(){
        // The hasMessages check keeps at most one timeout pending, so a repeat call does not
        // restart the 30 s delay.
        if (!handler.hasMessages(5))
            handler.sendEmptyMessageDelayed(5,30000);
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so onTimeout runs on
     * that thread. Only message code 5 is handled.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                        if (callBack != null)
                            callBack.onTimeout();
                    break;
            }
        }
    };

    public WebView getWebView(){
        return this.webView;
    }

    public ProgressBar getProgressBar(){
        return this.progressBar;
    }

    interface ProgressCallBack{
        void onTimeout();
        void onProgressChanged(int newProgress);
    }
}
