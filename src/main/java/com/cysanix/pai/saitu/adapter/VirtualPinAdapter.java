/*
 * Lists board conversations as VirtualPinItem rows. Each row shows the board cover and name, the
 * last commenter's name and text, a relative time and an unread badge. Rows reuse a holder cached
 * in their tag. Tapping a row opens VirtualPinPage with a PinData whose pinId is the board id,
 * serialized to JSON under the page's simple class name. Items arrive through clear, addItem and
 * prependItems, none of which notify the list, so the owner calls notifyDataSetChanged after
 * changing them.
 */
package com.cysanix.pai.saitu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.VirtualPinPage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.PinData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VirtualPinAdapter extends BaseAdapter {

	private DisplayImageOptions imageOptions = null; 
	public DisplayImageOptions avatarOptions = null; 
	
	private final String logTag = VirtualPinAdapter.class.getSimpleName();
	
	private Context context = null;
	
	private LayoutInflater inflater = null;
	
	private int layoutResId = R.layout.message_virtual_pin_item;
	
	private List<VirtualPinItem> items = null;
	
	public VirtualPinAdapter(Context context) {
		
		this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
		
		this.avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				   .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				   .bitmapConfig(Bitmap.Config.RGB_565)
				   .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
				   .showImageForEmptyUri(R.drawable.default_user_pic)
				   .showImageOnFail(R.drawable.default_user_pic)
				   .build();

		this.context = context;
		
		if(null != this.context) {
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		this.items = new ArrayList<VirtualPinItem>();
		
	}
	
	
	class VirtualPinViewHolder {
		public ImageView pinImage = null;
		public TextView boardName = null;
		public TextView time = null;
		public TextView name = null;
		public TextView msgInfo = null ;
		public RadioButton unreadBadge = null;
	}
	
	
	private View buildVirtualPinView(final int position, View convertView, ViewGroup parent) {
		
		if(null == convertView) {
			
			convertView = this.inflater.inflate(this.layoutResId, null);
			
			VirtualPinViewHolder holder = new VirtualPinViewHolder(); 
			
			holder.pinImage = (ImageView)convertView.findViewById(R.id.image);
			holder.boardName = (TextView)convertView.findViewById(R.id.board_name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.name = (TextView)convertView.findViewById(R.id.name);
			holder.msgInfo = (TextView)convertView.findViewById(R.id.msg_info);
			holder.unreadBadge = (RadioButton)convertView.findViewById(R.id.message_num);

			convertView.setTag(holder);
			
		}
		else {
			
			VirtualPinViewHolder holder = (VirtualPinViewHolder)convertView.getTag();
			
			// Only the image needs clearing on reuse, because every text field is overwritten
			// during binding.
			holder.pinImage.setImageBitmap(null); 
		}
		// A new listener per bind captures the current position, so a recycled row opens the board
		// it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String boardId = items.get(position).boardId;
				// 调用虚拟pin页 传入boardId即可
				PinData pinData = new PinData();
				pinData.pinId = boardId;
				Intent intent = new Intent(context,VirtualPinPage.class);
				// VirtualPinPage reads its argument under its own simple class name as the extra
				// key.
				intent.putExtra(VirtualPinPage.class.getSimpleName(), new Gson().toJson(pinData));
				context.startActivity(intent);
			}
			
		});
		
		
		Log.d(logTag, new StringBuilder().append(this.logTag).append("positon:").append(position).toString());
		
		if(position < this.items.size() ) {
			
			VirtualPinViewHolder holder = (VirtualPinViewHolder)convertView.getTag();
			
			VirtualPinItem message = this.items.get(position);
			
			if(null == message) {
				return convertView;
			}
			
			Log.d(logTag, new Gson().toJson(message));
			
			// user, user.owner and boardInfo are read without checks here and below, so each item
			// must carry all three.
			if(!TextUtils.isEmpty(message.user.owner.remarkName)){
				holder.name.setText(message.user.owner.remarkName + " :");
			}else {
				holder.name.setText(message.user.owner.nickname + " :");
			}
			
			// 时间
			holder.time.setText(formatTime(message.user.createTime));
			
			// The cover uses the rounded avatar options, so a failed load shows the default user
			// picture. A null URL leaves the image blank from the reset above.
			if(null != message.boardInfo.coverUrl) {
				// 虚拟背景图片
				ImageLoader.getInstance().displayImage(message.boardInfo.coverUrl, holder.pinImage, this.avatarOptions);
			}
			
			//评论文本信息
			holder.msgInfo.setText(message.user.info);
			
			//虚拟pin名称
			holder.boardName.setText(message.boardInfo.name);
			
			// The badge appears only for a positive count; zero or negative hides it.
			if(message.unreadCount > 0){
				holder.unreadBadge.setText(String.valueOf(message.unreadCount));
				holder.unreadBadge.setVisibility(View.VISIBLE);
			}else {
				holder.unreadBadge.setVisibility(View.GONE);
			}
			

			}
		return convertView;
	}

	@SuppressLint("SimpleDateFormat")
	public String  formatTime(String millTime){
		String resultTime = millTime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now;
		try {
			now = sdf.parse(millTime);
			Calendar c = Calendar.getInstance();
			c.setTime(now);
			int year = c.get(Calendar.YEAR);
			int mounth = c.get(Calendar.MONTH)+1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			Date curDate = new Date();
			//数字化时间差（此方法为毫秒做运算）
			long millSecond = curDate.getTime() -   now.getTime();
			Log.d(logTag, "timeVir:" + String.format("%d-%d-%d millTime:%d",year,mounth,day,millSecond));
			if(millSecond >= 0){
				if( 0 < millSecond && millSecond < 3600000){
					resultTime = this.context.getString(R.string.just) ;
				}else if(millSecond > 3600000 && millSecond < 24*3600*1000){
					resultTime = String.format("%d:%d", c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
				}else if(millSecond > 24*3600*1000 && millSecond < 2*24*3600*1000){
					resultTime = this.context.getString(R.string.yesterDay) ;
				}else if(millSecond > 2*24*3600*1000 && millSecond <   3*24*3600*1000){
					resultTime = this.context.getString(R.string.beforceYesDay);
				}else{
					resultTime = String.format("%d-%d", mounth,day);
				}
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultTime;
	}
	
	/**
	 * Ignores a null list instead of failing.
	 */
	public void clear() {
		if(null != this.items) {
			this.items.clear();
		}
	}
	
	/**
	 * Null items are dropped, so every stored entry can be bound without a null check on the item
	 * itself.
	 */
	public void addItem(VirtualPinItem item) {
		if(null != this.items && null != item) {
			this.items.add(item);
		}
	}
	
	/**
	 * Only pinned incoming items are taken; others are ignored. Walking the input from last to
	 * first and inserting each at index 0 keeps the input's order at the top. Every existing entry
	 * with the same boardId is removed first, so a board appears once. With existing [C, A] and
	 * pinned input [A, B], B gives [B, C, A], then A gives [A, B, C]. The i-- after a removal
	 * re-checks the index that the next entry slid into.
	 */
	public void prependItems(List<VirtualPinItem> items) {
		if(null == items) {
			return;
		}
 		for(int index=items.size()-1; index >=0 ;index--) {
			VirtualPinItem item = items.get(index);
			if(item.pinned) {
				for(int i=0; i < this.items.size();i++) {
					if(item.boardId.equals(this.items.get(i).boardId)) {
						this.items.remove(i);
						i--;
					}
				}
				this.items.add(0, item);
			}
		}
	}

	@Override
	public int getCount() {
		return (null == this.items) ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = this.buildVirtualPinView(position, convertView, parent);
		
	
		return convertView;
	}

	/**
	 * One row's data. pinned marks items that prependItems moves to the top. As a non-static inner
	 * class, it is created through an adapter instance.
	 */
	public class VirtualPinItem {
		public int unreadCount;
		public String boardId;
		public boolean pinned = false;
		public CommentData user;
		public BoardDetail boardInfo;
	}

	
}
