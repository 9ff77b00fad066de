/*
 * Shows at most one input dialog at a time, built on ConfirmDialog, and keeps its widgets in
 * static fields so callers can read what was typed from their button listeners. show() offers one
 * text field with caller-given button texts. showTel() offers a phone field plus a four-character
 * code field and a code button, with OK and Cancel taken from string resources. Either show method
 * first closes any dialog still referenced, then builds fresh views. close() drops the dialog and
 * the main field, while the code field and the code button outlive it.
 */
package com.cysanix.pai.saitu.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.util.DensityUtil;

@SuppressLint("ResourceAsColor")
public final class InputDialogHelper {
    /**
     * Non-null means a dialog from show or showTel has not yet gone through close().
     */
    private static ConfirmDialog dialog = null;
    private static EditText inputEditText = null;
    /**
     * Limit shared by both text watchers; they read it at each edit, so it is the value from the
     * latest show or showTel call.
     */
    private static int maxLength = 0;
    
    /**
     * Written only by showTel; show leaves these as they were.
     */
    private static EditText codeEditText = null;
    private static Button codeButton = null;
    
    /**
	 * 输入框
	 * @param inputText 输入框默认值
	 * @param title 对话框标题
	 * @param positiveText 确定按钮文字
	 * @param negativeText 取消按钮文字
	 * @param positiveLsn 确定按钮事件
	 */
	public static void show(Context context, String inputText, int maxLength,
			String title, String positiveText, String negativeText,
			DialogInterface.OnClickListener positiveLsn, DialogInterface.OnClickListener negativeLsn) {
	    Log.d("Input", "show() start");
	    // A repeated call replaces the old dialog instead of stacking a second one.
	    if (null != dialog) {
	    	Log.w("Input", "show(): mDialog is showing");
	    	close();
	    }
	    InputDialogHelper.maxLength= maxLength;
	    // 41 dp converted to pixels with rounding: at density 2.0 this is 82.5 truncated to 82, at
	    // 1.5 it is 61.5 + 0.5 = 62.
	    int pixel = (int)(41 * context.getResources().getDisplayMetrics().density + 0.5f);
		inputEditText = new EditText(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pixel);
		inputEditText.setLayoutParams(lp);
		inputEditText.setHintTextColor(Color.rgb(210, 210, 210));
		inputEditText.setTextColor(Color.rgb(0,0,0));
		inputEditText.setBackgroundResource(R.drawable.input_field_focussed);
		inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		inputEditText.setGravity(Gravity.CENTER_VERTICAL);
		inputEditText.setCursorVisible(true);
		// 8 dp of left padding only; top, right and bottom are 0 px.
		inputEditText.setPadding(
				DensityUtil.dip2px(context, 8),
				0, 0, 0);
		if (null != inputText && inputText != null) {
			inputEditText.setText(inputText);
			// grow the field by up to 5 lines, one line per 20 characters
			int line = inputText.length() / 20;
			int maxLine = 5;
			line = line > maxLine ? maxLine : line;
			// Worked case: 45 characters give 45 / 20 = 2 extra line heights, and 130 characters
			// give 6, which is capped to 5. Text under 20 characters keeps the single-line height.
			pixel += line * inputEditText.getLineHeight();
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pixel);
			inputEditText.setLayoutParams(lp);
			Editable etext = inputEditText.getText();
			boolean isSpannable = etext instanceof Spannable;
		}
		// Enforces maxLength by trimming after each edit. onTextChanged records the new text, then
		// afterTextChanged compares its length with the limit. When the text is too long, it
		// deletes from one character before the cursor through the selection end, which removes
		// the typed character when nothing is selected. Example: with a limit of 11, typing a 12th
		// character at the end puts the cursor at 12, and delete(11, 12) drops it.
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp = null;
			private int selectionStart = 0;
			private int selectionEnd = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = inputEditText.getSelectionStart();
				selectionEnd = inputEditText.getSelectionEnd();
				if (temp.length() > InputDialogHelper.maxLength) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					// Writing the text back fires this watcher again, which runs the same length
					// check on the result.
					inputEditText.setText(s);
					inputEditText.setSelection(tempSelection);
				}
			}
		});
		// Only inputEditText is passed as the body, so it fills the dialog's content area in place
		// of the layout's own children.
		ConfirmDialog.ConfirmBuilder confirmBuilder = new ConfirmDialog.ConfirmBuilder(context);
		confirmBuilder.setTitle(title)
			  .setPositiveButton(positiveText, positiveLsn)
			  .setNegativeButton(negativeText, negativeLsn)
			  .setContentView(inputEditText);
		// The dialog is stored before show so that close() and later show calls can find it.
		dialog = confirmBuilder.build();
		dialog.show();
		Log.d("Input", "show() end");
	}
	/**
	 * Clears the input reference with the dialog so getInputText returns null after closing.
	 */
	public static void close() {
		 Log.d("Input", "close() start");
		 if (null != dialog) {
			  dialog.dismiss();
			  // Clearing dialog makes the next show call skip its close step.
			  dialog = null;
			  inputEditText = null;
		 } else {
			  Log.w("Input", "close(): mDialog is not showing");
		 }
		 Log.d("Input", "close() end");
	}
	
	/**
	 * Reads the field at call time, typically from a positive-button listener before close;
	 * returns null if no show has run yet.
	 */
	public static String getInputText() {
		 Log.d("Input", "getInputText() start");
		 String text = null;
		 if (null != inputEditText) {
			  text = inputEditText.getText().toString();
		 } else {
			  Log.e("Input", "getInputText(): mEditText is null");
		 }
		 Log.d("Input", "getInputText() end");
		 return text;
	}

	
	/**
	 * 输入验证码框
	 * @param inputHint 输入框默认值
	 * @param title 对话框标题
	 * @param positiveLsn 确定按钮事件
	 */
	public static void showTel(Context context, String inputHint, int maxLength, String title, DialogInterface.OnClickListener positiveLsn, DialogInterface.OnClickListener negativeLsn, View.OnClickListener codenLsn) {
	    Log.d("Input", "showTel() start");
	    if (null != dialog) {
	    	Log.w("Input", "show(): mDialog is showing");
	    	close();
	    }
	    InputDialogHelper.maxLength= maxLength;
	    // The same 41 dp height as in show; both the phone field and the code row use it.
	    int pixel = (int)(41 * context.getResources().getDisplayMetrics().density + 0.5f);
	    LinearLayout linearLayout = new LinearLayout(context);
	    linearLayout.setOrientation(LinearLayout.VERTICAL);
	    
		inputEditText = new EditText(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pixel);
		inputEditText.setLayoutParams(lp);
		inputEditText.setHintTextColor(Color.rgb(210, 210, 210));
		inputEditText.setTextColor(Color.rgb(0,0,0));
		inputEditText.setBackgroundResource(R.drawable.input_field_focussed);
		inputEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		inputEditText.setGravity(Gravity.CENTER_VERTICAL);
		inputEditText.setCursorVisible(true);
		// Unlike show, this sets a phone keypad and a single line, so the field keeps its one-line
		// height.
		inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		inputEditText.setSingleLine(true);
		inputEditText.setPadding(
				DensityUtil.dip2px(context, 8),
				0, 0, 0);
		// The value goes in as text the user can edit, not as a hint.
		if (null != inputHint && inputHint != null) {
			inputEditText.setText(inputHint);
		}
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp = null;
			private int selectionStart = 0;
			private int selectionEnd = 0;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				selectionStart = inputEditText.getSelectionStart();
				selectionEnd = inputEditText.getSelectionEnd();
				if (temp.length() > InputDialogHelper.maxLength) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					inputEditText.setText(s);
					inputEditText.setSelection(tempSelection);
				}
			}
		});
		
		// Second row: the code field and the code button side by side, sharing the row width by
		// weights 2 and 3.
		LinearLayout linearLayout2 = new LinearLayout(context);
		linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
		codeEditText = new EditText(context);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pixel);
		lp2.weight = 2.0f;
		lp2.setMargins(0,  DensityUtil.dip2px(context, 15.0f), DensityUtil.dip2px(context, 6.0f), 0);
		codeEditText.setLayoutParams(lp2);
		codeEditText.setTextColor(Color.rgb(0,0,0));
		codeEditText.setBackgroundResource(R.drawable.input_field_focussed);
		codeEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
		codeEditText.setGravity(Gravity.CENTER_VERTICAL);
		codeEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		// LengthFilter rejects input past 4 characters as it is typed, so this field needs no
		// watcher.
		codeEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4)});
		codeEditText.setCursorVisible(true);
		codeEditText.setSingleLine(true);
		codeEditText.setPadding(
				DensityUtil.dip2px(context, 8),
				0, 0, 0);
		
		codeButton = new Button(context);
		LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, pixel);
		lp3.setMargins(0, DensityUtil.dip2px(context, 13.0f), 0, 0);
		lp3.weight = 3.0f;
		// Taps go straight to the caller's listener; updateCodeButton is the way to change the
		// button's text and enabled state afterwards.
		codeButton.setOnClickListener(codenLsn);
		codeButton.setLayoutParams(lp3);
		codeButton.setTextColor(Color.BLACK);
		codeButton.setBackgroundResource(R.drawable.cancel_btn_bg);
		codeButton.setGravity(Gravity.CENTER);
		codeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
		codeButton.setText("获取验证码");
		
		linearLayout2.addView(codeEditText);
		linearLayout2.addView(codeButton);
		
		// Vertical stack with the phone field on top and the code row below, passed to the builder
		// as one body view.
		linearLayout.addView(inputEditText);
		linearLayout.addView(linearLayout2);
		
		ConfirmDialog.ConfirmBuilder confirmBuilder = new ConfirmDialog.ConfirmBuilder(context);
		confirmBuilder.setTitle(title)
			  .setPositiveButton(context.getString(R.string.ok), positiveLsn)
			  .setNegativeButton(context.getString(R.string.cancel), negativeLsn)
			  .setContentView(linearLayout);
		dialog = confirmBuilder.build();
		dialog.show();
		Log.d("Input", "showTel() end");
	}
	
	/**
	 * Needs showTel to have run first; codeButton is never reset in close, so after closing this
	 * still updates a detached button.
	 */
	public static void updateCodeButton(String text, boolean isEnabled) {
		codeButton.setText(text);
		codeButton.setEnabled(isEnabled);
	}
	
	/**
	 * The code field is not cleared in close, so after closing it still returns the last code
	 * entered.
	 */
	public static String getCodeText() {
		 Log.d("Input", "getCodeText() start");
		 String text = null;
		 // Null only until the first showTel call.
		 if (null != codeEditText) {
			  text = codeEditText.getText().toString();
		 } else {
			  Log.e("Input", "getCodeText(): mEditText is null");
		 }
		 Log.d("Input", "getCodeText() end");
		 return text;
	}
}
