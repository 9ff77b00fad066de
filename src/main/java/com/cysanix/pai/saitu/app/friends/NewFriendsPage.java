/*
 * Shows a paged list of friend notifications. Each FriendsNewsFeedRequest asks for page pageIndex
 * of pageSize items. A successful reply is parsed on the handler's thread into feedItems and a
 * parallel albums list, and then message 1 updates the adapter and the loading, empty and reload
 * views. loadDataType records whether a request is the first load, a pull-to-refresh or a
 * load-more. That value decides whether parsing replaces or appends, and whether a failure rolls
 * pageIndex back. Tapping an item opens the sender's page, the join action opens RacePage with the
 * matching album, and tapping a photo grid opens a photo viewer with that item's pictures.
 */
package com.cysanix.pai.saitu.app.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.InfoBean;
import com.cysanix.pai.saitu.adapter.FriendMessageAdapter;
import com.cysanix.pai.saitu.api.FriendsNewsFeedRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.PhotoDetailPage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.RacePage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.NewsfeedData;
import com.cysanix.pai.saitu.data.NoticeData;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.ui.RefreshListView;
import com.cysanix.pai.saitu.ui.SelfAdaptGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewFriendsPage extends Activity implements View.OnClickListener, RefreshListView.OnRefreshListener {
	protected static final String logTag = NewsfeedPage.class.getSimpleName();
	private ArrayList<NewsfeedData> newsData = null;
	private ArrayList<BoardDetail>albums = new ArrayList<BoardDetail>();
	/**
	 * The adapter is built on this list, so it is only cleared and appended in place, never
	 * reassigned; message 1 follows each parse and calls notifyDataSetChanged.
	 */
	private ArrayList<NoticeData> feedItems = new ArrayList<NoticeData>();
	private RefreshListView listView = null;
	private FriendMessageAdapter adapter = null;
	private RelativeLayout loadingLayout = null;
	private TextView reloadText = null;
	private TextView emptyText = null;
	/**
	 * Zero-based page to request next. onLoadMore raises it before requesting, and a failed
	 * load-more lowers it again.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = false;
	private final int loadTypeInit = 0;
	private final int loadTypeRefresh = 1;
	private final int loadTypeMore = 2;
	/**
	 * onRefresh and onLoadMore set this before each request, and resetListState returns it to
	 * loadTypeInit once a reply is handled; the success runnable reads it to choose between
	 * replacing and appending.
	 */
	private int loadDataType = loadTypeInit;
	/**
	 * Scratch value while parsing one item; whatever it holds at the end of that item is appended
	 * to albums.
	 */
	private BoardDetail currentAlbum = null;
	/**
	 * Rebuilt from the tapped item's replies on each grid click, then serialized into the viewer
	 * intent.
	 */
	private ArrayList<PinData> photos = new ArrayList<PinData>();
	private Activity activity = null;
	private int selectedIndex = 0;
	/**
	 * The no-argument Handler constructor ties this to the looper of the thread that builds the
	 * activity, the main thread, so messages and posted runnables run where the adapter reads
	 * feedItems.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that lands after the page started finishing leaves the views and the toast
			// alone.
			if(msg == null || isFinishing()) {
				return ;
			}
			// Only failure messages carry text in obj; for what 1 this is null and unused.
			String errMsg = (String)msg.obj;
			switch(msg.what) {
			case 1:
				// resetListState runs before hasMore is recomputed, so the setLoadComplete call
				// below is what applies this reply's value.
				resetListState();
				if(feedItems.size() <= 0){
					showListState(1);
				} else {
					showListState(3);
				}
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
				// A full page means more may follow. With pageSize 20 and pageIndex 1, 40 or more
				// items set hasMore, while 35 items clear it.
				if(feedItems.size() >= (pageIndex+1)*pageSize){
					hasMore = true;
				} else {
					hasMore = false;
				}
				listView.setLoadComplete(!hasMore);
				if(feedItems.size() <= 0) {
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
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page. For example, a failed request for page 2 leaves pageIndex at 1.
				if(loadTypeMore == loadDataType && pageIndex > 0){
					pageIndex--;
				}
				resetListState();
				showListState(2);
				loadingLayout.setVisibility(View.GONE);
				reloadText.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				// Shows the text the callback put in obj; duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(NewFriendsPage.this, errMsg, 0).show();
				break;
			}
			Log.d(logTag, "_onMessage() end.");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsfeed_page);
		((LinearLayout) findViewById(R.id.left_lay)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NewFriendsPage.this.finish();
			}
		});
		((TextView) findViewById(R.id.middle_text)).setText(getString(R.string.dynamic));
		listView = (RefreshListView) findViewById(R.id.newsfeed_list);
		listView.setVisibility(View.VISIBLE);
		listView.setOnRefreshListener(this, 18);
		// Before any data, hasMore is false, so this passes true, the same value the handler sets
		// after a short page.
		listView.setLoadComplete(!hasMore);
		adapter = new FriendMessageAdapter(this, feedItems);
		listView.setAdapter(adapter);
		adapter.setJoinClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag holds the row position. The album at that position is
				// serialized with Gson and handed to RacePage as in_race_board_data.
				int pos = (Integer)v.getTag();
				BoardDetail board = albums.get(pos);
				Intent intent = new Intent(NewFriendsPage.this,RacePage.class);
				intent.putExtra("in_race_board_data", new Gson().toJson(board));
				startActivity(intent);
			}
		});

		adapter.setContentClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				// Opens the sender's page. parseFeedList stores the nickname in phone and the
				// sender id in website, so those become userName and userId.
				if(pos < feedItems.size()){
					NoticeData notice = feedItems.get(pos);
					Intent intent = new Intent(NewFriendsPage.this, HisPage.class);
					intent.putExtra("userName", notice.getPhone());
					intent.putExtra("userId", notice.getWebsite());
					startActivity(intent);
				}

			}
		});
		adapter.setGridItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				if (adapterView == null)
					return;
				// The grid's tag holds the feed position, and i is the tapped photo's index within
				// that item's replies.
				SelfAdaptGridView gridView = (SelfAdaptGridView) adapterView;
				if (gridView != null) {
					int pos = (Integer) gridView.getTag();
					ArrayList<InfoBean> photoList = feedItems.get(pos).replies;
					photos.clear();
					// Reverses the mapping parseFeedList used: title holds the picture id, content
					// the full URL and subtitle the thumbnail URL.
					for (int j = 0; j < photoList.size(); j++) {
						PinData pin = new PinData();
						pin.id = photoList.get(j).getTitle();
						pin.photoUrl = photoList.get(j).getContent();
						pin.thumbnailUrl = photoList.get(j).getSubtitle();
						photos.add(pin);
					}
					// Items of msgtype 4 open PhotoDetailPage and every other type opens
					// PreviewPage; both get the start index, the photo list as JSON and
					// friendJoinMsg true.
					if(feedItems.get(pos).getLevel() == 4) {
						Gson gson = new Gson();
						Intent intent = new Intent(NewFriendsPage.this, PhotoDetailPage.class);
						intent.putExtra("index", i);
						intent.putExtra("list", gson.toJson(photos));
						intent.putExtra("friendJoinMsg", true);
						startActivity(intent);
					}else {
						Gson gson = new Gson();
						Intent intent = new Intent(NewFriendsPage.this, PreviewPage.class);
						intent.putExtra("index", i);
						intent.putExtra("list", gson.toJson(photos));
						intent.putExtra("friendJoinMsg", true);
						startActivity(intent);
					}
				}
			}
		});
		loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
		emptyText = (TextView) findViewById(R.id.list_empty);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After a failure, resetListState has already put loadDataType back to
				// loadTypeInit, so the retried first page replaces the list.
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

		showListState(0);
		loadSceneData();
		int types[] = {15};
		// Runs once per creation of the page, right after the first request is started.
		MsgDatabaseHelper.getInstance().updateReadStatusByActions(types, 1);

		Log.d(logTag, "_initView() end.");
	}

	/**
	 * Starts one request for the current pageIndex and pageSize. The callback reports back only
	 * through handler: either message 2 with error text in obj, or a posted runnable that parses
	 * the data and then sends message 1.
	 */
	private void loadSceneData(){
		Log.d(logTag, "_getSceneData() start.");
		new FriendsNewsFeedRequest().start(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络异常，请重试！";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(final JSONObject data) {
				Log.d(logTag, "onData data=" + data);
				if (data != null) {
					// A reply counts as success when it has no result field or result is positive;
					// a result of 0 or -1 falls through to the failure message below.
					if (!data.has("result") || (data.has("result") && data.optInt("result") > 0)) {
						// Parsing is posted so feedItems changes on the UI thread. Message 1 is
						// sent from inside the runnable, so it is handled only after the new items
						// exist.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(loadTypeRefresh == loadDataType || loadTypeInit == loadDataType){
									parseFeedList(data, false);
								} else if(loadTypeMore == loadDataType){
									parseFeedList(data, true);
								}
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						});
						// Returning here keeps the failure message below from also being sent.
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
				handler.sendMessage(msg);
			}

		},pageIndex,pageSize);
		Log.d(logTag, "_getSceneData() end.");
	}

	/**
	 * Looks the three views up by id on each call. State 1 also sets the empty text string, and
	 * codes outside 0 to 3 change nothing.
	 */
	private void showListState(int state){
		final TextView reloadText = (TextView) findViewById(R.id.reload_text);
		final TextView emptyText = (TextView) findViewById(R.id.list_empty);
		final RelativeLayout loadingLayout = (RelativeLayout) findViewById(R.id.loadingLay);
		if(state == 0){  //loading
			loadingLayout.setVisibility(View.VISIBLE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		} else if(state == 1){  //no data
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(getString(R.string.newsfeed_empty));
		} else if(state == 2){  //error
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
		} else if(state == 3){  //normal
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the reply's list array into NoticeData rows, clearing first unless isMore. Returns
	 * true only when result was absent or positive and a list array was present. NoticeData fields
	 * are reused: address is create_time, level is msgtype, website is the sender id, phone is the
	 * nickname, email is the avatar URL and cover is the album name.
	 */
	private boolean parseFeedList(JSONObject data, boolean isMore){
		boolean isResultOK = false;
		if(data != null){
			if (data.has("result")) {
				int errCode = data.optInt("result");
				// A non-positive result returns before anything is cleared, so the shown rows stay
				// intact.
				if (errCode <= 0) {
					Log.e(logTag, "getRaceUserList onData resultCode:" + errCode);
					return isResultOK;
				}
			}
			if(!isMore) {
				feedItems.clear();
				// albums is indexed in parallel with feedItems
				albums.clear();
			}
			JSONArray list = data.optJSONArray("list");
			if(list != null){
				for(int i = 0; i < list.length(); i++){
					JSONObject item = list.optJSONObject(i);
					if(item != null){
						NoticeData notice = new NoticeData();
						currentAlbum = null;
						String createTime = null;
						if(item.has("create_time")){
							createTime = item.optString("create_time");
							notice.setAddress(createTime);
						}
						// The level must be set before the photo blocks below, which branch on it.
						if (item.has("msgtype")) {
							notice.setLevel(item.optInt("msgtype"));
						}

						if(item.has("msgextras")){
							JSONObject msgExtras = item.optJSONObject("msgextras");
							if(msgExtras.has("fromuser")){
								JSONObject fromuser = msgExtras.optJSONObject("fromuser");
								if(fromuser.has("userid")){
									notice.setWebsite(fromuser.optString("userid"));
								}
								// When both userid and id are present, id wins because it is
								// written last; in the same way avatarurl_thumbnail overrides
								// avatarurl.
								if(fromuser.has("id")){
									notice.setWebsite(fromuser.optString("id"));
								}
								if(fromuser.has("nickname")){
									notice.setPhone(fromuser.optString("nickname"));
								}
								if(fromuser.has("avatarurl")){
									notice.setEmail(fromuser.optString("avatarurl"));
								}
								if(fromuser.has("avatarurl_thumbnail")){
									notice.setEmail(fromuser.optString("avatarurl_thumbnail"));
								}
								// Types 5 and 4 carry one picture in picinfo, stored as a single
								// reply; type 1 carries an array in picinfos. Each InfoBean keeps
								// the id in title, the full URL in content and the thumbnail in
								// subtitle, which the grid click relies on.
								if((notice.getLevel() == 5 || notice.getLevel() == 4) && msgExtras.optJSONObject("picinfo") != null){
									JSONObject singlePhoto = msgExtras.optJSONObject("picinfo");
									InfoBean info = new InfoBean();
									if (singlePhoto.has("id"))
										info.setTitle(singlePhoto.optString("id"));
									if (singlePhoto.has("pictureurl")) {
										info.setContent(singlePhoto.optString("pictureurl"));
									}
									if (singlePhoto.has("pictureurl_thumbnail")) {
										info.setSubtitle(singlePhoto.optString("pictureurl_thumbnail"));
									}
									notice.replies.add(info);
								}
								if(notice.getLevel() == 1){
									JSONArray photos = msgExtras.optJSONArray("picinfos");
									if(photos != null){
										for(int j = 0; j < photos.length(); j++){
											JSONObject photo = photos.optJSONObject(j);
											if(photo != null){
												InfoBean info = new InfoBean();
												if (photo.has("id")) info.setTitle(photo.optString("id"));
												if(photo.has("pictureurl")){
													info.setContent(photo.optString("pictureurl"));
												}
												if(photo.has("pictureurl_thumbnail")){
													info.setSubtitle(photo.optString("pictureurl_thumbnail"));
												}
												notice.replies.add(info);
											}
										}
									}
								}
								if(msgExtras.has("albuminfo")){
									JSONObject albuminfo = msgExtras.optJSONObject("albuminfo");
									if(albuminfo.has("name")){
										notice.setCover(albuminfo.optString("name"));
									}
									if(albuminfo.has("albumid")){
										// currentAlbum is reset for each item, so an item without
										// an albumid gets null.
										currentAlbum = new BoardDetail();
										currentAlbum.title = albuminfo.optString("albumid");

									}
								}
							}
						}
						// Null entries in the array add to neither list, so both lists grow
						// together.
						albums.add(currentAlbum);
						feedItems.add(notice);
					}
				}
				// An empty list array still counts as success, and on a non-more load it leaves
				// both lists empty.
				isResultOK = true;
			}
		}
		return isResultOK;
	}

	/**
	 * reset list status: refreshing or loading
	 */
	private void resetListState() {
		// Only a refresh needs onRefreshComplete to end the pull indicator. Both refresh and
		// load-more return loadDataType to loadTypeInit, so a later reload counts as a first load.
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
		// Restarts from page 0, so the reply replaces the list.
		loadDataType = loadTypeRefresh;
		pageIndex = 0;
		loadSceneData();
	}

	@Override
	public void onLoadMore() {
		loadDataType = loadTypeMore;
		// Advances the page before requesting it; message 2 rolls it back on failure.
		pageIndex++;
		loadSceneData();
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(logTag, logTag + "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(logTag, logTag + "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(logTag, logTag + "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(logTag, logTag + "onStop");
	}

}
