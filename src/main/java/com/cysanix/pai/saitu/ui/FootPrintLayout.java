/*
 * Shows one of two user lists in a single-column list, one fetched with WhoIWatchedRequest and one
 * with WhoWatchedMeRequest, with a radio group switching between them. Switching binds the
 * matching adapter and fetches a page only if that list is still empty. Request callbacks parse
 * the JSON reply and post each user to messageHandler. The handler appends each user to the
 * backing lists and, on a final message, rebinds and refreshes both adapters. Since all list
 * changes happen in the handler, they run on the looper of the thread that constructed this
 * object.
 */
package com.cysanix.pai.saitu.ui;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.MappedListAdapter;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.WhoIWatchedRequest;
import com.cysanix.pai.saitu.api.WhoWatchedMeRequest;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.util.TimeFormatUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友足迹
 */
public class FootPrintLayout {
	private final static String TAG = FootPrintLayout.class.getSimpleName();
	/**
	 * Created without an explicit looper, so it binds to the constructing thread's looper. arg1
	 * carries a code: 3 adds one user (arg2 is the mode, obj the UserData) and 1 refreshes the
	 * lists. The 2 sent on request errors matches no case and is only logged.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message paramenter) {
			super.handleMessage(paramenter);
			Log.d(TAG, "handleMessage() start.");

			if (paramenter != null) {
				switch (paramenter.arg1) {

				// one parsed user
				case 3:
					int mode = paramenter.arg2;
					UserData data = (UserData) paramenter.obj;
					addUserData(data, mode);
					break;

				// parsing finished, refresh the lists
				case 1:
					// Messages to one handler are queued in order, so this refresh runs after
					// every user posted before it has been added. Both adapters are notified
					// because a reply may have filled either list.
					if (currentMode == MODE_I_WATCHED) {
						listView.setAdapter(iWatchedAdapter);
						iWatchedAdapter.notifyDataSetChanged();
						watchedMeAdapter.notifyDataSetChanged();
					} else {
						listView.setAdapter(watchedMeAdapter);
						iWatchedAdapter.notifyDataSetChanged();
						watchedMeAdapter.notifyDataSetChanged();
					}
					break;
				}
			}

			Log.d(TAG, "handleMessage() end.");
		};
	};

	/**
	 * Mode values sent as arg2 and stored in currentMode.
	 */
	private final static int MODE_I_WATCHED = 1;
	private final static int MODE_WATCHED_ME = 2;
	private FragmentActivity activity = null;
	private LinearLayout container = null;
	private RadioGroup filterGroup = null;

	/**
	 * Page size and per-list page numbers sent with each request; both lists start at page 1.
	 */
	private int pageSize = 50;
	private int iWatchedPage = 1;
	private int watchedMePage = 1;
	private int currentMode = MODE_WATCHED_ME;

	private MultiColumnPullToRefreshListView listView = null;
	private ArrayList<UserData> iWatchedUsers = new ArrayList<UserData>();
	private ArrayList<UserData> watchedMeUsers = new ArrayList<UserData>();
	private MappedListAdapter iWatchedAdapter = null;
	private MappedListAdapter watchedMeAdapter = null;
	private ArrayList<HashMap<String, Object>> iWatchedItems = new ArrayList<HashMap<String, Object>>();
	private ArrayList<HashMap<String, Object>> watchedMeItems = new ArrayList<HashMap<String, Object>>();

	public FootPrintLayout(FragmentActivity activity) {
		Log.d(TAG, "FootPrintLayout() start");
		this.activity = activity;
		initView();
		Log.d(TAG, "FootPrintLayout() end");
	}

	/**
	 * Builds the row map that the adapters bind by key. The display name is phone when non-empty,
	 * otherwise nickname, and the time is address formatted as relative time.
	 */
	private void addUserData(UserData data, int mode) {
		Log.d(TAG, "_addUserData() start.");
		HashMap<String, Object> item = new HashMap<String, Object>();

		if (data.phone != null && data.phone.length() > 0) {
			item.put("UserName", data.phone);
		} else {
			item.put("UserName", data.nickname);
		}

		item.put("UserPic", data.avatar);
		item.put("Time", TimeFormatUtils.formatRelativeTime(data.address));

		if (mode == MODE_I_WATCHED) {
			// A row is skipped when an equal map, with the same name, picture and time, is already
			// present. Rows and users are appended together, so positions match between the two
			// lists.
			if (!iWatchedItems.contains(item)) {
				iWatchedItems.add(item);
				iWatchedUsers.add(data);
			}

		} else {
			if (!watchedMeItems.contains(item)) {
				watchedMeItems.add(item);
				watchedMeUsers.add(data);
			}
		}

		Log.d(TAG, "_addUserData() end.");
	}

	private void parseUserData(JSONObject json, int mode) {
		Log.d(TAG, "_parseUserData() start.");

		// "Result" holds JSON text that is parsed a second time; a missing ResultCode defaults to
		// -1 and is handled like a failure.
		String value = json.optString("Result", null);
		JSONObject result = null;

		try {
			result = new JSONObject(value);
			int resultCode = result.optInt("ResultCode", -1);

			if (resultCode == 0) {
				JSONObject userList = result.optJSONObject("UserList");
				int userCount = userList.optInt("UserListCount", 0);
				UserData data = null;
				JSONArray users = null;
				JSONObject item = null;

				// With more than one user the reply holds an array under "User"; otherwise it
				// holds a single object, which may be absent, so a count of 0 or 1 takes the
				// object path.
				if (userCount > 1) {
					users = userList.optJSONArray("User");

					for (int i = 0; i < users.length(); i++) {
						data = new UserData();
						item = users.getJSONObject(i);
						// Stored fields differ from the JSON keys they come from; for instance
						// phone is read from "NickName" and address from "VisitTime".
						data.uid = item.optString("UserId");
						data.nickname = item.optString("UserName");
						data.phone = item.optString("NickName");
						data.gender = item.optString("TrueName");
						data.avatar = item.optString("UserPic");
						data.address = item.optString("VisitTime");

						Message msg = new Message();
						msg.arg1 = 3;
						msg.arg2 = mode;
						msg.obj = data;
						messageHandler.sendMessage(msg);
					}

				} else {
					item = userList.optJSONObject("User");

					if (item != null) {
						data = new UserData();
						data.uid = item.optString("UserId");
						data.nickname = item.optString("UserName");
						data.phone = item.optString("NickName");
						data.gender = item.optString("TrueName");
						data.avatar = item.optString("UserPic");
						data.address = item.optString("VisitTime");

						Message msg = new Message();
						msg.arg1 = 3;
						msg.arg2 = mode;
						msg.obj = data;
						messageHandler.sendMessage(msg);
					}
				}

				// Sent after all user messages of this reply, so the handler refreshes once the
				// whole reply has been queued.
				Message msg = new Message();
				msg.arg1 = 1;
				messageHandler.sendMessage(msg);

			} else {
				// On a non-zero result code the page of the currently selected mode steps back,
				// never below 1, whichever request produced the reply.
				if (currentMode == MODE_I_WATCHED) {
					if (iWatchedPage > 1)
						iWatchedPage--;

				} else {
					if (watchedMePage > 1)
						watchedMePage--;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.d(TAG, "_parseUserData() end.");
	}

	/**
	 * Wires the radio group and creates both adapters over the row lists, mapping the keys
	 * "UserPic", "UserName" and "Time" to the item views.
	 */
	private void initView() {
		Log.d(TAG, "_initView() start");
		filterGroup = (RadioGroup) activity.findViewById(R.id.radioGroup);
		filterGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.byLook:
							currentMode = MODE_WATCHED_ME;
							listView.setAdapter(watchedMeAdapter);

							// Fetches only while the list is empty, so switching back and forth
							// reuses rows already loaded.
							if (watchedMeUsers.size() < 1) {
								getWatchedMeUsers();
							}

							break;

						case R.id.lookUser:
							currentMode = MODE_I_WATCHED;
							listView.setAdapter(iWatchedAdapter);

							if (iWatchedUsers.size() < 1) {
								getIWatchedUsers();
							}

							break;
						}
					}
				});

		iWatchedAdapter = new MappedListAdapter(activity, iWatchedItems,
				R.layout.footprint_item, new String[] { "UserPic", "UserName",
						"Time" },
				new int[] { R.id.imageUserPic, R.id.userName,
						R.id.textCommentTime });

		watchedMeAdapter = new MappedListAdapter(activity, watchedMeItems,
				R.layout.footprint_item, new String[] { "UserPic", "UserName",
						"Time" },
				new int[] { R.id.imageUserPic, R.id.userName,
						R.id.textCommentTime });

		listView = (MultiColumnPullToRefreshListView) activity
				.findViewById(R.id.ListData);
		listView.setColumn(1);
		Log.d(TAG, "_initView() end");
	}

	/**
	 * Requests one page for the first list; a successful reply is parsed as MODE_I_WATCHED
	 * whatever mode is selected by then.
	 */
	private void getIWatchedUsers() {
		Log.d(TAG, "_getIWatchedUser() start.");

		WhoIWatchedRequest request = new WhoIWatchedRequest();
		request.start(new RequestCallback() {
			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				// request failed
				Message msg = new Message();
				msg.arg1 = 2;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject data) {
				parseUserData(data, MODE_I_WATCHED);
			}
		}, pageSize, iWatchedPage);

		Log.d(TAG, "_getIWatchedUser() end.");
	}

	/**
	 * Works as getIWatchedUsers does, for the second list and with its own page counter.
	 */
	private void getWatchedMeUsers() {
		Log.d(TAG, "_getWatchedMeUser() start.");

		WhoWatchedMeRequest request = new WhoWatchedMeRequest();
		request.start(new RequestCallback() {
			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();
				// request failed
				Message msg = new Message();
				msg.arg1 = 2;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject data) {
				parseUserData(data, MODE_WATCHED_ME);
			}
		}, pageSize, watchedMePage);

		Log.d(TAG, "_getWatchedMeUser() end.");
	}

}
