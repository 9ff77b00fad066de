/*
 * Binds BoardDetail entries into rows showing the poster's avatar and nickname, a title, an
 * optional description, a time and an optional image. getView reuses a recycled row through the
 * TinyRaceHolder kept in its tag and loads images through the ImageLoader singleton, with a
 * separate placeholder for each kind of image. The avatar and the nickname both open a profile: a
 * tap compares the logged-in user's uid with the poster's id, where a match opens UserInfoActivity
 * and any other poster opens HisPage with that user's name and id.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.UserInfoActivity;
import com.cysanix.pai.saitu.data.BoardDetail;

import java.util.ArrayList;

public class TinyRaceAdapter extends BaseAdapter {
	
	/**
	 * Assigned by reference; every row reads its BoardDetail from here by position, including the
	 * click handlers at tap time.
	 */
	private ArrayList<BoardDetail> raceList;
	private Context context;
	
	public TinyRaceAdapter(Context context,ArrayList<BoardDetail> raceList) {
		this.context = context;
		this.raceList = raceList;
	}

	@Override
	public int getCount() {
		return raceList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return raceList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	/**
	 * Avatars show default_user_pic while loading, on failure and for an empty URI, are decoded as
	 * ARGB_8888 and are drawn with corners rounded by a radius of 10.
	 */
	DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.default_user_pic)
		.showImageOnFail(R.drawable.default_user_pic)
		.showImageOnLoading(R.drawable.default_user_pic)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new RoundedBitmapDisplayer(10)).build();
	
	/**
	 * Same settings as the avatar options, but with tiny_race_img as the placeholder.
	 */
	DisplayImageOptions raceImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true)
		.showImageForEmptyUri(R.drawable.tiny_race_img)
		.showImageOnFail(R.drawable.tiny_race_img)
		.showImageOnLoading(R.drawable.tiny_race_img)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new RoundedBitmapDisplayer(10)).build();

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		TinyRaceHolder holder = new TinyRaceHolder();
		// Only a fresh inflate looks up the child views; a recycled view hands back its saved
		// holder, which replaces the one just created.
		if (view == null) {
			view = View.inflate(context, R.layout.tinyraceitem, null);
			holder.nameText = (TextView) view.findViewById(R.id.Tv_name);//标题
			holder.descText = (TextView) view.findViewById(R.id.Tv_desc);//描述
			holder.timeText = (TextView) view.findViewById(R.id.Tv_time);//时间
			holder.raceImage = (ImageView) view.findViewById(R.id.Iv_img);//图片
			holder.descLayout = (LinearLayout) view.findViewById(R.id.Ll_desc);
			holder.nickNameText = (TextView) view.findViewById(R.id.Tv_nick_name);
			holder.avatarImage = (ImageView) view.findViewById(R.id.Siv_icon_img);
			view.setTag(holder);
		} else {
			holder = (TinyRaceHolder) view.getTag();
		}
		
		holder.nickNameText.setText(raceList.get(position).user.nickName);
		holder.nameText.setText(raceList.get(position).name);
		// Visibility is set in both branches because a recycled row may have hidden the
		// description for an earlier entry.
		if(TextUtils.isEmpty(raceList.get(position).description)){
			holder.descLayout.setVisibility(View.GONE);
		}else{
			holder.descLayout.setVisibility(View.VISIBLE);
			holder.descText.setText(raceList.get(position).description);
		}
		holder.timeText.setText(raceList.get(position).time);
		
		// Uses the thumbnail avatar URL and falls back to the full avatarUrl only when the
		// thumbnail is null or empty.
		if(TextUtils.isEmpty(raceList.get(position).user.avatarThumbUrl)){
			ImageLoader.getInstance().displayImage(raceList.get(position).user.avatarUrl, holder.avatarImage,
					avatarOptions);
		}else{
			ImageLoader.getInstance().displayImage(raceList.get(position).user.avatarThumbUrl, holder.avatarImage,
					avatarOptions);
		}
		
		// Fixes the image box at 400 by 225 pixels on every device: 400 * 0.5625 = 225.0, cast to
		// int 225, a 16:9 shape.
		final float ratio = 0.5625f;
		int horImgW = 400;
		int horImgH = (int) (horImgW*ratio);
		LayoutParams params = holder.raceImage.getLayoutParams();
		params.width = horImgW;
		params.height = horImgH;
		holder.raceImage.setLayoutParams(params);
		// An entry with no image URL removes the image view with GONE instead of loading the
		// placeholder.
		if(TextUtils.isEmpty(raceList.get(position).imageUrl)){
			holder.raceImage.setVisibility(View.GONE);
		}else{
			holder.raceImage.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(raceList.get(position).imageUrl, holder.raceImage, raceImageOptions);
		}
			// The avatar and the nickname get identical handler bodies; each reads the entry
			// through the captured position when tapped.
			holder.avatarImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Own profile opens the user info page, anyone else's opens their page
					if (SaituApplication.getInstance().getLoginUser().uid.equals(raceList.get(position).user.id)) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, HisPage.class);
						// Passes 9 as "friendstype" along with the poster's nickname and id.
						intent.putExtra("friendstype", 9);
						intent.putExtra("userName", raceList.get(position).user.nickName);
						intent.putExtra("userId", raceList.get(position).user.id);
						context.startActivity(intent);
					}
				}
			});
			holder.nickNameText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Calls equals on the login user's uid, so getLoginUser() and its uid must be
					// non-null whenever either view is tapped.
					if (SaituApplication.getInstance().getLoginUser().uid.equals(raceList.get(position).user.id)) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						context.startActivity(intent);
					} else {
						Intent intent = new Intent(context, HisPage.class);
						intent.putExtra("friendstype", 9);
						intent.putExtra("userName", raceList.get(position).user.nickName);
						intent.putExtra("userId", raceList.get(position).user.id);
						context.startActivity(intent);
					}
				}
			});
		return view;
	}
	
	
	/**
	 * Holds the child views of one inflated tinyraceitem row so recycled rows skip findViewById.
	 */
	class TinyRaceHolder {
		TextView nameText;//名字
		TextView descText;//描述
		TextView timeText;//时间
		TextView nickNameText;
		ImageView raceImage;//图片区域
		ImageView avatarImage;
		LinearLayout descLayout;
	}

}
