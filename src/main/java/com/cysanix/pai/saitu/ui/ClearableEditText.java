/*
 * Pairs an EditText with a separate clear-button view and shows the button only while the field
 * has focus and holds text. Focus changes and text edits both recompute the button's visibility. A
 * click empties the field and hides the button, and focus changes are also passed on to an
 * optional callback.
 */
package com.cysanix.pai.saitu.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 *	带删除图片按钮的EditText
 */
public class ClearableEditText implements View.OnClickListener, View.OnFocusChangeListener {
    private EditText 	editText;
    private View 		clearButton;
    private FocusCallback callback;
    /**
     * Set from onFocusChange and false until then, so text entered before the field first gains
     * focus leaves the button hidden.
     */
    boolean focused = false;

    public ClearableEditText(EditText edit, View clear, FocusCallback callback_) {
        editText	= edit;
        clearButton	= clear;
        callback = callback_;
        editText.setOnFocusChangeListener(this);
        clearButton.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
                 // An empty field always hides the button, but non-empty text only reveals it
                 // while focused.
                 if (TextUtils.isEmpty(s)) {
                     clearButton.setVisibility(View.GONE);
                 } else if (focused) {
                     clearButton.setVisibility(View.VISIBLE);
                 }
            }
        });
    }

    public void onClick(View v) {
        editText.setText("");
        clearButton.setVisibility(View.GONE);
    }

    public void onFocusChange(View v, boolean hasFocus) {
        clearButton.setVisibility(((hasFocus && editText.length()>0) ? View.VISIBLE : View.GONE));
        focused = hasFocus;

        if(callback != null) {
            callback.notifyFocusChanged(v, hasFocus);
        }
    }

    public interface FocusCallback {
        public void notifyFocusChanged(View v, boolean hasFocus);
    }
}
