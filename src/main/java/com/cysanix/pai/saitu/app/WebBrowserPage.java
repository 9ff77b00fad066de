/*
 * Shows a web page in a WebView for the address passed in the "ActivityUrl" intent extra. initPage
 * reads the address, and initView normalizes it through formatUrl, loads it and shows it as the
 * title. A chrome client reports load progress as messages whose arg1 is 1 (still loading) or 2
 * (done), and onMessage turns these into showing or hiding the loading layout. The back key walks
 * the WebView history before closing the page.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

public class WebBrowserPage extends BasePage {
    protected static final String logTag = WebBrowserPage.class.getSimpleName();
    
    protected String url = null;
    
    //界面变量
    protected WebView webView = null;
    protected LinearLayout loadingLayout = null;
    protected TextView titleText = null;
    
    //格式化url
    private String formatUrl(String url) {
        Log.d(logTag, "_formatUrl() start url = " + url);
        String newUrl = null;
        if (url != null) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                newUrl = url;
            } else {
                if (url.startsWith("http:")) {
                    if (url.length() > 5) {
                        newUrl = "http://" + url.substring(5);
                    }
                } else if (url.startsWith("https:")) {
                    if (url.length() > 6) {
                        newUrl = "https://" + url.substring(6);
                    }
                } else if (url.startsWith("https")) {
                    if (url.length() > 5) {
                        newUrl = "https://" + url.substring(5);
                    }
                } else if (url.startsWith("http")) {
                    if (url.length() > 4) {
                        newUrl = "http://" + url.substring(4);
                    }
                } else  {
                    newUrl = "http://" + url;
                }
            }
        }
        Log.d(logTag, "_formatUrl() end newUrl = " + newUrl);
        return newUrl;
    }
    
    //初始化界面
    private void initView() {
        Log.d(logTag, "_initView() start.");
        
        setContentView(R.layout.webbrowser_page);
        if(!url.startsWith("http"))
        {
            url="http://"+url;
        }
        loadingLayout = (LinearLayout)findViewById(R.id.layoutLoading);
        titleText = (TextView)findViewById(R.id.textUrl);
        // Hidden until a progress callback below 100 shows it.
        loadingLayout.setVisibility(View.GONE);
        
        webView = (WebView)findViewById(R.id.webView);
        webView.loadUrl(formatUrl(url));
        
        WebSettings webSettings = webView.getSettings();
        // A wide viewport with overview mode lays pages out at their own width and zooms out to
        // fit the screen; built-in zoom enables pinch zooming.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 sends arg1 2 to hide the loading layout, and any other value sends
                // arg1 1 to show it, so it is shown again on each update during one load.
                if (newProgress == 100) {
                    Message msg = new Message();
                    msg.arg1 = 2;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    messageHandler.sendMessage(msg);
                }
            }
        });
        
        // The title shows the normalized address, not the page title.
        titleText.setText(formatUrl(url));
        
        Log.d(logTag, "_initView() end.");
    }

    @Override
    protected void releaseResources() {
        //退出界面,释放资源
        Log.d(logTag, "_finish() start.");
        Log.d(logTag, "_finish() end.");
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //此处预留,需要用到startActivityForResult()回调Activity时在这里处理回调操作
        Log.d(logTag, "_onWindowResult() start.");
        Log.d(logTag, "_onWindowResult() end.");
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        //初始化页面，请在此进行控件初始化等操作
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("ActivityUrl");
        }
        Log.d(logTag, "_init() mWebUrl = " + url);
        initView();
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent arg1) {
        //此处预留,如果需要处理KEY_DOWN事件,请在这里进行处理,如果已经处理返回TRUE,如果不需要处理,返回FALSE
        Log.d(logTag, "_onKeyDown() start.");
        // Only the back key is consumed: it steps back in the WebView history when there is any
        // and otherwise closes the page. Other keys return false.
        boolean ret = true;
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK: {
                if(webView.canGoBack()){
                    webView.goBack() ;
                }
                else{
                    closeWindow(true);
                }
                break;
            }
            default: {
                ret = false;
                break;
            }
        }
        Log.d(logTag, "_onKeyDown() end");
        return ret;
    }
    

    protected void showLoading() {
        Log.d(logTag, "_startLoadingDialog() start");
        loadingLayout.setVisibility(View.VISIBLE);
        Log.d(logTag, "_startLoadingDialog() end");
    }

    @Override
    protected void onMessage(Message msg) {
        //此处预留,用于处理异步消息
        //在其他地方通过messageHandler.sendMessage(msg)即可发送异步消息到此处
        Log.d(logTag,"_onMessage() start.");
        // Messages are dispatched on arg1, not what, and none are handled once the activity is
        // finishing.
        if (msg != null && !isFinishing()) {
            switch (msg.arg1) {
                case 1: {
                    showLoading();
                    break;
                }
                case 2: {
                    hideLoading();
                    break;
                }
            }
        }
        Log.d(logTag,"_onMessage() end.");
    }
    

    protected void hideLoading() {
        Log.d(logTag, "_stopLoadingDialog() start");
        loadingLayout.setVisibility(View.GONE);
        Log.d(logTag, "_stopLoadingDialog() end");
    }

    @Override
    protected void refreshOnResume() {
        //resume
        Log.d(logTag, "_resume() start.");
        Log.d(logTag, "_resume() end.");
    }
    
}
