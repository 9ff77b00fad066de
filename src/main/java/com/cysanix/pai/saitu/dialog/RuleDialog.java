/*
 * A title-less dialog that loads a given URL into a WebView and shows two buttons whose clicks are
 * forwarded to listeners set by the caller. All setup happens in onCreate, which runs on the first
 * show, so the URL given to the constructor is the one that loads.
 */
package com.cysanix.pai.saitu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.cysanix.pai.saitu.R;

public class RuleDialog extends Dialog{

	private Button subscribeButton;
	private Button cancelButton;
	private String url = null;
	private View.OnClickListener subscribeListener = null;
	private View.OnClickListener cancelListener = null;
	
	private WebView webView;
	
	public RuleDialog(Context context, String url) {
		super(context);
		this.url = url;
	}
	
	/**
	 * Listeners are read at click time, so they can be set before or after show. With none set, a
	 * tap does nothing, and the buttons never dismiss the dialog themselves.
	 */
	public void setSubscribeListener(View.OnClickListener listener) {
		subscribeListener = listener;
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after content
		// is added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.race_rule_dialog);
		webView = (WebView)this.findViewById(R.id.reward_view);
		WebSettings ws = webView.getSettings();
	    // A wide viewport with overview mode fits the page width to the view; zoom is allowed with
	    // built-in controls.
	    ws.setUseWideViewPort(true);
	    ws.setLoadWithOverviewMode(true);
	    ws.setSupportZoom(true);
	    ws.setBuiltInZoomControls(true );
		webView.loadUrl(url);
		subscribeButton = (Button)this.findViewById(R.id.subscribe);
		cancelButton = (Button)this.findViewById(R.id.cancel);
		subscribeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (subscribeListener != null) {
					subscribeListener.onClick(v);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onClick(v);
				}
			}
		});
	}
}
