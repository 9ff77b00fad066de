/*
 * Builds the header of a board page from an inflated layout, fills it from a BoardDetail, and
 * turns the relation value held in boardData.pinCount into the visibility and text of a follow
 * button and a join button. The constructor inflates the layout and wires the click handlers.
 * setBoardData stores the detail and runs _updateView, which sizes the cover, loads images and
 * texts and can call updateRelation. Button clicks only report a proposed relation through
 * RelationChangeListener; updateRelation is the only shown code that writes pinCount, so the
 * header changes only when a new value is passed back to it.
 */
package com.cysanix.pai.saitu.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.UserInfoActivity;

/**
 * Header for a board page. setBoardData must be called before updateRelation or any click is
 * handled, because those read boardData with no null check.
 */
public class BoardHeaderView {
	private static final String TAG = BoardHeaderView.class.getSimpleName();

	/**
	 * Avatar options: one default drawable covers empty, failing and still-loading URIs, results
	 * are cached in memory and on disc, and corners are rounded with radius 10.
	 */
	private DisplayImageOptions userPicOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_pic)
	    .showImageOnFail(R.drawable.default_user_pic).showImageOnLoading(R.drawable.default_user_pic)
	    .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
	    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
	    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

	private Activity activity = null;
	private View rootView = null;
	private RelationChangeListener listener = null;

	private com.cysanix.pai.saitu.data.BoardDetail boardData = null;

	private ImageView boardImage = null;
	private ImageView userImage = null;
	private TextView userNameView = null;
	private TextView boardNameView = null;
	private TextView createTimeView = null;
	private TextView tagView = null;
	private Button attentButton = null;
	private Button joinButton = null;

	/**
	 * Receives the relation number a button click proposes; it does not mean the header has
	 * changed.
	 */
	public interface RelationChangeListener {
		public void onRelationChanged(int newRelation);
	}

	public BoardHeaderView(Activity activity, RelationChangeListener paramListener) {
		Log.d(TAG, "ShareLayout() start");
		this.activity = activity;
		this.listener = paramListener;
		this._initView();
		Log.d(TAG, "ShareLayout() end");
	}

	/**
	 * Expects boardData to be set already; the flag decides whether the button state is rebuilt
	 * from boardData.pinCount.
	 */
	private void _updateView(boolean _isUpdateRelation) {
		Log.d(TAG, "_updateView() start.");

		DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		// getWidth returns 0 before the root view has been laid out, so the display width is used
		// as a fallback.
		int screenWidth = rootView.getWidth();
		if (screenWidth == 0) {
			screenWidth = localDisplayMetrics.widthPixels;
		}

		// The cover is half the width tall plus 60dp, e.g. a 1080 px width gives 540 px plus the
		// pixel value of 60dp.
		int imageHeight = screenWidth * 8 / 16;
		// This cast needs the cover image's parent in board_top_layout to be a FrameLayout; any
		// other parent throws ClassCastException.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) boardImage.getLayoutParams();
		lp.height = imageHeight + com.cysanix.pai.saitu.util.DensityUtil.dip2px(this.activity, 60f);
		boardImage.setLayoutParams(lp);

		String imageUrl = boardData.coverUrl;
		// With no cover URL, the first comment's photo is used; with no comments either, the empty
		// URL goes to the loader unchanged.
		if (TextUtils.isEmpty(imageUrl) == true) {
			if (boardData.comments.size() > 0) {
				imageUrl = boardData.comments.get(0).photoUrl;
			}
		}

		// thumbOptions is built in _initView, which the constructor runs, so it is set by the time
		// this line runs.
		ImageLoader.getInstance().displayImage(imageUrl, boardImage, thumbOptions, null);
		ImageLoader.getInstance().displayImage(boardData.user.avatar, userImage, userPicOptions, null);

		boardNameView.setText(boardData.content);
		String userName = boardData.user.nickname;

		// A null or empty nickname falls back to the account user name.
		if (userName == null || userName.length() <= 0) {
			userName = boardData.user.userName;
		}

		userNameView.setText(userName);
		createTimeView.setText(boardData.lastPinId);

		tagView.setText(boardData.tags);

		// Without the flag the buttons keep their last state, which is both hidden right after
		// construction.
		if (_isUpdateRelation == true) {
			updateRelation(boardData.pinCount);
		}
		Log.d(TAG, "_updateView() end.");
	}

	private void _initView() {
		Log.d(TAG, "_initView() start");

		LayoutInflater localInflater = this.activity.getLayoutInflater();
		rootView = localInflater.inflate(R.layout.board_top_layout, null);

		boardImage = ((ImageView) rootView.findViewById(R.id.boardImage));
		userImage = ((ImageView) rootView.findViewById(R.id.userImage));
		boardNameView = ((TextView) rootView.findViewById(R.id.boardName));
		userNameView = ((TextView) rootView.findViewById(R.id.userName));
		createTimeView = ((TextView) rootView.findViewById(R.id.creatTime));
		tagView = ((TextView) rootView.findViewById(R.id.tag));
		attentButton = ((Button) rootView.findViewById(R.id.btnAttent));
		joinButton = ((Button) rootView.findViewById(R.id.btnJoin));

		// Both buttons start hidden; only updateRelation makes one visible.
		attentButton.setVisibility(View.GONE);

		joinButton.setVisibility(View.GONE);

		// 메인페이지
		userImage.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Your own avatar opens UserInfoActivity; any other user, or no signed-in user,
				// opens HisPage with the nickname and uid as extras.
				if ((SaituApplication.getInstance().getCurrentUser() != null)
				    && boardData.user.uid.equals(SaituApplication.getInstance().getCurrentUser().uid)) {
					Intent intent = new Intent(activity, UserInfoActivity.class);
					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, HisPage.class);
					intent.putExtra("userName", boardData.user.nickname);
					intent.putExtra("userId", boardData.user.uid);
					activity.startActivity(intent);
				}
			}
		});

		attentButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Proposes 2 when the current relation is already 2 and 1 in every other case.
				int _newRelation = 1;

				if (boardData.pinCount == 2) {
					_newRelation = 2;
				}
				listener.onRelationChanged(_newRelation);
			}
		});

		joinButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Relation 4 does nothing; relation 1 proposes 4; any other value proposes 3.
				int newRelation = 3;
				if (boardData.pinCount == 4) {
					return;
				}
				if (boardData.pinCount == 1) {
					newRelation = 4;
				}
				listener.onRelationChanged(newRelation);
			}
		});

		// Cover options use RGB_565, which takes half the memory of ARGB_8888, and set no
		// placeholder images.
		thumbOptions = new DisplayImageOptions.Builder()
		      .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
		      .bitmapConfig(Bitmap.Config.RGB_565)
		      .build();

		Log.d(TAG, "_initView() end");
	}

	public View getView() {
		return this.rootView;
	}

	/**
	 * Set in _initView and read by _updateView for the cover image.
	 */
	public DisplayImageOptions thumbOptions = null;

	/**
	 * Writes the value into boardData.pinCount first, so later clicks and a later _updateView see
	 * it. If flag or privacy is 1, both buttons hide. Otherwise 0, 2 and 3 hide both, -1 shows
	 * join with the join text, 1 shows join with the quit text, and any other value, such as 4,
	 * shows join as already applied. The obsolete check then hides join anyway, e.g. relation 1
	 * with obsolete 1 sets the quit text but leaves join hidden.
	 */
	public void updateRelation(int relation) {
		Log.d(TAG, "updataView() start relation = " + relation + " isRace:" + boardData.privacy);

		boardData.pinCount = relation;

		// 如果是GL官方的图册，或是比赛。那在都不出现关注和加入按钮
		if (boardData.flag == 1 || 1 == boardData.privacy) {
			attentButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.GONE);
		} else if (boardData.pinCount == 0)
		// 当前版块所属者
		{
			attentButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.GONE);
		} else if (boardData.pinCount == -1)
		// 未关注，未加入此版块
		{
			attentButton.setText(this.activity.getString(R.string.ptr_Attent));
			attentButton.setVisibility(View.GONE);
			String str = this.activity.getString(R.string.ptr_Joint);
			joinButton.setText(str);
			joinButton.setVisibility(View.VISIBLE);
		} else if (boardData.pinCount == 2)
		// 关注
		{
			attentButton.setBackgroundResource(R.drawable.btn_yet_apply_to_join);
			attentButton.setText(this.activity.getString(R.string.cancel_follow));
			attentButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.GONE);
		} else if (boardData.pinCount == 1)
		// 参加
		{
			joinButton.setBackgroundResource(R.drawable.btn_yet_apply_to_join);
			String str = this.activity.getString(R.string.quit_create);
			joinButton.setText(str);
			joinButton.setVisibility(View.VISIBLE);
			attentButton.setVisibility(View.GONE);
		} else if (boardData.pinCount == 3)
		// 申请加入
		{
			attentButton.setVisibility(View.GONE);
			joinButton.setVisibility(View.GONE);
		} else {
			joinButton.setBackgroundResource(R.drawable.btn_yet_apply_to_join);
			joinButton.setText("已申请加入图册");
			joinButton.setVisibility(View.VISIBLE);
			attentButton.setVisibility(View.GONE);
		}

		// 官方图册不能参与
		if (this.boardData.obsolete == 1) {
			joinButton.setVisibility(View.GONE);
		}
		Log.d(TAG, "updataView() end.");
	}

	/**
	 * Keeps the caller's object itself, not a copy, so updateRelation changes pinCount on that
	 * same object.
	 */
	public void setBoardData(com.cysanix.pai.saitu.data.BoardDetail boardData, boolean isUpdateRelation) {
		Log.d(TAG, "setBoardData() start.");
		this.boardData = boardData;
		this._updateView(isUpdateRelation);
		Log.d(TAG, "setBoardData() end.");
	}
}
