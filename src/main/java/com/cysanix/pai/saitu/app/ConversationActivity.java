/*
 * Opens a chat conversation from an intent URI that carries the target id, a title and the
 * conversation type. For group chats it fetches the member list in the background. The request
 * callback parses the members into groupInfo and posts message 1 or 2 to the handler. On message 1
 * the handler adds a title-bar button that opens group details, and copies the members into the
 * local chat store on a worker thread. groupInfo is shared by all these steps: its name holds the
 * group id and its country holds the title.
 */
package com.cysanix.pai.saitu.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.AlbumUserListRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.MemberData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.database.IMGroup;
import com.cysanix.pai.saitu.database.UserInfo2;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import io.rong.imlib.model.Conversation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会话界面
 * 
 */
public class ConversationActivity extends FragmentActivity {
	private final String TAG = ConversationActivity.class.getSimpleName();

	/**
	 * Taken from the intent URI's targetId; the members request sends it, and groupInfo's name
	 * holds the same value.
	 */
	private String groupId = "";
	private String conversationType = "";
	private MemberData groupInfo = new MemberData();
	private Context context = null;
	/**
	 * Created when the activity is built, so its messages are handled on the main thread. That
	 * lets request callbacks from other threads safely lead to view updates.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Runs only after parseGroupDetail has filled groupInfo.users, so the save and the
				// detail screen see the full list.
				setupTitleBar();
				saveUsersToDatabase();
				break;
			case 2:
				Toast.makeText(context, "获取组信息失败！", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	private void setupTitleBar() {
		TextView title = (TextView) findViewById(R.id.middle_text);
		// The country field holds the conversation title set in onCreate.
		title.setText(groupInfo.getCountry());
		FrameLayout barRight = (FrameLayout) findViewById(R.id.bar_right);
		barRight.setVisibility(View.VISIBLE);
		TextView right = (TextView) findViewById(R.id.right_text);
		right.setText("···");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGroupDetail(groupInfo);
			}
		});
	}

	/**
	 * Hands the group to GroupDetailActivity as Gson JSON, plus a conversationSetting URI whose
	 * targetId is the group id stored in the name field. The result is requested under code 100.
	 */
	private void openGroupDetail(MemberData group) {
		Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon().appendPath("conversationSetting")
				.appendPath(String.valueOf(Conversation.ConversationType.GROUP))
				.appendQueryParameter("targetId", group.getName()).build();
		Gson gson = new Gson();

		Intent intent = new Intent(this, GroupDetailActivity.class);
		intent.putExtra("INTENT_GROUP", gson.toJson(group));
		intent.setData(uri);
		startActivityForResult(intent, 100);
	}

	/**
	 * Rebuilds groupInfo.users with the creators from "createuser" first, then the members from
	 * "users". Null array entries are skipped, and missing fields become empty strings.
	 */
	private void parseGroupDetail(JSONObject data) {
		groupInfo.users.clear();
		if (data.has("createuser")) {
			JSONArray users = data.optJSONArray("createuser");
			for (int i = 0; i < users.length(); i++) {
				JSONObject item = users.optJSONObject(i);
				if (item != null) {
					UserData userData = new UserData();
					userData.phone = TimeTextUtils.nullToEmpty(item.optString("nickname"));
					userData.uid = TimeTextUtils.nullToEmpty(item.optString("id"));
					userData.avatar = TimeTextUtils.nullToEmpty(item.optString("avatarurl"));
					userData.remark = TimeTextUtils.nullToEmpty(item.optString("avatarurl_thumbnail"));
					groupInfo.users.add(userData);
				}
			}
		}

		if (data.has("users")) {
			JSONArray users = data.optJSONArray("users");
			for (int i = 0; i < users.length(); i++) {
				JSONObject item = users.optJSONObject(i);
				if (item != null) {
					UserData userData = new UserData();
					userData.phone = TimeTextUtils.nullToEmpty(item.optString("nickname"));
					userData.uid = TimeTextUtils.nullToEmpty(item.optString("id"));
					userData.avatar = TimeTextUtils.nullToEmpty(item.optString("avatarurl"));
					userData.remark = TimeTextUtils.nullToEmpty(item.optString("avatarurl_thumbnail"));
					groupInfo.users.add(userData);
				}
			}
		}
	}

	/**
	 * Writes one UserInfo2 row per member on a new thread, keeping the database work off the main
	 * thread. It reads groupInfo.users while it runs, so that list should not be rebuilt until the
	 * loop ends.
	 */
	private void saveUsersToDatabase() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.e(TAG, "updateUserInfoToDatabase start.....");
				for (int i = 0; i < groupInfo.users.size(); i++) {
					long userId = 0;
					try {
						// A uid that is not a number leaves the row id at 0.
						userId = Long.parseLong(groupInfo.users.get(i).uid);
					} catch (NumberFormatException e) {

					}
					UserInfo2 userInfo2 = new UserInfo2();
					userInfo2.setId(userId);
					userInfo2.setAttr14(groupInfo.users.get(i).nickname);
					userInfo2.setUserId(groupInfo.users.get(i).uid);
					userInfo2.setAvatarUrl(groupInfo.users.get(i).avatar);
					userInfo2.setNickname(groupInfo.users.get(i).phone);
					userInfo2.setStarClass(groupInfo.users.get(i).birthday);
					userInfo2.setGender(groupInfo.users.get(i).level);
					userInfo2.setAttr5(groupInfo.users.get(i).createTime);
					userInfo2.setAttr12(groupInfo.users.get(i).email);
					// Tags each row with the logged-in user's uid; getCurrentUser() must not be null here.
					userInfo2.setOwnerId(SaituApplication.getInstance().getCurrentUser().uid);
					ChatDataManager.getInstance().saveUserInfo(userInfo2);
				}
			}
		});
		thread.start();
	}

	private void fetchGroupDetail() {
		Log.d(TAG, "getGroupDetail start...");
		AlbumUserListRequest request = new AlbumUserListRequest();
		request.start(new RequestCallback() {

			@Override
			public void onError(Exception exception) {
				Log.d(TAG, "getGroupDetail error:" + exception.getMessage());
				Message message = new Message();
				message.arg1 = 2;
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(TAG, "getGroupDetail :" + data.toString());
				// A null reply or a "result" that is not positive posts the same failure message
				// as onError.
				if (data == null || data.optInt("result") <= 0) {
					Message message = new Message();
					message.arg1 = 2;
					handler.sendMessage(message);
				} else {
					parseGroupDetail(data);
					Message message = new Message();
					message.arg1 = 1;
					handler.sendMessage(message);
				}
			}
		}, groupId);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);

		context = this;
		TextView middle = (TextView) findViewById(R.id.left_back);
		LinearLayout leftLay = (LinearLayout) findViewById(R.id.left_lay);
		leftLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Broadcasts the "report" action before closing.
				Intent actionIntent = new Intent("report");
				sendBroadcast(actionIntent);
				finish();
			}
		});

		Intent intent = getIntent();
		Log.d(TAG, "ConversationActivity intent:" + intent);
		if (intent != null) {
			String title = intent.getData().getQueryParameter("title");
			groupId = intent.getData().getQueryParameter("targetId");
			conversationType = intent.getData().getLastPathSegment();
			groupInfo.setName(groupId);
			groupInfo.setCountry(title);
			Log.d(TAG, "ConversationActivity title:" + title + " groupId:" + groupId + " mConversationType:"
					+ conversationType);
			TextView titleView = (TextView) findViewById(R.id.middle_text);
			titleView.setText(title);
			// Copies cached group fields from the local store into groupInfo, so the detail screen
			// has them even before the request returns.
			IMGroup group = ChatDataManager.getInstance().getGroup(groupId);
			if (group != null) {
				groupInfo.setBirthday(group.getCoverUrlThumbnail());
				groupInfo.setEmail(group.getCreateTime());
				groupInfo.setSignature(group.getPeopleLimit());
			}
		}

		// Only group conversations fetch members; other types keep just the title from the URI.
		if ("group".equals(conversationType)) {
			fetchGroupDetail();
		}
	}
}
