/*
 * Shows one of three contact lists (friends, follows or fans), picked by the "friendstype" extra,
 * in a pull-to-refresh list with rounded avatars. initPage picks the source of the rows. When the
 * matching AppConfig reload flag is set, or the local store has no rows of that type, loadFriends
 * asks the server; otherwise the rows are rebuilt from ChatDataManager. A server reply is parsed
 * into BoardListData rows and handed to the UI thread through messageHandler; it is also written
 * to ChatDataManager as UserInfo2 records tagged with the type and the current user's uid. Tapping
 * a row opens HisPage, and a result code of 1 from it starts a new fetch.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.UserListAdapter;
import com.cysanix.pai.saitu.api.ContactListRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.ChatDataManager;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.database.UserInfo2;
import com.cysanix.pai.saitu.ui.RefreshListView;
import com.cysanix.pai.saitu.util.AppConfig;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.utils.DefUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系人分类列表：关注，朋友，粉丝
 */
public class FriendsPage extends BasePage implements RefreshListView.OnRefreshListener {
	private final String TAG = FriendsPage.class.getSimpleName();
	protected RelativeLayout topNavLayout;
	protected LinearLayout leftLayout;
	protected TextView middleText;
	protected FrameLayout rightBarLayout;
	protected ImageView rightImage;
	protected RefreshListView friendsList;
	protected UserListAdapter adapter;
	private List<BoardListData> users = new ArrayList<BoardListData>();

	private int friendsType = 0;
	private int loadState = 0;
	private boolean needReload = true;

	private RelativeLayout loadingLayout = null;
	private TextView reloadText = null;
	private TextView emptyText = null;
	private ProgressBar loadingProgress;

	private TextView leftBackText;
	private boolean refreshDisabled = false;

	// 默认加载状态
	private final int defaultLoadState = 1;

	/**
	 * Scratch reference, set to each new row while a reply is parsed; once parsing ends it still
	 * points at the last row built.
	 */
	private BoardListData currentUser = null;

	// Display options for rounded user avatars
	DisplayImageOptions avatarOptions;

	public FriendsPage() {
		// Avatars show default_user_pic while loading, when loading fails and when the URL is
		// empty. Images are cached in memory and on disk and drawn with corners rounded by the
		// displayer's value of 10.
		avatarOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_pic)
		        .showImageOnFail(R.drawable.default_user_pic).showImageOnLoading(R.drawable.default_user_pic)
		        .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
		        .bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new RoundedBitmapDisplayer(10)).build();
	}

	/**
	 * Looks up every view before initTitle and any load run, since both read these fields. The
	 * click handler reads the friendsType parameter, while initTitle reads the field of the same
	 * name.
	 */
	private void initView(int friendsType) {
		setContentView(R.layout.friends_page);

		topNavLayout = (RelativeLayout) findViewById(R.id.top_nav);
		leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		middleText = (TextView) findViewById(R.id.middle_text);
		rightBarLayout = (FrameLayout) findViewById(R.id.bar_right);
		rightImage = (ImageView) rightBarLayout.findViewById(R.id.right_img);

		loadingLayout = (RelativeLayout) findViewById(R.id.Rl_firendspage_loadingLay);
		emptyText = (TextView) findViewById(R.id.Tv_friendspage_empty);
		reloadText = (TextView) findViewById(R.id.Tv_friendspage_reload);
		loadingProgress = (ProgressBar) findViewById(R.id.Pb_friendspage_loading);

		friendsList = (RefreshListView) findViewById(R.id.friends_list);
		leftBackText = (TextView) findViewById(R.id.left_back);
		friendsList.setOnRefreshListener(this, 15);
		friendsList.setRefreshEnable(!refreshDisabled);
		adapter = new UserListAdapter(FriendsPage.this, friendsType);
		friendsList.setAdapter(adapter);
		// From here on users is the list the adapter returns. Code that changes it then calls
		// notifyDataSetChanged so the list view redraws.
		users = adapter.getUsers();

		friendsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
			        long id) {
				// Position 0 opens nothing and later positions are shifted down by one, so a tap
				// at position 3 opens users.get(2).
				if (0 < pos) {
					Intent intent = new Intent(FriendsPage.this, HisPage.class);
					// HisPage gets the fields under the names it reads: the nickname kept in phone
					// as userName, uid as userId, the gender kept in isOwner, and sourceName as
					// class.
					intent.putExtra("userName", users.get(pos - 1).phone);
					intent.putExtra("userId", users.get(pos -1 ).uid);
					intent.putExtra("gender", users.get(pos - 1).isOwner);
					intent.putExtra("class",users.get(pos - 1).sourceName);
					intent.putExtra("friendstype", friendsType);
					// Uses request code 2, but onActivityResult checks only the result code.
					startActivityForResult(intent, 2);
				}
			}
		});
		initTitle();
	}

	private void initTitle() {
		leftLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeWindow(true);
			}
		});
		rightBarLayout.setVisibility(View.VISIBLE);
		// Any type other than normal or attend gets the fans title.
		if (friendsType == DefUtil.FRIENDS_TYPE_NORMAL) {
			middleText.setText(R.string.friends);
		} else if (friendsType == DefUtil.FRIENDS_TYPE_ATTEND) {
			middleText.setText(R.string.follow);
		} else {
			middleText.setText(R.string.friend_fans);
		}
	}

	/**
	 * 请求联系人列表
	 * 
	 * @param friendsType
	 *            联系人类型
	 */
	public List<BoardListData> loadFriends(final int friendsType) {
		Log.d(TAG, "_getJson() start.");
		// The request carries the current user's uid and lang plus the list type. Both callbacks
		// make their list and view changes through tasks posted to messageHandler.
		new ContactListRequest().start(new RequestCallback() {
			@Override
			public void onSuccess(JSONObject response) {
				try {
					// A missing contacts key gives null and takes the empty-state branch. A key
					// holding an empty array yields zero rows and an empty list instead.
					String result = response.optString("contacts", null);
					if (result != null) {
						JSONArray jsonArray = new JSONArray(result);
						// The list is replaced only once a reply has arrived, so the old rows stay
						// on screen until then; the rows reach it on the UI thread.
						final List<BoardListData> loaded = new ArrayList<BoardListData>();
						for (int i = 0; i < jsonArray.length(); i++) {
							// Fields missing from an element come back from optString as empty
							// strings and from optInt as 0, so every element produces a row.
							JSONObject jobject = (JSONObject) jsonArray.get(i);
							currentUser = new BoardListData();
							// id goes into uid, nickname into phone, avatarurl into signature, the
							// thumbnail URL into secret, class into sourceName and gender into
							// isOwner. The UserInfo2 copy below and the cache branch of initPage
							// use the same mapping.
							currentUser.uid = TimeTextUtils.nullToEmpty(
							        jobject.optString("id"));
							currentUser.phone = TimeTextUtils
							        .nullToEmpty(jobject.optString("nickname"));
							currentUser.signature = TimeTextUtils
							        .nullToEmpty(jobject.optString("avatarurl"));
							currentUser.secret = TimeTextUtils
							        .nullToEmpty(jobject
							                .optString("avatarurl_thumbnail"));
							currentUser.sourceName = TimeTextUtils
							        .nullToEmpty(jobject
							                .optString("class"));
							currentUser.isOwner = jobject
							        .optInt("gender");
							loaded.add(currentUser);
						}
						// Clear and add run together in one posted task, so the list is swapped as
						// a whole.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								users.clear();
								users.addAll(loaded);
							}
						});
						if (users != null) {
							// Every parsed row is also stored locally, so a later initPage without
							// a reload flag can rebuild the list from ChatDataManager.
							for (BoardListData info : loaded) {
								UserInfo2 userInfo2 = new UserInfo2();
								long id = 0l;
								try {
									// A uid that is not a number, such as "abc", leaves the id at
									// 0 and the record is still saved.
									id = Long.parseLong(info.uid);
								} catch (NumberFormatException e) {

								}
								userInfo2.setId(id);
								userInfo2.setUserId(info.uid);
								userInfo2.setAvatarUrl(info.signature);
								userInfo2.setAvatarUrlThumbnail(info.secret);
								userInfo2.setGender(info.isOwner);
								userInfo2.setAttr13(info.keyword);
								userInfo2.setAttr1(info.channel);
								userInfo2.setAttr12(info.name);
								userInfo2.setNickname(info.phone);
								userInfo2.setStarClass(info.sourceName);
								userInfo2.setAttr5(info.extra2);
								userInfo2.setAttr10(info.tagLine);
								// The record is tagged with friendsType, the same value initPage
								// passes to getUserInfosByType. The signed-in user's uid is set as
								// its owner.
								userInfo2.setType(Integer.valueOf(friendsType));
								userInfo2.setOwnerId(SaituApplication.getInstance()
								        .getCurrentUser().uid);
								ChatDataManager.getInstance().saveUserInfo(
								        userInfo2);
							}
						}
					} else {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								// The empty message names the list type; any type other than
								// normal or attend gets the fans text.
								if (friendsType == DefUtil.FRIENDS_TYPE_NORMAL) {
									friendsList.setVisibility(View.GONE);
									emptyText
									        .setVisibility(View.VISIBLE);
									emptyText.setText(R.string.friendspage_friends);

								} else if (friendsType == DefUtil.FRIENDS_TYPE_ATTEND) {
									friendsList.setVisibility(View.GONE);
									emptyText
									        .setVisibility(View.VISIBLE);
									emptyText.setText(R.string.friendspage_attention);
								} else {
									friendsList.setVisibility(View.GONE);
									emptyText
									        .setVisibility(View.VISIBLE);
									emptyText.setText(R.string.friendspage_fans);
								}
							}
						});

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posted after both branches and also after a caught JSONException, so the refresh
				// indicator is stopped and the adapter redrawn in each of these cases.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						friendsList.onRefreshComplete();
						adapter.notifyDataSetChanged();
						if (friendsType != DefUtil.FRIENDS_TYPE_NORMAL) {
						}
					}
				});

			}

			// On a failed request the refresh indicator is completed and the list redrawn.
			@Override
			public void onError(Exception error) {
				Log.e(TAG, "loadFriends failed", error);
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						friendsList.onRefreshComplete();
						adapter.notifyDataSetChanged();
					}
				});
			}
		}, SaituApplication.getInstance().getCurrentUser().uid, SaituApplication
		        .getInstance().getCurrentUser().lang, friendsType);

		// Returns the users field itself. The rows from this request reach it only when the task
		// posted in onSuccess runs.
		return users;
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode,
	        Intent data) {

	}

	@Override
	protected void onMessage(Message msg) {

	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent != null) {
			// Without the extra the page shows the friends list, FRIENDS_TYPE_NORMAL.
			friendsType = intent.getIntExtra("friendstype", DefUtil.FRIENDS_TYPE_NORMAL);
		}
		initView(friendsType);

		// 已加载过数据，不再刷新主界面
		boolean bReloadData = false;
		// Each type's AppConfig flag is read and then cleared, so the reload it asks for happens
		// on the next opening only. Later openings use the local store.
		if (DefUtil.FRIENDS_TYPE_NORMAL == friendsType) {
			bReloadData = AppConfig.friendsNeedReload;
			Log.d(TAG, "bReloadData " + bReloadData);
			AppConfig.friendsNeedReload = false;
		} else if (DefUtil.FRIENDS_TYPE_ATTEND == friendsType) {
			bReloadData = AppConfig.followsNeedReload;
			AppConfig.followsNeedReload = false;
		} else if (DefUtil.FRIENDS_TYPE_FANS == friendsType) {
			bReloadData = AppConfig.fansNeedReload;
			AppConfig.fansNeedReload = false;
		}
		if (bReloadData) {
			loadState = 0;

			reloadData();
		} else {
			List<UserInfo2> list = ChatDataManager.getInstance()
			        .getUserInfosByType(friendsType);
			// A null result is logged as 0 and handled by the check below.
			Log.d(TAG, "_init list:" + (list != null ? list.size() : 0));
			users.clear();
			if (list != null && list.size() > 0) {
				Log.d(TAG, "List<UserInfos> list:" + list.size());

				for (UserInfo2 info : list) {
					BoardListData data = new BoardListData();
					// uid is rebuilt from the stored numeric id, so a row saved with the
					// non-numeric uid "abc" (id 0) comes back with uid "0".
					data.uid = String.valueOf(info.getId());
					data.phone = info.getNickname();
					data.signature = info.getAvatarUrl();
					data.isOwner = info.getGender();
					data.tagLine = info.getAttr10();
					data.name = info.getAttr12();
					data.channel = info.getAttr1();
					data.sourceName = info.getStarClass();
					data.extra2 = info.getAttr5();
					data.keyword = info.getAttr13();
					data.secret = info.getAvatarUrlThumbnail();
					users.add(data);
				}
				adapter.notifyDataSetChanged();

			} else {
				// An empty or null cache result falls back to a server fetch.
				loadState = 0;

				reloadData();
			}

		}

	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		switch (keyCode) {
			// Back closes the page and reports the key as handled; every other key returns false.
			case KeyEvent.KEYCODE_BACK:
				closeWindow(true);
				break;
			default:
				result = false;
				break;
		}
		return result;
	}

	@Override
	public void onRefresh() {

		// Rows are cleared and redrawn before the request, so the list stays empty until the
		// reply's rows are posted.
		users.clear();
		adapter.notifyDataSetChanged();
		loadFriends(friendsType);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	protected void refreshOnResume() {
		Log.i(TAG, "_resume()");
	}

	protected void reloadData() {
		loadState = defaultLoadState;

		users.clear();
		Log.i(TAG, SaituApplication.getInstance().getCurrentUser().uid);
		// Logs only whether lang is set, not its value.
		Log.i(TAG, "token present: "
		        + (SaituApplication.getInstance().getCurrentUser().lang != null));
		loadFriends(friendsType);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 fetches the same type again; any other code leaves the list as it is.
		if (1 == resultCode) {
			loadFriends(friendsType);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		needReload = true;
		loadState = defaultLoadState;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
