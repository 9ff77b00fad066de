/*
 * Shows feed messages as rows, choosing a builder from layoutMode. Mode 2, the default, builds a
 * row with a comment button; mode 1 or any other value builds a plain pin row. Both builders cache
 * a view holder in the row's tag and bind the sender name, avatar, message text and pin details.
 * Both also attach a row click that marks the message read in MsgDatabaseHelper and opens
 * PhotoDetailPage with every message's pin as JSON plus the clicked index. Callers fill the list
 * through getItems(), and setLayoutResId must name a layout holding every id the chosen builder
 * looks up.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.CommentPage;
import com.cysanix.pai.saitu.app.PhotoDetailPage;
import com.cysanix.pai.saitu.data.FeedMessage;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class MessagePinAdapter extends BaseAdapter {

	/**
	 * Pin photos are cached in memory and on disk, scaled exactly and decoded as RGB_565 to halve
	 * memory per pixel, with no rounding.
	 */
	private DisplayImageOptions pinImageOptions = null; 
	/**
	 * Avatar options add 8-pixel rounded corners and show the default user picture when the URI is
	 * empty or loading fails.
	 */
	public DisplayImageOptions avatarOptions = null; 
	
	private final String logTag = MessagePinAdapter.class.getSimpleName();
	
	private Context context = null;
	
	private LayoutInflater inflater = null;
	
	private int layoutResId = R.layout.message_pin_list_item;
	
	private List<FeedMessage> items = null;
	
	/**
	 * Defaults to 2, so getView uses buildCommentView until setLayoutMode picks another mode.
	 */
	private int layoutMode = 2;
	
	public MessagePinAdapter(Context context) {
		
		this.pinImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
		.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build();
	
		this.avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				   .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				   .bitmapConfig(Bitmap.Config.RGB_565)
				   .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
				   .showImageForEmptyUri(R.drawable.default_user_pic)
				   .showImageOnFail(R.drawable.default_user_pic)
				   .build();

		this.context = context;
		
		// The inflater is fetched only for a non-null context, so rows can be inflated only when a
		// context was given here.
		if(null != this.context) {
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		this.items = new ArrayList<FeedMessage>();
		
	}
	
	
	/**
	 * Cached in each row's tag so findViewById runs once per inflated row. commentButton is filled
	 * only by buildCommentView.
	 */
	class MessagePinViewHolder {
		public ImageView pinImage = null;
		public TextView pinInfo = null;
		public ImageView userImage = null;
		public TextView userName = null;
		public TextView msgTime = null;
		public TextView msgInfo = null;
		public TextView likeCount = null;
		public Button commentButton = null;
	}
	
	
	private View buildPinView(final int position, View convertView, ViewGroup parent) {
		
		if(null == convertView) {
			
			convertView = this.inflater.inflate(this.layoutResId, null);
			
			MessagePinViewHolder holder = new MessagePinViewHolder(); 
			
			holder.pinImage = (ImageView)convertView.findViewById(R.id.image);
			holder.pinInfo = (TextView)convertView.findViewById(R.id.pin_info);
			holder.userName = (TextView)convertView.findViewById(R.id.user_name);
			holder.userImage = (ImageView)convertView.findViewById(R.id.user_image);
			holder.msgTime = (TextView)convertView.findViewById(R.id.msg_time);
			holder.msgInfo = (TextView)convertView.findViewById(R.id.msg_info);
			holder.likeCount = (TextView)convertView.findViewById(R.id.like_count);

			convertView.setTag(holder);
			
		}
		else {
			
			MessagePinViewHolder holder = (MessagePinViewHolder)convertView.getTag();
			
			// A reused row still shows the previous message's pictures. Clearing both stops them
			// lingering while new images load, or when the new message has no pin media or no
			// target.
			holder.pinImage.setImageBitmap(null); 
			holder.userImage.setImageBitmap(null);
			
		}
		
		// A new listener per bind captures the current position, so a recycled row opens the
		// message it now shows. The message's text must parse as an integer id for the read-status
		// update. The list sent on includes a null for each message without a pin, so indexes line
		// up with positions. With three messages where the second has no pin, clicking the third
		// sends index 2 and [pin0, null, pin2].
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MsgDatabaseHelper.getInstance().updateReadStatusById(Integer.valueOf(items.get(position).text), 1);
				PinData pinData = items.get(position).pin;
				ArrayList<PinData> al = new ArrayList<PinData>();
				for (int i = 0; i < items.size(); i++) {
					al.add(items.get(i).pin);
				}
				if(pinData != null){
					Intent intent = new Intent(context,PhotoDetailPage.class);
					Gson gson = new Gson();
					intent.putExtra("index", position);
					intent.putExtra("list", gson.toJson(al));
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
					// Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			
		});
		
		
		Log.d(logTag, new StringBuilder().append(this.logTag).append("positon:").append(position).toString());
		
		// A row past the end of the list keeps only its click listener and is not bound.
		if(position < this.items.size() ) {
			
			MessagePinViewHolder holder = (MessagePinViewHolder)convertView.getTag();
			
			FeedMessage message = this.items.get(position);
			
			if(null == message) {
				return convertView;
			}
			
			
			// message.target may be null, so it is checked before its names are read.
			if(null == message.target){
				// The remark name wins over the nickname, and an empty name is shown when the
				// message has no target.
				holder.userName.setText("");
			}else if(!TextUtils.isEmpty(message.target.remarkName)){
				holder.userName.setText(message.target.remarkName);
			}else{
				holder.userName.setText(message.target.nickname);
			}
			
			holder.msgTime.setText(message.title);
			
			if(null != message.target) {
				// 头像
				ImageLoader.getInstance().displayImage(message.target.userPic, holder.userImage, this.avatarOptions);
			}
			
			holder.msgInfo.setText(message.getMessage(1));

			// 照片信息
			PinData pinData = message.pin;
			
			// Without a pin, the info line is hidden and the like count blanked. The builder
			// returns before touching the pin image, which stays as cleared above.
			if(null == pinData) {
				holder.pinInfo.setVisibility(View.GONE);
				holder.likeCount.setText("");
				return convertView;
			}
			
			// pinInfo must be non-null; an empty pinInfo hides the info line.
			if(pinData.pinInfo.length() > 0) {
				holder.pinInfo.setText(pinData.pinInfo);
				holder.pinInfo.setVisibility(View.VISIBLE);
			}
			else {
				holder.pinInfo.setVisibility(View.GONE);
			}
			
			
			// 图片
			if(null != pinData.pinMedia) {
				// When pinMedia is null, the pin image stays blank from the reset above.
				ImageLoader.getInstance().displayImage(pinData.pinMedia, holder.pinImage, this.pinImageOptions);
			}
			
			// 赞数量
			holder.likeCount.setText(Html.fromHtml(formatLikeCount(pinData.likedCount)));

			}
		
		return convertView;
		
	}
	
	

	/**
	 * Binds like buildPinView but also finds and drives the comment button. The layout set through
	 * setLayoutResId must therefore contain message_comment whenever layoutMode is 2.
	 */
	private View buildCommentView(final int position, View convertView, ViewGroup parent) {
			
		if(null == convertView) {
			
			convertView = this.inflater.inflate(this.layoutResId, null);
			
			MessagePinViewHolder holder = new MessagePinViewHolder(); 
			
			holder.pinImage = (ImageView)convertView.findViewById(R.id.image);
			holder.pinInfo = (TextView)convertView.findViewById(R.id.pin_info);
			holder.userName = (TextView)convertView.findViewById(R.id.user_name);
			holder.userImage = (ImageView)convertView.findViewById(R.id.user_image);
			holder.msgTime = (TextView)convertView.findViewById(R.id.msg_time);
			holder.msgInfo = (TextView)convertView.findViewById(R.id.msg_info);
			holder.likeCount = (TextView)convertView.findViewById(R.id.like_count);
			holder.commentButton = (Button)convertView.findViewById(R.id.message_comment);

			convertView.setTag(holder);
			
		}
		else {
			
			MessagePinViewHolder holder = (MessagePinViewHolder)convertView.getTag();
			
			holder.pinImage.setImageBitmap(null); 
			holder.userImage.setImageBitmap(null);
			
		}
		
		
		// Same row behaviour as in buildPinView: mark the message read by its numeric text, then
		// open the photo page with all pins and this position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MsgDatabaseHelper.getInstance().updateReadStatusById(Integer.valueOf(items.get(position).text), 1);
				PinData pinData = items.get(position).pin;
				ArrayList<PinData> al = new ArrayList<PinData>();
				for (int i = 0; i < items.size(); i++) {
					al.add(items.get(i).pin);
				}
				if(pinData != null){
					Intent intent = new Intent(context,PhotoDetailPage.class);
					Gson gson = new Gson();
					intent.putExtra("index", position);
					intent.putExtra("list", gson.toJson(al));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			
		});
		
		
		if(position < this.items.size() ) {
			
			MessagePinViewHolder holder = (MessagePinViewHolder)convertView.getTag();
			
			FeedMessage message = this.items.get(position);
			
			if(null == message) {
				return convertView;
			}
			
			if(null == message.target){
				holder.userName.setText("");
			}else if(!TextUtils.isEmpty(message.target.remarkName)){
				holder.userName.setText(message.target.remarkName);
			}else{
				holder.userName.setText(message.target.nickname);
			}
			
			
			holder.msgTime.setText(message.title);
			
			if(null != message.target) {
				// 头像
				ImageLoader.getInstance().displayImage(message.target.userPic, holder.userImage, this.avatarOptions);
			}
			
			holder.msgInfo.setText(message.getMessage(1));

			// 照片信息
			PinData pinData = message.pin;
			
			if(null == pinData) {
				holder.pinInfo.setVisibility(View.GONE);
				holder.likeCount.setText("");
				// The comment button is hidden for messages without a pin, because it needs a
				// pinId to open CommentPage.
				holder.commentButton.setVisibility(View.GONE);
				return convertView;
			}
			
			if(pinData.pinInfo.length() > 0) {
				holder.pinInfo.setText(pinData.pinInfo);
				holder.pinInfo.setVisibility(View.VISIBLE);
			}
			else {
				holder.pinInfo.setVisibility(View.GONE);
			}
			
			
			// 图片
			if(null != pinData.pinMedia) {
				ImageLoader.getInstance().displayImage(pinData.pinMedia, holder.pinImage, this.pinImageOptions);
			}
			
			// 赞数量
			holder.likeCount.setText(Html.fromHtml(formatLikeCount(pinData.likedCount)));

			// 评论按钮的显示
			holder.commentButton.setVisibility(View.VISIBLE);
			// The pin is looked up again at tap time by the captured position, so the pinId sent
			// to CommentPage belongs to whatever message sits there when the button is pressed.
			holder.commentButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent commentIntent = new Intent(context, CommentPage.class);
					commentIntent.putExtra("pinId", items.get(position).pin.pinId);
					context.startActivity(commentIntent);
				}
			});
			}
		
		return convertView;
		
	}
	
	
	/**
	 * The likecount resource is a format pattern taking one integer. The result is passed through
	 * Html.fromHtml by both builders, so the resource may carry markup. For a likedCount of 12,
	 * the number 12 is placed where the pattern's integer goes.
	 */
	private String formatLikeCount(int likeCount) {
		
		String stringToFormat = this.context.getString(R.string.likecount);
		
		return String.format(stringToFormat, likeCount);
		
	}

	
	/**
	 * Applies to rows inflated after the call; rows already created keep their old layout when
	 * recycled.
	 */
	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}
	
	public List<FeedMessage> getItems() {
		return this.items;
	}

	public void setLayoutMode(int mode) {
		this.layoutMode = mode;
	}
	
	
	@Override
	public int getCount() {
		return (null == this.items) ? 0 : this.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the FeedMessage itself and throws IndexOutOfBoundsException for a position
		// outside the list.
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Any mode other than 1 or 2 falls back to the plain pin row.
		if( 1 == this.layoutMode ) {
			convertView = this.buildPinView(position, convertView, parent);
		}
		else if( 2 == this.layoutMode ) {
			convertView = this.buildCommentView(position, convertView, parent);
		}
		else {
			convertView = this.buildPinView(position, convertView, parent);
		}
		
	
		return convertView;
	}

	
}
