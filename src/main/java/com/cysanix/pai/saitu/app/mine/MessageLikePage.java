/*
 * Lists the stored messages of type 6 in a single-column pull-to-refresh list, loaded once in
 * initView. Pull-down and load-more only set pageMode and post defaultMode; onMessage then
 * re-notifies the adapter, marks type 6 read, may show a toast and calls finishRefresh, which uses
 * pageMode to stop the right indicator and resets it to 0. No database query runs on refresh.
 * Flinging right-to-left opens MessageCommentPage and left-to-right opens MessageJointApplyPage.
 */
package com.cysanix.pai.saitu.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MessagePinAdapter;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

public class MessageLikePage extends BasePage {

    final private String tag = MessageLikePage.class.getSimpleName();

    private MultiColumnPullToRefreshListView listView = null;

    // adapter
    private MessagePinAdapter adapter = null;

    // 列表中消息的数量
    private int messageCount = 0;

    /** 需要显示的消息的类型 */
    private int[] msgTypes = { 6 };

    /**
     * Also serves as the handler's what code; its value 1 is the same as the pull-down pageMode,
     * which the no-more toast check compares against.
     */
    final private int defaultMode = 1;
    
    final private int typeAll = 0;// 显示所有消息
    final private int typeUnread = 1;// 显示未读
    final private int typeRead = 2;// 显示已经阅读
    
	// 页面模式
	private int pageMode = 0;
	// 滑动的最小距离
	final int flingDistance = 50;
	// 允许偏移的最大值(用于手势动作的判断)
	final int flingMaxOffset = 100;
	// X方向上移动的最小速度 pix/sec
	final int flingMinVelocity = 100;

    OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.left_lay:
                Log.d(tag, "imageBack");
                            // Unlike the joint-apply page, the back button closes this page
                            // through closeWindow(true).
                            closeWindow(true);
                break;
            }
        };
    };
   
	@Override
	protected void initPage(Bundle savedInstanceState) {
	    // 设定layout
        setContentView(R.layout.message_sub_item);

        // 设置默认的title
        initView();
        
        // Registered here and removed in onDestroy, so the two calls must stay paired.
        SaituApplication.getApp().pages.add(this);
	}
	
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

		// 此页面是否活动
		if (msg == null || isFinishing()) {
			return;
		}
		switch (msg.what) {
		case defaultMode:// 列表刷新
			// Every refresh only re-renders the items added in initView and again marks type 6
			// messages read.
			adapter.notifyDataSetChanged();

			// 更新已读和未读标示
			markMessagesRead();
			// 获得有效列表
			int currentNum = adapter.getCount();

			// With an empty list the noMessage toast shows only when the application has toasts
			// enabled.
			if (currentNum == 0) {
				if (SaituApplication.getApp().isToastEnabled()) {
					Toast.makeText(this, getString(R.string.noMessage),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// 达到消息数量最大值时进行提示
				if (currentNum == messageCount && pageMode == defaultMode) {
					if (SaituApplication.getApp().isToastEnabled()) {
						Toast.makeText(this, getString(R.string.noMoreMessage),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			// 结束
			finishRefresh();
			break;
		}
		return;
	}
	
	@Override
	protected void refreshOnResume() {

	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		Log.d(tag, tag + "begin initView");

		LinearLayout btn_left = (LinearLayout) findViewById(R.id.left_lay);
		btn_left.setOnClickListener(backClickListener);
                
                TextView sub_title = (TextView) findViewById(R.id.middle_text);
                sub_title.setText(getString(R.string.like));
		// listView初始化
		listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		// One column makes the multi-column list lay out as a plain vertical list.
		listView.setColumn(1);
		// adapter
		adapter = new MessagePinAdapter(this);

		adapter.setLayoutMode(1);
		adapter.setLayoutResId(R.layout.message_pin_list_item);
		listView.setAdapter(adapter);

		// 启动翻页设定
		listView.setPullLoadEnable(true);

		// 翻页模式设定
		listView.setXListViewListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.d(tag, tag + "set more");
				// The refresh listeners record the mode and post a message; finishRefresh then
				// uses the mode to decide which indicator to stop.
				pageMode = 1;
				messageHandler.sendEmptyMessage(defaultMode);
			}

			@Override
			public void onLoadMore() {
				Log.d(tag, tag + "set more");
				pageMode = 2;
				messageHandler.sendEmptyMessage(defaultMode);
			}
		});
		// Loads every stored type 6 message with no second filter, then posts defaultMode so the
		// first pass runs with pageMode 0.
		adapter.getItems().addAll(MsgDatabaseHelper.getInstance().getMsgList(msgTypes, null));
		messageHandler.sendEmptyMessage(defaultMode);

		Log.d(tag, "end initView");
	}

	/**
	 * 标记消息已读
	 */
	private void markMessagesRead() {
		MsgDatabaseHelper dbHelper = MsgDatabaseHelper.getInstance();
		dbHelper.updateReadStatusByActions(msgTypes, 1);

		Intent intent = new Intent();
		intent.setAction("ACTION_MESSAGE_NUM");
		sendBroadcast(intent);
	}

	/**
	 * 结束刷新，同时设定页面的显示模式
	 */
	private void finishRefresh() {

		// Stops the indicator that matches the mode: 1 stops the pull-down refresh, 2 stops
		// load-more.
		if (1 == pageMode) {
			pageMode = 0;
			listView.stopRefresh();
		} else if (2 == pageMode) {
			pageMode = 0;
			listView.stopLoadMore();
		}
		// Runs even when pageMode is 0, as on the first load, so a refresh indicator left running
		// is stopped as well.
		if (listView.isRefreshing()) {
			pageMode = 0;
			listView.stopRefresh();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** 左右滑动手势事件 */
	GestureDetector gestureDetector = new GestureDetector(
			new SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Example: a fling from x=300 to x=220 with 10 px of vertical drift at 500
					// px/s passes all three thresholds and opens MessageCommentPage.
					if ((e1.getX() - e2.getX()) > flingDistance
							&& Math.abs(e1.getY() - e2.getY()) < flingMaxOffset
							&& Math.abs(velocityX) > flingMinVelocity) {
						// 右往左滑,
						Intent intent = new Intent(MessageLikePage.this,
								MessageCommentPage.class);
						startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}

					if ((e2.getX() - e1.getX()) > flingDistance
							&& Math.abs(e2.getY() - e1.getY()) < flingMaxOffset
							&& Math.abs(velocityX) > flingMinVelocity) {
						// 左往右滑,
						Intent intent = new Intent(MessageLikePage.this,
								MessageJointApplyPage.class);
						// REORDER_TO_FRONT brings an existing page instance forward, so swiping
						// back and forth does not stack copies.
						startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag, "onDestroy");
		SaituApplication.getApp().pages.remove(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
