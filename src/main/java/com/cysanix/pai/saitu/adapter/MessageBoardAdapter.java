/*
 * Shows a list of feed messages about boards, each row with the sender, the message text, the
 * board's content, up to three pin images (or a location image) and the avatars of the board's
 * user and first two members. getView passes each row to one of two renderers, chosen by viewMode:
 * the normal one adds agree/refuse buttons for items with status 2, and the read one hides them
 * and marks the message read in the database when the row is clicked. Agree and refuse send
 * network requests through GenericRequest, and their callbacks post messages to handler, which
 * shows a toast and redraws the list. selectedPosition carries the clicked row either straight to
 * agreeGroupJoin or through the input dialog and handler message 2 to refuseWithReason. The items
 * list starts empty in the constructor.
 */
package com.cysanix.pai.saitu.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.api.GenericRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.FeedMessage;
import com.cysanix.pai.saitu.database.MsgDatabaseHelper;
import com.cysanix.pai.saitu.dialog.InputDialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageBoardAdapter extends BaseAdapter {
	private final String logTag = MessageBoardAdapter.class.getSimpleName();
	final private int viewTypeNormal = 0;
	final private int viewTypeFirst = 1;
	final private int viewTypeSecond = 2;

	private Context context = null;
	private LayoutInflater inflater = null;				 
	/**
	 * Stays -1 until an agree or refuse button is clicked; agreeGroupJoin and refuseWithReason
	 * both index items with it, so it must hold a valid index before either runs.
	 */
	public int selectedPosition = -1;  
	/**
	 * Options for board pictures: cached in memory and on disk, scaled EXACTLY to the view, and
	 * decoded as RGB_565 (2 bytes per pixel, no alpha).
	 */
	private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
	/**
	 * Options for avatars: the same caching and decoding plus corners rounded with radius 8, and
	 * the default user picture when the URL is empty or loading fails.
	 */
	public DisplayImageOptions roundedOptions = new DisplayImageOptions.Builder()
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
	.showImageForEmptyUri(R.drawable.default_user_pic)
	.showImageOnFail(R.drawable.default_user_pic)
	.build();
	
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter, so the
	 * toasts and notifyDataSetChanged that request callbacks trigger run on that thread.
	 */
	Handler handler;
	/**
	 * Read only when a new row is inflated, so setItemLayoutId affects new rows only; a reused
	 * convertView keeps its earlier layout and holder.
	 */
	private int itemLayoutId = R.layout.message_board_list_item;
	private List<FeedMessage> items = null; 
	/**
	 * 1 selects getReadView; 0 and every other value select getNormalView.
	 */
	private int viewMode = 0;
	/**
	 * Cached child views kept in each row's tag so a reused row skips findViewById; both renderers
	 * build the same holder, so the layout must contain every one of these ids or later calls on a
	 * null field throw.
	 */
	static class MsgViewHolder {
		public ImageView userImage = null;
		public TextView userName = null;  //nickname
		public TextView msgTime = null;   
		public TextView msgInfo = null;   //info
		public ImageView imageBig = null;
		public ImageView imageLeft = null;
		public ImageView imageMid = null;
		public ImageView imageRight = null;
		public TextView boardName = null;
		public TextView time = null;
		public TextView address = null;
		public LinearLayout linearAddress = null;
		public ImageView userPic1 = null;
		public ImageView userPic2 = null;
		public ImageView userPic3 = null;
		public Button agreeButton = null;
		public Button refuseButton = null;
	}
	
	public MessageBoardAdapter(Context context) {
		super();
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<FeedMessage>();
		
		// Message codes: 0 toasts a success text, 1 toasts an error text, 2 carries the refusal
		// text typed into the dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
					{
						Log.d(logTag, logTag+":MSG_ERROR");
						// For codes 0 and 1, msg.obj must be non-null; every sender in this class
						// sets a formatted string.
						Toast.makeText(MessageBoardAdapter.this.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					}
					case 0:
					{
						Log.d(logTag, logTag+":MSG_DATA");
						Toast.makeText(MessageBoardAdapter.this.context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					}
					case 2:
					{
						Log.d(logTag, "begin msgrefuse_ok");
						String strInfo = "";
				    	// Code 2 may arrive with a null obj, which is turned into an empty reason.
				    	if(msg.obj != null) {
				    		strInfo = msg.obj.toString();
				    	}
						// refuseWithReason starts the request; its own callback later posts code 0
						// or 1 back to this handler.
						refuseWithReason(strInfo);
						Log.d(logTag, "end msgrefuse_ok");
					}
					break;
					default:
						break;
				}	
				// Runs after every message, so once a callback has changed an item's flag and
				// posted code 0, the row is redrawn with the agreed or refused label.
				notifyDataSetChanged();
			}
		};
	}
	
	/**
	 * Builds or reuses a row, sets a click that opens the board, then fills the fields; a position
	 * at or past items.size() returns the row without filling it.
	 */
	private View getNormalView(final int position, View convertView, ViewGroup parent) {
		// view reuse mechanism
		if (convertView==null) {
			convertView = inflater.inflate(itemLayoutId, null);
			
			MsgViewHolder holder = new MsgViewHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userImage = (ImageView) convertView.findViewById(R.id.user_image);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msgInfo = (TextView) convertView.findViewById(R.id.msg_info);
			holder.imageBig = (ImageView) convertView.findViewById(R.id.imageBig);
			holder.imageLeft = (ImageView) convertView.findViewById(R.id.imageLeft);
			holder.imageMid = (ImageView) convertView.findViewById(R.id.imageMid);
			holder.imageRight = (ImageView) convertView.findViewById(R.id.imageRight);
			holder.boardName = (TextView)convertView.findViewById(R.id.board_name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.linearAddress = (LinearLayout)convertView.findViewById(R.id.linear_address);
			holder.userPic1 = (ImageView)convertView.findViewById(R.id.user_pic1);
			holder.userPic2 = (ImageView)convertView.findViewById(R.id.user_pic2);
			holder.userPic3 = (ImageView)convertView.findViewById(R.id.user_pic3);
			holder.agreeButton = (Button)convertView.findViewById(R.id.agree);
			holder.refuseButton = (Button)convertView.findViewById(R.id.refuse);
			convertView.setTag(holder);			
		} else {
			// A reused row still shows the previous item's bitmaps, so these image views are
			// cleared before loading; otherwise an item with fewer pins or members would show old
			// pictures. Text fields are not reset here and are overwritten below for each non-null
			// item.
			MsgViewHolder tag = (MsgViewHolder) convertView.getTag();
			tag.userPic2.setImageBitmap(null);
			tag.userPic3.setImageBitmap(null);
			tag.imageBig.setImageBitmap(null);
			tag.imageLeft.setImageBitmap(null);
			tag.imageRight.setImageBitmap(null);
			tag.imageMid.setImageBitmap(null);
			tag.userImage.setImageBitmap(null);
		}
	
		// The listener keeps position and reads items.get(position) at click time, so it uses
		// whatever item sits at that index then; it does nothing if that item or its board is
		// null.
		convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(items.get(position) == null || items.get(position).board == null) {
						return;
					}
					  
					Intent intent = new Intent(MessageBoardAdapter.this.context,
							AlbumPage.class);
					// Needed because the activity is started from the application context, which
					// is not an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("in_from_where", 0);
					// The board is passed to AlbumPage as Gson JSON under "in_board_data", with
					// "in_from_where" set to 0.
					intent.putExtra("in_board_data", new Gson().toJson(items.get(position).board));
					MessageBoardAdapter.this.context.getApplicationContext().startActivity(intent);		
				}			
			});
		Log.d(logTag, logTag +"positon:"+position);
		if(position < items.size()) {
			MsgViewHolder tag = (MsgViewHolder) convertView.getTag();
			FeedMessage item = items.get(position);		
			if (item == null) {
				return convertView;			
			}
			// item.target may be null, so it is checked before its names are read.
			if(null == item.target) {
				tag.userName.setText("");
			} else if(!TextUtils.isEmpty(item.target.nickName)) {
				tag.userName.setText(item.target.nickName);
			} else {
				tag.userName.setText(item.target.name);
			}
			tag.msgTime.setText(item.title);
			if (item.target != null) {
				ImageLoader.getInstance().displayImage(item.target.avatarUrl, tag.userImage, roundedOptions);
			} 
			
			tag.msgInfo.setText(item.getMessage(1));
						
			if(item.board != null) {
				final BoardDetail tmpBoardInfo = item.board;
				tag.boardName.setText(tmpBoardInfo.content);
				tag.time.setText(tmpBoardInfo.lastPinId);
				tag.linearAddress.setVisibility(View.VISIBLE);
				// bigIndex caps the loop at pins 0 to 2. If location is set, imageBig shows it and
				// pin 0 goes only to imageLeft; otherwise pin 0 fills both. Example: 5 pins and no
				// location gives big = left = pin 0, mid = pin 1, right = pin 2, with pins 3 and 4
				// ignored; 1 pin with a location gives big = location and left = pin 0, with mid
				// and right left cleared.
				int bigIndex = 2;
				boolean isAddressImage = false;
				if(!TextUtils.isEmpty(tmpBoardInfo.location)) {
					ImageLoader.getInstance().displayImage(tmpBoardInfo.location, tag.imageBig, imageOptions);
					isAddressImage = true;
				} 
				// pins must be non-null; only its size is checked.
				for(int i = 0; i < tmpBoardInfo.pins.size() && i <= bigIndex; i++) {
					String imageUrl = tmpBoardInfo.pins.get(i).imageUrl;
					if(i == 0 && !isAddressImage) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageBig, imageOptions);
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageLeft, imageOptions);
					} else if(i == 0) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageLeft, imageOptions);
					} 
					if(i == 1) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageMid, imageOptions);
					}
					if(i == 2) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageRight, imageOptions);
					}
					
				}
				//show user image
				ImageLoader.getInstance().displayImage(tmpBoardInfo.user.avatarUrl, tag.userPic1, roundedOptions);
				// Shows up to two members; with fewer, the unused avatar views stay cleared from
				// the reuse step.
				if(tmpBoardInfo.memberList != null && tmpBoardInfo.memberList.size() > 0) {
					ImageLoader.getInstance().displayImage(tmpBoardInfo.memberList.get(0).avatarUrl, tag.userPic2, roundedOptions);	
					if(tmpBoardInfo.memberList.size() > 1) {
						ImageLoader.getInstance().displayImage(tmpBoardInfo.memberList.get(1).avatarUrl, tag.userPic3, roundedOptions);	
					}
				}
						
				// Buttons appear only for status 2. Flag 0 shows both buttons and re-enables
				// agree, which a reused row may have had disabled; flag 1 or 2 hides refuse and
				// turns agree into a disabled agreed or refused label.
				if(item.status != 2) {
					tag.agreeButton.setVisibility(View.GONE);
					tag.refuseButton.setVisibility(View.GONE);					
				} else {
					if(item.flag == 0) {
						tag.agreeButton.setVisibility(View.VISIBLE);
						tag.refuseButton.setVisibility(View.VISIBLE);
						tag.agreeButton.setText(context.getString(R.string.agree));
						tag.refuseButton.setText(context.getString(R.string.refuse));
						tag.agreeButton.setEnabled(true);
					} else if(item.flag == 1) {
						tag.refuseButton.setVisibility(View.GONE);
						tag.agreeButton.setVisibility(View.VISIBLE);
						tag.agreeButton.setText(context.getString(R.string.agreed));
						tag.agreeButton.setEnabled(false);
					} else if(item.flag == 2) {
						tag.refuseButton.setVisibility(View.GONE);
						tag.agreeButton.setVisibility(View.VISIBLE);
						tag.agreeButton.setText(context.getString(R.string.refused));
						tag.agreeButton.setEnabled(false);
					}
					
					// Listeners are set again on every bind so they hold this row's position and
					// not the one the reused view last showed.
					tag.agreeButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(items.get(position) == null || items.get(position).board == null) {
								return;
							}
							selectedPosition = position;
							// Agree sends the request at once, with no dialog.
							agreeGroupJoin();
						}			
					});					
					
					// Refuse only stores the position and opens the dialog; the request waits
					// until the dialog's OK button posts message 2.
					tag.refuseButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							selectedPosition = position;
							String strTitle = "";
							String strHint = MessageBoardAdapter.this.context.getString(R.string.prompt);
							showInputDialog(strTitle, strHint);
							
						}							
					});
					
				}
				
			}			
		}
		return convertView;
	}
	
	
	/**
	 * Opens the refusal input dialog. OK reads the typed text, closes the dialog and posts it as
	 * message 2, so refuseWithReason runs in a later handler pass rather than inside the dialog
	 * click; cancel only closes the dialog.
	 */
	private void showInputDialog(String strTitle, String strHint) {
		Log.d(logTag, "_startInputDialog() start");
		android.content.DialogInterface.OnClickListener okListener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(logTag, "btnSure::onClick() start");
				String strInfo = InputDialogHelper.getInputText();
				
				Message msg = new Message();
				msg.what = 2;
				msg.obj = strInfo;		
				InputDialogHelper.close();
				handler.sendMessage(msg);
				
				Log.d(logTag, "btnSure::onClick() end");
			}			
		};
		android.content.DialogInterface.OnClickListener cancelListener = new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(logTag, "btnCancel::onClick() start");
				
				InputDialogHelper.close();				
				
				Log.d(logTag, "btnCancel::onClick() end");
			}					
		};
		InputDialogHelper.show(
				context,
				strTitle,
				512,
				strHint,
				context.getString(R.string.refuse),
				context.getString(R.string.cancel),
				okListener,
				cancelListener
				);		
		Log.d(logTag, "_startInputDialog() end");
	}
	
	/**
	 * Same binding as getNormalView, except the buttons are always hidden and a click first marks
	 * the message read.
	 */
	private View getReadView(final int position, View convertView, ViewGroup parent) {
		// view reuse mechanism
		if (convertView==null) {
			convertView = inflater.inflate(itemLayoutId, null);
			
			MsgViewHolder holder = new MsgViewHolder();
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.userImage = (ImageView) convertView.findViewById(R.id.user_image);
			holder.msgTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.msgInfo = (TextView) convertView.findViewById(R.id.msg_info);
			holder.imageBig = (ImageView) convertView.findViewById(R.id.imageBig);
			holder.imageLeft = (ImageView) convertView.findViewById(R.id.imageLeft);
			holder.imageMid = (ImageView) convertView.findViewById(R.id.imageMid);
			holder.imageRight = (ImageView) convertView.findViewById(R.id.imageRight);
			holder.boardName = (TextView)convertView.findViewById(R.id.board_name);
			holder.time = (TextView)convertView.findViewById(R.id.time);
			holder.address = (TextView)convertView.findViewById(R.id.address);
			holder.linearAddress = (LinearLayout)convertView.findViewById(R.id.linear_address);
			holder.userPic1 = (ImageView)convertView.findViewById(R.id.user_pic1);
			holder.userPic2 = (ImageView)convertView.findViewById(R.id.user_pic2);
			holder.userPic3 = (ImageView)convertView.findViewById(R.id.user_pic3);
			holder.agreeButton = (Button)convertView.findViewById(R.id.agree);
			holder.refuseButton = (Button)convertView.findViewById(R.id.refuse);
			convertView.setTag(holder);			
		} else {
			MsgViewHolder tag = (MsgViewHolder) convertView.getTag();
			tag.userPic2.setImageBitmap(null);
			tag.userPic3.setImageBitmap(null);
			tag.imageBig.setImageBitmap(null);
			tag.imageLeft.setImageBitmap(null);
			tag.imageRight.setImageBitmap(null);
			tag.imageMid.setImageBitmap(null);
			tag.userImage.setImageBitmap(null);
		}
	
		convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(items.get(position) == null || items.get(position).board == null) {
						return;
					}
					
					// item.text is parsed as the numeric message id; Integer.valueOf throws
					// NumberFormatException if it is not a number. Only the database row is marked
					// read, not the item in memory.
					int position2 = Integer.valueOf(items.get(position).text);					 
					MsgDatabaseHelper.getInstance().updateReadStatusById(position2, 1);
		
					Intent intent = new Intent(MessageBoardAdapter.this.context,
							AlbumPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("in_from_where", 0);
					intent.putExtra("in_board_data", new Gson().toJson(items.get(position).board));
					MessageBoardAdapter.this.context.getApplicationContext().startActivity(intent);		
				}			
			});
		Log.d(logTag, logTag +"positon:"+position);
		if(position < items.size()) {
			MsgViewHolder tag = (MsgViewHolder) convertView.getTag();
			// Hidden before the null check so a reused row never keeps buttons, even when its item
			// is null.
			tag.agreeButton.setVisibility(View.GONE);
			tag.refuseButton.setVisibility(View.GONE);
			FeedMessage item = items.get(position);		
			if (item == null) {
				return convertView;			
			}
			if(null == item.target) {
				tag.userName.setText("");
			} else if(!TextUtils.isEmpty(item.target.nickName)) {
				tag.userName.setText(item.target.nickName);
			} else {
				tag.userName.setText(item.target.name);
			}
			tag.msgTime.setText(item.title);
			if (item.target != null) {
				ImageLoader.getInstance().displayImage(item.target.avatarUrl, tag.userImage, roundedOptions);
			} 
			
			tag.msgInfo.setText(item.getMessage(1));
						
			if(item.board != null) {
				final BoardDetail tmpBoardInfo = item.board;
				tag.boardName.setText(tmpBoardInfo.content);
				tag.time.setText(tmpBoardInfo.lastPinId);
				tag.linearAddress.setVisibility(View.VISIBLE);
				int bigIndex = 2;
				boolean isAddressImage = false;
				if(!TextUtils.isEmpty(tmpBoardInfo.location)) {
					ImageLoader.getInstance().displayImage(tmpBoardInfo.location, tag.imageBig, imageOptions);
					isAddressImage = true;
				} 
				for(int i = 0; i < tmpBoardInfo.pins.size() && i <= bigIndex; i++) {
					String imageUrl = tmpBoardInfo.pins.get(i).imageUrl;
					if(i == 0 && !isAddressImage) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageBig, imageOptions);
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageLeft, imageOptions);
					} else if(i == 0) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageLeft, imageOptions);
					} 
					if(i == 1) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageMid, imageOptions);
					}
					if(i == 2) {
						ImageLoader.getInstance().displayImage(imageUrl, tag.imageRight, imageOptions);
					}
					
				}
				//show user image
				ImageLoader.getInstance().displayImage(tmpBoardInfo.user.avatarUrl, tag.userPic1, roundedOptions);
				if(tmpBoardInfo.memberList != null && tmpBoardInfo.memberList.size() > 0) {
					ImageLoader.getInstance().displayImage(tmpBoardInfo.memberList.get(0).avatarUrl, tag.userPic2, roundedOptions);	
					if(tmpBoardInfo.memberList.size() > 1) {
						ImageLoader.getInstance().displayImage(tmpBoardInfo.memberList.get(1).avatarUrl, tag.userPic3, roundedOptions);	
					}
				}
				
			}			
		}
		return convertView;
	}
	
	/**
	 * Does nothing unless the selected item has boardInfo and a target. It sends the request to
	 * the path in boardInfo.text, which is a different field from the board that the row click
	 * checks. On success it sets flag to 1 on the same item object, posts a success toast and
	 * stores status 1 under the message id; on error it posts a failure toast and leaves flag
	 * unchanged, so both buttons stay shown.
	 */
	public void agreeGroupJoin() {
		final FeedMessage msgItem = items.get(selectedPosition);
		if(msgItem != null && msgItem.boardInfo != null && msgItem.target != null) {
			String nickName = msgItem.target.nickName;
			if(TextUtils.isEmpty(nickName)) {
				nickName = msgItem.target.name;				
			}
			final String displayName = nickName;
			GenericRequest req = new GenericRequest();
			req.startByPath(new RequestCallback() {
				
				@Override
				public void onSuccess(JSONObject result) {
					if(result != null) {
						Log.d(logTag, logTag+result.toString());
					}
					// The flag is changed before the message is posted, so the redraw that the
					// handler triggers already sees the new state.
					msgItem.flag = 1;
					Message msg2 = new Message();
					msg2.what = 0;	
					msg2.obj = String.format(context.getString(R.string.agree_group_success), displayName);
					handler.sendMessage(msg2);
					
					// This runs after the toast is queued; a non-numeric text throws here even
					// though the success message was already sent.
					MsgDatabaseHelper.getInstance().updateFeedbackStatus(Integer.valueOf(msgItem.text), 1);
				}
				
				@Override
				public void onError(Exception e) {
					if(e != null) {
						e.printStackTrace();
					}
					Message msg2 = new Message();
					msg2.what = 1;
					msg2.obj = String.format(context.getString(R.string.agree_group_faild), displayName);
					handler.sendMessage(msg2);
				}
			}, msgItem.boardInfo.text);					
			
		}
	}
	
	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * Clears the reason when it is null or equals the refuse_reson string, so in both cases an
	 * empty reason is sent. The request uses boardInfo.desc and the reason; success sets flag 2
	 * and stores status 2 in the database, and failure posts an error toast.
	 */
	public void refuseWithReason(String reason) {
		Log.d(logTag, logTag +"begin feedbackNo");
		final FeedMessage msgItem = items.get(selectedPosition);
		if(msgItem != null && msgItem.boardInfo != null && msgItem.target != null) {
			String nickName = msgItem.target.nickName;
			if(TextUtils.isEmpty(nickName)) {
				nickName = msgItem.target.name;				
			}
			final String displayName = nickName;
			
			if(reason == null) {
				reason = "";
			}
			if(reason.equals(context.getString(R.string.refuse_reson))) {
				reason = "";
			}
			final String strRefuse = reason;
			GenericRequest req = new GenericRequest();
			req.startByPathAndQuery(new RequestCallback() {				
				@Override
				public void onSuccess(JSONObject result) {
					if(result != null) {
						Log.d(logTag, logTag+result.toString());
					}
					msgItem.flag = 2;
					Message msg2 = new Message();
					msg2.what = 0;
					msg2.obj = String.format(context.getString(R.string.refuse_group_success), displayName);
					handler.sendMessage(msg2);
					
					MsgDatabaseHelper.getInstance().updateFeedbackStatus(Integer.valueOf(msgItem.text), 2);
				}
				
				@Override
				public void onError(Exception e) {
					if(e != null) {
						e.printStackTrace();
					}
					Message msg2 = new Message();
					msg2.what = 1;	
					msg2.obj = String.format(context.getString(R.string.refuse_group_faild), displayName);
					handler.sendMessage(msg2);
				}
			}, msgItem.boardInfo.desc, strRefuse);
		}
	}

	/**
	 * Takes effect the next time getView runs; rows already shown change only after the list is
	 * redrawn.
	 */
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}
	
	@Override
	public int getCount() {
		// Returns 0 when items is null.
		return items==null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// No bounds check: a position outside the list throws IndexOutOfBoundsException.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Both renderers use the same layout and holder, so a row built in one mode can be reused
		 // by the other.
		 if (viewMode == 0) {
			   return getNormalView(position, convertView, parent);
		    } else if ( 1 == viewMode) {
		    	return getReadView(position, convertView, parent);
		    } else {
		    	return getNormalView(position, convertView, parent);
		    }		
	}

}
