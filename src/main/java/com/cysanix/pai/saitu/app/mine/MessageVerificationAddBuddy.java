/*
 * Lists friend-request verification messages (message type 14) from the local message database and
 * lets the user agree to or refuse each one. initPage builds the views and posts code 1 to
 * messageHandler. onMessage then shows the loading state and, one second later, reloads the list
 * and marks these messages read. clickAgree and clickRefuse send a network request. On success
 * they write the feedback status locally and post code 4, which reloads the list; on failure they
 * post a result code that onMessage turns into a toast. A left fling opens MessageJointApplyPage.
 */
package com.cysanix.pai.saitu.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.VerificationAddBuddyAdapter;
import com.cysanix.pai.saitu.api.AgreeContactRequest;
import com.cysanix.pai.saitu.api.RefuseContactRequest;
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
 * Registers itself as both the agree and the refuse listener on the adapter, so the row buttons
 * call back into clickAgree and clickRefuse.
 */
public class MessageVerificationAddBuddy extends BasePage implements
		VerificationAddBuddyAdapter.AgreeListener,
		VerificationAddBuddyAdapter.RefuseListener {
	private final String logTag = MessageVerificationAddBuddy.class
			.getSimpleName();
	private ListView listView = null;
	private VerificationAddBuddyAdapter adapter = null;
	/**
	 * Holds the list returned by adapter.getItems(). loadMessages refills it and then notifies the
	 * adapter, and the click handlers index into it by row position.
	 */
	private List<FeedMessage> messages = null;
	private int itemCount = 0;
	/**
	 * One type array feeds both the list query in loadMessages and the read-status update in
	 * clearUnread, so the two always cover the same messages.
	 */
	private int[] messageTypes = new int[] { 14 };

	/**
	 * These codes select a case in showState. The literal 3, used by loadMessages, hides all three
	 * status views so the list shows alone.
	 */
	private final int loadingState = 0, emptyState = 1, errorState = 2;
	private int loadMode = 0;

	/**
	 * The views are looked up on every call, so this works only after setContentView in initPage
	 * has run.
	 */
	private void showState(int state) {
		RelativeLayout loadingLay = (RelativeLayout) findViewById(R.id.loadingLay);
		TextView emptyTextView = (TextView) findViewById(R.id.list_empty);
		TextView reloadTextView = (TextView) findViewById(R.id.reload_text);
		if (state == loadingState) {
			loadingLay.setVisibility(View.VISIBLE);
			reloadTextView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.GONE);
		} else if (state == emptyState) {
			loadingLay.setVisibility(View.GONE);
			reloadTextView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.VISIBLE);
			emptyTextView.setText(getString(R.string.empty_friend_msg));
		} else if (state == errorState) {
			loadingLay.setVisibility(View.GONE);
			reloadTextView.setVisibility(View.VISIBLE);
			emptyTextView.setVisibility(View.GONE);
			reloadTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		} else if(state==3){
			loadingLay.setVisibility(View.GONE);
			reloadTextView.setVisibility(View.GONE);
			emptyTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		setContentView(R.layout.message_sub_list);
		initView();
		// Adds the page to the application's shared pages list; onDestroy removes it again.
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

	private void initView() {
		Log.d(logTag, logTag + "begin initView");
		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		leftLayout.setOnClickListener(backClickListener);
		TextView middleTextView = (TextView) findViewById(R.id.middle_text);
		middleTextView.setText(getString(R.string.attention_mg));
		listView = (ListView) findViewById(R.id.list);
		adapter = new VerificationAddBuddyAdapter(this);
		adapter.setAgreeListener(this);
		adapter.setRefuseListener(this);
		adapter.setAvatarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The row position comes from the view's Integer tag. The bounds check drops a tap
				// whose position lies past the end of the current list.
				int position = (Integer) paramView.getTag();
				if (position < messages.size()) {
					FeedMessage messageData = messages.get(position);
					if (messageData != null) {
						Intent intent = new Intent(
								MessageVerificationAddBuddy.this, HisPage.class);
						intent.putExtra("userName",
								messageData.target.userName);
						intent.putExtra("userId",
								messageData.target.userId);
						startActivity(intent);
					}
				}
			}
		});
		listView.setAdapter(adapter);
		messages = adapter.getItems();
		// Code 1 starts the delayed first load in onMessage instead of querying the database right
		// here in initView.
		Message message = new Message();
		message.what = 1;
		messageHandler.sendMessage(message);
	}

	/**
	 * Replaces the whole list with every stored message of the type in messageTypes whose value in
	 * the second query argument is 0 or 1, then picks the empty state or state 3 from the result
	 * size.
	 */
	private void loadMessages() {
		itemCount = adapter.getCount();
		List<FeedMessage> msgs = MsgDatabaseHelper.getInstance().getMsgList(
				messageTypes, new int[] { 0, 1 });
		messages.clear();
		messages.addAll(msgs);
		if (messages.size() <= 0) {
			showState(emptyState);
		}else{
			showState(3);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sets the read status of every type-14 message to 1, then broadcasts ACTION_MESSAGE_NUM so
	 * that any registered receiver can refresh its message counts.
	 */
	private void clearUnread() {
		MsgDatabaseHelper.getInstance().updateReadStatusByActions(messageTypes,
				1);
		Intent intent = new Intent();
		intent.setAction("ACTION_MESSAGE_NUM");
		sendBroadcast(intent);
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
	}

	/**
	 * These codes are the what values that onMessage switches on. The callbacks post the literal
	 * 4, which equals msgTypeUpdate.
	 */
	static final int MSGTYPE_AGREE_RESULT = 2;
	static final int MSGTYPE_REFUSE_RESULT = 3;
	static final int msgTypeUpdate = 4;

	@Override
	protected void onMessage(Message msg) {
		// Drops messages that arrive after the page has started finishing, such as late network
		// replies.
		if (msg == null || this.isFinishing()) {
			return;
		}
		// Only the agree and refuse result codes put a String in obj. For codes 1 and 4 obj is
		// null, and the cast to String still succeeds.
		String errorMessage = (String) msg.obj;
		switch (msg.what) {
		case 1:
			showState(loadingState);
			
			// Both steps run one second later on the thread that created this Handler.
			// loadMessages runs before clearUnread.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadMessages();
					clearUnread();
				}
			}, 1000);

			break;
		case MSGTYPE_AGREE_RESULT:
			// An empty or null text falls back to a fixed string. For example, a reply with result
			// 0 and no "message" field yields "", so the add_friends_agree_failed text is shown.
			Toast.makeText(
					this,
					TextUtils.isEmpty(errorMessage) ? getString(R.string.add_friends_agree_failed)
							: errorMessage, Toast.LENGTH_SHORT).show();
			break;
		case MSGTYPE_REFUSE_RESULT:
			Toast.makeText(
					this,
					TextUtils.isEmpty(errorMessage) ? getString(R.string.add_friends_refuse_failed)
							: errorMessage, Toast.LENGTH_SHORT).show();
			break;
		// Posted after a successful agree or refuse, so the list is re-read from the database with
		// the new feedback status.
		case msgTypeUpdate:
			loadMessages();
			break;
		default:

			break;
		}
	}

	@Override
	public void clickAgree(View v) {
		// The button's tag must hold the row position as an Integer, the same as for the avatar
		// click.
		int position = (Integer) v.getTag();
		if (position < messages.size()) {
			final FeedMessage msg = messages.get(position);
			if (msg == null) {
				Toast.makeText(this, R.string.add_friends_apply_btn_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}

			AgreeContactRequest request = new AgreeContactRequest();
			request.start(new RequestCallback() {

				@Override
				public void onError(Exception e) {
					Message msg = new Message();
					msg.what = MSGTYPE_AGREE_RESULT;
					msg.obj = getString(R.string.network_error);
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(JSONObject json) {
					Log.d(logTag, "onData :" + json.toString());
					String errorMessage = "";
					if (json != null) {
						// optInt returns 0 when "result" is missing, so a reply without it counts
						// as a failure. Only a positive value counts as success.
						int resultCode = json.optInt("result");
						if (resultCode > 0) {
							// The message's text field is parsed as the feed id. Integer.valueOf
							// throws NumberFormatException when the text is not a decimal integer.
							int feedId = Integer.valueOf(msg.text);
							// Agreeing writes feedback status 1; clickRefuse writes 2 for the same
							// feed id.
							MsgDatabaseHelper.getInstance().updateFeedbackStatus(feedId, 1);
							Message infoMessage = new Message();
							infoMessage.what = 4;
							messageHandler.sendMessage(infoMessage);
							return;
						} else {
							errorMessage = TimeTextUtils.nullToEmpty(json
									.optString("message"));
						}
					}
					// This local Message shadows the captured FeedMessage named msg from this
					// point to the end of the method.
					Message msg = new Message();
					msg.what = MSGTYPE_AGREE_RESULT;
					msg.obj = errorMessage;
					messageHandler.sendMessage(msg);
				}
			}, msg.target.userId);
		}
	}

	@Override
	public void clickRefuse(View v) {
		int position = (Integer) v.getTag();
		if (position < messages.size()) {
			final FeedMessage msg = messages.get(position);
			if (msg == null) {
				Toast.makeText(this, R.string.add_friends_refuse_btn_failed,
						Toast.LENGTH_SHORT).show();
				return;
			}

			RefuseContactRequest request = new RefuseContactRequest();
			request.start(new RequestCallback() {

				@Override
				public void onError(Exception e) {
					Message msg = new Message();
					msg.what = MSGTYPE_REFUSE_RESULT;
					msg.obj = getString(R.string.network_error);
					messageHandler.sendMessage(msg);
				}

				@Override
				public void onSuccess(JSONObject json) {
					Log.d(logTag, "onData :" + json.toString());
					String errorMessage = "";
					if (json != null) {
						int resultCode = json.optInt("result");
						if (resultCode > 0) {
							// Same flow as clickAgree, but it stores feedback status 2 and reports
							// failures with the refuse result code.
							int feedId = Integer.valueOf(msg.text);
							MsgDatabaseHelper.getInstance().updateFeedbackStatus(feedId, 2);
							Message infoMessage = new Message();
							infoMessage.what = 4;
							messageHandler.sendMessage(infoMessage);
							return;
						} else {
							errorMessage = TimeTextUtils.nullToEmpty(json
									.optString("message"));
						}
					}
					Message msg = new Message();
					msg.what = MSGTYPE_REFUSE_RESULT;
					msg.obj = errorMessage;
					messageHandler.sendMessage(msg);
				}

			}, msg.target.userId, "");
		}
	}

	@Override
	protected void refreshOnResume() {
	}

	View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.left_lay:
				Log.d(logTag, "imageBack");
				// Takes the left header area as the back control.
				closeWindow(true);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The thresholds compare MotionEvent positions in pixels and fling velocity in pixels per
	 * second.
	 */
	final int swipeMinDistance = 50;
	final int swipeMaxVertical = 100;// 限制最大的倾斜度为100
	final int swipeMinVelocity = 100;

	private GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// A leftward fling qualifies when the start X minus the end X is over 50, the
					// vertical drift is under 100, and the horizontal speed is over 100. For
					// example, x 300 to 180 with y 400 to 420 at 500 px/s opens
					// MessageJointApplyPage.
					if (e1.getX() - e2.getX() > swipeMinDistance
							&& (Math.abs(e1.getY() - e2.getY()) < swipeMaxVertical)
							&& Math.abs(velocityX) > swipeMinVelocity) {
						startActivity(
								new Intent(MessageVerificationAddBuddy.this,
										MessageJointApplyPage.class)
										.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);
					}
					// A rightward fling that passes the same thresholds only sets a transition
					// animation and starts no activity.
					if (e2.getX() - e1.getX() > swipeMinDistance
							&& (Math.abs(e2.getY() - e1.getY()) < swipeMaxVertical)
							&& Math.abs(velocityX) > swipeMinVelocity) {
						overridePendingTransition(R.anim.out_to_left,
								R.anim.in_from_right);
					}
					// SimpleOnGestureListener.onFling returns false, so the fling is never
					// reported as consumed.
					return super.onFling(e1, e2, velocityX, velocityY);
				}
			});

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first and is then dispatched as usual, so list
		// scrolling and row taps still work.
		this.gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, "onDestroy");
		SaituApplication.getInstance().pages.remove(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

}
