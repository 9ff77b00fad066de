/*
 * Supplies RacePinItemLayout rows for a list of PhotoGroup entries, handing all drawing to
 * setBoardData along with the row position and the rank-visibility flag. Each row and its image
 * and user-info sublayouts carry the row position as a tag, so the two shared click listeners
 * registered by the caller can find the tapped entry. setPinImageMargin derives a two-column item
 * width from the screen width and a margin given in dp.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.PhotoGroup;
import com.cysanix.pai.saitu.ui.RacePinItemLayout;
import com.cysanix.pai.saitu.util.DensityUtil;
import com.cysanix.pai.saitu.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class RaceUserAdapter extends BaseAdapter {

	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public DisplayImageOptions mOptionsUser = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.displayer(new RoundedBitmapDisplayer(8))
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic).build();

	private final String TAG = RaceUserAdapter.class.getSimpleName();

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	/**
	 * Passed to every row on binding to show or hide its rank.
	 */
	private boolean bRankVisible = false;
	/**
	 * Returned by getListData for the caller to fill; getView indexes it by position, and getCount
	 * returns 0 if it is null.
	 */
	private List<PhotoGroup> mListData = new ArrayList<PhotoGroup>();
	private OnClickListener mOnClickListenerCallback = null;
	private OnClickListener mUserIconClickListener = null;
	private int mPinMediaWidth = 0;
	private boolean mJudgeRepeat = false;
	private Handler mHandler = null;

	@SuppressWarnings("deprecation")
	public RaceUserAdapter(Context context) {
		mContext = context;
		mHandler = new Handler();
		mInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnClickListenerCallback(OnClickListener listener) {
		mOnClickListenerCallback = listener;
	}

	public void setUserIconClickListenerCallback(OnClickListener listener) {
		mUserIconClickListener = listener;
	}

	public void setRankPhotoVisible(boolean bVisible) {
		bRankVisible = bVisible;
	}

	@Override
	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// New rows are built in code and made clickable; recycled ones have their image reset
		// before being rebound to a different entry.
		if (convertView == null) {
			convertView = new RacePinItemLayout(mContext, null);
			convertView.setClickable(true);
		} else {
			RacePinItemLayout racePinItem = (RacePinItemLayout) convertView;
			racePinItem.resetImageView();
		}

		// The position tags let one shared listener per target resolve which entry was tapped.
		convertView.setTag(position);
		((RacePinItemLayout) convertView).getUserInfoLay().setTag(position);
		((RacePinItemLayout) convertView).getImageLay().setTag(position);

		// Listeners are set on every bind, so ones registered after rows already exist still reach
		// recycled rows.
		if (mOnClickListenerCallback != null) {
			((RacePinItemLayout) convertView).getImageLay().setOnClickListener(
					mOnClickListenerCallback);
		}

		if (mUserIconClickListener != null) {
			((RacePinItemLayout) convertView).getUserInfoLay().setOnClickListener(mUserIconClickListener);
		}
		
		((RacePinItemLayout) convertView).setBoardData(mListData.get(position),
				position, bRankVisible);

		return convertView;
	}

	public List<PhotoGroup> getListData() {
		return mListData;
	}
	
	
	/**
	 * Subtracts the margin, converted from dp to px, from the screen width and halves the rest.
	 * For example, a 1080 px screen with a margin that converts to 30 px stores and returns 525.
	 */
	public int setPinImageMargin(int margin) {
		
		int screenWidth = DeviceInfo.getInstance().getScreenWidth() ;
		int width = screenWidth - DensityUtil.dip2px(mContext, margin) ;
		Log.d(TAG, "screenwidth:" + screenWidth + "  margin:" + width ) ;
		
		mPinMediaWidth = width /2 ;
		
		return mPinMediaWidth ;
	}
	
	/**
	 * Sets the width directly, replacing any value computed by setPinImageMargin.
	 */
	public void setPinImageWidth(int width) {
		mPinMediaWidth = width ;
	}
}
