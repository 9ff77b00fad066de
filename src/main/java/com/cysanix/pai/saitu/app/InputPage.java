/*
 * Shows a text input page that takes an optional hint and a maximum length from the launching
 * Intent and returns the typed text to the caller as the "PraiseInfo" extra with RESULT_OK. Each
 * text change caps the length, works out a field height from the line count and posts it to
 * messageHandler with arg1 3, and onMessage then applies it to the field's layout params. Keyboard
 * state callbacks either broadcast the field's top position or close the page. Tapping the top
 * area, pressing back and sending all go through closePage, and only send passes non-null content.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.ui.KeyboardLayout;
import com.cysanix.pai.saitu.util.DensityUtil;

public class InputPage extends BasePage {
    protected static final String TAG = InputPage.class.getSimpleName();

    private EditText editText = null;
    private Button sendButton = null;

    private String hint = null;
    /**
     * Cap on text length, used both as the field default and as the fallback when the Intent has
     * no "Length" extra.
     */
    private int maxLength = 512;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            hint = intent.getStringExtra("Hint");
            maxLength = intent.getIntExtra("Length", 512);
        }
        // The extras are read before initView so that hint is already set when the view applies
        // it.
        initView();
    }

    @Override
    protected void refreshOnResume() {
        Log.d(TAG, "_resume() start.");
        Log.d(TAG, "_resume() end.");
    }

    @Override
    protected void releaseResources() {
        Log.d(TAG, "_finish() start.");
        Log.d(TAG, "_finish() end.");
    }

    private void initView() {
        Log.d(TAG, "_initView() start.");

        setContentView(R.layout.input_page);

        KeyboardLayout keyboardLayout = (KeyboardLayout) findViewById(R.id.layoutRoot);
        keyboardLayout.setOnkbdStateListener(new KeyboardLayout.KbdStateListener() {
            @Override
            public void onKbdStateChanged(int state) {
                switch (state) {
                    case -3: // broadcast the input field's top position
                        // getLocationInWindow fills the array as [x, y], so index 1 is the field's
                        // top edge in window coordinates, sent as the "Height" extra.
                        int[] locations = new int[2];
                        editText.getLocationInWindow(locations);
                        int top = locations[1];

                        Intent intent = new Intent();
                        intent.setAction("com.edu.mimu.app.height");
                        intent.putExtra("Height", top);
                        sendBroadcast(intent);
                        break;
                    case -2: // close the page
                        // Passing null returns RESULT_OK with no text, the same result as back or
                        // a tap on the top area.
                        closePage(null);
                        break;
                }
            }
        });

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.ll_input_top);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage(null);
            }
        });

        editText = (EditText) findViewById(R.id.Edit);
        if (hint != null && hint.length() > 0) {
            editText.setHint(hint);
        }
        editText.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            // Holds the same sequence as the Editable, so afterTextChanged reads the length after
            // the edit.
            private CharSequence lastText = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();

                // Once the text is longer than maxLength, this removes from one character before
                // the cursor up to the selection end, then writes the trimmed text back into the
                // field.
                if (lastText.toString().length() > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }

                // Line count after any trimming, which drives the height chosen below.
                int total_line = editText.getLineCount();

                DensityUtil.dip2px(InputPage.this, 42.0F);
                int h;

                // grow the input field with the number of lines, up to four
                switch (total_line) {
                    case 0:
                    case 1:
                        h = DensityUtil.dip2px(InputPage.this, 42.0F);
                        break;
                    case 2:
                        h = DensityUtil.dip2px(InputPage.this, 57.0F);
                        break;
                    case 3:
                        h = DensityUtil.dip2px(InputPage.this, 72.0F);
                        break;
                    // Each extra line adds 15dp (42, 57, 72, 87), so four or more lines all get
                    // the 87dp height.
                    default:
                        h = DensityUtil.dip2px(InputPage.this, 87.0F);
                        break;
                }

                // The height is not set here; arg1 3 routes it to the branch in onMessage that
                // resizes the field.
                Message msg = new Message();
                msg.arg1 = 3;
                msg.arg2 = h;
                messageHandler.sendMessage(msg);
            }
        });

        sendButton = (Button) findViewById(R.id.buttonSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // Empty text shows a toast and keeps the page open, so null is never returned from
                // a send.
                if (content != null && content.length() > 0) {
                    closePage(content);
                } else {
                    Toast.makeText(getApplicationContext(), "请输入评论内容！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Log.d(TAG, "_initView() end.");
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        Log.d(TAG, "_onWindowResult() start.");
        Log.d(TAG, "_onWindowResult() end.");
    }

    @Override
    protected boolean handleKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start.");

        // Returning true marks the back key as consumed, while every other key returns false to
        // its caller.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                closePage(null);
                break;
            default:
                ret = false;
                break;
        }

        Log.d(TAG, "_onKeyDown() end");
        return ret;
    }

    /**
     * Sets RESULT_OK both when the page is dismissed and when text is sent, so the caller has to
     * tell the two apart by whether "PraiseInfo" is null.
     */
    private void closePage(String praiseInfo) {
        Log.d(TAG, "_closePage() start.");
        Intent data = new Intent();
        data.setClassName(this, InputPage.class.getSimpleName());
        data.putExtra("PraiseInfo", praiseInfo);
        setResult(RESULT_OK, data);
        closeWindow(true);
        Log.d(TAG, "_closePage() end.");
    }

    /**
     * 停止加载数据弹出框
     */
    protected void stopLoadingDialog() {
        Log.d(TAG, "_stopLoadingDialog() start");
        LoadingHelper.close();
        Log.d(TAG, "_stopLoadingDialog() end");
    }

    /**
     * 启动加载数据弹出框
     */
    protected void startLoadingDialog(String pTitle) {
        Log.d(TAG, "_startLoadingDialog() start");
        LoadingHelper.show(this, "", pTitle);
        Log.d(TAG, "_startLoadingDialog() end");
    }

    @Override
    protected void onMessage(Message message) {
        Log.d(TAG, "_onMessage() start.");
        // Messages that arrive while the activity is finishing are dropped, so no dialog or layout
        // change touches a closing page.
        if (message != null && !isFinishing()) {
            switch (message.arg1) {
                case 1:
                    startLoadingDialog("数据加载中，请稍候...");
                    break;
                case 2:
                    stopLoadingDialog();
                    break;
                case 3:
                    int h = message.arg2;
                    ViewGroup.LayoutParams layoutParams = editText.getLayoutParams();
                    // This cast requires the EditText's parent to be a FrameLayout; any other
                    // parent type throws ClassCastException.
                    FrameLayout.LayoutParams rl = (FrameLayout.LayoutParams) layoutParams;
                    // The params are reassigned only when the height really changes, which avoids
                    // requesting a new layout on every keystroke that keeps the same line count.
                    if (rl.height != h) {
                        rl.height = h;
                        editText.setLayoutParams(rl);
                    }

                    break;
            }
        }
        Log.d(TAG, "_onMessage() end.");
    }
}
