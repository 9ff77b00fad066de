/*
 * Shows a simple page with only a title bar: a back button that closes it and a title taken from
 * the mimu_msg string; it loads no data and ignores handler messages. Unlike the other message
 * pages, it does not add itself to SaituApplication's page list.
 */
package com.cysanix.pai.saitu.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;

public class MessageMimuPage extends BasePage {

    final private String tag = MessageMimuPage.class.getSimpleName();
    
    /**
     * Closes the page through closeWindow(true) when the left_lay view is clicked.
     */
    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_lay:
                Log.d(tag, "imageBack");
                            closeWindow(true);
                break;
            }
        };
    };


	@Override
	protected void releaseResources() {

	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onMessage(Message msg) {
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
			// 设定layout
			setContentView(R.layout.message_mimu);

			// initView must run after setContentView, since it looks up left_lay and middle_text
			// in that layout.
			initView();
	}

	@Override
	protected void refreshOnResume() {

	}
        
        /**
         * 初始化页面
         */
        private void initView() {
                Log.d(tag, "begin initView");

                LinearLayout btn_left = (LinearLayout) findViewById(R.id.left_lay);
                btn_left.setOnClickListener(backClickListener);

                TextView sub_title = (TextView) findViewById(R.id.middle_text);
                sub_title.setText(getString(R.string.mimu_msg));
                Log.d(tag, "end initView");
        }

	
	@Override
	public void onDestroy() {
		// Logs only; no page-list removal is needed because initPage never registered this page.
		super.onDestroy();
		Log.d(tag, "onDestroy");
	}

}
