/*
 * Lists friend-request messages. Each row shows the requester's avatar, name (remark name first,
 * then nickname) and message text. It also shows either agree and refuse buttons or an outcome
 * label, chosen from the message's status and flag. The agree, refuse and avatar views carry their
 * row position in their tag, so the owner's listeners can find the FeedMessage in getItems().
 * Button taps are forwarded to the AgreeListener or RefuseListener, which must be set before a
 * user taps.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.FeedMessage;

import java.util.ArrayList;
import java.util.List;

public class VerificationAddBuddyAdapter extends BaseAdapter{

	private List<FeedMessage> items = new ArrayList<FeedMessage>();

	private RefuseListener refuseListener = null;
	private AgreeListener agreeListener = null;
	private View.OnClickListener avatarClickListener = null;

	/**
	 * Shows the default user picture while loading, for an empty URI and on failure, with avatars
	 * rounded by 10 pixels.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_pic)
			   .showImageOnLoading(R.drawable.default_user_pic)
			   .showImageOnFail(R.drawable.default_user_pic)
			   .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
			   .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			   .bitmapConfig(Bitmap.Config.RGB_565)
			   .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10))
			   .build(); 
	
	private Context context;
	
	public VerificationAddBuddyAdapter(Context context) {
		this.context = context;
	}
	
	 /**
	  * The cast holds because items is created as an ArrayList at declaration and not reassigned.
	  * It returns the live list, not a copy.
	  */
	 public ArrayList<FeedMessage> getItems() { 
	        return (ArrayList<FeedMessage>) items; 
	    }
	 
	public void setAvatarClickListener(View.OnClickListener listener) {
		this.avatarClickListener = listener;
	}
	
	public void setAgreeListener(AgreeListener listener) {
		this.agreeListener = listener;
	}
	public void setRefuseListener(RefuseListener listener) {
		this.refuseListener = listener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		VerificationViewHolder holder = null;
		if (null == convertView){
			holder = new VerificationViewHolder();
			convertView = View.inflate(context, R.layout.verification_add_buddy_item, null);
			
			holder.avatar = (ImageView)convertView.findViewById(R.id.user_image);
			holder.userName = (TextView)convertView.findViewById(R.id.user_name);
			holder.userMsg = (TextView)convertView.findViewById(R.id.user_msg);
			holder.statusText = (TextView)convertView.findViewById(R.id.status_text);
			holder.agreeButton = (Button)convertView.findViewById(R.id.agree);
			holder.refuseButton = (Button)convertView.findViewById(R.id.refuse);
			
			// The avatar listener is attached only when a row is first inflated, so
			// setAvatarClickListener must be called before rows are created. Rows inflated earlier
			// never get it.
			if(null != this.avatarClickListener) {
				holder.avatar.setOnClickListener(this.avatarClickListener);
			}
			
			convertView.setTag(holder);
			
		}else {
			holder = (VerificationViewHolder)convertView.getTag();
		}
		
		
		FeedMessage message = items.get(position);
		
		// message.target is read without a check here and below, so every message needs a non-null
		// target.
		ImageLoader.getInstance().displayImage(message.target.userPic, holder.avatar, options);
		
		if(!TextUtils.isEmpty(message.pinUrl)){
			// Double-quote characters are stripped before display, so a stored "\"hello\"" shows
			// as hello.
			holder.userMsg.setText(message.pinUrl.replace("\"", ""));
		}else{
			holder.userMsg.setText("");
		}
		if(TextUtils.isEmpty(message.target.remarkName)){
			holder.userName.setText(message.target.nickname);
		}else{
			holder.userName.setText(message.target.remarkName);
		}
		 
		// Each bind overwrites these tags with the current position, so listeners read the row now
		// shown, not the one the recycled view first held.
		holder.agreeButton.setTag(position);
		holder.refuseButton.setTag(position);
		holder.avatar.setTag(position);
		
		// Status 1 or 4 with flag 1 or 2 hides the buttons and shows the outcome, while status 2
		// or 5 hides everything. Status 1 or 4 with flag 0 sets the buttons back to VISIBLE.
		if ( 1 == message.status || 4 == message.status ) {
			if(0 == message.flag) {
				holder.agreeButton.setVisibility(View.VISIBLE);
				holder.refuseButton.setVisibility(View.VISIBLE);
				holder.statusText.setVisibility(View.GONE);
				holder.statusText.setText("");
			}
			else if(1 == message.flag){
				holder.agreeButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("已同意");
			}
			else if (2 == message.flag) {

				holder.agreeButton.setVisibility(View.GONE);
				holder.refuseButton.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText("已拒绝");
			}
			
		}
		else if( 2 == message.status || 5 == message.status ) {
			// Any status other than 1, 2, 4 or 5, or a flag outside 0 to 2, changes no visibility.
			// Such a row keeps whatever state its recycled view last had.
			holder.agreeButton.setVisibility(View.GONE);
			holder.refuseButton.setVisibility(View.GONE);
			holder.statusText.setVisibility(View.GONE);
		}

		
		
		// The tapped button is passed on as the view, and its tag carries the row position set
		// above.
		holder.agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				agreeListener.clickAgree(v);
			}
		});
		holder.refuseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refuseListener.clickRefuse(v);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Cached in each row's tag so its six child views are looked up once per inflated row.
	 */
	class VerificationViewHolder{
		ImageView avatar;
		TextView userName;
		TextView userMsg;
		TextView statusText;
		Button agreeButton;
		Button refuseButton;
	}
	
	/**
	 * Receives the tapped refuse button, whose tag is the Integer row position.
	 */
	public interface RefuseListener {
		public void clickRefuse(View view);
	}
	
	/**
	 * Receives the tapped agree button, whose tag is the Integer row position.
	 */
	public interface AgreeListener {
		public void clickAgree(View view);
	}

}
