/*
 * Shows a paged, pull-to-refresh list of friend notices and opens other pages when a row, its join
 * button or a picture is tapped. onCreateView builds the adapter over feedList, wires the
 * listeners and requests page 0. updateNetworkView sends FriendsNewsFeedRequest; its callback
 * either posts parseFeedList and a what=1 message to the handler, or sends it what=2 with an error
 * text, and the handler then updates the list and the loading, reload and empty views. feedList
 * and raceBoardList grow in step, one entry per row, so a row's tag index works in both.
 * loadDataType tells the handler whether a refresh or a load-more finished.
 */
package com.cysanix.pai.saitu.app.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cysanix.pai.saitu.fragment.BaseFragment;
import com.cysanix.pai.saitu.ui.RefreshListView;
import com.cysanix.pai.saitu.ui.SelfAdaptGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsFragment extends BaseFragment implements View.OnClickListener,
		RefreshListView.OnRefreshListener {
	/**
	 * The log tag is taken from NewsfeedPage, so this fragment's log lines appear under that class
	 * name.
	 */
	protected static final String TAG = NewsfeedPage.class.getSimpleName();

	/** 站内信集合 */
	private ArrayList<NewsfeedData> newsfeedDataList = null;

	/**
	 * Parallel to feedList: entry i holds the album BoardDetail of row i, or null when that row
	 * had no albumid.
	 */
	private ArrayList<BoardDetail> raceBoardList = new ArrayList<BoardDetail>();

	private ArrayList<NoticeData> feedList = new ArrayList<NoticeData>();
	/** 列表 */
	private RefreshListView listView = null;
	/** listAdapater */
	private FriendMessageAdapter feedAdapter = null;
	/** 加载 */
	private RelativeLayout loadingLayout = null;
	/** 重新加载 */
	private TextView reloadText = null;
	/** 空列表展示 */
	private TextView emptyText = null;

	/** 分页加载 */
	private int pageIndex = 0;
	/**
	 * Rows per page; also the threshold the handler uses to decide whether another page may exist.
	 */
	private int pageSize = 20;
	private boolean hasMore = false;

	private final int LOAD_TYPE_NONE = 0; // 无状态
	private final int LOAD_TYPE_REFRESH = 1; // 刷新数据
	private final int LOAD_TYPE_MORE = 2; // 加载下一页的数据
	/** 加载数据类型 */
	private int loadDataType = LOAD_TYPE_NONE;
	/**
	 * Scratch slot for the row being parsed in parseFeedList; after a parse it holds the last
	 * row's board.
	 */
	private BoardDetail currentRaceBoard = null;

	private ArrayList<PinData> photoList = new ArrayList<PinData>();

	/**
	 * Set in onAttach and used by the handler and listeners as the Context; the handler calls
	 * isFinishing on it, so messages must not arrive before attachment.
	 */
	private Activity activity = null;

	private LinearLayout rootLayout = null;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arriving while the activity is finishing are dropped, so no views are
			// touched during teardown.
			if (msg == null || activity.isFinishing()) {
				return;
			}
			String errorStr = (String) msg.obj;

			switch (msg.what) {
			case 1:
				resetListState();
				if (feedAdapter != null)
					feedAdapter.notifyDataSetChanged();
				// A full last page suggests more rows. With pageSize 20 on page 0, 20 rows give 20
				// >= 20, so hasMore is true, while 13 rows leave it false; on page 1, 40 rows are
				// needed.
				if (feedList.size() >= (pageIndex + 1) * pageSize) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				listView.setLoadComplete(!hasMore);
				if (feedList.size() <= 0) {
					loadingLayout.setVisibility(View.GONE);
					reloadText.setVisibility(View.GONE);
					emptyText.setVisibility(View.VISIBLE);
				} else {
					loadingLayout.setVisibility(View.GONE);
					reloadText.setVisibility(View.GONE);
					emptyText.setVisibility(View.GONE);
				}
				break;
			// 获取数据失败
			case 2:
				// onLoadMore already advanced pageIndex, so a failed load-more steps it back; for
				// example 2 returns to 1, and the next load-more asks for page 2 again.
				if (LOAD_TYPE_MORE == loadDataType) {
					--pageIndex;
				}
				resetListState();
				loadingLayout.setVisibility(View.GONE);
				reloadText.setVisibility(View.VISIBLE);
				emptyText.setVisibility(View.GONE);
				Toast.makeText(activity, errorStr, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
			Log.d(TAG, "_onMessage() end.");
		}
	};

	private void updateNetworkView() {
		Log.d(TAG, "_getSceneData() start.");
		FriendsNewsFeedRequest feedRequest = new FriendsNewsFeedRequest();
		feedRequest.start(new RequestCallback() {

			@Override
			public void onError(Exception ex) {
				ex.printStackTrace();

				Message msg = new Message();
				msg.what = 2;
				msg.obj = "网络异常，请重试！";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(final JSONObject json) {
				Log.d(TAG, "onData data=" + json);

				if (json != null) {
					// A reply with no result field, or a positive one, counts as success; a null
					// reply or a result of zero or below falls through to the what=2 failure
					// message.
					if (!json.has("result") || json.optInt("result") > 0) {
						// Posting runs the parse on the handler's thread, and the what=1 message
						// is queued only after feedList has changed.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// Pages after the first are appended; page 0 replaces feedList.
								parseFeedList(json, pageIndex > 0);
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						});
						return;
					} else {
						int resultCode = json.optInt("result");
						if (resultCode <= 0) {
							Log.e(TAG, "getRaceUserList onData resultCode:"
									+ resultCode);
						}
					}
				}

				Message msg = new Message();
				msg.what = 2;
				msg.obj = "获取失败，请重试！";
				handler.sendMessage(msg);
			}

		}, pageIndex, pageSize);
		Log.d(TAG, "_getSceneData() end.");
	}

	/**
	 * Fills feedList and raceBoardList from the reply's list array. Returns false for a null
	 * object or a result of zero or below, true once a list array was read, and false when list is
	 * missing, by which time a non-append call has already cleared both lists.
	 */
	private boolean parseFeedList(JSONObject jsonObj, boolean append) {
		if (jsonObj != null) {
			if (jsonObj.has("result")) {
				int resultCode = jsonObj.optInt("result");
				if (resultCode <= 0) {
					Log.e(TAG, "getRaceUserList onData resultCode:" + resultCode);
					return false;
				}
			}

			// Both lists are cleared together to keep their indexes aligned.
			if (!append) {
				feedList.clear(); // 非分页模式，清掉以前的数据
				raceBoardList.clear();
			}

			JSONArray dataArr = jsonObj.optJSONArray("list");
			if (dataArr != null) {
				for (int i = 0; i < dataArr.length(); ++i) {
					JSONObject jobj = dataArr.optJSONObject(i);
					// Null elements of the array are skipped in both lists, so they do not shift
					// indexes.
					if (jobj != null) {

						
						NoticeData saiTudata = new NoticeData();
						currentRaceBoard = null;
						
						// Fields go into NoticeData slots by use: create_time to address, msgtype
						// to level, the sender id to website, nickname to phone and avatarurl to
						// email; the content listener reads phone and website back as user name
						// and id.
						if (jobj.has("create_time")) {
							String createtime = jobj
									.optString("create_time");
							saiTudata.setAddress(createtime);
						}
						if (jobj.has("msgtype")) {
							int nMsgType = jobj
									.optInt("msgtype");
							saiTudata.setLevel(nMsgType);
						}

						// 解析msgextras
						if (jobj.has("msgextras")) {
							JSONObject msgExtraObj = jobj
									.optJSONObject("msgextras");
							// Pictures and album data are parsed only inside this fromuser block,
							// so a row without a fromuser object keeps no pictures and gets a null
							// board.
							if (msgExtraObj.has("fromuser")) {
								JSONObject fromObj = msgExtraObj
										.optJSONObject("fromuser");
								if (fromObj.has("userid")) {
									String baiduid = fromObj
											.optString("userid");
									saiTudata.setWebsite(baiduid);
								}
								// When both userid and id are present, id is written last and
								// wins.
								if (fromObj.has("id")) {
									String baiduid = fromObj
											.optString("id");
									saiTudata.setWebsite(baiduid);
								}
								if (fromObj.has("nickname")) {
									// nickname
									String nickname = fromObj
											.optString("nickname");
									saiTudata.setPhone(nickname);
								}

								if (fromObj.has("avatarurl")) {
									String avatarurl = fromObj
											.optString("avatarurl");
									saiTudata.setEmail(avatarurl);
								}
								

								// Levels 4 and 5 carry a single picinfo object, turned into one
								// InfoBean with id in title, the full url in content and the
								// thumbnail url in subtitle.
								if ((saiTudata.getLevel() == 5 ||saiTudata.getLevel() == 4) && msgExtraObj.optJSONObject("picinfo") != null) {

									
									JSONObject picinfoObj = msgExtraObj
											.optJSONObject("picinfo");
									InfoBean info = new InfoBean();
									if (picinfoObj.has("id")) {
										String picinfoID = picinfoObj.optString("id"); 
										info.setTitle(picinfoID);
									}
									if (picinfoObj.has("pictureurl")) {
										String picinfoURL = picinfoObj
												.optString("pictureurl");
										info.setContent(picinfoURL);
									}
									if (picinfoObj.has("pictureurl_thumbnail")) {
										String picinfoURL = picinfoObj
												.optString("pictureurl_thumbnail");
										info.setSubtitle(picinfoURL);
									}

									saiTudata.replies.add(info);
								}
								
								// Level 1 carries a picinfos array; each non-null element becomes
								// one InfoBean, in array order, with the same field layout.
								if (saiTudata.getLevel() == 1) {

									
									JSONArray picinfoObjArray = msgExtraObj
											.optJSONArray("picinfos");
									
									if (picinfoObjArray != null) {
										
										for(int index=0; index<picinfoObjArray.length(); index++){
									
											JSONObject picinfoObj = picinfoObjArray.optJSONObject(index);
											if(picinfoObj != null){
												
												
												InfoBean info = new InfoBean();
												if (picinfoObj.has("id")) {
													String picinfoID = picinfoObj.optString("id"); 
													info.setTitle(picinfoID);
												}
												if (picinfoObj.has("pictureurl")) {
													String picinfoURL = picinfoObj
															.optString("pictureurl");
													info.setContent(picinfoURL);
												}
												if (picinfoObj.has("pictureurl_thumbnail")) {
													String picinfoURL = picinfoObj
															.optString("pictureurl_thumbnail");
													info.setSubtitle(picinfoURL);
												}

												saiTudata.replies.add(info);
												
												
											}
										}
									
										
									}

									
								
								}

								if (msgExtraObj.has("albuminfo")) {
									JSONObject albuminfoObj = msgExtraObj
											.optJSONObject("albuminfo");
									if (albuminfoObj.has("name")) {
										String picinfoURL = albuminfoObj
												.optString("name"); 
										saiTudata.setCover(picinfoURL);
									}
									if (albuminfoObj.has("albumid")) {
										// currentRaceBoard is reset for each row and only set when an
										// albumid is present, so rows without one get null.
										currentRaceBoard = new BoardDetail();
										currentRaceBoard.title = albuminfoObj
												.optString("albumid");
									}
								}
								
								
								
							}
						}
						// The board is added even when null, so raceBoardList stays the same
						// length as feedList.
						raceBoardList.add(currentRaceBoard);
						feedList.add(saiTudata);
					}
				}
				return true;
			}
		}

		return false;
	}

	/** 重置list的状态 */
	private void resetListState() {
		Log.d(TAG, "resetListState mLoadDataType:" + loadDataType);
		// A refresh must also tell the list its refresh finished via onRefreshComplete; a
		// load-more only clears its type.
		if (loadDataType == LOAD_TYPE_REFRESH) {
			loadDataType = LOAD_TYPE_NONE;
			listView.onRefreshComplete();
		} else if (LOAD_TYPE_MORE == loadDataType) {
			loadDataType = LOAD_TYPE_NONE;
		}
		listView.setLoadComplete(!hasMore);
	}

	@Override
	protected void onNetworkChanged(boolean isNetworkConnected) {

	}

	@Override
	public void onRefresh() {
		// The type is set before the request so the handler knows which list state to finish.
		loadDataType = LOAD_TYPE_REFRESH;
		pageIndex = 0;
		this.updateNetworkView();
	}

	@Override
	public void onLoadMore() {
		loadDataType = LOAD_TYPE_MORE;
		// pageIndex moves ahead before the request; the handler's failure branch moves it back.
		++pageIndex;
		this.updateNetworkView();
	}

	/******************* 生命周期函数 ********************/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		Log.d(TAG, TAG + "onAttach");
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootLayout = (LinearLayout) inflater.inflate(R.layout.newsfeed_page,
				container, false);

		((LinearLayout) rootLayout
				.findViewById(R.id.left_lay)).setVisibility(View.GONE);

		((TextView) rootLayout
				.findViewById(R.id.middle_text))
				.setText(getString(R.string.exhibition));

		listView = (RefreshListView) rootLayout
				.findViewById(R.id.newsfeed_list);
		listView.setVisibility(View.VISIBLE);
		listView.setOnRefreshListener(this, 18);
		listView.setLoadComplete(!hasMore);

		feedAdapter = new FriendMessageAdapter(activity, feedList);

		listView.setAdapter(feedAdapter);

		// add button listener
		feedAdapter.setJoinClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button's tag holds its row index, used directly in raceBoardList; a row
				// without an albumid yields a null board that is still serialized and sent to
				// RacePage.
				int index = (Integer) v.getTag();
				BoardDetail newPress = raceBoardList.get(index);
				Gson gson = new Gson();
				Intent intent = new Intent(activity, RacePage.class);
				intent.putExtra("in_race_board_data", gson.toJson(newPress));
				activity.startActivity(intent);
			}

		});

		feedAdapter.setContentClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int index = (Integer) v.getTag();
				// Unlike the join listener, this one checks the index against feedList before
				// opening the sender's HisPage.
				if (index < feedList.size()) {
					NoticeData saiTudata = feedList.get(index);
					Intent intent = new Intent();
					intent.setClass(activity, HisPage.class);
					intent.putExtra("userName", saiTudata.getPhone());
					intent.putExtra("userId", saiTudata.getWebsite());
					startActivity(intent);
				}
			}

		});

		feedAdapter.setGridItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (parent != null) {
					SelfAdaptGridView grid = (SelfAdaptGridView) parent;
					if (grid != null) {
						// The grid's tag holds the row index; photoList is rebuilt from that row's
						// InfoBeans, mapping title, content and subtitle back to id, photoUrl and
						// thumbnailUrl.
						int index = (Integer) grid.getTag();
						NoticeData saiTudata = feedList.get(index);
						ArrayList<InfoBean> photoid = saiTudata.replies;
						photoList.clear();

						for (int i = 0; i < photoid.size(); i++) {
							PinData pinData = new PinData();
							pinData.id = photoid.get(i).getTitle();
							pinData.photoUrl = photoid.get(i).getContent();
							pinData.thumbnailUrl = photoid.get(i).getSubtitle();
							photoList.add(pinData);
						}

						// Level 4 rows open PhotoDetailPage and every other level opens
						// PreviewPage; both get the tapped cell position as index and the photo
						// list as JSON.
						if (feedList.get(index).getLevel() == 4) {
							Gson gson = new Gson();
							Intent intent = new Intent(activity,
									PhotoDetailPage.class);
							intent.putExtra("index", position);
							intent.putExtra("list", gson.toJson(photoList));
							intent.putExtra("friendJoinMsg", true);
							startActivity(intent);
						} else {
							Gson gson = new Gson();
							Intent intent = new Intent(activity,
									PreviewPage.class);
							intent.putExtra("index", position);
							intent.putExtra("list", gson.toJson(photoList));
							intent.putExtra("friendJoinMsg", true);
							startActivity(intent);
						}
					}
				}
			}

		});

		loadingLayout = (RelativeLayout) rootLayout
				.findViewById(R.id.loadingLay);
		emptyText = (TextView) rootLayout.findViewById(R.id.list_empty);
		reloadText = (TextView) rootLayout.findViewById(R.id.reload_text);

		reloadText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reload starts again from page 0, which replaces the list.
				pageIndex = 0;
				updateNetworkView();
				loadingLayout.setVisibility(View.VISIBLE);
				reloadText.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}

		});

		// Until the first reply arrives, only the loading view is visible.
		loadingLayout.setVisibility(View.VISIBLE);
		reloadText.setVisibility(View.GONE);
		emptyText.setVisibility(View.GONE);

		this.updateNetworkView();

		//标记掉用户的加入赛单的未读状态
		{
			int actions[] = new int[1];
			actions[0] = 15;
			
			MsgDatabaseHelper  msgDatabaseHelper =  MsgDatabaseHelper.getInstance();
			msgDatabaseHelper.updateReadStatusByActions(actions,1);
		}
		
		
		Log.d(TAG, "_initView() end.");

		return rootLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, TAG + "onDestroy");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, TAG + "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, TAG + "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, TAG + "onStop");
	}
}
