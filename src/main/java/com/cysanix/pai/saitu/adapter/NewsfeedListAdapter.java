/*
 * Backs a news feed of friend activity. Each row shows an avatar, a nickname, a message picked by
 * message type, the race name as a tappable link, the time since creation, and a grid of that
 * item's pictures served by the inner NewsfeedPhotoAdapter. Click handling is left to callbacks
 * set by the owner, and the tappable views carry their row position as a tag so one shared
 * listener can find the item. The list given to the constructor is used directly and must not be
 * null, since getCount reads it without a check.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.FriendJoinRaceData;
import com.cysanix.pai.saitu.ui.SelfAdaptGridView;
import com.cysanix.pai.saitu.ui.SquareImageView;
import com.cysanix.pai.saitu.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsfeedListAdapter extends BaseAdapter {

	private final String TAG = NewsfeedListAdapter.class.getSimpleName();
	private List<FriendJoinRaceData> mResults = null;
	private Context mContext;
	private View.OnClickListener mUserLayClickCallback = null;
	private AdapterView.OnItemClickListener gridViewOnItemClickCallback = null;
	private View.OnClickListener mTvIntoRacePageClickCallback = null;
	private NewsfeedPhotoAdapter photoAdapter = null;
	/**
	 * Options for grid pictures: corners rounded by 10, with one placeholder used while loading,
	 * for an empty URI and on failure.
	 */
	DisplayImageOptions option = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.new_cache_back_img).showImageOnFail(R.drawable.new_cache_back_img)
			.showImageOnLoading(R.drawable.new_cache_back_img).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new RoundedBitmapDisplayer(10)).build();
	/**
	 * The same settings applied to avatars, with the default user picture as the placeholder.
	 */
	DisplayImageOptions iconoption = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic).showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true)
			.cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	public NewsfeedListAdapter(Context context, List<FriendJoinRaceData> result) {
		mContext = context;
		mResults = result;
	}

	/**
	 * 设置用户信息布局栏的点击事件回调
	 */
	public void setUserLayClickCallback(View.OnClickListener callback) {
		this.mUserLayClickCallback = callback;
	}

	/**
	 * 设置跳转到比赛界面的回调
	 */
	public void setMTvIntoRacePageClickCallback(View.OnClickListener callback) {
		this.mTvIntoRacePageClickCallback = callback;
	}

	/**
	 * 设置GridView的item点击回调
	 */
	public void setGridViewItemClickCallback(AdapterView.OnItemClickListener callback) {
		this.gridViewOnItemClickCallback = callback;
	}

	public ArrayList<FriendJoinRaceData> getDataList() {
		// Returns the adapter's own list object. The cast requires the constructor to have been
		// given an ArrayList.
		return (ArrayList<FriendJoinRaceData>) mResults;
	}

	@Override
	public int getCount() {
		return mResults.size();
	}

	@Override
	public Object getItem(int position) {
		return mResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		Log.d("getView", "convertView:" + convertView);
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.friend_join_race_msg, null);
			viewHolder = new ViewHolder();

			// 获取view
			viewHolder.mUserInfoLay = (RelativeLayout) convertView.findViewById(R.id.UserDetialLayout);
			viewHolder.mUserName = ((TextView) convertView.findViewById(R.id.UserName));
			viewHolder.mUpdateTime = ((TextView) convertView.findViewById(R.id.UpdateTime));
			viewHolder.mUserIconImg = ((SquareImageView) convertView.findViewById(R.id.user_icon_img));
			viewHolder.mTvIntoRacePage = ((TextView) convertView.findViewById(R.id.Tv_into_race_page));
			viewHolder.mTvMsgContent = ((TextView) convertView.findViewById(R.id.Tv_msg_Content));
			viewHolder.mGridView = ((SelfAdaptGridView) convertView.findViewById(R.id.GridPhoto));
			// 注册回调
			if (gridViewOnItemClickCallback != null) {
				viewHolder.mGridView.setOnItemClickListener(gridViewOnItemClickCallback);
			}
			if (mUserLayClickCallback != null) {
				viewHolder.mUserInfoLay.setOnClickListener(mUserLayClickCallback);
			}
			if (mTvIntoRacePageClickCallback != null) {
				viewHolder.mTvIntoRacePage.setOnClickListener(mTvIntoRacePageClickCallback);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A new picture adapter is built on every bind, so a recycled row's grid always shows the
		// current item. The field keeps only the most recent one.
		photoAdapter = new NewsfeedPhotoAdapter(mContext,
				mResults.get(position));
		viewHolder.mGridView.setAdapter(photoAdapter);
		viewHolder.mPhotoAdapter = photoAdapter;

		// 设置昵称
		viewHolder.mUserName.setText(mResults.get(position).getNickname());
		// Only types 1, 4, 5 and 7 set a message. Any other type leaves the text from the row's
		// previous use.
		if (mResults.get(position).getMsgType() == 1) {
			viewHolder.mTvMsgContent.setText("参加了《" + mResults.get(position).getName() + "》");
		} else if (mResults.get(position).getMsgType() == 4) {
			viewHolder.mTvMsgContent.setText("评论了您的图片，点击查看");
		} else if (mResults.get(position).getMsgType() == 5) {
			viewHolder.mTvMsgContent.setText("给您的图片投票了");
		} else if (mResults.get(position).getMsgType() == 7) {
			viewHolder.mTvMsgContent.setText("关注了您");
		}

		// The race link is hidden when the item has no race name.
		if (TextUtils.isEmpty(mResults.get(position).getName())) {
			viewHolder.mTvIntoRacePage.setVisibility(View.GONE);
		} else {
			viewHolder.mTvIntoRacePage.setVisibility(View.VISIBLE);
		}
		viewHolder.mTvIntoRacePage.setText(mResults.get(position).getName());

		// 更新时间距现在时间间隔
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date lastDate;
		try {
			// With no creation time, the update-time view is not touched. On a recycled row it
			// then keeps the previous item's text.
			if(!TextUtils.isEmpty(mResults.get(position).getCreateTime())){
				lastDate = formatter.parse(mResults.get(position).getCreateTime());
				if (lastDate == null) {
					lastDate = new Date();
				}
				// The elapsed milliseconds are turned into display text by Utils.parseTime.
				long passedTime = System.currentTimeMillis() - lastDate.getTime();
				viewHolder.mUpdateTime.setText(Utils.parseTime(passedTime, mContext));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 设置用户头像
		ImageLoader.getInstance().displayImage(mResults.get(position).getAvatarurl(), viewHolder.mUserIconImg, iconoption);

		// 存储对应的位置
		viewHolder.mUserInfoLay.setTag(position);
		viewHolder.mTvIntoRacePage.setTag(position);
		viewHolder.mGridView.setTag(position);
		return convertView;
	}

	class ViewHolder {
		TextView mUserName;
		TextView mUpdateTime;
		SquareImageView mUserIconImg;
		TextView mTvIntoRacePage;
		TextView mTvMsgContent;
		RelativeLayout mUserInfoLay;
		SelfAdaptGridView mGridView;
		NewsfeedPhotoAdapter mPhotoAdapter;
	}

	/**
	 * Supplies the pictures of one feed item to its row's grid. The count is the size of the
	 * item's picinfos, so picinfos must not be null.
	 */
	public class NewsfeedPhotoAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private FriendJoinRaceData mData;

		public NewsfeedPhotoAdapter(Context context, FriendJoinRaceData data) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mData = data;
		}

		@Override
		public int getCount() {
			return this.mData.picinfos.size();
		}

		@Override
		public Object getItem(int pos) {
			return mData.picinfos.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			ImageView pinView = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.newsfeed_photo_item, null);
				// 获取控件
				pinView = (ImageView) convertView.findViewById(R.id.grid_item_photo);
				// The cell keeps its ImageView as its tag, so recycled cells skip the lookup.
				convertView.setTag(pinView);
			} else {
				pinView = (ImageView) convertView.getTag();
			}
			// Centre-crop makes each picture fill its grid cell.
			pinView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			if (TextUtils.isEmpty(this.mData.picinfos.get(pos).getPictureurl())) {
				ImageLoader.getInstance().displayImage(this.mData.picinfos.get(pos).getPictureurl(), pinView, option);
			} else {
				ImageLoader.getInstance().displayImage(this.mData.picinfos.get(pos).getPictureurlThumbnail(), pinView, option);
			}
			pinView.setTag(mData.picinfos.get(pos));
			return convertView;
		}
	}
}
