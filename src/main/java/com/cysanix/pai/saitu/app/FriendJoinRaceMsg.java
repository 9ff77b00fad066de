/*
 * Shows a single notification in detail. It takes a string extra and a msgType code from the
 * launching Intent, sets the title from msgType, then passes the string to MessageInfoRequest. The
 * success callback parses the reply into raceMsgData and photoList and posts a Runnable through
 * handler, which fills the text views, the avatar and the photo grid. raceMsgData feeds
 * PhotoGridAdapter, while photoList is serialized with Gson when a photo is tapped, so both must
 * keep the same order. The enter button opens RacePage with raceBoardData.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.InfoBean;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.MessageInfoRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.NoticeData;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.ui.SelfAdaptGridView;
import com.cysanix.pai.saitu.ui.SquareImageView;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendJoinRaceMsg extends Activity {

	private RelativeLayout topNavLayout = null;
	private LinearLayout leftButton = null;
	private TextView titleText = null;
	private FrameLayout rightBar = null;
	private ImageView rightImage = null;
	
	//消息字段
	private String friendJoinMsg = "";

	private RelativeLayout userDetailLayout = null;
	private TextView userNameText = null;
	private TextView updateTimeText = null;
	private SquareImageView userIcon = null;
	private SelfAdaptGridView photoGrid = null;
	/**
	 * Filled by loadMessage, which reuses the NoticeData setters as they are named: address holds
	 * create_time, phone holds the sender nickname, email holds the avatar url and cover holds the
	 * album name.
	 */
	private NoticeData raceMsgData = null;
	private TextView msgContentText = null;
	private PhotoGridAdapter adapter = null;
	private TextView enterRaceButton = null;
	/**
	 * Stays null unless the reply's albuminfo has an "albumid", and only its title is set.
	 */
	private BoardDetail raceBoardData = null;
	/**
	 * Holds one entry for each InfoBean in raceMsgData.replies, in the same order, so one grid
	 * position indexes both lists.
	 */
	private ArrayList<PinData> photoList = new ArrayList<PinData>();

	private View line1 = null;
	private View line2 = null;

	/**
	 * Chooses the title, the message text, the avatar handling and which page a photo tap opens;
	 * the default 0 matches none of the branches.
	 */
	private int msgType = 0;

	
	/**
	 * Used for grid photos: the same placeholder is shown for an empty uri, a failure and while
	 * loading, and the corners are rounded with radius 10.
	 */
	DisplayImageOptions optionsCover = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.new_cache_back_img).showImageOnFail(R.drawable.new_cache_back_img)
			.showImageOnLoading(R.drawable.new_cache_back_img).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new RoundedBitmapDisplayer(10)).build();

	DisplayImageOptions optionsAvatar = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_pic).showImageOnFail(R.drawable.default_user_pic).showImageOnLoading(R.drawable.default_user_pic)
			.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new RoundedBitmapDisplayer(10)).build();
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_join_race_msg);

		Intent intent = getIntent();
		if (intent != null) {
			friendJoinMsg = intent.getStringExtra("friendJoinMsg");
			msgType = intent.getIntExtra("msgType", 0);
		}
		
		initViews();
		initListeners();

		// Called after initViews, so the Runnable that loadMessage posts later finds every view
		// already bound.
		loadMessage(friendJoinMsg);

		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A comment notice (type 4) opens PhotoDetailPage and every other type opens
				// PreviewPage. Both get the tapped position and the whole photoList as JSON, which
				// works only because photoList and the adapter share one order.
				if (msgType == 4) {
					Gson gson = new Gson();
					Intent intent = new Intent(FriendJoinRaceMsg.this, PhotoDetailPage.class);
					intent.putExtra("index", arg2);
					intent.putExtra("list", gson.toJson(photoList));
					intent.putExtra("friendJoinMsg", true);
					startActivity(intent);
				} else {
					Gson gson = new Gson();
					Intent intent = new Intent(FriendJoinRaceMsg.this, PreviewPage.class);
					intent.putExtra("index", arg2);
					intent.putExtra("list", gson.toJson(photoList));
					intent.putExtra("friendJoinMsg", true);
					startActivity(intent);
				}

			}

		});

	}

	private void initViews() {
		this.topNavLayout = (RelativeLayout) findViewById(R.id.top_nav);
		topNavLayout.setVisibility(View.VISIBLE);
		this.leftButton = (LinearLayout) findViewById(R.id.left_lay);
		this.titleText = (TextView) findViewById(R.id.middle_text);
		this.rightBar = (FrameLayout) findViewById(R.id.bar_right);
		// The right image is looked up inside the bar; initListeners then hides the whole bar.
		this.rightImage = (ImageView) this.rightBar.findViewById(R.id.right_img);

		this.userDetailLayout = (RelativeLayout) findViewById(R.id.UserDetialLayout);
		this.msgContentText = (TextView) findViewById(R.id.Tv_msg_Content);
		this.userNameText = (TextView) findViewById(R.id.UserName);
		this.updateTimeText = (TextView) findViewById(R.id.UpdateTime);
		this.userIcon = (SquareImageView) findViewById(R.id.user_icon_img);
		this.photoGrid = (SelfAdaptGridView) findViewById(R.id.GridPhoto);
		this.enterRaceButton = (TextView) findViewById(R.id.Tv_into_race_page);

		this.line1 = findViewById(R.id.Line_1);
		this.line2 = findViewById(R.id.Line_2);

		enterRaceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FriendJoinRaceMsg.this, RacePage.class);
				intent.putExtra("in_race_board_data", new Gson().toJson(raceBoardData));
				startActivity(intent);
			}
		});
		

	}

	private void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FriendJoinRaceMsg.this.finish();
			}
		});

		rightBar.setVisibility(View.GONE);
		
		// Types 2 and 3 share one title; type 6 or any other unlisted code keeps the layout's
		// title text.
		if (msgType == 1) {
			titleText.setText(R.string.friend_join_msg);
		} else if (msgType == 3 || msgType == 2) {
			titleText.setText(R.string.end_race_msg);
		} else if (msgType == 4) {
			titleText.setText(R.string.comment_msg);
		} else if (msgType == 5) {
			titleText.setText(R.string.vote_msg);
		} else if (msgType == 7) {
			titleText.setText(R.string.attention_msg);
		}
	}
	

	private void loadMessage(String frindJoinMsg) {
		MessageInfoRequest msgInfoRequest = new MessageInfoRequest();
		msgInfoRequest.start(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject resultObj) {
				// A new NoticeData is made on each success, and the adapter built later is given
				// this new object.
				raceMsgData = new NoticeData();
				
				int result = 0;
				// A missing "result" counts as 0, so nothing is shown, the same as a non-positive
				// result.
				if (resultObj.has("result")) {
					result = resultObj.optInt("result");
				}

				if (result > 0) {

					if (resultObj.has("create_time")) {
						raceMsgData.setAddress(resultObj.optString("create_time"));
					}

					if (resultObj.has("msgextras")) {

						JSONObject msgextras = resultObj.optJSONObject("msgextras");

						if (msgextras.has("fromuser")) {
							JSONObject fromuser = msgextras.optJSONObject("fromuser");

							if (fromuser.has("nickname")) {
								raceMsgData.setPhone(fromuser.optString("nickname"));
							}

							if (fromuser.has("avatarurl")) {
								raceMsgData.setEmail(fromuser.optString("avatarurl"));
							}
						}
						
						
						// For vote and comment notices, a single "picinfo" object becomes the only
						// photo; both lists are cleared first so they stay the same length.
						if (msgType == 5 || msgType == 4) {
							
							raceMsgData.replies.clear();
							photoList.clear();
							JSONObject picinfo =  msgextras.optJSONObject("picinfo");
							if (picinfo != null) {
							InfoBean bean = new InfoBean();
							PinData pindata = new PinData();
							if (picinfo.has("id")) {
								pindata.id = picinfo.optString("id");
							}
							
							if (picinfo.has("pictureurl")) {
								bean.setContent(picinfo.optString("pictureurl"));
								pindata.photoUrl = picinfo.optString("pictureurl");
							}
							
							if (picinfo.has("pictureurl_thumbnail")) {
								bean.setSubtitle(picinfo.optString("pictureurl_thumbnail"));
								pindata.thumbnailUrl = picinfo.optString("pictureurl_thumbnail");
							}
							
							raceMsgData.replies.add(bean);
							photoList.add(pindata);
							}
						}
						
						
						
						// When a "picinfos" array is present it replaces whatever picinfo added,
						// for any msgType, and elements that are not objects are skipped. Example:
						// a reply with picinfo and a picinfos of three objects shows three photos.
						JSONArray picinfos = msgextras.optJSONArray("picinfos");
						if (picinfos != null) {
							raceMsgData.replies.clear();
							photoList.clear();
							for (int i = 0; i < picinfos.length(); i++) {
								JSONObject temp = picinfos.optJSONObject(i);
								if (temp != null) {
									InfoBean bean = new InfoBean();
									PinData pindata = new PinData();
									if (temp.has("id")) {
										pindata.id = temp.optString("id");
									}
									
									if (temp.has("rank")) {
										// The rank is kept only on the InfoBean as its tag; the
										// matching PinData gets no rank.
										bean.setTag(temp.optString("rank"));
									}

									if (temp.has("pictureurl")) {
										bean.setContent(temp.optString("pictureurl"));
										pindata.photoUrl = temp.optString("pictureurl");
									}

									if (temp.has("pictureurl_thumbnail")) {
										bean.setSubtitle(temp.optString("pictureurl_thumbnail"));
										pindata.thumbnailUrl = temp.optString("pictureurl_thumbnail");
									}
									raceMsgData.replies.add(bean);
									photoList.add(pindata);
								}
							}
						}

						if (msgextras.has("albuminfo")) {
							JSONObject albuminfo = msgextras.optJSONObject("albuminfo");
							if (albuminfo.has("name")) {
								raceMsgData.setCover(albuminfo.optString("name"));
							}

							if (albuminfo.has("albumid")) {
								raceBoardData = new BoardDetail();
								// The album id is stored in the title field, and the enter button
								// sends that field on to RacePage.
								raceBoardData.title = albuminfo.optString("albumid");
							}

						}

					}

					// handler was built with the thread that created the activity, so the view
					// updates run on that thread rather than in the request callback.
					handler.post(new Runnable() {

						@Override
						public void run() {

							// ------时间
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date = null;
							try {
								// An empty create time shows the dynamic_delete text instead of a
								// relative time.
								if ("".equals(raceMsgData.getAddress())) {
									updateTimeText.setText(R.string.dynamic_delete);
								} else {
									// A badly formatted time throws ParseException, which is
									// logged; the time text is then left unchanged and the rest of
									// the Runnable still runs. Example: a time 90 seconds in the
									// past gives diff 90000 ms for formatTimeAgo.
									date = format.parse(raceMsgData.getAddress());
									if (date == null) {
										date = new Date();
									}
									long diff = System.currentTimeMillis() - date.getTime();
									updateTimeText.setText(TimeTextUtils.formatTimeAgo(diff, FriendJoinRaceMsg.this));
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							userNameText.setText(raceMsgData.getPhone());
							if (msgType == 1) {
								msgContentText.setText("参加了《" + raceMsgData.getCover() + "》");
							} else if (msgType == 2) {
								msgContentText.setText(raceMsgData.getCover() + "已结束,您的名次如下：");
								// Types 2 and 3 are shown as system notices, with a fixed sender
								// name and a built-in icon; the avatar load below is skipped for
								// them so it cannot overwrite the icon.
								userNameText.setText("赛图");
								userIcon.setImageResource(R.drawable.login);
							} else if (msgType == 3) {
								msgContentText.setText(raceMsgData.getCover() + "前3名获奖作品：");
								userNameText.setText("赛图");
								userIcon.setImageResource(R.drawable.login);
							} else if (msgType == 4) {
								msgContentText.setText("评论了您的图片，点击查看");
							} else if (msgType == 5) {
								msgContentText.setText("给您的图片投票了");
							} else if (msgType == 7) {
								msgContentText.setText("关注了您");
							}

							// The button shows the album name for every type, or whatever
							// NoticeData returns when no name was parsed.
							enterRaceButton.setText(raceMsgData.getCover());
							if (msgType != 2 && msgType != 3) {
								ImageLoader.getInstance().displayImage(raceMsgData.getEmail(), userIcon, optionsAvatar);
							}

							// A new adapter is set after each load and reads raceMsgData.replies
							// directly.
							adapter = new PhotoGridAdapter(FriendJoinRaceMsg.this, raceMsgData);
							photoGrid.setAdapter(adapter);
						}
					});
				}
			}

			@Override
			public void onError(Exception e) {

			}
		}, frindJoinMsg);
	}

	/**
	 * Handles no messages; it is used only to post the view update Runnable.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows one cell per InfoBean in the notice's replies, loading the thumbnail when there is one
	 * and the full picture otherwise.
	 */
	public class PhotoGridAdapter extends BaseAdapter {
		private Context context;
		private NoticeData msgData;

		public PhotoGridAdapter(Context context, NoticeData data) {
			this.context = context;
			this.msgData = data;
		}

		@Override
		public int getCount() {
			return msgData.replies.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the bean; no code in this class reads items through
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView photo = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.newsfeed_photo_item, null);

				photo = (ImageView) convertView.findViewById(R.id.grid_item_photo);
				// The cell's ImageView is kept as the tag of the recycled convertView, so a reused
				// cell skips the lookup.
				convertView.setTag(photo);
			} else {
				photo = (ImageView) convertView.getTag();
			}

			
			photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			
			// An empty or null thumbnail url falls back to the full picture url.
			if (TextUtils.isEmpty(msgData.replies.get(position).getSubtitle())) {
				ImageLoader.getInstance().displayImage(msgData.replies.get(position).getContent(), photo, optionsCover);
			} else {
				ImageLoader.getInstance().displayImage(msgData.replies.get(position).getSubtitle(), photo, optionsCover);
			}

			// This tag is set on the ImageView itself, separate from the convertView tag that
			// holds the ImageView.
			photo.setTag(msgData.replies.get(position));

			return convertView;
		}
	}

}
