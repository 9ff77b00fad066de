/*
 * Drives the toolbar of a photo page. It looks up toolbar views that already exist in the host
 * page's layout, wires click handlers that close open panels and report a ToolClickType code to
 * the ToolCallback, and shows or hides buttons for each photo. The More panel and the share panel
 * (a ShareLayout2 whose chosen platform goes to ToolCallback.share) are toggled so that opening
 * one closes the other. The host page must already hold these views when the constructor runs,
 * because _initView looks them up immediately. updateView picks the visible buttons from ownership
 * and the remembered race flag, and sets the like and collect icons.
 */
package com.cysanix.pai.saitu.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.PhotoData;

public class ToolLayout {

	private final static String TAG = ToolLayout.class.getSimpleName();

	private BasePage mWindow = null;								// 窗体句柄
	private ToolCallback mCallback = null;
	protected ShareLayout2 mLayoutShare = null;
	private View mLayoutTool = null;
	private LinearLayout mLayoutMore = null;

	private LinearLayout mLayoutToolMore = null;
	private LinearLayout mLayoutBase = null;
	private LinearLayout mLayoutToolEdit = null;
	private LinearLayout mLayoutToolCollect = null;
	private LinearLayout mLayoutToolComment = null;
	private LinearLayout mLayoutToolGreat = null;
	private LinearLayout mLayoutMoreCollect = null;
	private LinearLayout mLayoutToolShare  = null;
	private LinearLayout mLayoutMoreEdit = null;

	private ImageView mImageCollect = null;
	private ImageView mImageLike = null;

	// 是否是从race页面跳转过来，1:是
	private int mIsFromRace = 1;


	/**
	 * Codes passed to ToolCallback.onClick to say which button was tapped.
	 */
	public class ToolClickType {
		public static final int COMMENT 		= 1;    	// 评论
		public static final int LIKE	 		= 2;    	// like
		public static final int COLLECT 		= 3;    	// 收藏
		public static final int EDIT	 		= 4;    	// 编辑
		public static final int SHARE	 		= 5;    	// 分享
	}

	/**
	 * 构造函数
	 */
	public ToolLayout(BasePage window, ToolCallback callback) {
		Log.d(TAG, "ShareLayout() start");
		
		this.mWindow = window;
		this.mCallback = callback;

		_initView();

		Log.d(TAG, "ShareLayout() end");
	}

	/**
	 * 函数说明：设定显示、隐藏
	 * @param iVisibility 显示、隐藏状态
     */
	public void setBaseVisibility(int iVisibility) {
		// Takes a View visibility constant such as View.VISIBLE or View.GONE.
		mLayoutBase.setVisibility(iVisibility);
	}

	/**
	 * 函数说明：设定面板全部不显示
	 *
	 */
	public void setHide() {
		// Closes both panels; the comment, like and edit buttons call it before forwarding their
		// tap.
		mLayoutMore.setVisibility(View.GONE);
		mLayoutShare.setVisibility(View.GONE);
	}

	/**
	 * 函数说明：初次设定、更新时设定显示内容、更新该行的love等数据
	 *
	 * @param pinData 该Item的数据
	 *
	 */
	public void updateView(PhotoData pinData) {
		Log.d(TAG, "updateView() start.");

		boolean bCreator = false;

		// The user counts as creator only when someone is logged in and the photo owner's id
		// equals that user's id. With no user data, every photo is treated as someone else's.
		if(SaituApplication.getInstance().getUserDetailData() != null && pinData.mOwner.mUserId.equals(SaituApplication.getInstance().getUserDetailData().mId)) {
			bCreator = true;
		}

		// The flag starts at 1 and keeps the last value given to the two-argument updateView, so
		// later one-argument calls reuse it.
		if(1 == mIsFromRace) {
			// 从race跳转效果：
			// 作者：edit、love、share
			// 非作者：love、share
			if(bCreator) {
				mLayoutToolEdit.setVisibility(View.VISIBLE);
			} else {
				mLayoutToolEdit.setVisibility(View.GONE);
			}

			mLayoutToolGreat.setVisibility(View.VISIBLE);
			mLayoutToolShare.setVisibility(View.VISIBLE);
			// In race mode, collect and comment stay hidden whoever owns the photo.
			mLayoutToolCollect.setVisibility(View.GONE);
			mLayoutToolComment.setVisibility(View.GONE);
		} else {
			// 其他页面跳转效果：
			// 作者：edit、Share、Comment
			// 非作者：Love、Share、Comment、Collect
			if(bCreator) {
				mLayoutToolGreat.setVisibility(View.GONE);
				mLayoutToolCollect.setVisibility(View.GONE);
				mLayoutToolEdit.setVisibility(View.VISIBLE);
			} else {
				mLayoutToolGreat.setVisibility(View.VISIBLE);
				mLayoutToolCollect.setVisibility(View.VISIBLE);
				mLayoutToolEdit.setVisibility(View.GONE);
			}
			mLayoutToolShare.setVisibility(View.VISIBLE);
			mLayoutToolComment.setVisibility(View.VISIBLE);
		}


		// Only state 1 shows the lit like icon; 0 or any other value shows the normal one.
		if(pinData.mLinkState == 1) {
			mImageLike.setImageResource(R.drawable.great_l);
		} else {
			mImageLike.setImageResource(R.drawable.great_n);
		}

		// The collect icon follows the same rule: lit only for state 1.
		if(pinData.mCollectState == 1) {
			mImageCollect.setImageResource(R.drawable.collect_l);
		} else {
			mImageCollect.setImageResource(R.drawable.collect_n);
		}

		Log.d(TAG, "updateView() start.");
	}

	/**
	 * 函数说明：初次设定、更新时设定显示内容、更新该行的love等数据
	 *
	 * @param pinData 该Item的数据
	 * @param isFromRace 是否是从race跳转过来的
	 *
	 */
	public void updateView(PhotoData pinData, int isFromRace) {
		// Stored before the refresh, so this call and every later one-argument call use it.
		mIsFromRace = isFromRace;

		updateView(pinData);
	}

	/**
	 * 是否显示当前分享面板
	 * 
	 * @return true:显示；false:默认，不显示
	 */
	public boolean isShown() {
		Log.d(TAG, "isShown() start.");
		boolean result = false;
		// View.isShown also needs every ancestor to be visible, so a VISIBLE panel inside a hidden
		// parent counts as not shown.
		if (mLayoutMore.isShown() == true) {
			result = true;
		}
		if (mLayoutShare.isShown() == true) {
			result = true;
		}
		Log.d(TAG, "isShown() end.");
		return result;
	}

	// --------------------------------Initialize
	// view------------------------------------------/
	/**
	 * 函数说明：初始化视图
	 * 
	 */
	private void _initView() {
		Log.d(TAG, "_initView() start");

		mLayoutTool = mWindow.findViewById(R.id.toolView);
		mLayoutShare = new ShareLayout2(mWindow, new ShareLayout2.PlatformSelectedListener() {
			public void onPlatformSelected(String platformName) {

				// The platform name picked in the share panel is forwarded unchanged.
				mCallback.share(platformName);
			}
		});


		mLayoutBase = (LinearLayout) mWindow.findViewById(R.id.layoutBase);

		mLayoutToolCollect = (LinearLayout) mWindow.findViewById(R.id.layoutToolCollect);
		// Each toolbar button starts GONE until updateView decides which ones the current photo
		// gets.
		mLayoutToolCollect.setVisibility(View.GONE);
		mLayoutToolCollect.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Closes only the More panel, unlike comment, like and edit, which call setHide
				// and so also close the share panel.
				mLayoutMore.setVisibility(View.GONE);
				mCallback.onClick(ToolLayout.ToolClickType.COLLECT);
			}
		});

		mImageCollect = (ImageView) mWindow.findViewById(R.id.toolCollect);
		mImageLike = (ImageView) mWindow.findViewById(R.id.toolGreat);


		LinearLayout black = (LinearLayout) mWindow.findViewById(R.id.layoutBack);
		black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button closes the host page.
				mWindow.finish();
			}
		});

		mLayoutToolComment = (LinearLayout) mWindow.findViewById(R.id.layoutToolComment);
		mLayoutToolComment.setVisibility(View.GONE);
		mLayoutToolComment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setHide();
				mCallback.onClick(ToolLayout.ToolClickType.COMMENT);
			}
		});

		mLayoutToolGreat = (LinearLayout) mWindow.findViewById(R.id.layoutToolGreat);
		mLayoutToolGreat.setVisibility(View.GONE);
		mLayoutToolGreat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setHide();
				mCallback.onClick(ToolLayout.ToolClickType.LIKE);
			}
		});

		mLayoutToolEdit = (LinearLayout) mWindow.findViewById(R.id.layoutToolEdit);
		mLayoutToolEdit.setVisibility(View.GONE);
		mLayoutToolEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setHide();
				mCallback.onClick(ToolLayout.ToolClickType.EDIT);
			}
		});

		mLayoutToolShare = (LinearLayout) mWindow.findViewById(R.id.layoutToolShare);
		mLayoutToolShare.setVisibility(View.GONE);
		mLayoutToolShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Toggles the share panel; opening it closes the More panel so the two do not
				// overlap.
				if(mLayoutShare.isShown()) {
					mLayoutShare.setVisibility(View.GONE);
				} else {
					mLayoutMore.setVisibility(View.GONE);
					mLayoutShare.setVisibility(View.VISIBLE);
				}

			}
		});


		mLayoutToolMore = (LinearLayout) mWindow.findViewById(R.id.layoutToolMore);
		mLayoutToolMore.setVisibility(View.GONE);
		mLayoutToolMore.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Closing More also closes share, and opening More closes share as well.
				if(mLayoutMore.isShown()) {
					mLayoutMore.setVisibility(View.GONE);
					mLayoutShare.setVisibility(View.GONE);
				} else {
					mLayoutMore.setVisibility(View.VISIBLE);
					mLayoutShare.setVisibility(View.GONE);
				}
			}
		});



		mLayoutMoreEdit = (LinearLayout) mWindow.findViewById(R.id.layoutMoreEdit);
		// This edit entry inside More reports EDIT like the toolbar edit button, but closes only
		// the More panel.
		mLayoutMoreEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayoutMore.setVisibility(View.GONE);
				mCallback.onClick(ToolLayout.ToolClickType.EDIT);
			}
		});
		mLayoutMoreEdit.setVisibility(View.GONE);

		// Assigned last, yet the listeners above read mLayoutMore only when clicked, after
		// construction has finished.
		mLayoutMore = (LinearLayout) mWindow.findViewById(R.id.layoutMore);
		mLayoutMore.setVisibility(View.GONE);
		// Tapping the panel itself dismisses it.
		mLayoutMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLayoutMore.setVisibility(View.GONE);
			}
		});

		Log.d(TAG, "_initView() end");
	}



	/**
	 * 点击回调函数
	 */
	public interface ToolCallback {
		/**
		 * 按钮点击回调函数
		 * @param clickType 点击按钮类型.
		 */
		void onClick(int clickType);

		/**
		 * Receives the platform name chosen in the share panel.
		 */
		void share(String platformName);
	}
}
