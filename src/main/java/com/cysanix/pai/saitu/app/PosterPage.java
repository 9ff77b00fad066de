/*
 * Shows a poster in a WebView with a progress bar. initPage parses the BoardDetail JSON from the
 * posterpage extra, sets the layout and then runs initWebView. That method configures the WebView,
 * loads the poster URL and finds the left bar, and it runs before initListeners, which attaches a
 * close handler to that bar.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.BoardDetail;

/**
 * 整张海报图
 * 
 */
public class PosterPage extends BasePage {

	/** 加载进度条 */
	private ProgressBar progressBar = null;
	/** 上个界面传入的整张海报数据 */
	private BoardDetail posterData = null;

	/** 显示图片网址的控件 */
	private WebView webView = null;

	/** 左侧按钮 */
	private LinearLayout leftLayout;

	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	/**
	 * 初始化数据
	 */
	private void initWebView() {
		// 显示进度条控件，以便显示进度
		progressBar = (ProgressBar) findViewById(R.id.Pb_poster);
		webView = (WebView) findViewById(R.id.Wv_poster);

		// At 100 the bar is hidden. Any lower value shows it again if it was hidden, so a later
		// navigation brings it back, and then sets its progress.
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE); // 加载完网页进度条消失
				} else {

					if (View.GONE == progressBar.getVisibility()) {
						progressBar.setVisibility(View.VISIBLE); // 开始加载网页时显示进度条
					}
					progressBar.setProgress(newProgress); // 设置进度值
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);	
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// A plain WebViewClient keeps links opening inside this WebView instead of passing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		
		WebSettings webSettings = webView.getSettings();
		
		// A wide viewport with overview mode fits the page to the screen width, and zoom with
		// built-in controls lets the user enlarge it.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(true); 
		webSettings.setBuiltInZoomControls(true); 
		// promoteImageUrl is preferred. adImageUrl is used only when promoteImageUrl equals the
		// empty string, so a null promoteImageUrl is passed to loadUrl as is.
		if ("".equals(posterData.promoteImageUrl)) {
			webView.loadUrl(posterData.adImageUrl);
		} else {
			webView.loadUrl(posterData.promoteImageUrl);
		}

		/** 左侧按钮 */
		leftLayout = (LinearLayout) findViewById(R.id.left_lay);

	}

	/**
	 * 加载监听
	 */
	private void initListeners() {

		// leftLayout is assigned in initWebView, so this must run after it.
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow(true);
			}
		});
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {

	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// posterData must be set before initWebView, which reads its URLs.
		String poster = intent.getStringExtra("posterpage");
		posterData = new Gson().fromJson(poster, BoardDetail.class);
		setContentView(R.layout.poster_page);
		initWebView();
		initListeners();

	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key, including back, to the default handling.
		return false;
	}

	@Override
	protected void onMessage(Message msg) {

	}

	@Override
	protected void refreshOnResume() {

	}
}
