/*
 * Presents the friends feed inside the BasePage framework. initPage builds the views and starts
 * the first request, and FriendsNewsFeedRequest fetches page pageIndex of pageSize items. Parsing
 * is posted to messageHandler, and onMessage acts on the codes 1 and 2 that the request callbacks
 * send by updating the adapter, hasMore and the loading, empty and reload views. Pull-to-refresh
 * and load-more set loadDataType and pageIndex before each request, and resetListState clears the
 * type once a reply is handled. No item click listeners are set on the adapter here; the back key
 * and the back area close the window.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.InfoBean;
import com.cysanix.pai.saitu.adapter.FriendMessageAdapter;
import com.cysanix.pai.saitu.api.FriendsNewsFeedRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.NewsfeedData;
import com.cysanix.pai.saitu.data.NoticeData;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.ui.RefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BasePage version of the friends feed; each reply is parsed and replaces the list, or is
 * appended to it on load-more.
 */
public class NewsfeedPage extends BasePage implements RefreshListView.OnRefreshListener {
	protected static final String logTag = NewsfeedPage.class.getSimpleName();

	private ArrayList<NewsfeedData> newsData = null;

	private ArrayList<NoticeData> feedItems = new ArrayList<NoticeData>();
	private RefreshListView listView = null;
	private FriendMessageAdapter adapter = null;
	private RelativeLayout loadingLayout = null;
	private TextView reloadText = null;
	private TextView emptyText = null;
	/**
	 * Zero-based page to request. onLoadMore raises it first, and a failed load-more lowers it
	 * again.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = false;
	private final int loadTypeInit = 0;
	private final int loadTypeRefresh = 1;
	private final int loadTypeMore = 2;
	/**
	 * The success runnable reads this to decide whether to append, and resetListState returns it
	 * to loadTypeInit.
	 */
	private int loadDataType = loadTypeInit;
	private BoardDetail currentAlbum = null;
	/**
	 * Gains one PinData per parsed picture, with the same URLs as the InfoBean added to that
	 * item's replies.
	 */
	private ArrayList<PinData> photos = new ArrayList<PinData>();

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag, "_onWindowResult() start.");
		Log.d(logTag, "_onWindowResult() end.");

	}

	@Override
	protected void initPage(Bundle savedInstanceState) {
		getIntent();
		initView();
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed: it closes the window and returns true. Any other key
		// returns false, meaning it is not handled here.
		boolean isHandled = true;
		Log.d(logTag, "_onKeyDown() start.");
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				closeWindow(true);
				break;
			default:
				isHandled = false;
				break;
		}
		Log.d(logTag, "_onKeyDown() end");
		return isHandled;
	}

	@Override
	protected void refreshOnResume() {
	}

	private void initView() {
		Log.d(logTag, "_initView() start.");

		setContentView(R.layout.newsfeed_page);
		((LinearLayout) findViewById(R.id.left_lay)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeWindow(true);
			}
		});

		((TextView) findViewById(R.id.middle_text)).setText(getString(R.string.friends_newsfeed));
		listView = (RefreshListView) findViewById(R.id.newsfeed_list);
		listView.setVisibility(View.VISIBLE);
		listView.setOnRefreshListener(this, 18);
		listView.setLoadComplete(!hasMore);

		adapter = new FriendMessageAdapter(this, feedItems);
		listView.setAdapter(adapter);

		adapter = new FriendMessageAdapter(this, feedItems);
		listView.setAdapter(adapter);

		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
		emptyText = (TextView) findViewById(R.id.list_empty);
		reloadText = (TextView) findViewById(R.id.reload_text);
		// Restarts at page 0. After a failure, resetListState has already set loadDataType back to
		// loadTypeInit, so the reply replaces the list.
		reloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pageIndex = 0;
				loadSceneData();
				loadingLayout.setVisibility(View.VISIBLE);
				reloadText.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}
		});
		// The page stays in the loading state until the first reply arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		reloadText.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);

		loadSceneData();

		int types[] = {15};
		MsgDatabaseHelper.getInstance().updateReadStatusByActions(types, 1);
		Log.d(logTag, "_initView() end.");
	}

	/**
	 * Sends one request for the current page. A failure sends code 2 with text in obj. A success
	 * posts a runnable that parses and then sends code 1, so code 1 is queued only after feedItems
	 * holds the new rows.
	 */
	private void loadSceneData() {
		Log.d(logTag, "_getSceneData() start.");
		new FriendsNewsFeedRequest().start(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络异常，请重试！";
				messageHandler.sendMessage(msg);

			}

			@Override
			public void onSuccess(final JSONObject data) {
				Log.d(logTag, "onData data=" + data);
				if (data != null) {
					// Success means no result field or a positive result; for example, result 0
					// goes to the failure message below.
					if (!data.has("result") || (data.has("result") && data.optInt("result") > 0)) {
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								// isMore follows the load type, so load-more appends the later
								// page to the list.
								parseFeedList(data, loadDataType == loadTypeMore);
								Message msg = new Message();
								msg.what = 1;
								messageHandler.sendMessage(msg);
							}
						});
						return;
					} else {
						int errCode = data.optInt("result");
						Log.e(logTag, "getRaceUserList onData resultCode:" + errCode);
					}
				}
				// Reached for a null reply or a result of zero or below.
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "获取失败，请重试！";
				messageHandler.sendMessage(msg);
			}

		}, pageIndex, pageSize);
		Log.d(logTag, "_getSceneData() end.");
	}

	/**
	 * Builds one NoticeData per non-null list entry: address is create_time, phone the nickname,
	 * email the avatar URL, replies the picinfos pictures and cover the album name. Returns true
	 * only when result was absent or positive and a list array was present.
	 */
	private boolean parseFeedList(JSONObject data, boolean isMore) {
		boolean isResultOK = false;
		if (data != null) {
			if (data.has("result")) {
				int errCode = data.optInt("result");
				// A non-positive result returns before clearing, so the current rows stay.
				if (errCode <= 0) {
					Log.e(logTag, "getRaceUserList onData resultCode:" + errCode);
					return isResultOK;
				}
			}
			if (!isMore)
				feedItems.clear();
			JSONArray list = data.optJSONArray("list");
			if (list != null) {
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					if (item != null) {
						NoticeData notice = new NoticeData();
						String createTime = null;
						if (item.has("create_time")) {
							createTime = item.optString("create_time");
							notice.setAddress(createTime);
						}

						if (item.has("msgextras")) {
							JSONObject msgExtras = item.optJSONObject("msgextras");
							if (msgExtras.has("fromuser")) {
								JSONObject fromuser = msgExtras.optJSONObject("fromuser");
								if (fromuser.has("nickname")) {
									notice.setPhone(fromuser.optString("nickname"));
								}
								if (fromuser.has("avatarurl")) {
									notice.setEmail(fromuser.optString("avatarurl"));
								}

								{
									// The local array named photos shadows the field, so the field
									// is reached as this.photos below. Each picture adds an
									// InfoBean with content as the full URL and subtitle as the
									// thumbnail, plus a matching PinData.
									JSONArray photos = msgExtras.optJSONArray("picinfos");
									if (photos != null) {
										notice.replies.clear();
										for (int j = 0; j < photos.length(); j++) {
											JSONObject photo = photos.optJSONObject(j);
											if (photo != null) {
												InfoBean info = new InfoBean();
												PinData pin = new PinData();
												if (photo.has("id")) pin.id = photo.optString("id");
												if (photo.has("pictureurl")) {
													info.setContent(photo.optString("pictureurl"));
													pin.photoUrl = photo.optString("pictureurl");
												}
												if (photo.has("pictureurl_thumbnail")) {
													info.setSubtitle(photo.optString("pictureurl_thumbnail"));
													pin.thumbnailUrl = photo.optString("pictureurl_thumbnail");
												}
												notice.replies.add(info);
												this.photos.add(pin);
											}
										}
									}
								}
								if (msgExtras.has("albuminfo")) {
									JSONObject albuminfo = msgExtras.optJSONObject("albuminfo");
									if (albuminfo.has("name")) {
										notice.setCover(albuminfo.optString("name"));
									}
									if (albuminfo.has("albumid")) {
										// currentAlbum keeps only the last album seen; this class
										// does not store one per item.
										currentAlbum = new BoardDetail();
										currentAlbum.title = albuminfo.optString("albumid");

									}
								}

							}
						}
						feedItems.add(notice);
					}
				}
				// Reached even for an empty list array, which after a non-more load leaves the
				// list empty.
				isResultOK = true;
			}
		}
		return isResultOK;
	}

	/**
	 * reset list status: refreshing or loading
	 */
	private void resetListState() {
		// A refresh also ends the pull indicator through onRefreshComplete, while load-more only
		// clears the type. hasMore here still holds the previous reply's value.
		Log.d(logTag, "resetListState mLoadDataType:" + loadDataType);
		if (loadDataType == loadTypeRefresh) {
			loadDataType = loadTypeInit;
			listView.onRefreshComplete();
		} else if (loadTypeMore == loadDataType) {
			loadDataType = loadTypeInit;
		}
		listView.setLoadComplete(!hasMore);
	}

	@Override
	public void onRefresh() {
		// Restarts at page 0, so the reply replaces the list.
		loadDataType = loadTypeRefresh;
		pageIndex = 0;
		loadSceneData();
	}

	@Override
	public void onLoadMore() {
		loadDataType = loadTypeMore;
		// Advances the page before requesting it; code 2 rolls it back.
		pageIndex++;
		loadSceneData();
	}

	@Override
	protected void onMessage(Message msg) {
		Log.d(logTag, "_onMessage() start msg = " + msg.arg1);
		// Null messages and messages arriving while the activity finishes are ignored.
		if (msg != null && !isFinishing()) {
			String errMsg = (String) msg.obj;
			switch (msg.what) {
				// Parsing has already run. With pageSize 20 and pageIndex 0, a 20-item reply sets
				// hasMore, and 12 items clear it.
				case 1:
					resetListState();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					if (feedItems.size() >= (pageIndex + 1) * pageSize) {
						hasMore = true;
					} else {
						hasMore = false;
					}
					listView.setLoadComplete(!hasMore);
					if (feedItems.size() <= 0) {
						loadingLayout.setVisibility(View.GONE);
						reloadText.setVisibility(View.GONE);
						emptyText.setVisibility(View.VISIBLE);
					} else {
						loadingLayout.setVisibility(View.GONE);
						reloadText.setVisibility(View.GONE);
						emptyText.setVisibility(View.GONE);
					}
					break;
				case 2:
					// Undoes onLoadMore's increment so the next load-more asks for the same page.
					// For example, a failed request for page 3 leaves pageIndex at 2.
					if (loadDataType == loadTypeMore) {
						pageIndex--;
					}
					resetListState();
					loadingLayout.setVisibility(View.GONE);
					reloadText.setVisibility(View.VISIBLE);
					emptyText.setVisibility(View.GONE);
					// Shows the error text from obj; duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(NewsfeedPage.this, errMsg, 0).show();
					break;
			}
		}

		Log.d(logTag, "_onMessage() end.");
	}
}
