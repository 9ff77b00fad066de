/*
 * Shows one row per board that has "virtual pin" messages (message type 1) in the local message
 * database, with an unread count for each board, in a one-column pull-to-refresh list.
 * loadLocalPins rebuilds the adapter from the database and posts code 1. onMessage then refreshes
 * the list, may show a toast, and stops the refresh indicators through finishRefresh.
 * Pull-to-refresh, load-more, and the ACTION_MESSAGE_VIRTUAL_PIN_UPDATE broadcast all trigger the
 * same full reload. The receiver is registered in refreshOnResume and unregistered in onPause.
 * requestPinData and parsePinData walk pinItems one request at a time and fill each item from a
 * comment-list reply.
 */
package com.cysanix.pai.saitu.app.mine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.cysanix.pai.saitu.adapter.VirtualPinAdapter;
import com.cysanix.pai.saitu.adapter.VirtualPinAdapter.VirtualPinItem;
import com.cysanix.pai.saitu.api.CommentListRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.FeedMessage;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.database.BoardDatabase;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.service.SaituMessageManager;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageVirtualPinPage extends BasePage {
	private final String logTag = MessageVirtualPinPage.class.getSimpleName();
	private MultiColumnPullToRefreshListView listView = null;	
	private VirtualPinAdapter adapter = null;
	/**
	 * This type array is passed to both database queries in loadLocalPins.
	 */
	private int[] pinTypes = new int[] { 1 };
	private final boolean supportsPull = true;
	private final int modeNew = 1, modeMore = 2, modeNone = 0;
	private final int noneLoad = 0, moreLoad = 1, refreshLoad = 2;
	/**
	 * Records which list gesture is running, so finishRefresh knows which indicator to stop. It
	 * returns to noneLoad once an indicator is stopped.
	 */
	private int loadMode = noneLoad;
	final int swipeMinDistance = 50;
	final int swipeMaxVertical = 100;// 限制最大的倾斜度为100
	final int swipeMinVelocity = 100;
	/**
	 * Walked in order by parsePinData, using pinIndex as the cursor.
	 */
	private  List<VirtualPinItem> pinItems = null;
	
	private BroadcastReceiver updateReceiver = null;
	/**
	 * Built in initReceiver and passed to registerReceiver on every resume.
	 */
	IntentFilter filter = null;

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		setContentView(R.layout.message_sub_item);
		initView();
		// Runs after initView because it needs the adapter that initView creates.
		loadLocalPins();
		SaituApplication.getInstance().pages.add(this);
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		default:
			break;
		}
		return false;
	}

	@Override
	protected void onMessage(Message msg) {
		if (msg == null || this.isFinishing()) {
			return;
		}
		switch (msg.what) {
		case 1:
			// Code 1 is posted at the end of loadLocalPins, after the adapter's contents have been
			// rebuilt.
			adapter.notifyDataSetChanged();				
			int currentCount = adapter.getCount();
			if (currentCount == 0) {
				if (SaituApplication.getInstance().isForeground()) {
					Toast.makeText(this, getString(R.string.noMessage),
							Toast.LENGTH_SHORT).show();
				}
			} else if (currentCount == lastCount && loadMode == moreLoad) {
				if (SaituApplication.getInstance().isForeground()) {
					Toast.makeText(this, getString(R.string.noMoreMessage),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Runs whether or not a toast was shown, so every reload stops whichever indicator is
			// active.
			finishRefresh();
			break;
		// Code 2 carries the JSON reply from requestPinData. Any exception from parsing is logged
		// and otherwise ignored.
		case 2:
			try {
				if (msg.obj != null) {
					parsePinData((JSONObject) msg.obj);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
			break;
		}
	}

	@Override
	protected void refreshOnResume() {
		try {
			// When the page was opened with the "notification" extra set to true, the message
			// manager's notification number is reset to 0.
			if (getIntent().getBooleanExtra(
					"notification", false)) {
				SaituMessageManager.getInstance().setNotificationNumber(0);
			}
			// Registered on every resume and unregistered in onPause, so reload broadcasts arrive
			// only while the page is in front. An exception from registering is only logged.
			registerReceiver(updateReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.left_lay:
				Log.d(logTag, "imageBack");
				// Back navigation goes through the application's goBack rather than finishing this
				// activity directly.
				SaituApplication.getInstance().goBack();
				break;

			default:
				break;
			}
		}
	};

	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// A left fling opens MessageFollowPage and a right fling opens
					// MessageVerificationAddBuddy. FLAG_ACTIVITY_REORDER_TO_FRONT brings a running
					// instance forward instead of stacking a new one.
					if (e1.getX() - e2.getX() > swipeMinDistance
							&& (Math.abs(e1.getY() - e2.getY()) < swipeMaxVertical)
							&& Math.abs(velocityX) > swipeMinVelocity) {
						startActivity(
								new Intent(MessageVirtualPinPage.this,
										MessageFollowPage.class)
										.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
					if (e2.getX() - e1.getX() > swipeMinDistance
							&& (Math.abs(e2.getY() - e1.getY()) < swipeMaxVertical)
							&& Math.abs(velocityX) > swipeMinVelocity) {
						startActivity(
								new Intent(MessageVirtualPinPage.this,
										MessageVerificationAddBuddy.class)
										.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						overridePendingTransition(R.anim.out_to_left,
								R.anim.in_from_right);
					}
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		this.gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	private void initView() {
		Log.d(logTag, logTag + "begin initView");
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		leftLayout.setOnClickListener(backClickListener);
		TextView middleTextView = (TextView) findViewById(R.id.middle_text);
		middleTextView.setText(getString(R.string.virtual_pin));
		listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		// One column makes the multi-column list behave as a plain vertical list.
		listView.setColumn(1);
		adapter = new VirtualPinAdapter(this);
		listView.setAdapter(adapter);
		// Only builds the receiver and its filter; registration waits for refreshOnResume.
		initReceiver();
		// Enables the load-more footer. Its callback below reloads the full local list instead of
		// fetching another page.
		listView.setPullLoadEnable(true);
		// These callbacks record which gesture is in progress and reload the local pins;
		// finishRefresh later reads loadMode to stop the matching indicator.
		listView.setXListViewListener(new MultiColumnPullToRefreshListView.OnRefreshListener() {
			@Override
			public void onLoadMore() {
				Log.d(logTag, logTag + "set more");
				loadMode = moreLoad;
				loadLocalPins();
			}

			@Override
			public void onRefresh() {
				Log.d(logTag, logTag + "set more");
				loadMode = refreshLoad;
				loadLocalPins();
			}
		});
		Log.d(logTag, "end initView");
	}

	private void logDebug(String info) {
		Log.d(logTag, info);
	}

	private int pinIndex = 0;

	/**
	 * A positive ResultCode only stops the refresh indicators. Any other code fills the pinItems
	 * entry at pinIndex from the "Pin" object and then requests the next entry.
	 */
	private void parsePinData(JSONObject json) {
		logDebug("_parserPinData() start.");
		if (null != json) {
			try {
				json = json.getJSONObject("Result");
				int rstCode = json.getInt("ResultCode");
				if (rstCode > 0) {
					finishRefresh();
				} else {
					logDebug(json.toString());
					json = json.optJSONObject("Pin");
					if (json.has("PinId")) {
						json.optString("PinId");
					}
					// The item at the cursor is updated in place, so the adapter sees the change
					// through the same object.
					VirtualPinItem item = pinItems.get(pinIndex);
					if (item.boardInfo == null) {
						item.boardInfo = new BoardDetail();
					}
					// The BoardId is parked in the title only so it can serve as the lookup key on
					// the next step.
					if (json.has("BoardId")) {
						item.boardInfo.title = json.optString("BoardId", "");
					}
					
					// The database result replaces the whole boardInfo object, so only the key
					// survives from the earlier step, and BoardName is written onto the board that
					// was looked up.
					item.boardInfo = BoardDatabase.getInstance()
							.getBoardData(item.boardInfo.title);
					if (json.has("BoardName")) {
						item.boardInfo.content = json.optString("BoardName", "");
					}
					if (json.has("CommentList")) {
						JSONObject commentListObject = json
								.optJSONObject("CommentList");
						if (commentListObject.has("Comment")) {
							JSONObject commentJsonObject = commentListObject
									.optJSONObject("Comment");
							// Only the single "Comment" object is read, and it becomes the item's
							// user entry.
							CommentData c = parseComment(commentJsonObject);
							item.user = c;
						}
					}
					item.pinned = true;
					// Each reply prepends the whole pinItems list to the adapter, not just the
					// item that was updated.
					adapter.prependItems(pinItems);
					adapter.notifyDataSetChanged();
					// Requests are chained, so only one is in flight at a time. With three items,
					// replies for index 0, 1 and 2 each trigger the next request in turn, until
					// pinIndex reaches the size.
					pinIndex++;
					if (pinIndex < pinItems.size()) {
						requestPinData(pinItems.get(pinIndex).boardId);
					}
				}
			} catch (JSONException e) {
				// This message has what 0 and arg1 0, which no case in onMessage handles.
				Message message=new Message();
				message.arg1=0;
				messageHandler.sendMessage(message);
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after success, error code or exception alike, so the indicators are always
				// stopped.
				finishRefresh();
			}
		}
		logDebug("_parserPinData() end.");
	}

	private int lastCount = 0;

	private void loadLocalPins() {
		Log.d(logTag, (logTag + " begin showMsgData start."));
		// The count from before the rebuild is kept so that onMessage can tell whether a load-more
		// added anything.
		lastCount = adapter.getCount();
		// Unread counts keyed by object id; each is looked up below with the item's board id.
		Map<String, Integer> matchMsgMap = MsgDatabaseHelper.getInstance()
				.getMsgCountByObjectId(pinTypes);

		adapter.clear();
		List<FeedMessage> msgs = MsgDatabaseHelper.getInstance()
				.getLatestUpdateMsgs(pinTypes,
						new int[] { 0, 1 });
		for (int i = 0; i < msgs.size(); i++) {
			FeedMessage msg = msgs.get(i);
			VirtualPinItem item = adapter.new VirtualPinItem();
			// Messages without a board are skipped, so the list can hold fewer items than the
			// query returned.
			if (msg.board != null) {
				item.boardInfo = msg.board;
				item.boardId = msg.boardUrl;
				CommentData comment = new CommentData();
				// The message fields are carried in comment fields as they stand: pinUrl in info,
				// title in createTime, and target as the owner.
				comment.info = msg.pinUrl;
				comment.createTime = msg.title;
				comment.owner = msg.target;

				item.user = comment;
				item.pinned = true;
				// A board missing from the count map, or a null map, gives an unread count of 0.
				if (matchMsgMap != null && matchMsgMap.get(item.boardId) != null) {
					item.unreadCount = matchMsgMap.get(item.boardId);
				} else {
					item.unreadCount = 0;
				}
				adapter.addItem(item);
			}
		}

		// Refreshing the UI and stopping the indicators are left to onMessage code 1.
		Message message = new Message();
		message.what = 1;
		messageHandler.sendMessage(message);
		Log.d(logTag, (logTag + " end  showMsgData start."));
	}

	/**
	 * A successful reply is posted as code 2 with the JSON in obj. An error posts code 0, which
	 * onMessage does not handle.
	 */
	private void requestPinData(final String boardId) {
		logDebug("_getPinData() start.");
		CommentListRequest request = new CommentListRequest();
		request.start(new RequestCallback() {

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				Message message=new Message();
				message.what=0;
				messageHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(JSONObject json) {
				Message msg = new Message();
				msg.what = 2;
				msg.obj = json;
				messageHandler.sendMessage(msg);
			}
		}, boardId, 1, 1, 1);
		logDebug("_getPinData() end.");
	}

	/**
	 * Stops the indicator that matches loadMode. If the view still reports loading more
	 * afterwards, that indicator is stopped too, whatever the mode was.
	 */
	private void finishRefresh() {
		if (moreLoad == loadMode) {
			loadMode = noneLoad;
			listView.stopLoadMore();
		} else if (refreshLoad == loadMode) {
			loadMode = noneLoad;
			listView.stopRefresh();
		}
		if (this.listView.isLoadingMore()) {
			loadMode = noneLoad;
			listView.stopLoadMore();
		}
	}

	private void initReceiver() {
		filter = new IntentFilter();
		filter.addAction("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE");
		// The receiver passes every intent to handleIntent, which reloads the list only for the
		// update action.
		updateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleIntent(intent);
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException in
			// Android; here it is caught and only logged.
			unregisterReceiver(updateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void handleIntent(Intent intent) {
		if (intent != null) {
			try {
				String action = intent.getAction();
				Log.d(logTag, "action :" + action);
				// A null action would throw NullPointerException here; the catch below only logs
				// it.
				if (action
						.equals("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE")) {
					loadLocalPins();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each field is copied only when its key is present. Inside "Owner", OwnerName goes to
	 * nickname and OwnerNickname goes to phone. After any exception the fields parsed so far are
	 * still returned.
	 */
	public CommentData parseComment(JSONObject Json) {
		CommentData data = new CommentData();
		if (null != data) {
			try {
				if (Json.has("CommentId")) {
					data.commentId = Json.optString("CommentId", "");
				}
				if (Json.has("CommentType")) {
					data.type = Json.optInt("CommentType", 0);
				}
				if (Json.has("CommentInfo")) {
					data.info = Json.optString("CommentInfo", "");
				}
				if (Json.has("CreateTime")) {
					data.createTime = Json.optString("CreateTime", "");
				}

				if (Json.has("UpdateTime")) {
					data.updateTime = Json.optString("UpdateTime", "");
				}
				if (Json.has("Owner")) {
					// Json is reassigned to the nested Owner object, so the remaining key checks
					// read from the owner and not from the comment.
					Json = Json.optJSONObject("Owner");
					if (data.owner == null) {
						data.owner = new UserData();
					}
					if (Json.has("OwnerId")) {
						data.owner.uid = Json.optString("OwnerId");
					}
					if (Json.has("OwnerName")) {
						data.owner.nickname = Json.optString("OwnerName");
					}
					if (Json.has("OwnerNickname")) {
						data.owner.phone = Json.optString("OwnerNickname");
					}
					if (Json.has("OwnerPic")) {
						data.owner.avatar = Json.optString("OwnerPic");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
		// Removes the page that initPage added to the application's pages list.
		SaituApplication.getInstance().pages.remove(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
