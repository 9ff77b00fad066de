/*
 * Fills a list with notice rows. Each row shows the notice's phone value as the user name, a
 * message chosen by its level, a relative time parsed from its address value, an avatar and a
 * nested grid of reply images. getView reuses row views through MessageViewHolder, and each time a
 * row is bound it builds a fresh PhotoGridAdapter over that notice's replies. The three click
 * listeners are attached only when a row view is first inflated, so they must be set before the
 * list first draws rows.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.NoticeData;
import com.cysanix.pai.saitu.ui.SelfAdaptGridView;
import com.cysanix.pai.saitu.ui.SquareImageView;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Rows come from the list passed to the constructor, which is held as given, so getCount and
 * getView read it directly and a null list fails on first use.
 */
public class FriendMessageAdapter extends BaseAdapter {
	private final String TAG = FriendMessageAdapter.class.getSimpleName();
	private Context context;
	/**
	 * Positions in getView index straight into this list with no bounds check.
	 */
	private List<NoticeData> items = null;

	/**
	 * Attached to the user detail layout of each newly inflated row; set it before rows are
	 * created, because recycled rows keep the listener they were built with.
	 */
	private OnClickListener contentClickListener = null;
	private OnItemClickListener gridItemClickListener = null;
	private OnClickListener joinClickListener = null;
	private PhotoGridAdapter photoAdapter = null;

	/**
	 * Reply images use the same placeholder for empty, failed and loading states, are cached in
	 * memory and on disc, and get corners rounded by 10 pixels.
	 */
	DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.new_cache_back_img)
			.showImageOnFail(R.drawable.new_cache_back_img)
			.showImageOnLoading(R.drawable.new_cache_back_img).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
	/**
	 * Avatars use the same settings as reply images, except the placeholder is the default user
	 * picture.
	 */
	DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();

	public FriendMessageAdapter(Context context, List<NoticeData> items) {
		this.context = context;
		this.items = items;
	}

	public void setContentClickListener(OnClickListener contentClickListener) {
		this.contentClickListener = contentClickListener;
	}

	public void setGridItemClickListener(
			OnItemClickListener gridItemClickListener) {
		this.gridItemClickListener = gridItemClickListener;
	}

	public void setJoinClickListener(OnClickListener joinClickListener) {
		this.joinClickListener = joinClickListener;
	}

	/**
	 * Holds the looked-up child views of one row, so a recycled row skips findViewById and is only
	 * rebound.
	 */
	class MessageViewHolder {
		RelativeLayout userDetailLayout;
		TextView userName;
		TextView updateTime;
		SquareImageView userIcon;
		SelfAdaptGridView gridPhoto;
		/**
		 * Replaced with the new grid adapter each time the row is bound to a notice.
		 */
		PhotoGridAdapter photoAdapter;
		TextView joinText;
		TextView contentText;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder viewHolder;
		Log.d("getView", "convertView:" + convertView);
		// Listeners are attached here, on inflation only, so a recycled view keeps whatever
		// listeners it got when it was first built.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.friend_join_race_msg,
					null);
			viewHolder = new MessageViewHolder();
			viewHolder.userDetailLayout = (RelativeLayout) convertView
					.findViewById(R.id.UserDetialLayout);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.UserName);
			viewHolder.updateTime = (TextView) convertView
					.findViewById(R.id.UpdateTime);
			viewHolder.userIcon = (SquareImageView) convertView
					.findViewById(R.id.user_icon_img);
			viewHolder.joinText = (TextView) convertView
					.findViewById(R.id.Tv_into_race_page);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.Tv_msg_Content);
			viewHolder.gridPhoto = (SelfAdaptGridView) convertView
					.findViewById(R.id.GridPhoto);

			if (gridItemClickListener != null) {
				viewHolder.gridPhoto
						.setOnItemClickListener(gridItemClickListener);
			}
			if (contentClickListener != null) {
				viewHolder.userDetailLayout
						.setOnClickListener(contentClickListener);
			}
			if (joinClickListener != null) {
				viewHolder.joinText.setOnClickListener(joinClickListener);
			}
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MessageViewHolder) convertView.getTag();
		}

		// A new grid adapter is built on every bind, even for a recycled row, so the grid always
		// shows the replies of the notice at this position.
		this.photoAdapter = new PhotoGridAdapter(context, items.get(position));
		viewHolder.gridPhoto.setAdapter(photoAdapter);
		viewHolder.photoAdapter = photoAdapter;

		viewHolder.userName.setText(items.get(position).getPhone());
		// notice type: 1 joined a race, 4 commented, 5 voted, 7 followed
		if (items.get(position).getLevel() == 1) {
			viewHolder.contentText.setText("参加了《"
					+ items.get(position).getCover() + "》");
			viewHolder.gridPhoto.setVisibility(View.VISIBLE);
		} else if (items.get(position).getLevel() == 4) {
			viewHolder.contentText.setText("评论了您的图片，点击查看");
			viewHolder.gridPhoto.setVisibility(View.VISIBLE);
		} else if (items.get(position).getLevel() == 5) {
			viewHolder.contentText.setText("给您的图片投票了");
			viewHolder.gridPhoto.setVisibility(View.VISIBLE);
		} else if (items.get(position).getLevel() == 7) {
			viewHolder.contentText.setText("关注了您");
			viewHolder.gridPhoto.setVisibility(View.GONE);
		}
		// The join link is hidden when the cover title is empty; otherwise it shows that title.
		if (TextUtils.isEmpty(items.get(position).getCover())) {
			viewHolder.joinText.setVisibility(View.GONE);
		} else {

			viewHolder.joinText.setVisibility(View.VISIBLE);
		}
		viewHolder.joinText.setText(items.get(position).getCover());
		Date date;
		// The address value is read as a "yyyy-MM-dd HH:mm:ss" timestamp, and its distance from
		// now in milliseconds is turned into relative text; for example, a time 90 seconds ago
		// gives 90000.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			if (items.get(position).getAddress() != "") {
				date = df.parse(items.get(position).getAddress());

				if (date == null) {
					date = new Date();
				}
				long between = System.currentTimeMillis() - date.getTime();
				String text = TimeTextUtils.formatTimeAgo(between, context);
				viewHolder.updateTime.setText(text);
			}

		} catch (ParseException e) {

			e.printStackTrace();
		}

		// A non-empty tag value takes priority as the avatar URL; the email value is used only
		// when the tag is empty.
		if (TextUtils.isEmpty(items.get(position).getTag())) {
			ImageLoader.getInstance().displayImage(items.get(position).getEmail(),
					viewHolder.userIcon, avatarOptions);// 加载用户头像
		} else {
			ImageLoader.getInstance().displayImage(items.get(position).getTag(), viewHolder.userIcon,
					avatarOptions);// 加载用户头像
		}

		// Each clickable view carries its row position, so a listener shared by all rows can read
		// which notice it came from.
		viewHolder.userDetailLayout.setTag(position);
		viewHolder.joinText.setTag(position);
		viewHolder.gridPhoto.setTag(position);

		return convertView;
	}

	/**
	 * Shows one notice's replies as a grid of images, one cell per reply, in list order.
	 */
	public class PhotoGridAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private NoticeData feed;

		public PhotoGridAdapter(Context context, NoticeData feed) {
			this.context = context;
			inflater = LayoutInflater.from(this.context);
			this.feed = feed;
		}

		@Override
		public int getCount() {
			return this.feed.replies.size();
		}

		@Override
		public Object getItem(int position) {
			return feed.replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.newsfeed_photo_item,
						null);

				iv = (ImageView) convertView
						.findViewById(R.id.grid_item_photo);
				convertView.setTag(iv);
			} else {
				iv = (ImageView) convertView.getTag();
			}

			// The subtitle URL is used when it is non-empty; otherwise the image is loaded from
			// the reply's content value.
			if (!TextUtils.isEmpty(feed.replies.get(position).getSubtitle())) {
				ImageLoader.getInstance().displayImage(feed.replies.get(position).getSubtitle(), iv,
						photoOptions);
			} else {
				ImageLoader.getInstance().displayImage(feed.replies.get(position).getContent(), iv,
						photoOptions);
			}
            // The reply object is kept on the image view as its tag, next to the image loaded for
            // it.
            iv.setTag(feed.replies.get(position));

			return convertView;
		}
	}

}
