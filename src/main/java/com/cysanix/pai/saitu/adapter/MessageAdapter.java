/*
 * Holds a list of CommentData messages and renders them as chat rows, each inflated from one
 * layout that has both a "from" side and a "to" side. Messages enter through addMessage or through
 * addMessages, which parses JSON objects with parseMessage, at the head or at the tail. In replace
 * mode, an incoming message replaces entries that share its commentId. getView delegates to
 * bindView, which picks the side by comparing the owner's id with the current user's uid from
 * SaituApplication. bindView also asks formatTime, using the previous message's time, whether a
 * time label should appear. Exceptions in binding, parsing and adding are caught and printed
 * rather than thrown.
 */
package com.cysanix.pai.saitu.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.CommentData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	
	private final String TAG = MessageAdapter.class.getSimpleName();
	
	/**
	 * Cached child views of one row, stored as the row's tag so recycled rows avoid repeated
	 * lookups.
	 */
	class MessageViewHolder {
		public ImageView fromImage = null;
		public TextView fromInfo = null;
		public ImageView toImage = null;
		public TextView toInfo = null;
		public LinearLayout fromLayout = null;
		public RelativeLayout toLayout = null;
		public TextView timeText = null;
	}
	
	private List<CommentData> messages = null;
	private Context context = null;
	/**
	 * No loading placeholder is set, so a recycled ImageView keeps its old bitmap until the load
	 * finishes unless it is cleared, as bindView does.
	 */
	public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new RoundedBitmapDisplayer(8))
            .showImageForEmptyUri(R.drawable.default_user_pic)
            .showImageOnFail(R.drawable.default_user_pic)
            .build();
	private LayoutInflater inflater = null;
	/**
	 * Both sides of a message live in this one layout; bindView shows one side and hides the
	 * other, so a single row type serves every message.
	 */
	private int layoutId = R.layout.message_mimu_from_item;
	/**
	 * Off by default, so addMessage only inserts, even when a message with the same commentId is
	 * already present.
	 */
	private boolean replaceMode = false;
	
	public MessageAdapter(Context context) {
		this.context = context;
		messages = new ArrayList<CommentData>();
		// A null context leaves inflater null; bindView retries the lookup and returns null if the
		// context is still missing.
		if (this.context != null) {
			inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	}
	
	/**
	 * Any exception while binding is printed, and the row is returned in whatever state binding
	 * had reached.
	 */
	private View bindView(final int position, View convertView, ViewGroup viewGroup) {
		View view = null;
		MessageViewHolder itemViewHolder = null;
		try {
			if (convertView == null) {
				if (inflater != null) {
					convertView = inflater.inflate(layoutId, null);
				}else {
					if (context == null) {
						return null;
					}
					inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(layoutId, null);
				}
				if (convertView != null) {
					itemViewHolder = new MessageViewHolder();
					itemViewHolder.fromImage = (ImageView)convertView.findViewById(R.id.from_image_user);
					itemViewHolder.fromInfo = (TextView)convertView.findViewById(R.id.from_info);
					itemViewHolder.toImage = (ImageView)convertView.findViewById(R.id.to_image_user);
					itemViewHolder.toInfo = (TextView)convertView.findViewById(R.id.to_info);
					itemViewHolder.fromLayout = (LinearLayout)convertView.findViewById(R.id.from_linear);
					itemViewHolder.toLayout = (RelativeLayout)convertView.findViewById(R.id.to_linear);
					itemViewHolder.timeText = (TextView)convertView.findViewById(R.id.time);
					convertView.setTag(itemViewHolder);
				}
			}else {
				itemViewHolder = (MessageViewHolder)convertView.getTag();
				// Clears both avatars so the previous message's picture is not shown while the new
				// one loads.
				itemViewHolder.fromImage.setImageBitmap(null);
				itemViewHolder.toImage.setImageBitmap(null);
			}
			view = convertView;
			if (view == null) {
				return convertView;
			}
			if (position < 0) {
				return convertView;
			}
			if (messages.size() < position) {
				return convertView;
			}
			if (itemViewHolder != null) {
				itemViewHolder = (MessageViewHolder)view.getTag();
			}
			final CommentData comment = messages.get(position);
			String createTime = comment.createTime;
			// The first row is compared against an empty previous time, so formatTime treats it as
			// having no predecessor.
			if (position == 0) {
				createTime = formatTime(comment.createTime, "");
			}else {
				createTime = formatTime(comment.createTime, messages.get(position - 1).createTime);
			}
			// formatTime returns its input unchanged when no label is due, so a differing result
			// is what turns the time label on.
			if (!createTime.equals(comment.createTime)) {
				itemViewHolder.timeText.setText(createTime);
				itemViewHolder.timeText.setVisibility(View.VISIBLE);
			}else {
				itemViewHolder.timeText.setVisibility(View.GONE);
			}
			
			// With no current user, every message is drawn on the from side and no uid comparison
			// is made.
			if (SaituApplication.getInstance().getCurrentUser() == null) {
				itemViewHolder.fromLayout.setVisibility(View.VISIBLE);
				itemViewHolder.toLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(comment.owner.ownerPic, itemViewHolder.fromImage, displayOptions);
				itemViewHolder.fromInfo.setText(comment.commentInfo);
				itemViewHolder.fromImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMessageClick(comment);
					}
				});
				return view;
			}
			// Messages whose owner id equals the current user's uid go to the to side; all others
			// go to the from side.
			if (comment.owner.ownerId.equals(SaituApplication.getInstance().getCurrentUser().uid)) {
				itemViewHolder.fromLayout.setVisibility(View.GONE);
				itemViewHolder.toLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(comment.owner.ownerPic, itemViewHolder.toImage, displayOptions);
				itemViewHolder.toInfo.setText(comment.commentInfo);
				itemViewHolder.toImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMessageClick(comment);
					}
				});
			}else {
				itemViewHolder.fromLayout.setVisibility(View.VISIBLE);
				itemViewHolder.toLayout.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(comment.owner.ownerPic, itemViewHolder.fromImage, displayOptions);
				itemViewHolder.fromInfo.setText(comment.commentInfo);
				itemViewHolder.fromImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onMessageClick(comment);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Reads only keys that are present, so absent keys keep CommentData's defaults. optJSONObject
	 * returns null when Owner is missing, and the owner reads then throw. The exception is caught,
	 * and the comment is returned with the fields set so far.
	 */
	public CommentData parseMessage(JSONObject data) {
		CommentData comment = new CommentData();
		if (comment != null) {
			try {
				if (data.has("CommentId")) {
					comment.commentId = data.optString("CommentId", "");
				}
				if (data.has("CommentType")) {
					comment.commentType = data.optInt("CommentType", 0);
				}
				if (data.has("CommentInfo")) {
					comment.commentInfo = data.optString("CommentInfo", "");
				}
				if (data.has("CreateTime")) {
					comment.createTime = data.optString("CreateTime", "");
				}
				if (data.has("UpdateTime")) {
					comment.updateTime = data.optString("UpdateTime", "");
				}
				JSONObject owner = data.optJSONObject("Owner");
				comment.owner.ownerId = owner.optString("OwnerId");
				comment.owner.ownerName = owner.optString("OwnerName");
				comment.owner.ownerNickname = owner.optString("OwnerNickname");
				comment.owner.ownerPic = owner.optString("OwnerPic");
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return comment;
	}
	
	@SuppressLint("SimpleDateFormat")
	public String formatTime(String curTimeStr, String preTimeStr) {
		String formatTime = curTimeStr;
		try {
			SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date curTime = timeFormat.parse(curTimeStr);
			long curTimeLong = curTime.getTime();
			Calendar ca = Calendar.getInstance(); 
			int year = ca.get(Calendar.YEAR);
			int month = ca.get(Calendar.MONTH) + 1;
			int day = ca.get(Calendar.DAY_OF_MONTH);
			String timeVir = String.format("%04d-%02d-%02d 00:00:00", year, month, day);
			Log.d(TAG, "timeVir:timeNowZero:"+timeVir);
			// Positive when the message time falls before the start of today on the device
			// calendar.
			long vir = timeFormat.parse(timeVir).getTime() - curTimeLong;
			if (vir > 0) {
				String curTimeS = formatTime.substring(0, 10);
				String preTimeS = "";
				if (!preTimeStr.equals("")) {
					preTimeS = preTimeStr.substring(0, 10);
				}
				if (!curTimeS.equals(preTimeS)) {
					formatTime = curTimeS;
				}
			}else {
				Date timeNow = new Date();
				// When a first row is at most five minutes old, the else branch parses an empty
				// string, which throws ParseException. The input is then returned unchanged and no
				// label shows.
				if (preTimeStr.equals("") && (timeNow.getTime() - curTime.getTime()) > (5 * 60 * 1000)) {
					formatTime = formatTime.substring(11, 16);
				}else {
					Date preTime = timeFormat.parse(preTimeStr);
					if ((curTime.getTime() - preTime.getTime()) > (5 * 60 * 1000)) {
						formatTime = formatTime.substring(11, 16);
					}
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return formatTime;
	}
	
	private void onMessageClick(CommentData comment) {
		
	}
	
	public List<CommentData> getMessages() {
        return messages;
    }
	
	// 按内容匹配已有消息，更新其ID和时间
	public void updateMessage(CommentData comment) {
		if (comment != null) {
			try {
				for (int i = messages.size() - 1; i >= 0; i--) {
					if (messages.get(i).commentInfo.equals(comment.commentInfo)) {
						messages.get(i).commentInfo = comment.commentInfo;
						messages.get(i).commentId = comment.commentId;
						messages.get(i).createTime = comment.createTime;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * isHeader puts the message at index 0, otherwise it goes at the end.
	 */
	public void addMessage(CommentData comment, boolean isHeader) {
		try {
			if (comment != null) {
				if (replaceMode) {
					boolean isReplace = false;
					// The loop does not stop at the first match, so every entry with the same
					// commentId is replaced in place and the size is unchanged; the message is
					// inserted only when none match.
					for (int i = messages.size() - 1; i >= 0; i--) {
						if (messages.get(i).commentId.equals(comment.commentId)) {
							isReplace = true;
							messages.remove(i);
							messages.add(i, comment);
						}
					}
					if (!isReplace) {
						if (isHeader) {
							messages.add(0, comment);
						}else {
							messages.add(comment);
						}
					}
				}else {
					if (isHeader) {
						messages.add(0, comment);
					}else {
						messages.add(comment);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Objects are added in array order, so with isHeader true each goes to index 0 and the batch
	 * ends up reversed: adding [A, B] to [C] gives B, A, C.
	 */
	public void addMessages(JSONArray datas, boolean isHeader) {
		try {
			if (datas != null) {
				for (int i = 0; i < datas.length(); i++) {
					CommentData comment = parseMessage(datas.getJSONObject(i));
					addMessage(comment, isHeader);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Affects only later addMessage calls; entries already in the list are not revisited.
	 */
	public void setReplaceMode(boolean replaceMode) {
		this.replaceMode = replaceMode;
	}

	@Override
	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; callers reach the data through getMessages.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		return bindView(position, convertView, viewGroup);
	}

}
