/*
 * Shows one race photo board as a pull-to-refresh, multi-column waterfall, fetching one race
 * user's photos 20 at a time through MineRacePhotoRequest. Each request reports back through the
 * Handler as message 1 (success, with the JSON reply) or message 2 (failure). The handler parses
 * the reply into board.comments, which is also the adapter's list, and then updates the empty
 * state, pull-to-load and header views. loadMode and pageIndex are set before each request and
 * read when its reply arrives. Child screens for preview, join and edit report back through
 * onActivityResult, which patches board.comments in place, and setResult(24) is sent on exit once
 * resultChanged is set.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.adapter.PinListAdapter;
import com.cysanix.pai.saitu.api.AlbumQuitRequest;
import com.cysanix.pai.saitu.api.MineRacePhotoRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.PhotoGroup;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.ui.BoardHeaderView;
import com.cysanix.pai.saitu.ui.ShareCallbacks;
import com.cysanix.pai.saitu.ui.ShareLayout;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.DensityUtil;
import com.cysanix.pai.saitu.util.DeviceInfo;
import com.cysanix.pai.saitu.util.ShareUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.utils.DefUtil;
import com.cysanix.pai.saitu.waterfall.MultiColumnPullToRefreshListView;
import com.cysanix.pai.saitu.waterfall.PLA_AbsListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaceAlbumPage extends Activity implements MultiColumnPullToRefreshListView.OnRefreshListener {

	private final String TAG = RaceAlbumPage.class.getSimpleName();

	/**
	 * MODE_FIRST_LOAD has the same value as MODE_REFRESH, so the handler and finishRefresh treat
	 * the first load exactly like a pull refresh.
	 */
	private final int MODE_FIRST_LOAD = 1;
	/**
	 * A request code for PreviewPage. onActivityResult checks result code 5 separately, and that
	 * check is not tied to this constant.
	 */
	public final int REQUEST_PREVIEW = 5;
	protected RelativeLayout topNav;
	protected LinearLayout leftLayout;
	protected TextView middleTitle;
	private final int MODE_NONE = 0;
	private final int MODE_REFRESH = 1;
	private final int MODE_LOAD_MORE = 2;

	/**
	 * Set just before each photo request and read when the reply reaches the handler, which uses
	 * it to choose between replacing the list and appending to it. finishRefresh resets it to
	 * MODE_NONE.
	 */
	private int loadMode = MODE_NONE;

	protected FrameLayout rightBar;
	protected ImageView rightImage;
	private LinearLayout boardDescStub;
	private ImageView creatorIcon;
	private TextView boardDesc;
	private TextView activityDetail;
	private BoardDetail board;
	private ProgressBar loadProgress;
	private LinearLayout loadContent;
	protected MultiColumnPullToRefreshListView listView;
	LinearLayout headerView = null;
	/**
	 * The avatar side in dp. showMemberAvatars adds an 8.5 dp gap to it to get the width of each
	 * slot.
	 */
	private final int memberAvatarSizeDp = 32;
	private LinearLayout memberContainer;
	private LinearLayout moreMember;
	private PopupWindow popupWindow;
	/**
	 * Its user.id is sent with every photo request. For fromWhere 6 it is replaced from the
	 * intent, and for 7 it is filled from the current user.
	 */
	private PhotoGroup raceUserData = new PhotoGroup();
	/**
	 * A zero-based page number with a page size of 20. It grows in onLoadMore and goes back to 0
	 * on any refresh. When a load-more fails it drops by one so the same page can be asked for
	 * again.
	 */
	private int pageIndex = 0;
	private int fromWhere = 0;
	private BoardHeaderView boardHeaderView = null;
	private ShareLayout bottomMenu = null;
	protected PinListAdapter adapter;
	private boolean joinRaceFlag = false;
	private EmptyViewHolder emptyView = null;
	/**
	 * Once true, leaving through the back key or the left title button calls setResult(24) before
	 * finish.
	 */
	private boolean resultChanged = false;
	/**
	 * Read from the launching intent. When true, menu 1 skips the photo-limit check, and the flag
	 * is passed on to JoinRacePage.
	 */
	private boolean createTinyRaceFlag = false;
	private CreateBoardReceiver createBoardReceiver = null;
	private CreatePinReceiver createPinReceiver = null;

	/**
	 * Handles the create-board result broadcast by reaching the page's views through the page
	 * field, not through the outer instance.
	 */
	private class CreateBoardReceiver extends BroadcastReceiver {
		RaceAlbumPage page;

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.edu.mimu.ACTION_CREATE_BOARD_RESULT".equals(intent.getAction())) {
				// A missing extra falls back to 2, so a broadcast without a result counts as a
				// failure.
				int result = intent.getIntExtra("create_board_result", 2);
				if (result == 2) {
					Toast.makeText(page.getApplicationContext(), "创建图册 " + page.board.content + " 失败", Toast.LENGTH_SHORT).show();
				} else if (result == 1) {
					Gson gson = new Gson();
					// On success only title and lastPinId are copied from the sent board. The rest
					// of page.board stays as it was before the header and bottom menu are redrawn.
					BoardDetail data = gson.fromJson(intent.getStringExtra("in_board_data"), BoardDetail.class);
					Log.d(TAG, "receive boardData=" + data.title);
					page.board.title = data.title;
					page.board.lastPinId = data.lastPinId;
					Toast.makeText(page.getApplicationContext(), "创建图册 " + page.board.content + " 成功", Toast.LENGTH_SHORT).show();
					page.boardHeaderView.setBoardData(page.board, true);
					page.bottomMenu.updateView(page.board);
				}

				// This runs for any result value, so the content is shown and the spinner hidden
				// even when the result is neither 1 nor 2.
				page.loadContent.setVisibility(View.VISIBLE);
				page.loadProgress.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Registered in onCreate and unregistered in onPause. Its onReceive only logs the intent.
	 */
	private class CreatePinReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.d(TAG, "CreatePinResult onReceive intent=" + intent);
			intent.getAction();

		}

	}

	/**
	 * Builds a PinData from one element of the reply's list. A field is set only when its key is
	 * present, so absent keys keep PinData's defaults, and a null object gives a PinData with only
	 * defaults.
	 */
	private PinData parsePhoto(JSONObject pinObj) {
		PinData pinData = new PinData();
		if (pinObj != null) {
			if (pinObj.has("id")) {
				pinData.id = TimeTextUtils.nullToEmpty(pinObj.optString("id"));
			}

			JSONObject postUserData = pinObj.optJSONObject("createuser");
			if (postUserData != null) {
				if (postUserData.has("id"))
					pinData.createUser.id = TimeTextUtils.nullToEmpty(postUserData.optString("id"));
				if (postUserData.has("username"))
					pinData.createUser.userName = TimeTextUtils.nullToEmpty(postUserData.optString("username"));
				if (postUserData.has("description"))
					pinData.createUser.description = TimeTextUtils.nullToEmpty(
							postUserData.optString("description"));
				if (postUserData.has("username"))
					pinData.createUser.userName = TimeTextUtils.nullToEmpty(postUserData.optString("username"));
				if (postUserData.has("nickname"))
					pinData.createUser.nickName = TimeTextUtils.nullToEmpty(postUserData.optString("nickname"));
				if (postUserData.has("avatarurl"))
					pinData.createUser.avatarUrl = TimeTextUtils.nullToEmpty(postUserData.optString("avatarurl"));
				if (postUserData.has("avatarurl_id"))
					pinData.createUser.avatarUrlId = TimeTextUtils
							.nullToEmpty(postUserData.optString("avatarurl_id"));
			}

			if (pinObj.has("focal_length"))
				pinData.exifInfo.focalLength = TimeTextUtils.nullToEmpty(pinObj.optString("focal_length"));
			if (pinObj.has("iso"))
				pinData.exifInfo.iso = TimeTextUtils.nullToEmpty(pinObj.optString("iso"));
			if (pinObj.has("camera"))
				pinData.exifInfo.camera = TimeTextUtils.nullToEmpty(pinObj.optString("camera"));
			if (pinObj.has("aperture"))
				pinData.exifInfo.aperture = TimeTextUtils.nullToEmpty(pinObj.optString("aperture"));
			if (pinObj.has("shutter"))
				pinData.exifInfo.shutter = TimeTextUtils.nullToEmpty(pinObj.optString("shutter"));

			if (pinObj.has("is_obselete")) {
				pinData.isObsolete = pinObj.optInt("is_obselete");
			}
			if (pinObj.has("description")) {
				pinData.description = TimeTextUtils.nullToEmpty(pinObj.optString("description"));
			}
			if (pinObj.has("photourl")) {
				pinData.photoUrl = TimeTextUtils.nullToEmpty(pinObj.optString("photourl"));
				// The photo and thumbnail URLs are each broken into an id and a second path field
				// by BitmapUtils and stored next to the URL.
				pinData.photoPathId = BitmapUtils.parseIdFromPath(pinData.photoUrl);
				pinData.photoPathSecond = BitmapUtils.parseSecondFieldFromPath(pinData.photoUrl);
			}
			if (pinObj.has("photourl_thumbnail")) {
				pinData.thumbnailUrl = TimeTextUtils.nullToEmpty(pinObj.optString("photourl_thumbnail"));
				pinData.thumbPathId = BitmapUtils.parseIdFromPath(pinData.thumbnailUrl);
				pinData.thumbPathSecond = BitmapUtils.parseSecondFieldFromPath(pinData.thumbnailUrl);
			}
			if (pinObj.has("is_original")) {
				pinData.isOriginal = pinObj.optInt("is_original");
			}
			if (pinObj.has("album_id")) {
				pinData.albumId = TimeTextUtils.nullToEmpty(pinObj.optString("album_id"));
			}
			if (pinObj.has("id")) {
				pinData.id = TimeTextUtils.nullToEmpty(pinObj.optString("id"));
			}
			if (pinObj.has("point")) {
				pinData.point = pinObj.optInt("point");
			}

			if (pinObj.has("name")) {
				pinData.name = TimeTextUtils.nullToEmpty(pinObj.optString("name"));
			}
			if (pinObj.has("create_time")) {
				pinData.createTime = TimeTextUtils.nullToEmpty(pinObj.optString("create_time"));
			}
			if (pinObj.has("pictureurl_id")) {
				pinData.pictureUrlId = pinObj.optInt("pictureurl_id");
			}
			// This is read after the nested createuser object, so when both are present,
			// createuser_id decides createUser.id.
			if (pinObj.has("createuser_id")) {
				pinData.createUser.id = TimeTextUtils.nullToEmpty(pinObj.optString("createuser_id"));
			}
		}
		return pinData;
	}

	/**
	 * Sends AlbumQuitRequest for board.title. action 2 shows the unfollow toast and 1 shows the
	 * quit toast. Both set pinCount to -1 and refresh the header relation, but only when the
	 * reply's result is above 0. Errors are only logged.
	 */
	private void leaveOrUnfollow(final int action) {

		AlbumQuitRequest allGroupsReq = new AlbumQuitRequest();
		allGroupsReq.start(new RequestCallback() {
			@Override
			public void onError(final Exception ex) {
				Log.d(TAG, "onError " + ex);
			}

			@Override
			public void onSuccess(final JSONObject data) {
				Log.d(TAG, "onData " + data);
				int result = -1;
				if (data != null) {
					if (data != null && data.has("result")) {
						result = data.optInt("result", -1);
					}
					if (result > 0) {
						// The UI work is posted to the handler, so the toast and header update run
						// on the handler's thread whatever thread delivers the callback.
						handler.post(new Runnable() {

							@Override
							public void run() {

								if (action == 2) {
									Toast.makeText(getApplicationContext(), "取消关注成功",
											Toast.LENGTH_SHORT).show();
									board.pinCount = -1;
									boardHeaderView.updateRelation(board.pinCount);
								} else if (action == 1) {
									Toast.makeText(getApplicationContext(), R.string.quit_succeed,
											Toast.LENGTH_SHORT).show();
									board.pinCount = -1;
									boardHeaderView.updateRelation(board.pinCount);
								}
							}

						});

					}
				}
			}
		}, board.title, action);
	}

	/**
	 * Requests one page of the race photos of this board.
	 */
	private void loadMinePhotos(String boardId, int pageNum, int pageSize) {

		// The reply never touches views here. It becomes message 1 when result > 0 and message 2
		// on an error, a null reply or a result of 0 or less, and handleMessage does the rest.
		MineRacePhotoRequest mine = new MineRacePhotoRequest();
		mine.start(new RequestCallback() {

			@Override
			public void onError(Exception e) {
				Log.d(TAG, "getMineGroup error:" + e.getMessage());

				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(TAG, "ParserMineRacePhoto onData " + data);

				if (data != null && data.optInt("result") > 0) {
					Message msg = new Message();
					msg.obj = data;
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}, boardId, raceUserData.user.id, pageNum, pageSize);
	}

	/**
	 * Returns false on every path, and the handler ignores the return value. A null reply or a
	 * present result of 0 or less returns before board.comments is touched. A first page or
	 * refresh clears the list, while load-more appends to it.
	 */
	private boolean parsePhotoList(JSONObject data, boolean isLoadMore) {
		if (data == null) {
			return false;
		}
		if (data.has("result")) {
			int resultCode = data.optInt("result");
			if (resultCode <= 0) {
				Log.e(TAG, "ParserMineRacePhoto onData resultCode:" + resultCode);
				return false;
			}
		}
		if (!isLoadMore) {
			board.comments.clear();
		}
		if (data.has("list")) {
			JSONArray photoArr = data.optJSONArray("list");
			if (photoArr != null) {
				for (int i = 0; i < photoArr.length(); i++) {
					JSONObject photoObj = (JSONObject) photoArr.opt(i);
					PinData pinData = parsePhoto(photoObj);

					board.comments.add(pinData);

				}
			}
		}
		// Runs after every parse that gets this far, so pinCount is worked out again from the
		// current user and board.memberList.
		updateJoinStatus();

		return false;
	}

	/**
	 * type 0 shows the loading layout, 1 shows the empty-list text, 2 shows a reload link that
	 * calls onRefresh, and 3 hides all of these and shows the bottom menu. Any other value does
	 * nothing.
	 */
	private void setEmptyState(int type) {

		RelativeLayout loadingLay = (RelativeLayout) this.findViewById(R.id.loadingLay);
		TextView emptyText = (TextView) this.findViewById(R.id.list_empty);
		TextView reloadText = (TextView) this.findViewById(R.id.reload_text);

		if (type == 0) {

			loadingLay.setVisibility(View.VISIBLE);
			bottomMenu.setBaseVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		} else if (type == 1) {
			emptyView.setNullTextVisible(true);
			emptyView.setText(getString(R.string.myrace_null_img));
		} else if (type == 2) {

			loadingLay.setVisibility(View.GONE);
			reloadText.setVisibility(View.VISIBLE);
			reloadText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					onRefresh();
				}
			});
			emptyText.setVisibility(View.GONE);
			bottomMenu.setBaseVisibility(View.GONE);
		} else if (type == 3) {
			loadingLay.setVisibility(View.GONE);
			reloadText.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
			bottomMenu.setBaseVisibility(View.VISIBLE);
		}

	}

	/**
	 * Redraws the header, the bottom menu, the title, the description and the creator avatar from
	 * board. It runs after each successful load and at the end of onCreate.
	 */
	private void refreshBoardViews() {
		if (board != null) {
			boardHeaderView.setBoardData(board, true);
			bottomMenu.updateView(board);
			middleTitle.setText(board.content);
			boardDesc.setText(board.picUrl);
			ImageLoader.getInstance().displayImage(board.user.avatarUrl, creatorIcon, displayOptions);
		}

	}

	/**
	 * The left button and the back key follow the same exit rule: report 24 only when
	 * resultChanged is true.
	 */
	private void setupTitleBar() {

		leftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (resultChanged) {
					setResult(24);
				}
				finish();
			}
		});

		rightBar.setVisibility(View.VISIBLE);

		middleTitle.setText(board.content);
	}

	/**
	 * The avatar comes from raceUserData rather than board.user. Tapping it opens UserInfoActivity
	 * when that user is the logged-in user, and HisPage with the nickname and id otherwise.
	 */
	private void setupOwnerHeader() {

		// board.user is read here before the null check below.
		Log.d(TAG, "owner pic=" + board.user.avatarUrl);
		if (board != null) {
			boardDesc.setText(board.content);
			ImageLoader.getInstance().displayImage(raceUserData.user.avatarUrl, creatorIcon, displayOptions);

			creatorIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (SaituApplication.getInstance().getCurrentUser() != null
							&& raceUserData.user.id.equals(SaituApplication.getInstance().getCurrentUser().uid)) {

						Intent intent = new Intent(RaceAlbumPage.this, UserInfoActivity.class);
						startActivity(intent);

					} else {

						Intent intent = new Intent(RaceAlbumPage.this, HisPage.class);
						intent.putExtra("userName", raceUserData.user.nickName);
						intent.putExtra("userId", raceUserData.user.id);
						startActivity(intent);

					}

				}
			});
		}
	}

	/**
	 * Fits as many 32 dp avatars as the container's current width allows, then adds a smaller
	 * "more" icon when members are left over. For example, with a slot of 81 px and a container
	 * 600 px wide, 600 / 81 = 7 avatars.
	 */
	private void showMemberAvatars() {
		int itemSize = DensityUtil.dip2px(this, memberAvatarSizeDp)
				+ DensityUtil.dip2px(this, 8.50f);
		if (memberContainer.getChildCount() > 0) {
			memberContainer.removeAllViews();
		}

		// getWidth() is 0 until the container has been laid out. In that case listCount is 0, no
		// avatars are added, and the "more" icon appears if the member list is not empty.
		int listCount = memberContainer.getWidth() / itemSize;

		int count = 0;
		if (board != null && board.memberList != null) {
			count = Math.min(listCount, board.memberList.size());
		}

		for (int i = 0; i < count; i++) {
			if (i >= listCount) {
				break;
			}

			ImageView headIcon = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, memberAvatarSizeDp),
					DensityUtil.dip2px(this, memberAvatarSizeDp));
			layoutParams.gravity = Gravity.CENTER;
			if (i != 0)
				layoutParams.leftMargin = DensityUtil.dip2px(this, 8.5f);
			headIcon.setLayoutParams(layoutParams);
			memberContainer.addView(headIcon);
			headIcon.setClickable(true);
			headIcon.setScaleType(ScaleType.FIT_XY);
			ImageLoader.getInstance().displayImage(board.memberList.get(i).avatarUrl, headIcon, displayOptions);

		}

		if (board.memberList.size() > listCount) {
			ImageView moreIcon = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					DensityUtil.dip2px(this, 27),
					DensityUtil.dip2px(this, 27));
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.leftMargin = DensityUtil.dip2px(this, 5.5f);
			moreIcon.setLayoutParams(layoutParams);
			moreIcon.setBackgroundResource(R.drawable.btn_more);
			moreIcon.setScaleType(ScaleType.FIT_XY);
			memberContainer.addView(moreIcon);
		}
	}

	/**
	 * The board owner gets pinCount 0, and a member who is not the owner gets 1. Any other user
	 * keeps the current pinCount.
	 */
	private void updateJoinStatus() {
		BoardListData currentUser = SaituApplication.getInstance().getCurrentUser();
		if (!currentUser.uid.equals(board.user.id)) {
			for (int i = 0; i < board.memberList.size(); i++) {
				if (currentUser.uid.equals(board.memberList.get(i).id)) {
					board.pinCount = 1;
					return;
				}
			}
			return;
		}
		board.pinCount = 0;
	}

	/**
	 * Created with the no-argument constructor while the Activity's fields are set up, so messages
	 * are handled on the main looper. A reply to the request sent in onCreate therefore cannot be
	 * handled until onCreate has returned and bottomMenu and boardHeaderView exist.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {

				JSONObject data = (JSONObject) msg.obj;
				// refresh or first load
				if (MODE_REFRESH == loadMode || MODE_FIRST_LOAD == loadMode
						|| loadMode == MODE_NONE) {
					// MODE_NONE also replaces the list. This covers a reload sent without setting
					// a mode, such as the one after a join result in onActivityResult.
					parsePhotoList(data, false);
				}
				// load more
				else if (MODE_LOAD_MORE == loadMode) {
					parsePhotoList(data, true);
				}

				// done refreshing
				finishRefresh();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				if (board.comments.size() <= 0) {

					setEmptyState(1);
				} else {
					setEmptyState(3);
				}

				// Pull-to-load is enabled only when every page so far came back full. On page 0,
				// 20 photos gives 20 >= 20, which enables it, while 15 photos disables it.
				if (board.comments.size() >= (pageIndex + 1) * 20) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}

				loadContent.setVisibility(View.VISIBLE);
				loadProgress.setVisibility(View.GONE);

				refreshBoardViews();
				break;
			}
			case 2:
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again. A refresh already reset pageIndex to 0, so it is left alone.
				if (MODE_LOAD_MORE == loadMode && pageIndex > 0) {
					pageIndex--;
				}
				loadContent.setVisibility(View.VISIBLE);
				loadProgress.setVisibility(View.GONE);

				finishRefresh();

				// Any failure shows the reload link, even when earlier pages are still shown in
				// the list.
				setEmptyState(2);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Sends the whole board as JSON along with the page flags. The photos chosen there come back
	 * under request code 4 and are appended to the list.
	 */
	private void openJoinRace() {
		joinRaceFlag = true;
		Intent intent = new Intent(RaceAlbumPage.this, JoinRacePage.class);
		Gson gson = new Gson();
		intent.putExtra("in_chosed_board", gson.toJson(board));
		intent.putExtra("in_from_where", "in_race_album_from_where");
		intent.putExtra("isJoinRace", joinRaceFlag);
		intent.putExtra("currentPageName", board.content);
		intent.putExtra("create_tiny_race_flag", createTinyRaceFlag);
		startActivityForResult(intent, 4);// pop up JoinRacePage
	}

	/**
	 * The order matters. setupTitleBar and setupOwnerHeader read board, and setupAdapter must run
	 * before any load result is handled, because it points board.comments at the adapter's list.
	 */
	protected void setupViews() {

		Log.d(TAG, "in board id=" + board.title + ",type=" + board.enabled);
		setupTitleBar();
		setupOwnerHeader();
		setupAdapter();
		setupMemberEntry();
	}

	@Override
	public void onRefresh() {
		Log.d(TAG, "onRefresh");
		loadMode = MODE_REFRESH;
		pageIndex = 0;
		loadMinePhotos(board.title, pageIndex, 20);
	}

	/**
	 * Stops whichever indicator matches loadMode and clears the mode. The last check also stops a
	 * pull refresh that is still showing when the mode no longer says so.
	 */
	private void finishRefresh() {

		if (MODE_REFRESH == loadMode) {
			loadMode = MODE_NONE;
			if (null != listView) {
				listView.stopRefresh();
			}
		} else if (MODE_LOAD_MORE == loadMode) {
			loadMode = MODE_NONE;
			if (null != listView) {
				listView.stopLoadMore();
			}
		}

		if (null != listView && listView.isRefreshing()) {
			loadMode = MODE_NONE;
			listView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		Log.d(TAG, "onLoadMore");
		loadMode = MODE_LOAD_MORE;
		pageIndex++;
		loadMinePhotos(board.title, pageIndex, 20);
	}

	/**
	 * Photos returned by JoinRacePage or carried by a new intent, kept only until they are copied
	 * into board.comments.
	 */
	private ArrayList<PinData> pinnedPhotos = new ArrayList<PinData>();

	/**
	 * Runs once. board.comments becomes the list returned by adapter.getPins(). The rest of the
	 * class edits board.comments and then calls notifyDataSetChanged, so this link must be in
	 * place before data arrives.
	 */
	protected void setupAdapter() {
		if (null == adapter) {
			adapter = new PinListAdapter(this);
			board.comments = adapter.getPins();
			adapter.computeColumnWidth(20);
			listView.setAdapter(adapter);
			adapter.setItemClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					PinListAdapter.PinViewHolder holder = (PinListAdapter.PinViewHolder) view
							.getTag();

					// The position bound to the tapped cell is sent with the whole list as JSON,
					// so PreviewPage can open at that photo.
					int index = holder.boundPosition;
					Gson gson = new Gson();
					Intent intent = new Intent(RaceAlbumPage.this, PreviewPage.class);
					intent.putExtra("INTENT_ALBUM_PHOTO_FROM", 1);
					intent.putExtra("index", index);
					intent.putExtra("list", gson.toJson(board.comments));
					intent.putExtra("intentalbumphotofrom", board.privacy);
					intent.putExtra("intentraceisvisible", board.shareCount != 0);
					startActivityForResult(intent, REQUEST_PREVIEW);
				}
			});
		}

	}

	protected void setupMemberEntry() {
		showMemberAvatars();

		moreMember.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty board.title is treated as a board that has not finished being created,
				// so the member page is not opened.
				if (!TextUtils.isEmpty(board.title)) {
					Intent intent = new Intent(RaceAlbumPage.this, AlbumMemberPage.class);
					Gson gson = new Gson();
					intent.putExtra("in_board_data", gson.toJson(board));
					startActivity(intent);
				} else {
					Toast.makeText(getApplicationContext(), "图册尚未创建成功，请稍等", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "onActivityResult resultCode:" + resultCode + " requestCode:" + requestCode
				+ "data:" + data);
		if (resultCode == DefUtil.DEL_SUCCEED) {
			resultChanged = true;
			// This is the count after removing one photo, so the empty text appears when exactly
			// one was left. For example, a size of 1 gives 0.
			int currentPhotoNum = board.comments.size() - 1;

			if (currentPhotoNum == 0) {

				emptyView.setText(getString(R.string.myrace_null_img));
				emptyView.setNullTextVisible(true);
			}
		}
		if (resultCode == DefUtil.JOIN_RACE_FLAG) {
			resultChanged = true;

			Gson gson = new Gson();
			BoardDetail data2 = gson
					.fromJson(data.getStringExtra("in_board_data"), BoardDetail.class);
			Log.d(TAG, "onNewIntent in board id=" + board.title + ",type=" + board.enabled);
			pinnedPhotos.clear();
			// Only fromWhere 2 loads the pinned photos. They then replace the list, and the
			// current page is requested again, which replaces the list once more because loadMode
			// is not changed here.
			fromWhere = data.getIntExtra("in_from_where", 0);
			if (fromWhere == 2) {
				{
					emptyView.setNullTextVisible(false);

				}
				Gson gsona = new Gson();
				pinnedPhotos = gsona.fromJson(data.getStringExtra("in_pin_data"),

				new TypeToken<List<PinData>>() {
				}.getType());

			}

			if (pinnedPhotos.size() > 0 && fromWhere == 2) {
				board.comments.clear();
				board.comments.addAll(pinnedPhotos);

				loadMinePhotos(board.title, pageIndex, 20);
			}

		}
		// Result code 5 carries an edited photo as JSON. The photo with the matching id gets the
		// new description and name, and the search stops at the first match. Every other result
		// code goes to the request-code branch below, which can also run after either of the two
		// blocks above.
		if (resultCode == 5)
		{
			if (data != null) {

				String photoData = data.getStringExtra("modifyPhoto");
				if (!TextUtils.isEmpty(photoData)) {
					PinData pinData = new Gson().fromJson(photoData, PinData.class);
					if (pinData != null && board != null && board.comments != null) {
						for (int i = 0; i < board.comments.size(); i++) {
							if (!TextUtils.isEmpty(board.comments.get(i).id)
									&& board.comments.get(i).id.equals(pinData.id)) {
								board.comments.get(i).description = pinData.description;
								board.comments.get(i).name = pinData.name;
								break;
							}
						}

					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}
			}
		} else {
			// A deletion from the preview removes the first photo whose id matches, then picks the
			// empty-text or content state from the new size.
			if (REQUEST_PREVIEW == requestCode || 1 == requestCode) {
				if (data != null) {
					boolean isDelete = data.getBooleanExtra("isdelete", false);

					if (isDelete) {
						String pinId = data.getStringExtra("photoid");

						for (int i = 0; i < board.comments.size(); i++) {
							PinData pin = board.comments.get(i);
							if (!TextUtils.isEmpty(pin.id) && pin.id.equals(pinId)) {
								board.comments.remove(i);
								break;
							}

						}

						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						if (board.comments.size() <= 0) {

							setEmptyState(1);
						} else {

							setEmptyState(3);
						}
					}
				}
			} else if (3 == requestCode)
			{
				if (data != null) {
					boolean isDelete = data.getBooleanExtra("isdelete", false);
					Log.d(TAG, "isDelete :" + isDelete);
					if (isDelete) {

						Intent intent = new Intent("com.cysanix.pai.saitu.ACTION_DEL_ALBUM_RESULT");
						intent.putExtra("intentdelalbumsucckey", board.title);
						sendBroadcast(intent);
					}
				}

				finish();

			} else if (4 == requestCode)
			{
				if (data != null) {
					pinnedPhotos = (ArrayList<PinData>) new Gson().fromJson(
							data.getStringExtra("in_pin_data"),
							new TypeToken<List<PinData>>() {
							}
									.getType());
					if (pinnedPhotos != null) {// photos added in JoinRacePage
						board.comments.addAll(pinnedPhotos);
					}
					adapter.notifyDataSetChanged();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Gson gson = new Gson();
		// A missing or unparsable extra leaves board null, and the null check below replaces it
		// with an empty BoardDetail.
		board = gson.fromJson(intent.getStringExtra("in_board_data"),
				BoardDetail.class);

		createTinyRaceFlag = intent.getBooleanExtra("create_tiny_race_flag", false);

		if (null == board) {

			Log.w(TAG, "mAlbumData is null from intent,so new a AlbumData");
			this.board = new BoardDetail();
		}

		// With no extra the default is 6, which reads the race user and their photos from the
		// intent. A value of 7 builds them from the logged-in user instead.
		fromWhere = intent.getIntExtra("in_from_where", 6);

		if (6 == fromWhere) {
			raceUserData = gson.fromJson(
					intent.getStringExtra("intenthisraceuserdata"), PhotoGroup.class);
			board.user.avatarUrl = raceUserData.user.avatarUrl;
			board.user.userName = raceUserData.user.userName;
			board.user.id = raceUserData.user.id;
			if (raceUserData.photos.size() > 0) {
				board.comments.clear();
				board.comments.addAll(raceUserData.photos);
			}

			// pinCount is 1 when the logged-in user owns the board and -1 otherwise.
			if (SaituApplication.getInstance().getCurrentUser().uid.equals(board.user.id)) {
				board.pinCount = 1;
			} else {
				board.pinCount = -1;
			}

		} else if (7 == fromWhere) {

			raceUserData.user.avatarUrl = SaituApplication.getInstance().getCurrentUser().signature;
			raceUserData.user.userName = SaituApplication.getInstance().getCurrentUser().avatarUrl;
			raceUserData.user.nickName = SaituApplication.getInstance().getCurrentUser().phone;
			raceUserData.user.id = SaituApplication.getInstance().getCurrentUser().uid;
			board.user.avatarUrl = raceUserData.user.avatarUrl;
			board.user.userName = raceUserData.user.userName;
			board.user.nickName = raceUserData.user.nickName;
			board.user.id = raceUserData.user.id;
			board.pinCount = 1;

		}

		setContentView(R.layout.board_page);

		this.topNav = (RelativeLayout) findViewById(R.id.top_nav);
		this.leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		this.middleTitle = (TextView) findViewById(R.id.middle_text);
		this.rightBar = (FrameLayout) findViewById(R.id.bar_right);
		this.rightImage = (ImageView) rightBar.findViewById(R.id.right_img);

		this.boardDescStub = (LinearLayout) findViewById(R.id.board_desc_stub);
		this.creatorIcon = (ImageView) boardDescStub.findViewById(R.id.creater_icon);
		this.boardDesc = (TextView) boardDescStub.findViewById(R.id.board_desc);
		this.activityDetail = (TextView) boardDescStub.findViewById(R.id.activity_detail);
		this.loadProgress = (ProgressBar) findViewById(R.id.load_progress);
		this.loadContent = (LinearLayout) findViewById(R.id.load_content);

		this.listView = (MultiColumnPullToRefreshListView) findViewById(R.id.list);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setListViewQueueId(RaceAlbumPage.class.getSimpleName());

		headerView = new LinearLayout(this);
		headerView.setOrientation(LinearLayout.VERTICAL);
		headerView.setLayoutParams(new PLA_AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		int headViewMaxWidth = DeviceInfo.getInstance().getScreenWidth();
		if (headViewMaxWidth > 0) {
			// A 16:9 header. For example, a 1080 px screen gives 1080 * 9 / 16 = 607 px. When the
			// screen width is not known, the height stays WRAP_CONTENT.
			int headViewMaxHeight = headViewMaxWidth * 9 / 16;
			ViewGroup.LayoutParams headLayoutParams = headerView.getLayoutParams();
			headLayoutParams.height = headViewMaxHeight;
			headerView.setLayoutParams(headLayoutParams);
		}

		emptyView = new EmptyViewHolder(this);
		// Each header is inserted at the current header count, so the board header comes first and
		// the empty-state view follows it.
		listView.addHeaderView(headerView, listView.getHeaderViewsCount());
		listView.addHeaderView(emptyView.getView(), listView.getHeaderViewsCount());

		this.memberContainer = (LinearLayout) findViewById(R.id.member_container);
		this.moreMember = (LinearLayout) findViewById(R.id.more_member);

		pageIndex = 0;
		loadContent.setVisibility(View.INVISIBLE);
		loadProgress.setVisibility(View.VISIBLE);

		loadMode = MODE_FIRST_LOAD;
		// Sent before the header and bottom menu exist. Its reply is handled only after onCreate
		// returns, because handler messages run on this thread's looper.
		loadMinePhotos(board.title, pageIndex, 20);
		boardHeaderView = new BoardHeaderView(this,
				new BoardHeaderView.RelationChangeListener() {
					@Override
					public void onRelationChanged(int status) {

						// Status 2 maps to leaveOrUnfollow(2), the unfollow, and status 4 maps to
						// leaveOrUnfollow(1), the quit. Other statuses are ignored.
						switch (status) {
							case 2:
								leaveOrUnfollow(2);
								break;
							case 4:
								leaveOrUnfollow(1);
								break;
							default:
								break;
						}
					}
				});

		bottomMenu = new ShareLayout(this, new ShareCallbacks.ShareListener() {
			@Override
			public void onShareCode(int menuId) {
				switch (menuId) {
					case 1:

						BoardListData currentUser = SaituApplication.getInstance().getCurrentUser();

						// Adding photos is blocked once the list holds at least the user's
						// limitBytes photos, unless this is a tiny race. For example, with a limit
						// of 50 and 50 photos, the formatted hint is shown instead.
						if (board.comments.size() >= currentUser.limitBytes && !createTinyRaceFlag) {
							String limitPhotoHint = getString(
									R.string.race_photo_limit);
							limitPhotoHint = String.format(limitPhotoHint, currentUser.limitBytes);
							Toast.makeText(RaceAlbumPage.this, limitPhotoHint, Toast.LENGTH_SHORT).show();
							break;
						}
						openJoinRace();
						break;
					case 2:
						if (!TextUtils.isEmpty(board.title)) {
							RongIM.getInstance().startGroupChat(RaceAlbumPage.this, board.title,
									board.content);
						}
						break;
					case 3:
						// The same as a pull refresh: page 0 replaces the list when the reply
						// arrives.
						pageIndex = 0;
						loadMode = MODE_REFRESH;

						loadMinePhotos(board.title, pageIndex, 20);
						break;
					case 4: {
						Intent intent = new Intent(RaceAlbumPage.this, AlbumEdit.class);
						Gson gson = new Gson();
						intent.putExtra("in_board_data", gson.toJson(board));
						// Started for result with code 3, so a deletion made there is broadcast
						// and this page closes.
						startActivityForResult(intent, 3);
					}
						break;
					case 5:
						if (TextUtils.isEmpty(board.title)) {
							Toast.makeText(getApplicationContext(), "图册尚未创建成功，请稍等",
									Toast.LENGTH_SHORT)

									.show();
						}
						break;
					default:
						break;
				}
			}

			@Override
			public void onShareSelected(String shareType) {

				{
					ShareSDK.initSDK(RaceAlbumPage.this);
					// The shared summary is board.location, and the shared image is board.picUrl.
					// Wechat and its favourites go through shareToWeChat with 0 or 1, and every
					// other type is passed on by name.
					String summary = board.location;

					String url = "http://webapp.photoboard.example/webboard.php?boardid=" + board.title;

					if (shareType.equals(getString(R.string.ptr_Wechat))) {
						ShareUtils.shareToWeChat(RaceAlbumPage.this, board.picUrl, summary, url, 0);
					} else if (shareType.equals(getString(R.string.ptr_Wechat_Favorite))) {
						ShareUtils.shareToWeChat(RaceAlbumPage.this, board.picUrl, summary, url, 1);
					} else {
						ShareUtils.shareToPlatform(RaceAlbumPage.this, board.picUrl, summary, url,
								shareType);
					}
				}

			}
		});

		View view = boardHeaderView.getView();
		headerView.addView(view, new PLA_AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (board != null) {
			boardHeaderView.setBoardData(board, false);
		}

		// Runs after boardHeaderView and bottomMenu exist, because the setup methods and
		// refreshBoardViews call both of them.
		setupViews();
		refreshBoardViews();

		// register the create-photo broadcast

		createPinReceiver = new CreatePinReceiver();

		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.cysanix.pai.saitu.ACTION_CREATE_RACE_PHOTO_RESULT");
		registerReceiver(createPinReceiver, filter2);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy() start");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		// The menu key is consumed without doing anything. Back first closes an open share menu,
		// and only a second press leaves the page.
		switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
				break;
			case KeyEvent.KEYCODE_BACK:
				if (bottomMenu.isMoreShown()) {
					bottomMenu.hideMenus();
				} else {
					if (resultChanged) {
						setResult(24);
					}
					finish();
				}
				break;
			default:
				handled = super.onKeyDown(keyCode, event);
				break;
		}
		return handled;

	}

	/**
	 * A new intent can add pinned photos (fromWhere 2), close the page (4), or reload page 0 (0).
	 * When the board title is different, the page switches to the new board and clears its rank
	 * and members.
	 */
	@Override
	protected void onNewIntent(Intent data) {
		super.onNewIntent(data);

		Gson gson = new Gson();
		BoardDetail data2 = gson
				.fromJson(data.getStringExtra("in_board_data"), BoardDetail.class);
		Log.d(TAG, "onNewIntent in board id=" + board.title + ",type=" + board.enabled);
		pinnedPhotos.clear();
		fromWhere = data.getIntExtra("in_from_where", 0);
		if (fromWhere == 2) {
			Gson gson2 = new Gson();
			pinnedPhotos = gson2.fromJson(data.getStringExtra("in_pin_data"),
					new TypeToken<List<PinData>>() {
					}.getType());

		} else if (fromWhere == 4) {
			finish();
			return;
		}
		if (pinnedPhotos.size() > 0 && fromWhere == 2) board.comments.addAll(pinnedPhotos);
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
		if (board.comments.size() <= 0) {

			setEmptyState(1);
		} else {
			setEmptyState(3);
		}
		// data2 is taken as non-null here. Switching boards clears the member views but does not
		// rebuild them.
		if (!data2.title.equals(board.title)) {
			board = data2;
			memberContainer.removeAllViews();
			board.rank = 0;
			board.memberList.clear();
			memberContainer.invalidate();
		}

		// Only fromWhere 0 refreshes from the server. Pinned photos from fromWhere 2 are shown
		// without asking the server.
		if (fromWhere != 2 && fromWhere == 0) {
			pageIndex = 0;
			loadMode = MODE_REFRESH;
			loadMinePhotos(board.title, pageIndex, 20);
		}
		headerView.getChildCount();
		activityDetail.setVisibility(View.GONE);
		this.pageIndex = 0;
	}

	/**
	 * Each receiver is unregistered once and its field cleared, so a second pause does not
	 * unregister it again. Any open popup is dismissed.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (createBoardReceiver != null) {
			unregisterReceiver(createBoardReceiver);
			createBoardReceiver = null;
		}
		if (createPinReceiver != null) {
			this.unregisterReceiver(createPinReceiver);
			createPinReceiver = null;
		}
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Redraws the list on return in case a child screen changed the shared photo list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private Dialog dialog = null;

	/**
	 * The popup's unfollow action sends the request and then dismisses the popup at once, without
	 * waiting for the reply.
	 */
	private View.OnClickListener unfollowClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			leaveOrUnfollow(2);
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}

	};

	private View.OnClickListener joinClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			openJoinRace();
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}

		}

	};
	/**
	 * Opened without a result, so a deletion made from this entry is not handled by the
	 * request-code 3 branch.
	 */
	private View.OnClickListener editClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RaceAlbumPage.this, AlbumEdit.class);
			intent.putExtra("in_board_data", new Gson().toJson(board));
			startActivity(intent);
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
		}

	};

	/**
	 * Avatar display settings: the default user picture is used while loading, for an empty URL
	 * and on failure. Images are cached in memory and on disk and drawn with rounded corners of
	 * radius 10.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic).showImageOnFail(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic)
			.cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

}
