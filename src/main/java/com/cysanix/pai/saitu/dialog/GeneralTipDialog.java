/*
 * A two-button tip dialog built from a layout resource, showing a title, a tip text and
 * positive/negative buttons. Text and listeners given before the dialog is created are kept in
 * fields and applied in onCreate. The title and tip setters also update the views directly once
 * they exist. The button-label setters only store the value, so they take effect only if called
 * before the first show. Clicks are forwarded to whichever listener is set at click time.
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

public class GeneralTipDialog extends Dialog {

	private Button mOk;
	private String mOkHint = null;

	private Button mCancel;
	private String mCancelHint = null;

	private TextView mTitle;
	private TextView mTip;
	private String title = null;
	private String tip = null;

	private View.OnClickListener mOkListener = null;
	private View.OnClickListener mCancelListener = null;

	public GeneralTipDialog(Context context) {
		super(context);
	}

	/** @see Dialog#onCreate(Bundle) */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must run before setContentView, otherwise the window throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.general_tip);
		
		mTitle = (TextView) findViewById(R.id.title);
		mTip = (TextView) findViewById(R.id.tip);

		// The positive button is the view with id subscribe in the layout.
		mOk = (Button) findViewById(R.id.subscribe);
		mCancel = (Button) findViewById(R.id.cancel);

		// A null or empty label keeps the text the layout already gives the button.
		if(mOkHint != null && mOkHint.length() > 0){
			mOk.setText(mOkHint);
		}

		if(mCancelHint != null && mCancelHint.length() > 0){
			mCancel.setText(mCancelHint);
		}
		
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}

		if (!TextUtils.isEmpty(tip)) {
			mTip.setText(tip);
		}

		// The listener field is read at click time, so it can be set or replaced after onCreate.
		// With no listener a click does nothing, and this handler never dismisses the dialog
		// itself.
		mOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOkListener != null){
					mOkListener.onClick(v);
				}
			}
		});

		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCancelListener != null){
					mCancelListener.onClick(v);
				}
			}
		});

	}

	public void setDialogTitle(String _title) {
		this.title = _title;
		if (mTitle != null) {
			mTitle.setText(_title);
		}
	}

	public void setDialogTip(String _tip) {
		this.tip = _tip;
		if (mTip != null) {
			mTip.setText(_tip);
		}
	}

	/**
	 * A null or empty hint is ignored and the previous label is kept.
	 */
	public void setPositiveText(String hint){
		if(hint != null && hint.length() > 0){
			mOkHint = hint;
		}
	}

	public void setNegativeText(String hint){
		if(hint != null && hint.length() > 0){
			mCancelHint = hint;
		}
	}

	public void setOnPositiveListener(android.view.View.OnClickListener listener) {
		mOkListener = listener;
	}

	public void setOnNegativeListener(android.view.View.OnClickListener listener) {
		mCancelListener = listener;
	}

	@Override
	public void show(){
		super.show();
		// Runs on every show, after the window exists, replacing its default background with a
		// transparent one.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
