/*
 * Shows stored follow messages in a one-column list. A message sent once at the end of initPage
 * refreshes the list, updates the stored read status of these kinds and broadcasts
 * "ACTION_MESSAGE_NUM", and toasts when nothing is listed. The page registers itself in the
 * application's pages list and removes itself in onDestroy. A horizontal fling anywhere on the
 * page opens the virtual-pin page (leftward) or the comment page (rightward).
 */
package com.cysanix.pai.saitu.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MessagePinAdapter;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

/**
 * Follow notifications (message kind 4); swiping goes to the comment and virtual pin pages.
 */
public class MessageFollowPage extends BasePage {

	/**
	 * The message kinds this page lists, and whose read status onMessage updates.
	 */
	private int[] msgTypes = { 4 };
	private MessagePinAdapter adapter = null;
	/**
	 * Swipe thresholds in pixels and pixels per second: horizontal travel over 50, vertical drift
	 * under 100, horizontal speed over 100.
	 */
	final int flingDistance = 50, flingMaxOffset = 100, flingMinVelocity = 100;

	@Override
	protected void initPage(Bundle savedInstanceState) {
		setContentView(R.layout.message_sub_item);
		findViewById(R.id.left_lay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow(true);
			}
		});
		((TextView) findViewById(R.id.middle_text)).setText(getString(R.string.follow));
		MultiColumnPullToRefreshListView listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		listView.setColumn(1);
		adapter = new MessagePinAdapter(this);
		adapter.setLayoutMode(1);
		adapter.setLayoutResId(R.layout.message_pin_list_item);
		listView.setAdapter(adapter);
		// Loaded before the adapter is told to refresh in onMessage.
		adapter.getItems().addAll(MsgDatabaseHelper.getInstance().getMsgList(msgTypes, null));
		messageHandler.sendEmptyMessage(1);
		SaituApplication.getInstance().pages.add(this);
	}

	@Override
	protected void onMessage(Message msg) {
		if (msg == null || isFinishing()) {
			return;
		}
		// msg.what is not checked, so any message refreshes the list and updates the read status
		// again.
		adapter.notifyDataSetChanged();
		MsgDatabaseHelper.getInstance().updateReadStatusByActions(msgTypes, 1);
		sendBroadcast(new Intent("ACTION_MESSAGE_NUM"));
		// The empty-list toast shows only while the app is in the foreground.
		if (adapter.getCount() == 0 && SaituApplication.getInstance().isToastEnabled()) {
			Toast.makeText(this, getString(R.string.noMessage), Toast.LENGTH_SHORT).show();
		}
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
	protected void refreshOnResume() {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every touch before the children, and the event is still passed on, so
		// list scrolling keeps working.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	GestureDetector gestureDetector = new GestureDetector(new SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// For example, a drag from x 300 to x 100 with 20 px of vertical drift and speed over
			// 100 is a leftward fling that opens MessageVirtualPinPage.
			if (Math.abs(e1.getY() - e2.getY()) < flingMaxOffset && Math.abs(velocityX) > flingMinVelocity
					&& Math.abs(e1.getX() - e2.getX()) > flingDistance) {
				boolean left = e1.getX() > e2.getX();
				// REORDER_TO_FRONT brings an existing instance of the target page forward instead
				// of stacking a new one.
				startActivity(new Intent(MessageFollowPage.this, left ? MessageVirtualPinPage.class : MessageCommentPage.class)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				overridePendingTransition(left ? R.anim.in_from_right : R.anim.out_to_left, left ? R.anim.out_to_left : R.anim.in_from_right);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	});

	@Override
	public void onDestroy() {
		super.onDestroy();
		SaituApplication.getInstance().pages.remove(this);
	}
}
