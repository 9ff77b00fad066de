/*
 * Static helper that builds text-input dialogs in code and hosts them in a ConfirmDialog made by
 * ConfirmBuilder. show() offers one edit field prefilled with the given text. showTel() offers a
 * phone-number field plus a row with a four-character code field and a button whose click goes to
 * the caller. Views and the length limit live in static fields, so there is one dialog at a time,
 * and each show closes the previous one first. While the dialog is up, callers read values with
 * getInputText/getCodeText and change the code button with setButtonText.
 */
package com.cysanix.pai.saitu.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.util.DensityUtil;

@SuppressLint("ResourceAsColor")
public final class Input {
	private static final String TAG = "Input";

	/**
	 * The single current dialog; the static view fields below belong to it.
	 */
	private static ConfirmDialog mDialog = null;
	private static EditText mEditText = null;
	// 验证码
	private static EditText mCodeEdit = null;
	private static Button mGetCodeBtn = null;
	// 文本域字数设置
	private static int mInputMaxLen = 0;

	public static void show(Context context, String hintmsg, int inputMax,
			String title, String ok, String cancel,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {

		Log.d(TAG, "show() start");

		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}

		mInputMaxLen = inputMax;
		// 文本域大小
		float scale = context.getResources().getDisplayMetrics().density;
		// Converts 41dp to pixels with rounding: density 2.0 gives 41*2+0.5 = 82.5, truncated to
		// 82 px; density 1.5 gives 62 px.
		int height = (int) (41 * scale + 0.5f);

		mEditText = new EditText(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		mEditText.setLayoutParams(lp);
		mEditText.setHintTextColor(Color.rgb(210, 210, 210));
		mEditText.setTextColor(Color.rgb(0, 0, 0));
		mEditText.setBackgroundResource(R.drawable.input_field_focussed);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
		mEditText.setCursorVisible(true);
		
		mEditText.setPadding(DensityUtil.dip2px(context, 8), 0, 0, 0);
		// hintmsg becomes real text, not a hint, so getInputText returns it unless the user edits
		// it.
		if (hintmsg != null) {
			mEditText.setText(hintmsg);
			// 文本框多行
			
			 int nLine = hintmsg.length()/20; // 自动换行行数
			 // One extra line per 20 characters, capped at 5: 45 characters give 2 extra lines,
			 // 130 characters give 6, cut to 5.
			 if (nLine>5) {
				nLine=5;
			}
				
			// Grows the field from the base height by that many line heights.
			int newHeight = height + mEditText.getLineHeight() * (nLine);
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					newHeight);
			mEditText.setLayoutParams(lp);
			CharSequence text = mEditText.getText();
			boolean isSpannable = text instanceof Spannable;
		}
		
		// 限定文本域输入字数
		mEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp = null;// 变化后的文本
			private int selectionStart = 0;
			private int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
				// Once the text is longer than the limit, the character before the cursor is
				// removed. With a limit of 10, typing an 11th character at the end gives
				// selectionStart 11, and delete(10, 11) brings the text back to 10. The watcher is
				// added after setText, so prefilled text is not trimmed here.
				if (temp.length() > mInputMaxLen) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
			}
		});

		// The edit field is the whole content view; title, labels and listeners come straight from
		// the caller.
		ConfirmDialog.ConfirmBuilder customBuilder = new ConfirmDialog.ConfirmBuilder(context);
		customBuilder.setTitle(title)
		.setPositiveButton(ok, okListener)
		.setNegativeButton(cancel, cancelListener)
		.setContentView(mEditText);

		// mDialog is assigned before show so isShowing and close see it at once.
		mDialog = customBuilder.build();
		mDialog.show();
		Log.d(TAG, "show() end");
	}
	
	public static void getCodeClick(View.OnClickListener getCodeListener) {
		
	}
	
	/**
	 * 电话号编辑，输入验证码确认
	 */
	public static void showTel(Context context, String hintmsg, int inputMax,
			String title,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,
			View.OnClickListener getCodeListener) {

		Log.d(TAG, "showTel() start");

		if (mDialog != null) {
			Log.w(TAG, "show(): mDialog is showing");
			close();
		}
		// The same limit and watcher logic apply to the phone field.
		mInputMaxLen = inputMax;
		// button及输入框大小
		float scale = context.getResources().getDisplayMetrics().density;
		int height = (int) (41 * scale + 0.5f);
		//整体的布局
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		
		mEditText = new EditText(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		mEditText.setLayoutParams(lp);
		mEditText.setHintTextColor(Color.rgb(210, 210, 210));
		mEditText.setTextColor(Color.rgb(0, 0, 0));
		mEditText.setBackgroundResource(R.drawable.input_field_focussed);
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mEditText.setGravity(Gravity.CENTER_VERTICAL);
		mEditText.setCursorVisible(true);
		//电话号码
		mEditText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		mEditText.setSingleLine(true);
		mEditText.setPadding(DensityUtil.dip2px(context, 8), 0, 0, 0);
		if (hintmsg != null) {
			mEditText.setText(hintmsg);
		}
		
		mEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp = null;// 变化后的文本
			private int selectionStart = 0;
			private int selectionEnd = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
				if (temp.length() > mInputMaxLen) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);
				}
			}
		});
		
		//验证码的布局
		LinearLayout codeLayout = new LinearLayout(context);
		codeLayout.setOrientation(LinearLayout.HORIZONTAL);
		//输入验证码文本编辑
		mCodeEdit = new EditText(context);
		LinearLayout.LayoutParams codelp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		// In the horizontal row, the code field has weight 2 and the button weight 3; both have
		// MATCH_PARENT widths.
		codelp.weight=2;
		codelp.setMargins(0, DensityUtil.dip2px(context, 15), DensityUtil.dip2px(context, 6), 0);
		mCodeEdit.setLayoutParams(codelp);
		mCodeEdit.setTextColor(Color.rgb(0, 0, 0));
		mCodeEdit.setBackgroundResource(R.drawable.input_field_focussed);
		mCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mCodeEdit.setGravity(Gravity.CENTER_VERTICAL);
		mCodeEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);
		// Unlike the main field, the code field is capped by an InputFilter at 4 characters, so
		// extra input is simply rejected.
		mCodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				4) });
		mCodeEdit.setCursorVisible(true);
		mCodeEdit.setSingleLine(true);
		mCodeEdit.setPadding(DensityUtil.dip2px(context, 8), 0, 0, 0);
		//获取验证码button
		mGetCodeBtn = new Button(context);
		LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		btnlp.setMargins(0, DensityUtil.dip2px(context, 13), 0, 0);
		btnlp.weight=3;
		// The caller's listener is attached as-is and handles requesting the code; a null listener
		// leaves the button without a click action.
		mGetCodeBtn.setOnClickListener(getCodeListener);	
		mGetCodeBtn.setLayoutParams(btnlp);
		mGetCodeBtn.setTextColor(Color.BLACK);
		mGetCodeBtn.setBackgroundResource(R.drawable.cancel_btn_bg);
		mGetCodeBtn.setGravity(Gravity.CENTER);
		mGetCodeBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
		// Initial label; callers change it later through setButtonText.
		mGetCodeBtn.setText("获取验证码");
		
		codeLayout.addView(mCodeEdit);
		codeLayout.addView(mGetCodeBtn);
		
		contentLayout.addView(mEditText);
		contentLayout.addView(codeLayout);
		//inputBuilder的contentview是整个整体
		ConfirmDialog.ConfirmBuilder customBuilder = new ConfirmDialog.ConfirmBuilder(context);
		// Unlike show(), the button labels here come from string resources, not parameters.
		customBuilder.setTitle(title)
		.setPositiveButton(context.getString(R.string.ok), okListener)
		.setNegativeButton(context.getString(R.string.cancel), cancelListener)
		.setContentView(contentLayout);

		mDialog = customBuilder.build();
		mDialog.show();
		Log.d(TAG, "showTel() end");
	}
	/**
	 * 关闭
	 */
	public static void close() {
		Log.d(TAG, "close() start");

		// Only mEditText is cleared. mCodeEdit and mGetCodeBtn keep pointing at the last showTel
		// views, so getCodeText and setButtonText still reach them after close.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
			mEditText = null;
		} else {
			Log.w(TAG, "close(): mDialog is not showing");
		}

		Log.d(TAG, "close() end");
	}
	
	/**
	 * 是否正在显示
	 */
	public static boolean isShowing() {
		Log.d(TAG, "isShowing() start");

		boolean result = false;

		if (mDialog != null) {
			result = true;
		}

		Log.d(TAG, "isShowing() end");

		return result;
	}
	
	/**
	 * 设置验证码输入框文本
	 */
	public static void setCodeEdit(String code) {
		// Requires an earlier showTel; before that mCodeEdit is null and this throws
		// NullPointerException.
		mCodeEdit.setText(code);
	}
	
	/**
	 * 获取验证码文本设置
	 */
	public static void setButtonText(String sec,boolean enabled) {
		// Sets the label and enabled state together. Like setCodeEdit, it needs an earlier
		// showTel.
		mGetCodeBtn.setText(sec);
		mGetCodeBtn.setEnabled(enabled);
	}

	/**
	 * Returns null when no input dialog has been shown or after close.
	 */
	public static String getInputText() {
		Log.d(TAG, "getInputText() start");

		String input = null;
		if(mEditText != null){
			input = mEditText.getText().toString();
		}else{
			Log.e(TAG, "getInputText(): mEditText is null");
		}

		Log.d(TAG, "getInputText() end");

		return input;
	}
	
	/**
	 * Returns the last code field's text, or null if showTel was never called.
	 */
	public static String getCodeText() {
		Log.d(TAG, "getCodeText() start");

		String input = null;
		if(mCodeEdit != null){
			input = mCodeEdit.getText().toString();
		}else{
			Log.e(TAG, "getCodeText(): mEditText is null");
		}

		Log.d(TAG, "getCodeText() end");

		return input;
	}
}
