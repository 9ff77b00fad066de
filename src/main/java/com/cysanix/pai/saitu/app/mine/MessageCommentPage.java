/*
 * Activity page that lists comment-type messages from the local message database, marks them read,
 * and offers pull-to-refresh and load-more on a one-column list. initView fills the adapter from
 * the database, marks those messages read, broadcasts a count update, then posts what 1 to
 * messageHandler. The refresh and load-more callbacks set loadMode and post the same what 1.
 * onMessage handles what 1 by redrawing the list, toasting in empty or unchanged cases, and
 * calling finishLoading to reset loadMode and stop the list's indicators. Every touch also passes
 * through a gesture detector so horizontal flings open neighbouring message pages.
 */
package com.cysanix.pai.saitu.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MessagePinAdapter;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

public class MessageCommentPage extends BasePage {
    private final String TAG = MessageCommentPage.class.getSimpleName();
    private final int typeLike=1,typeComment=0;
    private MultiColumnPullToRefreshListView listView = null;
    private MessagePinAdapter messageAdapter = null;
    /**
     * Action types used for both the list query and the read-status update, so the shown messages
     * and the ones marked read match.
     */
    private int messageTypes[] = {8,9};
    private final int typeNone=0,typeFollow=1, typeOther=2;
	private int loadMode = 0;
	private int lastCount = 0;
    /**
     * A fling must move more than 50 pixels horizontally, drift less than 100 vertically, and
     * exceed 100 pixels per second horizontally.
     */
    final int flingMinDistance = 50, flingMaxOffsetY = 100, flingMinVelocity = 100;
    private GestureDetector gesture = new GestureDetector(new gesOperate());
	// a horizontal swipe switches to the neighbouring message page
	private class gesOperate extends
			GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Example: a swipe from x=300 to x=200 moves 100, which is more than 50, so it counts
			// as right-to-left and opens the follow page. REORDER_TO_FRONT brings an existing
			// instance forward instead of stacking a new one.
			if (e1.getX() - e2.getX() > flingMinDistance
					&& Math.abs(e1.getY() - e2.getY()) < flingMaxOffsetY
					&& Math.abs(velocityX) > flingMinVelocity) {
				startActivity(new Intent(MessageCommentPage.this, MessageFollowPage.class)
				      .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			// Mirror check for a left-to-right swipe, which opens the like page.
			if (e2.getX() - e1.getX() > flingMinDistance
					&& Math.abs(e2.getY() - e1.getY()) < flingMaxOffsetY
					&& Math.abs(velocityX) > flingMinVelocity) {
				startActivity(new Intent(MessageCommentPage.this, MessageLikePage.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
				overridePendingTransition(R.anim.out_to_left, R.anim.in_from_right);
			}
			// The base listener returns false, so the fling is never reported as consumed.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}
	View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId())
			{
			case R.id.left_lay:
			{
				Log.d(TAG, "imageBack");
				closeWindow(true);
				
			}break;
			}
		}
	};
	@Override
	protected void initPage(Bundle savedInstanceState) {
		setContentView(R.layout.message_sub_item);
		initView();
		// Registers this page in the application's page list; onDestroy removes it, so the two
		// must stay paired.
		SaituApplication.getInstance().pages.add(this);
	}
	private void onLoadFinished()
	{
	}
	private void initView() {
		Log.d(TAG, "begin initView");
		LinearLayout leftLay = (LinearLayout) findViewById(R.id.left_lay);
		leftLay.setOnClickListener(backClickListener);
		TextView middleTitle = (TextView) findViewById(R.id.middle_text);
		middleTitle.setText(getString(R.string.comment));
		listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		listView.setColumn(1);
		messageAdapter = new MessagePinAdapter(this);
		
		messageAdapter.setLayoutMode(2);
		messageAdapter.setLayoutResId(R.layout.message_pin_list_item);
        listView.setAdapter(messageAdapter);
        listView.setPullLoadEnable(true);
		listView.setXListViewListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.d(TAG, TAG + "set more");
				// loadMode tells finishLoading which indicator to stop: 1 for refresh, 2 for
				// load-more.
				loadMode = 1;// refresh
				messageHandler.sendEmptyMessage(1);
			}

			@Override
			public void onLoadMore() {
				Log.d(TAG, TAG + "set more");
				loadMode = 2;// more
				messageHandler.sendEmptyMessage(1);

			}
		});
		// Only this call reads the database. Refresh and load-more only redraw the adapter's
		// existing items.
		messageAdapter.getItems().addAll(MsgDatabaseHelper.getInstance().getMsgList(messageTypes, null));
		// Marks these types as read once loaded, then broadcasts so receivers of that action can
		// recount unread messages.
		MsgDatabaseHelper.getInstance().updateReadStatusByActions(messageTypes, 1);
		sendBroadcast(new Intent("ACTION_MESSAGE_NUM"));
		messageHandler.sendEmptyMessage(1);
		Log.d(TAG, "end initView");
	}
	private void finishLoading()
	{
       // Stops the indicator matching loadMode. The later isRefreshing check also stops a refresh
       // begun while loadMode is 0, such as during the first post from initView.
       if(1 == loadMode)
	   {
		   loadMode = 0;
		   listView.stopRefresh();
	   } else if(2 == loadMode)
	   {
		   loadMode = 0;
		   listView.stopLoadMore();
	   }
	   if(listView.isRefreshing()){
		  loadMode = 0;
		  listView.stopRefresh();
	   }
	}

	@Override
	protected void releaseResources() {
		SaituApplication.getInstance().releaseResources();
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {

	}
	@Override
	protected void onMessage(Message message) {
			// Skips null messages and any that arrive after the activity starts finishing.
			if (message == null || isFinishing())
				return;
			switch (message.what) {
			case 1: {
				messageAdapter.notifyDataSetChanged();
				onLoadFinished();
				int count = 0;
				count = messageAdapter.getCount();
				// The empty-list toast is shown only when the network is available.
				if (count == 0) {
					if(SaituApplication.getInstance().isNetworkAvailable())
					{
						String toastText = getString(R.string.noMessage);
					    Toast.makeText(this, toastText, Toast.LENGTH_SHORT)
						      .show();
						}
				} else {
					// A refresh whose item count equals lastCount toasts that there is nothing
					// new.
					if (count == lastCount && loadMode == 1) {
						if(SaituApplication.getInstance().isNetworkAvailable())
						{
						   String toastText = getString(R.string.noMoreMessage);
						   Toast.makeText(this, toastText, Toast.LENGTH_SHORT)
							   .show();
						}
					}
				}
				// Runs after the toasts so that loadMode is still set for the check above.
				finishLoading();
			}
				break;
			}
		}

    
	@Override
	protected void refreshOnResume() {
	}

	@Override
	 public boolean dispatchTouchEvent(MotionEvent event) {
	        // The detector sees each touch first, but the event still goes through normal
	        // dispatch, so list scrolling keeps working.
	        gesture.onTouchEvent(event);
	        return super.dispatchTouchEvent(event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
        SaituApplication.getInstance().pages.remove(this);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
}
