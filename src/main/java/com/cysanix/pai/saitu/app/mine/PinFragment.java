/*
 * Shows a paged, multi-column list of collected photos for the user id taken from the fragment
 * arguments, reloaded by pull-down and extended by pull-up. loadPins requests one page of pageSize
 * items at pageIndex and forwards the raw reply, or an error string, to the main-thread handler.
 * The handler parses the collectlist array into photos via parseCollectList, picks the empty or
 * content overlay, closes the active indicator and enables pull-up only when the pages so far came
 * back full. The first load runs in onResume, gated by needsLoad, which onCreateView sets only
 * when it first inflates the reused root view; refreshMode records which gesture started the
 * request.
 */
package com.cysanix.pai.saitu.app.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.PinListAdapter;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.api.CollectListRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.dialog.LoadingHelper;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;
import com.cysanix.pai.saitu.waterfall.PLA_AbsListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PinFragment extends Fragment implements MultiColumnPullToRefreshListView.OnRefreshListener {

	private String tag = PinFragment.class.getSimpleName();
	/**
	 * Only the log helper checks this flag; the direct Log.d calls elsewhere always print.
	 */
	private boolean loggingEnabled = false;

	private final int stateLoading = 0;
	/**
	 * Error message code; successful replies use the literal code 0.
	 */
	private final int errorMessage = 99;

	// 属性
	private View rootView = null;
	private MultiColumnPullToRefreshListView listView = null;
	private ArrayList<PinData> photos = null;
	private PinListAdapter adapter = null;
	private int pageCount = 0;
	/**
	 * Stays "" unless the fragment arguments carry a "userid" string.
	 */
	private String userId = "";
	/**
	 * Zero-based page number sent with each request.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;

	/**
	 * When true, the next onResume clears the list and reloads from page 0.
	 */
	private boolean needsLoad = true;
	private boolean isActive = false;

	private final int modeInitial = 0;
	private final int modeRefresh = 1;
	private final int modeMore = 2;

	private int refreshMode = modeInitial;
	private boolean pendingRefresh = false;
	/**
	 * Sent to PreviewPage as the isPinFragment extra.
	 */
	private boolean pinMode = true;

	// 消息
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case errorMessage:
				LoadingHelper.close();
				log(":MSG_ERROR");
				finishLoading();
				showState(2);
				String errorMessage = (String) msg.obj;
				if (getActivity() != null) {
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case 0:
				LoadingHelper.close();
				log(":MSG_DATA");
				if (msg.obj != null) {
					// Parsing runs here on the main thread and appends to photos; clearing is left
					// to onRefresh and onResume.
					parseCollectList((JSONObject) msg.obj);
				}
				if (photos.size() <= 0) {
					showState(1);
				} else {
					showState(3);
				}
				finishLoading();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// Pull-up stays on only if every page so far was full: at pageIndex 0 with
				// pageSize 20, 20 photos enable it and 15 disable it; at pageIndex 1, 35 photos
				// are fewer than 40, so it turns off.
				if (photos.size() >= (pageIndex + 1) * pageSize) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				break;
			}
		}
	};

	// 使用下面的代码进行日志打印
	private void log(String string) {
		if (loggingEnabled) {
			Log.d(tag, string);
		}
	}

	// 加载状态
	private void showState(int state) {
		final RelativeLayout loadingLayout = (RelativeLayout) rootView
				.findViewById(R.id.loadingLay);
		final TextView emptyText = (TextView) rootView
				.findViewById(R.id.list_empty);
		final TextView reloadText = (TextView) rootView
				.findViewById(R.id.reload_text);
		if (state == stateLoading) {
			loadingLayout.setVisibility(View.VISIBLE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		} else if (state == 1) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.empty_mine_collect);
		} else if (state == 2) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			// The reload click re-requests the current pageIndex and shows the loading view; the
			// listener is set again on each error.
			reloadText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadPins();
					showState(0);
				}
			});
		} else if (state == 3) {
			loadingLayout.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}

	}

	// 解析收藏列表
	private void parseCollectList(JSONObject resultJson) {
		log("begin parserResult");
		// A null reply, a missing "result" (left at -1) or a result of 0 or less adds nothing.
		if (resultJson != null) {
			int result = -1;
			if (resultJson.has("result")) {
				result = resultJson.optInt("result");
			}
			if (result > 0) {

				JSONArray array = resultJson.optJSONArray("collectlist");
				// 解析数组：集合根节点
				if (array != null) {
					for (int n = 0; n < array.length(); n++) {
						JSONObject obj = array.optJSONObject(n);
						PinData photo = new PinData();
						// 拍摄参数
						if (obj.has("focal_length")) {
							photo.exifInfo.focalLength = TimeTextUtils
									.nullToEmpty(obj.optString("focal_length"));
						}
						if (obj.has("iso")) {
							photo.exifInfo.iso = TimeTextUtils.nullToEmpty(obj
									.optString("iso"));
						}
						if (obj.has("camera")) {
							photo.exifInfo.camera = TimeTextUtils.nullToEmpty(obj
									.optString("camera"));
						}
						if (obj.has("aperture")) {
							photo.exifInfo.aperture = TimeTextUtils
									.nullToEmpty(obj.optString("aperture"));
						}
						if (obj.has("shutter")) {
							photo.exifInfo.shutter = TimeTextUtils.nullToEmpty(obj
									.optString("shutter"));
						}
						if (obj.has("is_obselete")) {
							photo.isObsolete = obj.optInt("is_obselete");
						}
						// 描述
						if (obj.has("description")) {
							photo.description = TimeTextUtils
									.nullToEmpty(obj.optString("description"));
						}
						// 原图图片地址
						if (obj.has("pictureurl")) {
							photo.photoUrl = TimeTextUtils.nullToEmpty(obj
									.optString("pictureurl"));
							// The id and second field are derived from the URL path by
							// BitmapUtils, so they follow the URL's format.
							photo.pictureId = BitmapUtils
									.parseIdFromPath(photo.photoUrl);
							photo.pictureSecondField = BitmapUtils
									.parseSecondFieldFromPath(photo.photoUrl);
						}
						// 缩略图图片地址
						if (obj.has("photourl_thumbnail")) {
							photo.thumbnailUrl = TimeTextUtils.nullToEmpty(obj
									.optString("photourl_thumbnail"));
							photo.thumbnailId = BitmapUtils
									.parseIdFromPath(photo.thumbnailUrl);
							photo.thumbnailSecondField = BitmapUtils
									.parseSecondFieldFromPath(photo.thumbnailUrl);
						}
						// 积分
						if (obj.has("integral")) {
							photo.likeCount = obj.optInt("integral");
						}
						// 是否是原图
						if (obj.has("is_original")) {
							photo.isOriginal = obj.optInt("is_original");
						}
						// 专辑ID
						if (obj.has("album_id")) {
							photo.albumId = TimeTextUtils.nullToEmpty(obj
									.optString("album_id"));
						}
						// 图片ID
						if (obj.has("id")) {
							photo.id = TimeTextUtils.nullToEmpty(obj
									.optString("id"));
						}
						// 点赞数
						if (obj.has("point")) {
							photo.point = obj.optInt("point");
						}
						// 图片名称
						if (obj.has("name")) {
							photo.name = TimeTextUtils.nullToEmpty(obj
									.optString("name"));
						}
						// 创建时间
						if (obj.has("create_time")) {
							photo.createTime = TimeTextUtils
									.nullToEmpty(obj.optString("create_time"));
						}
						// 原图ID
						if (obj.has("pictureurl_id")) {
							photo.pictureUrlId = obj.optInt("pictureurl_id");
						}
						// 创建人ID
						if (obj.has("createuser_id")) {
							// This id is replaced below whenever createuser_info carries its own
							// "id".
							photo.createUser.id = TimeTextUtils
									.nullToEmpty(obj.optString("createuser_id"));
						}
						// 创建人信息
						JSONObject createuser = obj
								.optJSONObject("createuser_info");
						if (createuser != null) {
							// 用户ID
							if (createuser.has("id")) {
								photo.createUser.id = TimeTextUtils
										.nullToEmpty(createuser
												.optString("id"));
							}
							// 性别
							if (createuser.has("gender")) {
								photo.createUser.gender = createuser
										.optString("gender");
							}
							// 等级
							if (createuser.has("class")) {
								photo.createUser.className = TimeTextUtils
										.nullToEmpty(createuser
												.optString("class"));
							}
							// 描述
							if (createuser.has("description")) {
								photo.createUser.description = TimeTextUtils
										.nullToEmpty(createuser
												.optString("description"));
							}
							// 用户名
							if (createuser.has("username")) {
								photo.createUser.userName = TimeTextUtils
										.nullToEmpty(createuser
												.optString("username"));
							}
							// 昵称
							if (createuser.has("nickname")) {
								photo.createUser.nickName = TimeTextUtils
										.nullToEmpty(createuser
												.optString("nickname"));
							}
							// 头像
							if (createuser.has("avatarurl")) {
								photo.createUser.avatarUrl = TimeTextUtils
										.nullToEmpty(createuser
												.optString("avatarurl"));
							}
							// 原图头像
							if (createuser.has("avatarurl")) {
								photo.createUser.avatarUrl = TimeTextUtils
										.nullToEmpty(createuser
												.optString("avatarurl"));
							}
							// 中等头像
							if (createuser.has("avatarurl_middle")) {
								photo.createUser.avatarUrlMiddle = TimeTextUtils
										.nullToEmpty(createuser
												.optString("avatarurl_middle"));
							}
							// 缩略图头像
							if (createuser.has("avatarurl_thumbnail")) {
								photo.createUser.avatarUrlThumbnail = TimeTextUtils
										.nullToEmpty(createuser
												.optString("avatarurl_thumbnail"));
							}

							// 头像ID
							if (createuser.has("avatarurl_id")) {
								photo.createUser.avatarUrlId = TimeTextUtils
										.nullToEmpty(createuser
												.optString("avatarurl_id"));
							}
						}
						photos.add(photo);
					}
				}
			}
		}
	}

	// 初始化列表
	private void initViews() {
		Log.d(tag, "initView");
		listView = (MultiColumnPullToRefreshListView) rootView
				.findViewById(R.id.list);
		listView.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				if (adapter != null) {
					// The adapter learns every scroll state change, not only the stop.
					adapter.setDisplayMode(scrollState);
				}
				switch (scrollState) {
				// 滚动停止后刷新列表
				case 0:
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		});
		// The application context keeps the adapter from holding a reference to the activity.
		adapter = new PinListAdapter(getActivity().getApplicationContext());
		adapter.computeColumnWidth(20);
		adapter.setShowOwnerActions(true);

		adapter.setItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Item views carry their PinViewHolder as the tag, and boundPosition is the row
				// index into photos.
				PinListAdapter.PinViewHolder holder = (PinListAdapter.PinViewHolder) v.getTag();
				int position = holder.boundPosition;
				Gson gson = new Gson();
				// The whole list is sent with the tapped index so the preview can page through
				// every loaded photo.
				String photoList = gson.toJson(photos);
				Intent intent = new Intent(getActivity(), PreviewPage.class);
				intent.putExtra("index", position);
				intent.putExtra("list", photoList);
				intent.putExtra("isPinFragment", pinMode);
				startActivity(intent);
			}
		});

		photos = adapter.getPins();
		listView.setAdapter(adapter);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setListViewQueueId(PinFragment.class.getSimpleName());
	}

	// 结束刷新
	private void finishLoading() {
		// Closes the indicator that matches the gesture, then also stops any pull-down indicator
		// still showing, resetting the mode each time.
		if (modeRefresh == refreshMode) {
			refreshMode = modeInitial;
			listView.stopRefresh();
		} else if (modeMore == refreshMode) {
			refreshMode = modeInitial;
			listView.stopLoadMore();
		}
		if (listView.isRefreshing()) {
			refreshMode = modeInitial;
			listView.stopRefresh();
		}
	}

	public void loadPins() {
		final String hisId = userId;
		// The callback's result is never used here; it is sent to the handler so that parsing and
		// view changes happen on the main thread.
		new CollectListRequest().start(new RequestCallback() {
			@Override
			public void onError(Exception e) {
				Message message = new Message();
				message.what = errorMessage;
				// Error strings come from rootView's resources, which onCreateView has set by the
				// time a load starts.
				message.obj = rootView.getResources().getString(R.string.network_error);
				handler.sendMessage(message);
			}

			@Override
			public void onSuccess(JSONObject data) {
				if (data != null) {
					Log.d(tag, "onData：" + data.toString());
					// Only the result check happens here; the JSON object itself is passed on for
					// the handler to parse.
					if (data.optInt("result") > 0) {
						Message message = new Message();
						message.what = 0;
						message.obj = data;
						handler.sendMessage(message);
					} else {
						Message message = new Message();
						message.what = errorMessage;
						message.obj = rootView.getResources().getString(R.string.get_data_failed);
						handler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.what = errorMessage;
					message.obj = rootView.getResources().getString(R.string.get_data_failed);
					handler.sendMessage(message);
				}
			}
		}, pageIndex, pageSize);
	}

	/*
	 * 下拉刷新和加载更多
	 */
	@Override
	public void onRefresh() {
		Log.d(tag, tag + "set refresh");
		// Back to page 0, with the list cleared and redrawn at once so old rows vanish before the
		// reply.
		refreshMode = modeRefresh;
		pageIndex = 0;
		// Also arms needsLoad, so the next onResume reloads from page 0 again.
		needsLoad = true;
		photos.clear();
		adapter.notifyDataSetChanged();
		loadPins();
	}

	@Override
	public void onLoadMore() {
		Log.d(tag, tag + "set more");
		// Mode 2 leaves photos in place, so the handler appends the new page after the existing
		// rows.
		refreshMode = modeMore;
		needsLoad = true;
		// Pages count from 0: with 20 items and pageSize 20 this asks for page 1. So page
		// indexing must agree with CollectListRequest.
		pageIndex = adapter.getCount() / pageSize;
		loadPins();
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d(tag, "onActivityCreated");
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Without arguments userId keeps its "" default.
			userId = bundle.getString("userid");
		}
		// onCreateView has already run at this point, so rootView exists for findViewById.
		initViews();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(tag, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(tag, "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreations; only the first inflation requests a
		// load.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.pin_fragment, container,
					false);
			needsLoad = true;
		} else {
			needsLoad = false;
		}
		// A view can have only one parent, so the reused root is detached from its old container
		// before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null)
			parent.removeView(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(tag, "onDestroy");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(tag, "onDestroyView");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.d(tag, "onDetach");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(tag, "onPause");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(tag, "onResume");
		// Runs on the first resume after the first inflation, or after a refresh or load-more has
		// set the flag; it resets to page 0 and starts from an empty list.
		if (needsLoad) {
			needsLoad = false;
			showState(0);
			pageIndex = 0;
			photos.clear();
			adapter.notifyDataSetChanged();
			loadPins();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d(tag, "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.d(tag, "onStop");
	}

}
