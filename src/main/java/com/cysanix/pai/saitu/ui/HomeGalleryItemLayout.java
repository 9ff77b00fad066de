/*
 * Shows one board as a gallery item: an image loaded through Universal Image Loader, a name, a
 * score line, a date range and an access icon. setBoardData and setHomeFlag store their argument
 * and post a message to a Handler. As a result, updateViews and showContent run later on the
 * Handler's looper thread rather than inside the setter. setScrollStatus gates only the image
 * load, so text and icons still update while the list is not idle.
 */
package com.cysanix.pai.saitu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.BoardDetail;

@SuppressLint("NewApi")
public class HomeGalleryItemLayout extends LinearLayout {
	private static final String TAG = HomeGalleryItemLayout.class.getSimpleName();

	private Context context = null; // 背景;
	private View rootView = null; // 根部局;
	private BoardDetail board = null; // 圖板對象;
	private ImageView imageView = null; // 圖片 控件;
	private TextView nameView, sponsorView, fixtureView; // 贊助 比賽所有制;
	private RelativeLayout messageLayout;
	private TextView lineView;

	/**
	 * scrollStatus is compared only with statusIdle; any other value, including statusBusy or
	 * statusDone, skips the image load in updateViews.
	 */
	private final int statusIdle = 0; // 空閒狀態
	private final int statusBusy = 1; // 工作狀態;
	private final int statusDone = 2; // 結束工作狀態;
	private int scrollStatus = statusIdle; // 默認為 空閒;

	private boolean accessMark = false; // 私密-公開標識;
	private String startDate = "";
	private String endDate = "";

	/**
	 * Shows the same placeholder for an empty URI, while loading and on failure. Results are
	 * cached in memory and on disc, scaled exactly to the view and decoded as RGB_565, which uses
	 * two bytes per pixel and drops alpha.
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.new_cache_back_img)
			.showImageOnFail(R.drawable.new_cache_back_img).showImageOnLoading(R.drawable.new_cache_back_img).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();

	private final int messageBoardData = 2; // 圖板消息:
	private final int messageHomeFlag = 3;

	private String homeFlag = "";

	// 構造 函數;
	public HomeGalleryItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflateViews(); // 初始化 佈局;
	}

	// 初始化 繪畫佈局;
	private void inflateViews() {
		if (context == null) {
			Log.e(TAG, "mContext is null");
		} else {
			Object object = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LayoutInflater layoutInflater = (LayoutInflater) object;
			// With this layout as root and attachToRoot defaulting to true, inflate returns this
			// view itself, so rootView and getRootView refer to this item rather than the window's
			// top view.
			rootView = layoutInflater.inflate(R.layout.home_gallery_item, this); // 初始化佈局;
			imageView = (ImageView) rootView.findViewById(R.id.imageBig);
			nameView = (TextView) rootView.findViewById(R.id.gallery_name);
			messageLayout = (RelativeLayout) rootView.findViewById(R.id.Rl_message_content);
			lineView = (TextView) rootView.findViewById(R.id.Tv_line);
			sponsorView = (TextView) rootView.findViewById(R.id.Tv_sponsor_content);
			fixtureView = (TextView) rootView.findViewById(R.id.Tv_fixture_content);
		}
	}

	// 顯示 訪問icon;
	private void updateAccessIcon() {
		if (board == null)
			return;
		ImageView accessIcon = (ImageView) rootView.findViewById(R.id.group_access_icon);
		// Visibility depends only on accessMark, which must be set before updateViews runs; an
		// image resource is still chosen even when the icon is hidden.
		if (!accessMark) {
			accessIcon.setVisibility(GONE);
		} else {
			accessIcon.setVisibility(VISIBLE);
		}

		// 顯示對應的 公開 分享 圖標;
		if (board.pinCount == 1) {
			accessIcon.setImageResource(R.drawable.joint_album_icon);
		} else if (board.boardType == 1) {
			accessIcon.setImageResource(R.drawable.private_album_icon);
		} else {
			accessIcon.setImageResource(R.drawable.public_album_icon);
		}

		// 徽章 小比賽;
		if (board.pinCount == 5) {
			accessIcon.setImageResource(R.drawable.tiny_race);
		}

		// 積分榜;
		if (board.privacy == 1) {
			accessIcon.setImageResource(R.drawable.ranking_list);
		}
	}

	// 顯示內容;
	public void showContent() {
		messageLayout.setVisibility(View.VISIBLE);
		lineView.setVisibility(View.VISIBLE);
	}

	// 更新 界面;
	public void updateViews() {

		if (board != null) {

			// TextUtils.isEmpty treats null as empty, but the length() calls below need keywords
			// and category to be non-null.
			if (TextUtils.isEmpty(board.key1)) {
				sponsorView.setVisibility(View.GONE);
			} else {
				sponsorView.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(board.keywords) && TextUtils.isEmpty(board.category)) {
				fixtureView.setVisibility(View.GONE);
			} else {
				fixtureView.setVisibility(View.VISIBLE);
			}

			sponsorView.setText("评分：" + board.key1);
			nameView.setText(board.content);

			// Keeps the first ten characters, so a non-empty value must be at least ten long or
			// substring throws. An empty value leaves startDate or endDate as an earlier call set
			// it, or empty if no call has set it.
			if (board.keywords.length() > 0) {
				startDate = board.keywords.substring(0, 10);
			}
			if (board.category.length() > 0) {
				endDate = board.category.substring(0, 10);
			}

			fixtureView.setText("征稿：" + startDate + " ~ " + endDate);

			updateAccessIcon(); // 訪問icon;

			// Only the image load waits for an idle scroll state; changing the status alone does
			// not reload, so another updateViews call is needed.
			if (scrollStatus == statusIdle) {
				ImageLoader.getInstance().displayImage(board.location, imageView, imageOptions);
			}
		}
	}

	// 重置圖片;
	public void resetImage() {
		if (imageView != null) {
			imageView.setImageResource(R.drawable.new_cache_back_img);
		}
	}

	// 獲取 根View;
	@Override
	public View getRootView() {
		return rootView;
	}

	// 設置私密-開放標識;
	public void setAccessMark(boolean accessMark) {
		this.accessMark = accessMark;
	}

	// 攝影顯示數據;
	public void setBoardData(BoardDetail board) {
		this.board = board;
		// Deferring to the handler means repeated calls before it runs each post a message, but
		// all of them read the latest board.
		if (handler != null) {
			handler.sendEmptyMessage(messageBoardData);
		}
	}

	public void setHomeFlag(String homeFlag) {
		this.homeFlag = homeFlag;
		if (handler != null) {
			handler.sendEmptyMessage(messageHomeFlag);
		}
	}

	/**
	 * Created with the no-argument constructor during field initialisation, so it binds to the
	 * looper of the thread that constructs this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case messageBoardData: // 圖板消息;
				updateViews();
				break;
			case messageHomeFlag: // 主頁消息;
				showContent();
				break;
			}
		};
	};

	/**
	 * Takes the raw status value, so callers pass 0 for idle to allow image loads.
	 */
	public void setScrollStatus(int status) {
		scrollStatus = status;
	}

}
