/*
 * Shows and posts comments on a pin. initPage reads the pin id, builds the list, and starts
 * loadPhotoInfo, whose callback parses the comments and posts message 8 so refreshView fills the
 * list on the page's handler. Tapping the hint or a row checks login and opens InputPage; the text
 * it returns goes to createComment, and the server reply comes back as message 7, which adds the
 * new row. A height broadcast from the input screen arrives as message 3 and scrolls the chosen
 * row above the input. The comments and adapterData lists are kept index-aligned by
 * addCommentItem.
 */
package com.cysanix.pai.saitu.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MappedListAdapter;
import com.cysanix.pai.saitu.api.CommentCreateParser;
import com.cysanix.pai.saitu.api.CommentListRequest2;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.dialog.TipDialog;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentPage extends BasePage {
	protected static final String TAG = CommentPage.class.getSimpleName();
	/**
	 * Turns the input-height broadcast into handler message 3, so the scroll work in onMessage
	 * runs on the page's handler rather than in the receiver. A missing "Height" extra yields -1.
	 */
	protected BroadcastReceiver heightReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int inputHeight = intent.getIntExtra("Height", -1);
				Message message = new Message();
				message.arg1 = 3;
				message.arg2 = inputHeight;
				messageHandler.sendMessage(message);
			}
		}
	};

	/**
	 * Paging offset sent with the list request; nothing in this page changes it, so only the first
	 * page is loaded.
	 */
	private int commentOffset = 0;
	/**
	 * Top of the visible window frame, read once on the first message 3 and cached; -1 means not
	 * yet read.
	 */
	private int windowTop = -1;
	private int screenHeight = -1;
	/**
	 * Row being replied to: a list position for a reply, -2 when the hint view opened a new
	 * top-level comment, and -1 before any choice. handleActivityResult and addCommentItem both
	 * branch on it.
	 */
	private int selectedIndex = -1;
	private TextView hintView = null;
	private ListView commentListView = null;
	protected PinData photo = new PinData();
	private MappedListAdapter adapter = null;
	/**
	 * Flat list of comments and their replies, at the same indexes as adapterData, so a list
	 * position maps straight to its CommentData.
	 */
	private ArrayList<CommentData> comments = new ArrayList<CommentData>();
	private ArrayList<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Sends a new comment or reply for the current pin. Any failure, including a reply whose
	 * "result" is not positive, becomes message 4. A positive result goes to parseComment, which
	 * posts message 7.
	 */
	private void createComment(final CommentData comment) {
		Log.d(TAG, "_createComment() start comment = " + comment.text);
		CommentCreateParser parser = new CommentCreateParser();
		parser.createComment(new RequestCallback() {

			@Override
			public void onError(Exception exception) {
				exception.printStackTrace();
				Message message = new Message();
				message.arg1 = 4;
				messageHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.e(TAG, "ParserCommentCreate data = " + data.toString());
				if (data != null && data.optInt("result") > 0) {
					parseComment(data, comment);
				} else {
					Message message = new Message();
					message.arg1 = 4;
					messageHandler.sendMessage(message);
				}
			}
		}, photo.pinId, comment.toCommentId, comment.text, String.valueOf(photo.ownerId), "");
		Log.d(TAG, "_createComment() end.");
	}

	/**
	 * Appends each entry of the response's "list" array to photo.comments, turning missing fields
	 * into empty strings. It does not clear the list, so loadPhotoInfo clears it before each
	 * request.
	 */
	private void parseComments(JSONObject data) {
		Log.d(TAG, "_parserCommentsData() start.");
		if (data != null && data.has("list")) {
			JSONArray list = data.optJSONArray("list");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					CommentData commentData = new CommentData();
					commentData.id = TimeTextUtils.nullToEmpty(item.optString("id", ""));
					commentData.text = TimeTextUtils.nullToEmpty(item.optString("text", ""));
					commentData.createTime = TimeTextUtils.nullToEmpty(item.optString("create_time", ""));
					commentData.updateTime = TimeTextUtils.nullToEmpty(item.optString("update_time", ""));
					commentData.photoId = TimeTextUtils.nullToEmpty(item.optString("photo_id", ""));
					commentData.toCommentId = TimeTextUtils.nullToEmpty(item.optString("tocomment_id", ""));
					commentData.pictureUrlId = TimeTextUtils.nullToEmpty(item.optString("pictureurl_id", ""));
					commentData.pictureUrl = TimeTextUtils.nullToEmpty(item.optString("pictureurl", ""));
					commentData.user.uid = TimeTextUtils.nullToEmpty(item.optString("createuse_id"));
					commentData.user.phone = TimeTextUtils.nullToEmpty(item.optString("nickname"));
					commentData.user.avatar = TimeTextUtils.nullToEmpty(item.optString("avatarurl"));
					commentData.user.region = TimeTextUtils.nullToEmpty(item.optString("avatarurl_id"));
					photo.comments.add(commentData);
				}
			}
		}
		Log.d(TAG, "_parserCommentsData() end.");
	}

	/**
	 * Completes a comment just created on the server. It takes the id and create time from the
	 * reply, sets the pin id, and fills the comment's user from the logged-in user when there is
	 * one. It then posts message 7 with the result code in arg2, and onMessage uses that code to
	 * choose between success and failure.
	 */
	private void parseComment(JSONObject data, CommentData commentData) {
		Log.d(TAG, "_parserCommentData() start.");
		if (data != null) {
			int result = data.optInt("result");
			String id = TimeTextUtils.nullToEmpty(data.optString("id", ""));
			String creatTime = TimeTextUtils.nullToEmpty(data.optString("create_time", ""));
			commentData.id = id;
			commentData.createTime = creatTime;
			commentData.photoId = photo.pinId;
			BoardListData loginUser = SaituApplication.getInstance().getCurrentUser();
			if (loginUser != null) {
				commentData.user.uid = loginUser.uid;
				commentData.user.nickname = loginUser.avatarUrl;
				commentData.user.phone = loginUser.phone;
				commentData.user.avatar = loginUser.signature;
			}
			Message message = new Message();
			message.arg1 = 7;
			message.arg2 = result;
			message.obj = commentData;
			messageHandler.sendMessage(message);
			Log.d(TAG, "_parserCommentData() end.");
		}
		Log.d(TAG, "_parserCommentData() end.");
	}

	private void initView() {
		Log.d(TAG, "_initView() start.");
		setContentView(R.layout.comment_page);
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		// Full display height in pixels, used in message 3 to size the bottom padding that keeps
		// the chosen row above the input.
		screenHeight = metrics.heightPixels;
		hintView = (TextView) findViewById(R.id.textHint);
		hintView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					// -2 makes handleActivityResult build a top-level comment (type 0), and makes
					// message 7 append the new row at the end: position -1 is not above 0.
					selectedIndex = -2;
					Intent intent = new Intent(CommentPage.this, InputPage.class);
					intent.putExtra("Length", 140);
					startWindowForResult(intent, 1, false);
				}
			}
		});
		// Each map key fills the view id at the same index in the second array, so both arrays
		// must keep the same order.
		adapter = new MappedListAdapter(this, adapterData, R.layout.comment_item_layout, new String[] { "UserImage", "UserName", "ByCommentUserName",
				"UpdataTime", "Info", "Reply", "Say" }, new int[] { R.id.imageUserPic, R.id.userName, R.id.byPraiseUserName, R.id.textCommentTime,
				R.id.textCommentContent, R.id.textReply, R.id.textSay });
		adapter.setOnItemMeasuredListener(new MappedListAdapter.ItemMeasuredListener() {

			@Override
			public void onItemAction(int index) {
			}
		});
		commentListView = ((ListView) findViewById(R.id.listComment));
		commentListView.setAdapter(adapter);
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (checkLogin()) {
					// The ListView position is also an index into comments, which is what makes
					// comments.get here safe.
					selectedIndex = position;
					Intent intent = new Intent(CommentPage.this, InputPage.class);
					String phone = comments.get(selectedIndex).user.phone;
					// The reply hint uses the phone field and falls back to the nickname when
					// phone is null or empty.
					if (phone == null || phone.length() <= 0) {
						phone = comments.get(selectedIndex).user.nickname;
					}
					intent.putExtra("Hint", "回复" + phone + ":");
					intent.putExtra("Length", 140);
					startWindowForResult(intent, 1, false);
				}
			}
		});
		Log.d(TAG, "_initView() end.");
	}

	private void loadPhotoInfo(String pinId) {
		Log.d(TAG, "_getPhotoInfo() start.");
		// Clears photo.comments first, because parseComments only appends.
		photo.comments.clear();
		photo.url = "http://webapp.example/webpin.php?pinid=" + pinId;
		CommentListRequest2 request2 = new CommentListRequest2();
		request2.start(new RequestCallback() {

			@Override
			public void onError(Exception exception) {
				exception.printStackTrace();
				Message message = new Message();
				message.arg1 = 4;
				messageHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(TAG, "_getComments data:" + data.toString());
				if (data != null) {
					// Only a positive "result" counts as success. Both failure paths, and onError,
					// post message 4, which hides the loading dialog and shows an error toast.
					if (data.optInt("result") > 0) {
						parseComments(data);
						Message message = new Message();
						message.arg1 = 8;
						messageHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.arg1 = 4;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.arg1 = 4;
					messageHandler.sendMessage(message);
				}
			}
		}, pinId, commentOffset, 20);
		Log.d(TAG, "_getPhotoInfo() end.");
	}

	/**
	 * Returns false at once when no one is logged in. The login dialog is then shown and the
	 * caller drops the action, so a later login needs a new tap.
	 */
	private boolean checkLogin() {
		Log.d(TAG, "_isLogin() start.");
		boolean isLogin = true;
		if (!SaituApplication.getInstance().isLogin()) {
			isLogin = false;
			final TipDialog tipDialog = new TipDialog(CommentPage.this);
			tipDialog.setTitleText("提示");
			tipDialog.setTipText(getString(R.string.islogin));
			tipDialog.setSubscribeText(getString(R.string.login));
			tipDialog.setSubscribeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
					tipDialog.dismiss();
					Intent loginActivity = new Intent(CommentPage.this, RegisterAndLoginPage.class);
					loginActivity.putExtra("islogin", true);
					startWindow(loginActivity, false);
				}
			});
			tipDialog.setCancelListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
		}
		Log.d(TAG, "_isLogin() end.");
		return isLogin;
	}

	private void refreshView() {
		Log.d(TAG, "_updateView() start.");
		// Shows the empty hint only when no comments came back; message 7 hides it again after a
		// post.
		if (photo.comments.size() == 0) {
			hintView.setVisibility(View.VISIBLE);
		}
		// Flattens the tree: each comment is followed by its replies, in order. addCommentItem is
		// called with position -1, which appends.
		for (int i = 0; i < photo.comments.size(); i++) {
			CommentData commentData = photo.comments.get(i);
			addCommentItem(commentData, -1);
			for (int j = 0; j < commentData.replies.size(); j++) {
				addCommentItem(commentData.replies.get(j), -1);
			}
		}
		adapter.notifyDataSetChanged();
		Log.d(TAG, "_updateView() end.");
	}

	@Override
	protected void releaseResources() {
		Log.d(TAG, "_finish() start.");
		// Pairs with registerReceiver in initPage.
		unregisterReceiver(heightReceiver);
		Log.d(TAG, "_finish() end.");
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean isFinished = true;
		Log.d(TAG, "_onKeyDown() start.");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.setClassName(this, CommentPage.class.getSimpleName());
			// Reports the flat count of comments plus replies to the caller, including any posted
			// on this page.
			intent.putExtra("CommentCount", comments.size());
			setResult(RESULT_OK, intent);
			closeWindow(true);
			break;
		default:
			isFinished = false;
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return isFinished;
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "_onWindowResult() start.");
		if (data != null) {
			// Removes the bottom padding that message 3 added while the input was shown.
			commentListView.setPadding(0, 0, 0, 0);
			String info = data.getStringExtra("PraiseInfo");
			if (info != null && info.length() > 0) {
				CommentData comment = new CommentData();
				comment.text = info;
				comment.type = 0;
				// A non-negative selectedIndex means the text replies to that row, so the new
				// comment takes type 1 and that row's id as toCommentId. If the row has no
				// replyName, its id is used instead.
				if (selectedIndex >= 0) {
					comment.type = 1;
					comment.toCommentId = comments.get(selectedIndex).id;
					comment.replyName = comments.get(selectedIndex).replyName;
					if (comment.replyName == null || comment.replyName.length() <= 0) {
						comment.replyName = comments.get(selectedIndex).id;
					}
					comment.replyUser = comments.get(selectedIndex).user;
				}
				createComment(comment);
			} else {
				Log.e(TAG, "_onWindowResult() praise info is null.");
			}
		}
		Log.d(TAG, "_onWindowResult() end.");
	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			photo.pinId = intent.getStringExtra("pinId");
			// The view must exist before the request starts, because the reply handlers use
			// hintView and adapter. The loading dialog opened next is closed by message 8 or 4.
			initView();
			loadPhotoInfo(photo.pinId);
			showLoading(getString(R.string.loading));
		}
		// Registered even when there is no intent, so releaseResources can always unregister it.
		IntentFilter inputFilter = new IntentFilter();
		inputFilter.addAction("com.edu.mimu.app.height");
		registerReceiver(heightReceiver, inputFilter);
	}

	protected void addCommentItem(CommentData comment, int position) {
		Log.d(TAG, "_addCommentData() start.");
		// Builds the row map read by MappedListAdapter through the keys set up in initView.
		HashMap<String, Object> commentItem = new HashMap<String, Object>();
		commentItem.put("Id", comment.id);
		commentItem.put("UserImage", comment.user.avatar);
		if (!TextUtils.isEmpty(comment.user.phone)) {
			commentItem.put("UserName", comment.user.phone);
		} else {
			commentItem.put("UserName", comment.user.nickname);
		}
		if (comment.replyUser.phone != null && comment.replyUser.phone.length() > 0) {
			commentItem.put("ByCommentUserName", comment.replyUser.phone);
		} else {
			commentItem.put("ByCommentUserName", comment.replyUser.nickname);
		}
		commentItem.put("UpdataTime", comment.createTime);
		commentItem.put("Info", comment.text);
		commentItem.put("Type", comment.type);
		commentItem.put("Reply", "回复");
		// Only top-level comments (type 0) show the word after the name; replies leave it empty.
		if (comment.type == 0) {
			commentItem.put("Say", "说");
		} else {
			commentItem.put("Say", "");
		}
		// HashMap equality compares contents, so a row whose fields all match an existing row is
		// skipped, and it is kept out of comments too, so the two lists stay aligned.
		if (!adapterData.contains(commentItem)) {
			// a positive position inserts the item right below the selected comment
			if (position > 0) {
				adapterData.add(selectedIndex + 1, commentItem);
				comments.add(selectedIndex + 1, comment);
			} else {
				adapterData.add(commentItem);
				comments.add(comment);
			}
		}
		Log.d(TAG, "_addCommentData() end.");
	}

	@Override
	protected void onMessage(Message message) {
		Log.d(TAG, "_onMessage() start.");
		// Messages that arrive after the page starts finishing are dropped, so no views or dialogs
		// are touched during teardown.
		if (message != null && !isFinishing()) {
			switch (message.arg1) {
			case 6:
				hideLoading();
				refreshView();
				break;
			case 3:
				int inputHeight = message.arg2;
				if (selectedIndex >= 0) {
					// Measures the chosen row. If the adapter has no height for it, the fresh
					// measurement is used.
					View itemView = adapter.getView(selectedIndex, null, commentListView);
					itemView.measure(0, 0);
					int itemHeight = adapter.getItemHeight(selectedIndex);
					if (itemHeight <= 0) {
						itemHeight = itemView.getMeasuredHeight();
					}
					int deltaHeight = inputHeight - itemHeight;
					if (windowTop < 0) {
						Rect rect = new Rect();
						getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
						windowTop = rect.top;
					}
					// Example: screen 1920, input height 1200, row 150, windowTop 60. Bottom
					// padding is 1920-1200+6 = 726 and the row's top offset is 1200-150-60-6 =
					// 984, so the row ends at 1134, which is 6 pixels above inputHeight minus
					// windowTop.
					commentListView.setPadding(0, 0, 0, screenHeight - inputHeight + 6);
					commentListView.setSelection(selectedIndex);
					commentListView.setSelectionFromTop(selectedIndex, deltaHeight - windowTop - 6);
				}
				break;
			case 8:
				hideLoading();
				refreshView();
				break;
			case 7:
				// The flag is set whether or not the post succeeded.
				PhotoDetailPage.needRefresh = true;
				if(message.arg2 > 0){
					hintView.setVisibility(View.GONE);
					// selectedIndex + 1 is passed as the position, so replies land under their
					// parent and top-level posts are appended (see addCommentItem).
					addCommentItem((CommentData)message.obj, selectedIndex + 1);
					adapter.notifyDataSetChanged();
					Toast.makeText(this, "评论成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 4:
				hideLoading();
				Toast.makeText(this, "发生未知错误，请退出！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		Log.d(TAG, "_onMessage() end.");
	}

	@Override
	protected void refreshOnResume() {
		Log.d(TAG, "_resume() start.");
		Log.d(TAG, "_resume() end.");
	}

	protected void showLoading(String message) {
		Log.d(TAG, "_startLoadingDialog() start");
		LoadingHelper.show(this, "", message);
		Log.d(TAG, "_startLoadingDialog() end");
	}

	protected void hideLoading() {
		Log.d(TAG, "_stopLoadingDialog() start");
		LoadingHelper.close();
		Log.d(TAG, "_stopLoadingDialog() end");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() start");
		Log.d(TAG, "onPause() end");
	}
}
