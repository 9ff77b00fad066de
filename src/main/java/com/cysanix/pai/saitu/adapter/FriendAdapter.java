/*
 * Binds a list of BoardListData records to friend_item rows, reusing inflated rows through a view
 * holder stored as each row's tag. Each getView call reads the record at that position and maps
 * its fields onto the row. phone becomes the name text, and secret or signature becomes an image
 * URL loaded by Universal Image Loader. isOwner picks one of three gender labels, and sourceName
 * picks either a VIP class label or a star rating. Callers fill the list through getItems, and the
 * search type given at construction fixes the status text of every row.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.ui.SquareImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends BaseAdapter {
	
	private final String TAG = FriendAdapter.class.getSimpleName();
	/**
	 * Created as an ArrayList so the cast in getItems always succeeds; getCount and getView read
	 * it directly.
	 */
	private List<BoardListData> items = new ArrayList<BoardListData>();
	private Context context;
	private int searchType;
	
    /**
     * Shared by every row: the default user picture stands in while loading, for an empty URL and
     * on failure, bitmaps are cached in memory and on disk, and corners are rounded with a radius
     * of 10.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(R.drawable.default_user_pic)
    .showImageOnLoading(R.drawable.default_user_pic)
    .showImageOnFail(R.drawable.default_user_pic)
    .cacheInMemory(true)
    .cacheOnDisc(true)
    .considerExifParams(true)
    .imageScaleType(ImageScaleType.EXACTLY)
    .bitmapConfig(Bitmap.Config.ARGB_8888)
    .displayer(new RoundedBitmapDisplayer(10))
    .build();
	
	public FriendAdapter(Context c, int type){
		this.context = c;
		this.searchType = type;
	}
	
	/**
	 * Returns the adapter's own list, so adding to it changes what the adapter shows; the
	 * AdapterView learns of that only through notifyDataSetChanged.
	 */
	public ArrayList<BoardListData> getItems(){
		return (ArrayList<BoardListData>) this.items;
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
		// Ids are plain positions, so they do not stay with a record when the list changes.
		return position;
	}
	
	/**
	 * Keeps the row's child views so a recycled row skips findViewById; one instance is attached
	 * to each inflated row as its tag.
	 */
	class FriendViewHolder {
		TextView userName;
		TextView userStatus;
		TextView genderNullText;
		TextView genderManText;
		TextView genderWomanText;
		TextView userClassText;
		ImageView vipIcon;
		SquareImageView userIcon;
		RatingBar ratingBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Log.d("getView", "convertView:" + convertView);
		FriendViewHolder holder = null;
		// A null convertView means no row is free for reuse, so a new one is inflated and its
		// views are looked up once; otherwise the holder saved in the tag is reused.
		if(convertView == null) {
			convertView = View.inflate(context, R.layout.friend_item, null);
			holder = new FriendViewHolder();
			
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userStatus = (TextView) convertView.findViewById(R.id.user_status);
			holder.genderNullText = (TextView) convertView.findViewById(R.id.user_gender_null);
			holder.genderManText = (TextView) convertView.findViewById(R.id.user_gender_man);
			holder.genderWomanText = (TextView) convertView.findViewById(R.id.user_gender_woman);
			holder.userClassText = (TextView) convertView.findViewById(R.id.user_class);
			holder.userIcon = (SquareImageView) convertView.findViewById(R.id.user_icon_img);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.user_rating_bar);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
			
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}
		
		Log.i(TAG, items.size()+"");
		// A searchType of 5 labels every row as a condition search; any other value labels it as
		// an exact search.
		if (searchType == 5) {
			holder.userStatus.setText(R.string.condition_search);
		} else {
			holder.userStatus.setText(R.string.exact_search);
		}
		holder.userName.setText(items.get(position).phone);
		// Reset before the asynchronous load so a recycled row drops the previous record's
		// picture.
		holder.userIcon.setImageResource(R.drawable.de_group_default_portrait); // 用户头像
		// secret is used as the image URL when it is non-empty; when it is null or empty,
		// signature is used instead.
		if (TextUtils.isEmpty(items.get(position).secret)) {
			ImageLoader.getInstance().displayImage(items.get(position).signature, holder.userIcon, displayOptions);
		}else {
			ImageLoader.getInstance().displayImage(items.get(position).secret, holder.userIcon, displayOptions);
		}
		// When pageNo is 0 the icon is hidden here; the vip cases below show it.
		if (items.get(position).pageNo == 0) {
			holder.vipIcon.setImageResource(R.drawable.vip_icon);// vip图标
			holder.vipIcon.setVisibility(View.GONE);
		}else{
			holder.vipIcon.setImageResource(R.drawable.ic_launcher); 
			holder.vipIcon.setVisibility(View.VISIBLE);
		}
		// 判断性别
		switch(items.get(position).isOwner) {
			case 0:
				holder.genderNullText.setText(R.string.secrecy);
				holder.genderNullText.setVisibility(View.VISIBLE);
				holder.genderManText.setVisibility(View.GONE);
				holder.genderWomanText.setVisibility(View.GONE);
				break;
			case 1: // 男
				holder.genderNullText.setVisibility(View.GONE);
				holder.genderManText.setVisibility(View.VISIBLE);
				holder.genderWomanText.setVisibility(View.GONE);
				break;
			case 2: // 女
				holder.genderNullText.setVisibility(View.GONE);
				holder.genderManText.setVisibility(View.GONE);
				holder.genderWomanText.setVisibility(View.VISIBLE);
				break;
		}
		
		// 区分VIP等级
		holder.ratingBar.setMax(100);// 设置最大星级值
		// vip1 to vip5 show the VIP icon and class text and hide the rating bar; star1 to star5 do
		// the reverse. These run after the pageNo check, so a star value hides the icon even when
		// pageNo is not 0. expert and unlisted values change none of the three views.
		switch(items.get(position).sourceName) 
		{
			case "expert": // 专家
				break;
			case "vip1": // 等级为1
				holder.ratingBar.setVisibility(View.GONE);
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.userClassText.setVisibility(View.VISIBLE);
				holder.userClassText.setText(R.string.user_class_vip1);
				break;
			case "vip2": // 等级为2
				holder.ratingBar.setVisibility(View.GONE);
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.userClassText.setVisibility(View.VISIBLE);
				holder.userClassText.setText(R.string.user_class_vip2);
				break;
			case "vip3": // 等级为3
				holder.ratingBar.setVisibility(View.GONE);
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.userClassText.setVisibility(View.VISIBLE);
				holder.userClassText.setText(R.string.user_class_vip3);
				break;
			case "vip4": // 等级为4
				holder.ratingBar.setVisibility(View.GONE);
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.userClassText.setVisibility(View.VISIBLE);
				holder.userClassText.setText(R.string.user_class_vip4);
				break;
			case "vip5": // 等级为5
				holder.ratingBar.setVisibility(View.GONE);
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.userClassText.setVisibility(View.VISIBLE);
				holder.userClassText.setText(R.string.user_class_vip5);
				break;
			case "star1": // 星级为1
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.vipIcon.setVisibility(View.GONE);
				holder.userClassText.setVisibility(View.GONE);
				holder.ratingBar.setProgress(20);
				break;
			case "star2": // 星级为2
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.vipIcon.setVisibility(View.GONE);
				holder.userClassText.setVisibility(View.GONE);
				holder.ratingBar.setProgress(40);
				break;
			case "star3": // 星级为3
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.vipIcon.setVisibility(View.GONE);
				holder.userClassText.setVisibility(View.GONE);
				holder.ratingBar.setProgress(60);
				break;
			case "star4": // 星级为4
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.vipIcon.setVisibility(View.GONE);
				holder.userClassText.setVisibility(View.GONE);
				holder.ratingBar.setProgress(80);
				break;
			case "star5": // 星级为5
				holder.ratingBar.setVisibility(View.VISIBLE);
				holder.vipIcon.setVisibility(View.GONE);
				holder.userClassText.setVisibility(View.GONE);
				holder.ratingBar.setProgress(100);
				break;
		}

		return convertView;
	}

}
