/*
 * Binds a list of Special records into list rows, each showing a cover image, a title and up to
 * four album thumbnails sized from the current screen width. getView inflates R.layout.specialitem
 * only when no row is handed back for reuse, and caches the child views in a SpecialItemHolder
 * stored as the view tag. On every call it then resizes the images, picks which album slots to
 * show from the exact album count, fills in names, short dates and images through the shared
 * ImageLoader singleton, and attaches click handlers. Tapping an album slot opens AlbumPage with
 * that album as JSON, while tapping the cover or the container opens AlbumFragmentPage for the
 * whole series.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.AlbumFragmentPage;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.data.Special;
import com.cysanix.pai.saitu.util.DensityUtil;
import com.cysanix.pai.saitu.util.DeviceInfo;

import java.util.ArrayList;

public class 	SpecialAlbumAdapter extends BaseAdapter {
	/**
	 * Caches the child views of one inflated row so getView can skip findViewById when the row is
	 * reused; the numbered layout, name, time and image fields 1 to 4 match album indexes 0 to 3.
	 */
	public class SpecialItemHolder {
		ImageView specialImage;
		TextView titleText;
		TextView moreText;
		RelativeLayout container;
		
		LinearLayout itemLayout1;
		LinearLayout itemLayout2;
		LinearLayout itemLayout3;
		LinearLayout itemLayout4;
		
		TextView albumName1;
		TextView albumName2;
		TextView albumName3;
		TextView albumName4;
		TextView albumTime1;
		TextView albumTime2;
		TextView albumTime3;
		TextView albumTime4;
		ImageView albumImage1;
		ImageView albumImage2;
		ImageView albumImage3;
		ImageView albumImage4;
		/**
		 * Starts at -1 and is overwritten with the bound list index at the end of each getView
		 * call.
		 */
		public int position = -1;
	}
	
	/**
	 * Assigned by reference in the constructor, so callers that change this list must call
	 * notifyDataSetChanged; click handlers read it again at tap time using the captured position.
	 */
	private ArrayList<Special> specialList;
	/**
	 * Scratch value: each getView call reloads it with the screen width and then overwrites it
	 * with the thumbnail width, so no value carries over between rows.
	 */
	private int itemWidth = 0;
	private Context context;
	private OnClickListener clickListener = null;
	
	public SpecialAlbumAdapter(Context context, ArrayList<Special> special) {
		
		this.context = context;
		this.specialList = special;
	}

	@Override
	public int getCount() {
		// specialList must not be null; each row stands for one Special.
		return specialList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id.
		return position;
	}
	
	/**
	 * Shared by every image this adapter loads: cached in memory and on disk, rotated per EXIF
	 * data, scaled to exactly fill the target size, decoded as RGB_565 (two bytes per pixel, no
	 * alpha) and drawn with corners rounded by a radius of 8.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new RoundedBitmapDisplayer(8)).build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SpecialItemHolder holder;
		// A null convertView means there is no row to reuse, so a fresh one is inflated and its
		// views are looked up once; otherwise the holder saved in the tag is reused, and all
		// content below is rebound over whatever the previous row left.
		if (convertView == null) {
			holder = new SpecialItemHolder();
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.specialitem, null);
			
			holder.specialImage=(ImageView)convertView.findViewById(R.id.Iv_special);
			holder.titleText = (TextView)convertView.findViewById(R.id.Tv_special);
			holder.moreText = (TextView)convertView.findViewById(R.id.Tv_special_more);
			holder.container=(RelativeLayout) convertView.findViewById(R.id.Rl_context);
			
			holder.itemLayout1 = (LinearLayout)convertView.findViewById(R.id.Ll_special_1);
			holder.itemLayout2 = (LinearLayout)convertView.findViewById(R.id.Ll_special_2);
			holder.itemLayout3 = (LinearLayout)convertView.findViewById(R.id.Ll_special_3);
			holder.itemLayout4 = (LinearLayout)convertView.findViewById(R.id.Ll_special_4);
			
			holder.albumName1 = (TextView)convertView.findViewById(R.id.Tv_special_album_name1);
			holder.albumName2 = (TextView)convertView.findViewById(R.id.Tv_special_album_name2);
			holder.albumName3 = (TextView)convertView.findViewById(R.id.Tv_special_album_name3);
			holder.albumName4 = (TextView)convertView.findViewById(R.id.Tv_special_album_name4);
			
			holder.albumTime1 = (TextView)convertView.findViewById(R.id.Tv_special_album_time1);
			holder.albumTime2 = (TextView)convertView.findViewById(R.id.Tv_special_album_time2);
			holder.albumTime3 = (TextView)convertView.findViewById(R.id.Tv_special_album_time3);
			holder.albumTime4 = (TextView)convertView.findViewById(R.id.Tv_special_album_time4);
			
			holder.albumImage1 = (ImageView)convertView.findViewById(R.id.Iv_special_album_img1);
			holder.albumImage2 = (ImageView)convertView.findViewById(R.id.Iv_special_album_img2);
			holder.albumImage3 = (ImageView)convertView.findViewById(R.id.Iv_special_album_img3);
			holder.albumImage4 = (ImageView)convertView.findViewById(R.id.Iv_special_album_img4);
			
			// Must happen before the view is returned, because the else branch casts getTag() back
			// to SpecialItemHolder.
			convertView.setTag(holder);
		} else {
			holder = (SpecialItemHolder) convertView.getTag();
		}
		
		// Read fresh on every call because the value is changed further down; a width of 0 or less
		// leaves both image blocks at their XML sizes.
		itemWidth = DeviceInfo.getInstance().getScreenWidth();
		
		// Cover image is a third of the screen width tall
		if (itemWidth > 0)
		{
			// Integer math runs left to right, so a 1080-pixel width gives 1080 * 1 = 1080, then
			// 1080 / 3 = 360 pixels. This block must stay ahead of the next one, which overwrites
			// itemWidth with the thumbnail width.
			int imgHeight = itemWidth * 1/3;
			LayoutParams params = holder.specialImage.getLayoutParams();
			params.height = imgHeight;
			holder.specialImage.setLayoutParams(params);
		}
		
		// Four album thumbnails share the remaining width at 16:9
		if (itemWidth > 0)
		{
			// Subtracts a fixed 51 dp and splits the rest four ways with integer division: if 51
			// dp comes to 120 px on a 1080-pixel screen, (1080 - 120) / 4 = 240 px per thumbnail.
			itemWidth = (itemWidth - DensityUtil.dip2px(context, 51))/4;
			// Multiplying before dividing keeps the 16:9 ratio: 240 * 9 = 2160, then / 16 = 135 px
			// tall, whereas evaluating 9/16 first would give integer 0.
			int height = itemWidth * 9/16;
			LayoutParams params1 = holder.albumImage1.getLayoutParams();
			LayoutParams params2 = holder.albumImage2.getLayoutParams();
			LayoutParams params3 = holder.albumImage3.getLayoutParams();
			LayoutParams params4 = holder.albumImage4.getLayoutParams();
			// All four slots get the same size whether or not they are shown below, so the row
			// keeps its grid spacing.
			params1.height = height;
			params1.width = itemWidth;
			
			params2.height = height;
			params2.width = itemWidth;
			
			params3.height = height;
			params3.width = itemWidth;
			
			params4.height = height;
			params4.width = itemWidth;
			
			holder.albumImage1.setLayoutParams(params1);
			holder.albumImage2.setLayoutParams(params2);
			holder.albumImage3.setLayoutParams(params3);
			holder.albumImage4.setLayoutParams(params4);
		}
		// The branches below match the album count exactly, from 0 to 4, and each sets the
		// visibility of every slot so a reused row does not keep the previous row's layout. Zero
		// albums removes the slots and the more link with GONE.
		if(specialList.get(position).albums.size()==0){
			holder.itemLayout1.setVisibility(View.GONE);
			holder.itemLayout2.setVisibility(View.GONE);
			holder.itemLayout3.setVisibility(View.GONE);
			holder.itemLayout4.setVisibility(View.GONE);
			holder.moreText.setVisibility(View.GONE);
		}
		
		if(specialList.get(position).albums.size()==1){
			
			// Unused slots become INVISIBLE rather than GONE so they still take up space and the
			// filled slots keep their position and width; the more link only appears when there
			// are four albums.
			holder.itemLayout1.setVisibility(View.VISIBLE);
			holder.itemLayout2.setVisibility(View.INVISIBLE);
			holder.itemLayout3.setVisibility(View.INVISIBLE);
			holder.itemLayout4.setVisibility(View.INVISIBLE);
			holder.moreText.setVisibility(View.GONE);
			
			holder.albumName1.setText(specialList.get(position).albums.get(0).content);
			// "yyyy-MM-dd..." becomes "MM月dd日", without a leading zero of the month
			String time = specialList.get(position).albums.get(0).lastPinId.substring(5,10).replace("-", "月") + "日";
			// Only a leading zero of the month is dropped: "03月07日".substring(1, 6) is "3月07日",
			// while the day keeps its zero and a month such as "11" is left as it is.
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime1.setText(time);
			// An album without a cover URL falls back to its location field as the image source;
			// TextUtils.isEmpty treats null and "" alike.
			if(TextUtils.isEmpty(specialList.get(position).albums.get(0).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).location,holder.albumImage1, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).coverUrl,holder.albumImage1, displayOptions);
			}
			
			// The list is read again at tap time through the captured position, and the album goes
			// to AlbumPage serialized by Gson under the "in_board_data" key, so AlbumPage receives
			// a JSON string, not the object.
			holder.itemLayout1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(0)));
					context.startActivity(intent1);
				}
			});
			
		}
		// Two albums fill slots 1 and 2 with the same steps as the one-album case; slots 3 and 4
		// stay INVISIBLE.
		if(specialList.get(position).albums.size()==2){
			holder.itemLayout1.setVisibility(View.VISIBLE);
			holder.itemLayout2.setVisibility(View.VISIBLE);
			holder.itemLayout3.setVisibility(View.INVISIBLE);
			holder.itemLayout4.setVisibility(View.INVISIBLE);
			holder.moreText.setVisibility(View.GONE);
			
			
			holder.albumName1.setText(specialList.get(position).albums.get(0).content);
			String time = specialList.get(position).albums.get(0).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime1.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(0).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).location,holder.albumImage1, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).coverUrl,holder.albumImage1, displayOptions);
			}
			holder.albumName2.setText(specialList.get(position).albums.get(1).content);
			time = specialList.get(position).albums.get(1).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime2.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(1).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(1).location,holder.albumImage2, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(1).coverUrl,holder.albumImage2, displayOptions);
			}
			
			holder.itemLayout1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(0)));
					context.startActivity(intent1);
				}
			});
			holder.itemLayout2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(1)));
					context.startActivity(intent1);
				}
			});
		}
		// Three albums fill slots 1 to 3 the same way, and only slot 4 is held INVISIBLE.
		if(specialList.get(position).albums.size()==3){
			holder.itemLayout1.setVisibility(View.VISIBLE);
			holder.itemLayout2.setVisibility(View.VISIBLE);
			holder.itemLayout3.setVisibility(View.VISIBLE);
			holder.itemLayout4.setVisibility(View.INVISIBLE);
			holder.moreText.setVisibility(View.GONE);
			
			holder.albumName1.setText(specialList.get(position).albums.get(0).content);
			String time ;
			time = specialList.get(position).albums.get(0).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime1.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(0).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).location,holder.albumImage1, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).coverUrl,holder.albumImage1, displayOptions);
			}
			holder.albumName2.setText(specialList.get(position).albums.get(1).content);
			time = specialList.get(position).albums.get(1).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime2.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(1).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(1).location,holder.albumImage2, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(1).coverUrl,holder.albumImage2, displayOptions);
			}
			
			holder.albumName3.setText(specialList.get(position).albums.get(2).content);
			time = specialList.get(position).albums.get(2).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime3.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(2).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(2).location,holder.albumImage3, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(2).coverUrl,holder.albumImage3, displayOptions);
			}
			
			
			holder.itemLayout1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(0)));
					context.startActivity(intent1);
				}
			});
			holder.itemLayout2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(1)));
					context.startActivity(intent1);
				}
			});
			holder.itemLayout3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(2)));
					context.startActivity(intent1);
				}
			});
		}
		// Four albums fill every slot and also show the more link.
		if(specialList.get(position).albums.size()==4){
			holder.itemLayout1.setVisibility(View.VISIBLE);
			holder.itemLayout2.setVisibility(View.VISIBLE);
			holder.itemLayout3.setVisibility(View.VISIBLE);
			holder.itemLayout4.setVisibility(View.VISIBLE);
			holder.moreText.setVisibility(View.VISIBLE);
			
			holder.albumName1.setText(specialList.get(position).albums.get(0).content);
			String time = specialList.get(position).albums.get(0).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime1.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(0).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).location,holder.albumImage1, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(0).coverUrl,holder.albumImage1, displayOptions);
			}
			holder.albumName2.setText(specialList.get(position).albums.get(1).content);
			time = specialList.get(position).albums.get(1).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime2.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(1).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(1).location,holder.albumImage2, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(1).coverUrl,holder.albumImage2, displayOptions);
			}
			holder.albumName3.setText(specialList.get(position).albums.get(2).content);
			time = specialList.get(position).albums.get(2).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime3.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(2).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(2).location,holder.albumImage3, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(2).coverUrl,holder.albumImage3, displayOptions);
			}
			holder.albumName4.setText(specialList.get(position).albums.get(3).content);
			time = specialList.get(position).albums.get(3).lastPinId.substring(5,10).replace("-", "月") + "日";
			if (time.indexOf("0") == 0) {
				time = time.substring(1, 6);
			}
			holder.albumTime4.setText(time);
			if(TextUtils.isEmpty(specialList.get(position).albums.get(3).coverUrl)){
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(3).location,holder.albumImage4, displayOptions);
			}else{
				ImageLoader.getInstance().displayImage(specialList.get(position).albums.get(3).coverUrl,holder.albumImage4, displayOptions);
			}
			holder.itemLayout1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(0)));
					context.startActivity(intent1);
				}
			});
			holder.itemLayout2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(1)));
					context.startActivity(intent1);
				}
			});
			holder.itemLayout3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(2)));
					context.startActivity(intent1);
				}
			});
			holder.itemLayout4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, AlbumPage.class);
					intent1.putExtra("in_board_data", new Gson().toJson(specialList.get(position).albums.get(3)));
					context.startActivity(intent1);
				}
			});
		}
		// The series cover and title are bound after the album slots for every album count,
		// including zero.
		ImageLoader.getInstance().displayImage(specialList.get(position).coverUrl, holder.specialImage, displayOptions);
		holder.titleText.setText(specialList.get(position).name);
		
		// The cover image and the container around it open the same series page, passing the
		// Special's id and name with specialFragment set to true.
		holder.specialImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumFragmentPage.class);
				intent.putExtra("albumseriesid", specialList.get(position).id);
				intent.putExtra("albumseriesname", specialList.get(position).name);
				intent.putExtra("specialFragment", true);
				context.startActivity(intent);
			}
		});
		
		holder.container.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AlbumFragmentPage.class);
				intent.putExtra("albumseriesid", specialList.get(position).id);
				intent.putExtra("albumseriesname", specialList.get(position).name);
				intent.putExtra("specialFragment", true);
				context.startActivity(intent);
			}
		});
		// Recorded on the holder so the reused view carries the index it was last bound to.
		holder.position = position;
		return convertView;
	}
}
