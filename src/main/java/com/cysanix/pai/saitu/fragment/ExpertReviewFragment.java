/*
 * Shows an album's expert-review ranking in a list. onCreateView reads the album id and display
 * flags from the fragment arguments, and initView wires the list, adapter and click handlers
 * before showing the loading state and starting getScorePhotos. The request callback parses each
 * entry through parseScorePhoto into two shared lists: the full ranking, sorted and given tied
 * ranks, and the current user's own photos. It then posts a handler message whose arg1 is 3 for
 * data or 4 for an error. The handler turns that into updateView or the error state, and
 * updateView merges both lists under header rows into the adapter's own item list.
 */
package com.cysanix.pai.saitu.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.RankingAdapter;
import com.cysanix.pai.saitu.api.AlbumRankRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.UserInfoActivity;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.AscendingComparator;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.ui.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Set as the list's item click listener in initView; of the refresh callbacks, only onRefresh does
 * anything, and it reloads the ranking.
 */
public class ExpertReviewFragment extends Fragment implements
		android.widget.AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {

	protected static final String logTag = ExpertReviewFragment.class
			.getSimpleName();

	private ListView listView = null;
	private boolean hasMore = false;

	/**
	 * 评委点评人数
	 */
	private int memberCount = 0;
	/**
	 * Photo count text from the arguments, passed unchanged to the adapter as the work count.
	 */
	private String photoCount = "";

	private RankingAdapter adapter = null;
	/**
	 * Counter used while ranks are handed out in getScorePhotos; reset to 1 before each pass.
	 */
	private int nextRank = 1;
	/**
	 * Forwarded to the preview screen, and only when true.
	 */
	private boolean traceVisible = false;
	/**
	 * Forwarded to the preview screen; onCreateView overwrites it from the arguments, falling back
	 * to 0 there.
	 */
	public int albumPhotoFrom = 1;
	private RelativeLayout loadingLayout = null;
	private TextView emptyView = null;
    private TextView reloadText = null;
	/**
	 * Receives the messages posted by the request callback. It is built with no looper argument,
	 * so it runs on the thread that created the fragment, and view changes stay there whatever
	 * thread the callback uses.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg != null) {
				// Only arg1 is read: 4 shows the error state, 3 redraws the list, and any other
				// value is ignored.
				switch (msg.arg1) {
				case 4: // 错误
					showState(2);
					break;
				case 3: // 数据返回
					updateView();
					break;
				default:
					break;
				}
			}

		}
	};

    private DisplayImageOptions displayOptions = null;
	private int unusedCounter = 0;

	/**
	 * After initView this points at the adapter's own item list, so filling it in updateView
	 * changes what the adapter shows.
	 */
	protected ArrayList<PinData> displayList = new ArrayList<PinData>();

	// 我的照片的点评，显示在最前面
	protected ArrayList<PinData> myScorePhotos = new ArrayList<PinData>();

	// 全部点评照片，按排名排序
	protected ArrayList<PinData> scorePhotos = new ArrayList<PinData>();

	/**
	 * 页面数目
	 */
	private final int pageSize = 20;
	/**
	 * 起始页
	 */
	private final int startPage = 0;
	/**
	 * 最大数目
	 */
	private final int maxPhotos = 50;

	/**
	 * Builds one PinData from a list entry, setting a field only when its key is present, so
	 * absent keys keep PinData's defaults; a null entry yields an empty PinData rather than null.
	 * Some keys are read twice and the later read wins; for example, createuser_id, read after
	 * createuserinfo, decides user.userId when both exist.
	 */
	private PinData parseScorePhoto(JSONObject sqlResult) {
		Log.d(logTag, "_parserScorePhotosData() start.");
		PinData pinData = new PinData();
		if (sqlResult != null) {
            if (sqlResult.has("id"))
                pinData.id = TimeTextUtils.nullToEmpty(sqlResult.optString("id"));
			// 用户信息
            JSONObject userInfoResult = sqlResult
					.optJSONObject("createuserinfo");
			if (userInfoResult != null) {
                if (userInfoResult.has("id"))
                    pinData.user.userId = TimeTextUtils.nullToEmpty(userInfoResult
                            .optString("id"));
                if (userInfoResult.has("username"))
                    pinData.user.userName = TimeTextUtils.nullToEmpty(userInfoResult
                            .optString("username"));
                if (userInfoResult.has("description"))
                    pinData.user.description = TimeTextUtils.nullToEmpty(userInfoResult
                            .optString("description"));
                if (userInfoResult.has("username"))
                    pinData.user.userName = TimeTextUtils.nullToEmpty(userInfoResult
                            .optString("username"));
                if (userInfoResult.has("nickname"))
                    pinData.user.nickName = TimeTextUtils.nullToEmpty(userInfoResult
                            .optString("nickname"));
                if (userInfoResult.has("avatarurl"))
                    pinData.user.avatarUrl = TimeTextUtils.nullToEmpty(userInfoResult
						.optString("avatarurl"));
                if (userInfoResult.has("avatarurl_id"))
                    pinData.user.avatarUrlId = TimeTextUtils.nullToEmpty(userInfoResult
						.optString("avatarurl_id"));
			}
			// 相机信息
            if (sqlResult.has("focal_length"))
                pinData.exifInfo.focalLength = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("focal_length"));
            if (sqlResult.has("iso"))
                pinData.exifInfo.iso = TimeTextUtils.nullToEmpty(sqlResult.optString("iso"));
            if (sqlResult.has("camera"))
                pinData.exifInfo.camera = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("camera"));
            if (sqlResult.has("aperture"))
                pinData.exifInfo.aperture = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("aperture"));
            if (sqlResult.has("shutter"))
                pinData.exifInfo.shutter = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("shutter"));
            if (sqlResult.has("is_obselete"))
                pinData.isObsolete = sqlResult.optInt("is_obselete");

            if (sqlResult.has("name"))
                pinData.name = TimeTextUtils.nullToEmpty(sqlResult.optString("name"));
			if (sqlResult.has("description")) {
				pinData.description = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("description"));
                // A JSON null read with optString comes back as the text null, which is blanked
                // here so it is not shown as a caption.
                if (!TextUtils.isEmpty(pinData.description) && pinData.description.equals("null"))
					pinData.description = "";
			}
			// 照片URL
            if (sqlResult.has("pictureurl_middle")) {
				pinData.middleUrl = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("pictureurl_middle"));
				// The id and second field are derived from the URL, so they stay unset whenever
				// pictureurl_middle is absent.
				pinData.middlePathId = BitmapUtils.parseIdFromPath(pinData.middleUrl);
				pinData.middlePathSecond = BitmapUtils.parseSecondFieldFromPath(pinData.middleUrl);
			}

            if (sqlResult.has("pictureurl_thumbnail")) {
				pinData.thumbnailUrl = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("pictureurl_thumbnail"));
				pinData.thumbPathId = BitmapUtils.parseIdFromPath(pinData.thumbnailUrl);
				pinData.thumbPathSecond = BitmapUtils.parseSecondFieldFromPath(pinData.thumbnailUrl);
			}
            if (sqlResult.has("is_original"))
                pinData.isOriginal = sqlResult.optInt("is_original");
            if (sqlResult.has("album_id"))
                pinData.albumId = TimeTextUtils.nullToEmpty(sqlResult.optString("album_id"));
            if (sqlResult.has("id"))
                pinData.id = TimeTextUtils.nullToEmpty(sqlResult.optString("id"));
			// 点评信息
            if (sqlResult.has("point"))
                pinData.point = sqlResult.optInt("point");
            // The server rank is kept as sortValue; the ranking text shown is worked out later in
            // getScorePhotos from this value.
            if (sqlResult.has("rank"))
                pinData.sortValue = sqlResult.optInt("rank");

            if (sqlResult.has("create_time"))
                pinData.createTime = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("create_time"));

            if (sqlResult.has("pictureurl_id"))
                pinData.pictureUrlId = sqlResult.optInt("pictureurl_id");
            if (sqlResult.has("createuser_id"))
                pinData.user.userId = TimeTextUtils.nullToEmpty(sqlResult
                        .optString("createuser_id"));

            if (sqlResult.has("islike"))
                pinData.isLiked = sqlResult.optInt("islike");
            if (sqlResult.has("iscollect"))
                pinData.isCollected = sqlResult.optInt("iscollect");
		}

		return pinData;
	}

	/**
	 * Runs on the handler after a successful response. It chooses the empty or loaded state, then
	 * lays out mine first and all others after. A current-user photo that came in the main list
	 * sits in both lists, so it appears once in each section. Headers are inserted into the lists
	 * themselves, which is why getScorePhotos clears both lists before every request.
	 */
	private void updateView() {
		Log.d(logTag, "_updateView() start.");

		// Checked before the headers go in, since a header alone would make the total nonzero.
		if (scorePhotos.size() + myScorePhotos.size() <= 0) {
			showState(1);
		} else {
			showState(3);
		}

		// Each non-empty section gets a header item at index 0, marked only by tag. The
		// mine count passed to the adapter includes its header.
		if (scorePhotos.size() > 0) {
			PinData tag = new PinData();
			tag.tag = "tagothers";
			scorePhotos.add(0, tag);
		}
		if (myScorePhotos.size() > 0) {
			PinData tag = new PinData();
			tag.tag = "tagmine";
			myScorePhotos.add(0, tag);
		}
		displayList.clear();
		displayList.addAll(myScorePhotos);
		displayList.addAll(scorePhotos);
		adapter.setMineCount(myScorePhotos.size());
		// membercount from the response, or 0 when that key is absent.
		adapter.setOthersCount(memberCount);
		adapter.setWorkCount(photoCount);

		adapter.notifyDataSetChanged();
		Log.d(logTag, "_updateView() end.");
	}

	private String albumId = "";

	// 0: 加载中, 1: 无数据, 2: 出错, 3: 加载完成
	private void showState(int state) {
        // Every branch sets all three overlay views, so the latest call alone decides what is
        // shown; a value outside 0 to 3 changes nothing.
        if (state == 0) {
            loadingLayout.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else if (state == 1) {
            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.empty_rank_photos);
        } else if (state == 2) {
            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.VISIBLE);
            // Tapping reload shows the loading state again and repeats the same request; the
            // listener is set anew each time this state is entered.
            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showState(0);
                    getScorePhotos(albumId);
                }
            });
            emptyView.setVisibility(View.GONE);
        } else if (state == 3) {
            loadingLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
	}

	/**
	 * Must run before any result arrives, since showState and updateView use the views and adapter
	 * set here; it ends by starting the first load.
	 */
	private void initView(View parentView) {
		Log.d(logTag, "_initView() start.");

		loadingLayout = (RelativeLayout) parentView
				.findViewById(R.id.loadingLay);
		emptyView = (TextView) parentView.findViewById(R.id.list_empty);
        reloadText = (TextView) parentView.findViewById(R.id.reload_text);

		listView = (ListView) parentView.findViewById(R.id.list);
		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(this);
		adapter = new RankingAdapter(getActivity(), "expert_review");
		// From here on, displayList and the adapter share one list, and the field's initial list
		// is dropped.
		displayList = adapter.getItems();

		adapter.setPicClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked view's tag must be an Integer position in displayList, or the cast
				// throws; the bounds check skips positions that no longer exist after a reload.
				int pos = (Integer) v.getTag();
				if (pos >= 0 && pos < displayList.size()) {
					PinData item = displayList.get(pos);
					if (item != null) {
						// The preview gets a one-item list as Gson JSON, so index 0 always points
						// at the tapped photo.
						ArrayList<PinData> list = new ArrayList<PinData>();
						list.add(item);
						Gson gson = new Gson();
						Intent intent = new Intent(getActivity(),
								PreviewPage.class);
						if (traceVisible)
							intent.putExtra("intentraceisvisible",
									traceVisible);
						intent.putExtra("index", 0);
						intent.putExtra("intentalbumphotofrom", albumPhotoFrom);
						intent.putExtra("list", gson.toJson(list));
						startActivity(intent);
					}
				}
			}
		});

		adapter.setUserClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				if (pos >= 0 && pos < displayList.size()) {
					PinData pinItem = displayList.get(pos);
					if (pinItem != null) {
						// 查看自己
						if (SaituApplication.getInstance().getCurrentUser() != null
								&& pinItem.user.userId.equals(SaituApplication
										.getInstance().getCurrentUser()
										.uid)) {
							Intent intent = new Intent(getActivity(),
									UserInfoActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(),
									HisPage.class);
							intent.putExtra("userName", pinItem.user.nickName);
							intent.putExtra("userId", pinItem.user.userId);
							startActivity(intent);
						}
					}
				}
			}
		});

		// Opens the current user's profile for any tapped view, with no position check.
		adapter.setOwnerClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserInfoActivity.class);
				startActivity(intent);
			}
		});

		listView.setAdapter(adapter);

		// Avatar options: default_user_pic while loading and for an empty URI, rounded corners of
		// radius 8, and RGB_565, which stores two bytes per pixel instead of four.
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_user_pic)
				.showImageForEmptyUri(R.drawable.default_user_pic)
				.showImageOnFail(0)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(
						Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(8)).build();

		// Loading stays visible until the handler reports data or an error.
		showState(0);
		getScorePhotos(albumId);

		Log.d(logTag, "_initView() end.");
	}

	/**
	 * Clears both lists, then asks AlbumRankRequest for the album's ranking. The callback fills
	 * the lists and reports back only through handler messages. When albumId is empty, nothing is
	 * requested and no message is sent, so the state already on screen stays.
	 */
	private void getScorePhotos(String mAlbumId) {
		Log.d(logTag, "_getScorePhotos() start.");
		if (TextUtils.isEmpty(albumId)) {
			Log.e(logTag, "_getScorePhotos failed, albumid is null");
		} else {
			scorePhotos.clear(); // 清空原来的数据
			myScorePhotos.clear(); // 清空原来的数据
			AlbumRankRequest request = new AlbumRankRequest();
			request.request(new RequestCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					if (data != null) {
						Log.d(logTag, "_getScorePhotos data:" + data.toString());
						int result = 0;
                        if (data.has("result"))
                            result = data.optInt("result");
						// A missing result counts as 0, so only a positive result is treated as
						// success; anything else leads to the error state.
						if (result > 0) {
							// 更新评论人数
                            memberCount = data.optInt("membercount");

                            if (data.has("list")) {
                                JSONArray scorePhotosResult = data.optJSONArray("list");
								if (scorePhotosResult != null) {
                                    for (int i = 0; i < scorePhotosResult.length(); i++) {
                                        PinData pinData = parseScorePhoto((JSONObject) scorePhotosResult.opt(i));
										if (pinData != null) {
											// Entries with an empty user id are dropped from both
											// lists. A match with the current user's uid goes into
											// myScorePhotos as the same object, so the rank set
											// below shows in both sections.
											if (!TextUtils
													.isEmpty(pinData.user.userId)) {
												// 找到自己的点评的照片，添加到myScorePhotos缓冲
												if (SaituApplication.getInstance()
														.getCurrentUser() != null
														&& pinData.user.userId
														.equals(SaituApplication
																.getInstance()
																.getCurrentUser()
																.uid)) {
													myScorePhotos.add(pinData);
												}
												scorePhotos.add(pinData);
											}
										}
									}
									// The order comes from AscendingComparator; if it throws
									// ClassCastException, the list keeps its server order and
									// ranks are still assigned in that order.
									try {
                                        Collections.sort(scorePhotos, new AscendingComparator());
									} catch (ClassCastException e2) {
										e2.printStackTrace();
									}
                                    // Dense ranking with ties: an entry whose sortValue equals the
                                    // previous one gets the previous rank. For sortValues 3, 3, 7:
                                    // i=0 gets 1 and nextRank becomes 2; i=1 ties, so --nextRank
                                    // gives 1 and nextRank returns to 2; i=2 gets 2. Only
                                    // neighbours are compared, so equal values must end up
                                    // adjacent after the sort.
                                    nextRank = 1;
                                    for (int i = 0; i < scorePhotos.size(); ++i) {
                                        if (i == 0) {
                                            scorePhotos.get(i).ranking = String
                                                    .valueOf(nextRank);
											nextRank++;
                                        } else if (i > 0
                                                && scorePhotos.get(i).sortValue == scorePhotos
                                                .get(i - 1).sortValue) {
                                            scorePhotos.get(i).ranking = String
                                                    .valueOf(--nextRank);
											nextRank++;
                                        } else {
                                            scorePhotos.get(i).ranking = String
                                                    .valueOf(nextRank);
											nextRank++;
										}
									}
								}
							}

                            // Each entry is appended to myScorePhotos unless its id matches one
                            // already there, including entries added earlier from this same array;
                            // a null id never matches. These entries never enter scorePhotos, and
                            // instead of a computed rank they get the fixed label 50+ built from
                            // maxPhotos.
                            if (data.has("myphotolist")) {
                                JSONArray myScorePhotosResult = data.optJSONArray("myphotolist");
								if (myScorePhotosResult != null) {
                                    for (int i = 0; i < myScorePhotosResult.length(); i++) {
                                        PinData pinData = parseScorePhoto((JSONObject) myScorePhotosResult.opt(i));
										boolean found = false;
										// 根据照片id判断，重复的不显示
                                        for (int j = 0; j < myScorePhotos.size(); ++j) {
                                            if (pinData.id != null
                                                    && pinData.id
                                                    .equals(myScorePhotos
                                                    .get(j).id)) {
												found = true;
												break;
											}
										}
										if (!found) {
											// 把last加在排序后的列表末尾
                                            pinData.ranking = String
                                                    .valueOf(maxPhotos) + "+";
											myScorePhotos.add(pinData);
										}
									}
								}
							}
							// Results go through the handler rather than to the views directly;
							// arg1 3 means the lists are ready.
							Message msg = new Message();
							msg.arg1 = 3;
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.arg1 = 4;
							handler.sendMessage(msg);
						}
					} else {
						Message msg = new Message();
						msg.arg1 = 4;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.arg1 = 4;
					handler.sendMessage(msg);
				}
			}, albumId);
			Log.d(logTag, "_getScorePhotos() end.");
		}
	}

	/**
	 * Reloads without showing the loading state; the visible rows stay until updateView replaces
	 * them.
	 */
	@Override
	public void onRefresh() {
		getScorePhotos(albumId);
	}

	/**
	 * Does nothing; each refresh reloads the full list through getScorePhotos instead.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Requires an arguments bundle, since a missing one throws here. intentalbumid and photoCount
	 * may be absent and come back null; a null album id makes the first load log an error and
	 * request nothing. The flag defaults to false and albumPhotoFrom to 0.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View retView = inflater
				.inflate(R.layout.scoreboard_page, container, false);

		albumId = getArguments().getString("intentalbumid");

		photoCount = getArguments().getString("photoCount");

		traceVisible = getArguments().getBoolean(
				"intentraceisvisible", false);
		albumPhotoFrom = getArguments().getInt(
				"intentalbumphotofrom", 0);
		initView(retView);
		return retView;
	}

	/**
	 * Whole-row taps do nothing; the adapter's picture, user and owner listeners handle taps
	 * instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
}
