/*
 * A title-less prompt from the general_tip layout with a title, a tip text and two buttons. Texts
 * can be set at any time: they are stored in fields and pushed to the views once onCreate has
 * found them. onCreate applies the stored values only when they are non-empty, so empty values
 * leave the layout's defaults. Button clicks are only forwarded to the caller's listeners, and
 * show makes the window background transparent.
 */
package com.cysanix.pai.saitu.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;

public class TipDialog extends Dialog{

	private Button subscribeButton;
	private Button cancelButton;
	private String subscribeText = null;
	private String cancelText = null;
	private String title = null;
	private String tip = null;
	private View.OnClickListener subscribeListener = null;
	private View.OnClickListener cancelListener = null;

    private TextView titleView;
    private TextView tipView;
	
	public TipDialog(Context context) {
		super(context);
	}
	
	public void setSubscribeListener(View.OnClickListener listener) {
		subscribeListener = listener;
	}
	
	/**
	 * Before the first show titleView is null, so only the field is stored and onCreate applies it
	 * later.
	 */
	public void setTitleText(String aText) {
		title = aText;
		if (titleView != null) {
			titleView.setText(aText);
		}
	}
	
	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}
	
	public void setTipText(String aText) {
		tip = aText;
		if (tipView != null) {
			tipView.setText(aText);
		}
	}
	
	/**
	 * Null or empty text is ignored, keeping an earlier value or the layout's label. The button is
	 * only updated in onCreate, so set this before the first show.
	 */
	public void setSubscribeText(String aText) {
		if (aText != null && aText.length() > 0) {
			subscribeText = aText;
		}
	}
	
	public void setCancelText(String aText) {
		if (aText != null && aText.length() > 0) {
			cancelText = aText;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.general_tip);
		titleView = (TextView)this.findViewById(R.id.title);
		tipView = (TextView)this.findViewById(R.id.tip);
		subscribeButton = (Button)this.findViewById(R.id.subscribe);
		cancelButton = (Button)this.findViewById(R.id.cancel);
		if (subscribeText != null && subscribeText.length() > 0) {
			subscribeButton.setText(subscribeText);
		}
		if (cancelText != null && cancelText.length() > 0) {
			cancelButton.setText(cancelText);
		}
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (!TextUtils.isEmpty(tip)) {
			tipView.setText(tip);
		}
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
	
	/**
	 * The window background is changed after super.show, once the dialog window has been shown.
	 */
	@Override
	public void show(){
		super.show();
		getWindow().setBackgroundDrawableResource( android.R.color.transparent);
	}
}
