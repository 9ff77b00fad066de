/*
 * Shows the joint-apply requests stored locally, messages of eight types read through
 * MsgDatabaseHelper, and lets the user agree to or refuse each one over the network. initPage
 * builds the list and posts what code 1, which shows a loading overlay, waits one second, loads
 * the rows and marks those types read. Agree and refuse callbacks post back what codes: 4 on
 * success, after the stored feedback status is updated, which reloads the list; 2 or 3 on failure,
 * which shows a toast. A left-to-right fling opens MessageVerificationAddBuddy.
 */
package com.cysanix.pai.saitu.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.VerificationAddBuddyAdapter;
import com.cysanix.pai.saitu.adapter.VerificationAddBuddyAdapter.AgreeListener;
import com.cysanix.pai.saitu.adapter.VerificationAddBuddyAdapter.RefuseListener;
import com.cysanix.pai.saitu.api.AlbumAgreeRequest;
import com.cysanix.pai.saitu.api.AlbumRefuseRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.FeedMessage;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements the adapter's agree and refuse listeners so that each row's buttons call clickAgree
 * and clickRefuse with a view whose tag holds the row position.
 */
public class MessageJointApplyPage extends BasePage implements AgreeListener , RefuseListener{

	final private String tag = MessageJointApplyPage.class.getSimpleName();		

	final private int defaultMode = 1;

	private ListView listView = null;
	// adapter
	private VerificationAddBuddyAdapter adapter = null;


	// 列表中消息的数量
	private int messageCount = 0;

	/** 需要显示的消息的类型 */
	private int[] msgTypes = { 0, 1, 3, 2, 10, 12, 11, 13 };

	final private int typeAll = 0;// 显示所有消息
	final private int typeUnread = 1;// 显示未读
	final private int typeRead = 2;// 显示已经阅读

	// 页面模式(下拉，或上拉)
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
				// Only the left_lay view gets this listener; the page leaves through
				// SaituApplication.exitPage rather than being finished directly.
				SaituApplication.getApp().exitPage();
				break;
			}
		};
	};




	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		// 设定layout
		setContentView(R.layout.message_sub_list);

		// 设置默认的title
		initView();
		
		// Registers the page in the application's page list; onDestroy removes it again, so the
		// two calls must stay paired.
		SaituApplication.getApp().pages.add(this);
	}

	@Override
	protected void refreshOnResume() {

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

	// 消息处理
	@Override
	protected void onMessage(Message msg) {
		// 此页面是否活动
		if (msg == null || isFinishing()) {
			return;
		}
		// For codes 1 and 4 the message carries no obj, so errInfo is null and unused; for codes 2
		// and 3 it holds the server message or the network error text.
		String errInfo = (String) msg.obj;
		switch (msg.what) {
		case 1:{
            // The loading overlay stays up for a full second before the list is queried; the rows
            // are read before their read status is rewritten.
            showState(0);
			//delay 1 second
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
				showMsgData();
				// 更新已读和未读标示
	            markMessagesRead();
				}
			}, 1000);
			
		}
			break;
		case 2: // 同意好友添加
			// Example: a response with result 0 and no "message" key gives an empty errInfo, so
			// the generic agree-failed string is shown instead.
			Toast.makeText(this,TextUtils.isEmpty(errInfo)?getString(R.string.add_friends_agree_failed):errInfo, Toast.LENGTH_SHORT).show();
			break;
		case 3: // 拒绝好友添加
			Toast.makeText(this, TextUtils.isEmpty(errInfo) ? getString(R.string.add_friends_refuse_failed):errInfo, Toast.LENGTH_SHORT).show();
			break;
		case 4: // 好友申请状态改变
			// Posted after a successful agree or refuse, so the row is shown again with the status
			// just written to the database.
			showMsgData();
			break;
		}
		return;
	}

	/**
	 * 初始化状态显示层
	 */
	private void showState(int modeNum) {
		// modeNum picks which overlay is visible: 0 loading, 1 empty text with the empty-album
		// message, 2 reload text, 3 none; any other value leaves the views unchanged.
		final RelativeLayout loadingLay = (RelativeLayout) findViewById(R.id.loadingLay);
		final TextView emptyText = (TextView) findViewById(R.id.list_empty);
		final TextView reloadText = (TextView) findViewById(R.id.reload_text);

		if (modeNum == 0) {
			// 加载中画面
			loadingLay.setVisibility(View.VISIBLE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		} else if (modeNum == 1) {
			// 没有数据时シーン/文字
			loadingLay.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);

			emptyText.setText(getString(R.string.empty_album_msg));
		} else if (modeNum == 2) {
			// 需要重新加载的画面
			loadingLay.setVisibility(View.GONE);
			reloadText.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);

			reloadText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else if (modeNum == 3) {
			// 初始化完成画面
			loadingLay.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);

		}
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		Log.d(tag, "begin initView");

		LinearLayout btn_left = (LinearLayout) findViewById(R.id.left_lay);
		btn_left.setOnClickListener(backClickListener);

		TextView sub_title = (TextView) findViewById(R.id.middle_text);
		sub_title.setText(getString(R.string.joint_apply));

		// listView初始化
		listView = (ListView) findViewById(R.id.list);

		// The page itself receives the adapter's agree and refuse callbacks; avatar clicks are
		// handled inline below.
		adapter = new VerificationAddBuddyAdapter(this);
		adapter.setAgreeListener(this);
		adapter.setRefuseListener(this);
		adapter.setAvatarClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag set on the avatar view is the row position; it is checked only against
				// the list size before indexing.
				int position = (Integer) v.getTag();

				if (position < messageList.size()) {
					FeedMessage feed = messageList.get(position);
					if (feed != null) {
						Intent intent = new Intent(MessageJointApplyPage.this,
								HisPage.class);
						// HisPage receives the request sender's name and id as the extras
						// "userName" and "userId".
						intent.putExtra("userName", feed.target.userName);
						intent.putExtra("userId", feed.target.userId);
						startActivity(intent);
					}
				}
			}
		});
		
		// messageList holds the list returned by the adapter's getItems; the click handlers index
		// it and showMsgData refills it.
		messageList = adapter.getItems();
		listView.setAdapter(adapter);

		// Starts the first load through the handler rather than directly, so the loading overlay
		// path in onMessage code 1 runs.
		Message msg = new Message();
		msg.what = 1;
		messageHandler.sendMessage(msg);
		Log.d(tag, "end initView");
	}

	/**
	 * 显示
	 */
	private void showMsgData() {

		Log.d(tag, tag + " begin showMsgData start.");

		messageCount = adapter.getCount();
		MsgDatabaseHelper dbHelper = MsgDatabaseHelper.getInstance();
		
		// Message types come from msgTypes and the second array is passed as { 0, 1 }; the full
		// result replaces the current rows.
		List<FeedMessage> itemList = dbHelper.getMsgList(msgTypes, new int[] { 0, 1 });

		messageList.clear();
		messageList.addAll(itemList);

		// An empty result shows the empty-text overlay (mode 1); otherwise every overlay is hidden
		// (mode 3).
		if (messageList.size() <= 0) {
			showState(1);
		} else {
			showState(3);
		}
		
		adapter.notifyDataSetChanged();

		Log.d(tag, tag + " end  showMsgData start.");
	}

	/**
	 * 标记消息已读
	 */
	private void markMessagesRead() {

		MsgDatabaseHelper dbHelper = MsgDatabaseHelper.getInstance();
		// Sets read status 1 on every stored message whose type is in msgTypes, then broadcasts
		// ACTION_MESSAGE_NUM with no extras.
		dbHelper.updateReadStatusByActions(msgTypes, 1);

		Intent intent = new Intent();
		intent.setAction("ACTION_MESSAGE_NUM");
		sendBroadcast(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first; its result is ignored, so the list and
		// buttons still receive the event.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/** 左右滑动手势事件 */
	GestureDetector gestureDetector = new GestureDetector(
			new SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {

					// Example: a fling from x=300 to x=200 with 20 px of vertical drift at 400
					// px/s passes all three checks as a right-to-left swipe.
					if ((e1.getX() - e2.getX()) > flingDistance
							&& Math.abs(e1.getY() - e2.getY()) < flingMaxOffset
							&& Math.abs(velocityX) > flingMinVelocity) {
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					
					if ((e2.getX() - e1.getX()) > flingDistance
							&& Math.abs(e2.getY() - e1.getY()) < flingMaxOffset
							&& Math.abs(velocityX) > flingMinVelocity) {
						// 左往右滑,
						startActivity(new Intent(MessageJointApplyPage.this,MessageVerificationAddBuddy.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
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

	// 取得的消息
	private List<FeedMessage> messageList = null;
	
	@Override
	public void clickAgree(View v) {
		int position = (Integer) v.getTag();

		if (position < messageList.size()) {
			final FeedMessage feed = messageList.get(position);
			if (feed == null) {
				Toast.makeText(MessageJointApplyPage.this,
						R.string.add_friends_apply_btn_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends the sender's user id and the board id; the response callbacks post back to
			// messageHandler rather than touching views.
			AlbumAgreeRequest request = new AlbumAgreeRequest();
			request.start(new RequestCallback() {
				@Override
				public void onSuccess(JSONObject response) {
					Log.d(tag, "onData :" + response.toString());
					String errInfo = "";
					if (response != null) {
						int res = response.optInt("result");
						// A positive "result" means the server accepted; anything else, including
						// a missing key read as 0, falls through to the failure message.
						if (res > 0) {
							// 更新好友请求状态
							MsgDatabaseHelper dbHelper = MsgDatabaseHelper
									.getInstance();
							// The feed's text is parsed as the integer key for the stored request;
							// status 1 records an agree, while clickRefuse writes 2.
							dbHelper.updateFeedbackStatus(
									Integer.valueOf(feed.text).intValue(),
									1);

							// 刷新界面
							Message msg = new Message();
							msg.what = 4;
							messageHandler.sendMessage(msg);
							return;
						}
						errInfo = TimeTextUtils.nullToEmpty(response
								.optString("message"));
					}
					Message msg = new Message();
					msg.what = 2;
					msg.obj = errInfo;
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onError(Exception e) {
					// Any exception from the request reports the network-error string through the
					// same what code 2 toast.
					Message msg = new Message();
					msg.what = 2;
					msg.obj = getString(R.string.network_error);
					messageHandler.sendMessage(msg);
				}
			}, feed.target.userId, feed.board.boardId);
		}
	}




	@Override
	public void clickRefuse(View v) {
		int position = (Integer) v.getTag();

		if (position < messageList.size()) {
			final FeedMessage feed = messageList.get(position);
			if (feed == null) {
				Toast.makeText(MessageJointApplyPage.this,
						R.string.add_friends_refuse_btn_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Mirrors clickAgree, but passes an extra empty string argument and reports failures
			// with what code 3.
			AlbumRefuseRequest request = new AlbumRefuseRequest();
			request.start(new RequestCallback() {
				@Override
				public void onError(Exception e) {
					Message msg = new Message();
					msg.what = 3;
					msg.obj = getString(R.string.network_error);
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(JSONObject response) {
					Log.d(tag, "onData :" + response.toString());
					String errInfo = "";
					if (response != null) {
						int res = response.optInt("result");
						if (res > 0) {
							// 更新好友请求状态
							MsgDatabaseHelper dbHelper = MsgDatabaseHelper
									.getInstance();
							// Status 2 marks the stored request as refused before the list is
							// reloaded through what code 4.
							dbHelper.updateFeedbackStatus(
									Integer.valueOf(feed.text).intValue(),
									2);

							// 刷新界面
							Message msg = new Message();
							msg.what = 4;
							messageHandler.sendMessage(msg);
							return;
						}

						errInfo = TimeTextUtils.nullToEmpty(response
								.optString("message"));
					}
					Message msg = new Message();
					msg.what = 3;
					msg.obj = errInfo;
					messageHandler.sendMessage(msg);
				}
			}, feed.target.userId, feed.board.boardId, "");
		}
	}
}
