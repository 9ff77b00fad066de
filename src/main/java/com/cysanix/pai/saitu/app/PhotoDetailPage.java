/*
 * Shows one post from a list, either a photo or a video, with its details, EXIF values, like and
 * collect state, and comments. The user can pull down or up to move to the previous or next entry
 * of that list. The intent supplies the list as JSON and an index into it. Network callbacks never
 * touch views themselves: each one sends a Message whose arg1 picks a case in onMessage, and that
 * case updates the page. pinData is one mutable record that is reused as the user moves between
 * entries. commentItems keeps the rendered comment rows in the same order as their views, so a
 * row's index can find its data.
 */
package com.cysanix.pai.saitu.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.PhotoActionRequest;
import com.cysanix.pai.saitu.api.CommentListRequest2;
import com.cysanix.pai.saitu.api.PinInfoRequest;
import com.cysanix.pai.saitu.api.CommentCreateParser;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.PhotoExifInfo;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.DensityUtil;
import com.cysanix.pai.saitu.util.ImageFileUtils;
import com.cysanix.pai.saitu.util.TimeFormatUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.ui.PullToRefreshView;
import com.cysanix.pai.saitu.ui.CommentItemView;
import com.cysanix.pai.saitu.ui.PlayerLayout;
import com.cysanix.pai.saitu.dialog.TipDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoDetailPage extends BasePage {
	protected static final String TAG = PhotoDetailPage.class.getSimpleName();
	/**
	 * Options for the main poster image: cached in memory and on disk, EXIF orientation applied,
	 * scaled exactly, and decoded as RGB_565 to halve memory per pixel. avatarOptions adds rounded
	 * corners to the same settings.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
			.considerExifParams(true).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	private ImageView posterImage = null;
	private LinearLayout funcLineLeft = null;
	private LinearLayout funcLineRight = null;
	/**
	 * raceVisible is set only when albumPhotoFrom is 1. raceVisibleFlag is the value updateTopView
	 * actually reads to hide the like button.
	 */
	private boolean raceVisible = false;
	private boolean raceVisibleFlag = false;
	private boolean fromPinFragment = false;
	private boolean friendJoin = false;
	/**
	 * Receives broadcasts carrying the visible height under "Height", with -1 if the extra is
	 * absent. It forwards the height as message 3, which pads the scroll view so the input area
	 * stays visible.
	 */
	protected BroadcastReceiver heightReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int height = intent.getIntExtra("Height", -1);
				Message message = new Message();
				message.arg1 = 3;
				message.arg2 = height;
				messageHandler.sendMessage(message);
			}
		}
	};
	/**
	 * Offset passed to the comment list request. Each request asks for 20 comments starting here.
	 */
	private int commentOffset = 0;
	private OrientationEventListener orientationListener = null;
	private static final int PORTRAIT = 1;// 竖屏
	private static final int LANDSCAPE = 2;// 横屏
	/**
	 * Last orientation seen by the listener. A switch to LANDSCAPE fires only on a change, so a
	 * tilt that stays inside the landscape range triggers at most one switchScreen.
	 */
	private int orientation = PORTRAIT;
	private LinearLayout layoutComment = null;
	private LinearLayout layoutGreat = null;
	private LinearLayout layoutCollect = null;
	protected String tempImagePath = null;
	private int statusBarHeight = -1;
	private int screenWidth = -1;
	private int screenHeight = -1;
	/**
	 * Set when a like or collect request starts and cleared in onError or in message 2. While set,
	 * taps on the same button are ignored, so one tap gives one request.
	 */
	private boolean greatPending = false;
	private boolean collectPending = false;
	/**
	 * -2 means the next comment is a top-level one. A value of 0 or more is the index in
	 * commentItems of the comment being replied to. It is also the insert position base used by
	 * message 5.
	 */
	private int replyIndex = -2;
	public DisplayImageOptions avatarOptions = null;
	/**
	 * Static flag checked when PreviewPage returns (request code 2). If set, the current entry is
	 * reloaded once and the flag is cleared.
	 */
	public static boolean needRefresh = false;
	protected TextView collectText = null;
	protected TextView greatText = null;
	protected TextView introText = null;
	protected TextView greatNumText = null;
	protected TextView collectNumText = null;
	protected TextView commentNumText = null;
	protected LinearLayout exifInfoLay = null;
	protected ImageView userImage = null;
	protected TextView userNameText = null;
	protected TextView timeText = null;
	protected TextView boardNameText = null;
	protected RelativeLayout topNav;
	protected TextView titleText;
	protected LinearLayout praiseLayout = null;
	protected LinearLayout emptyLayout = null;
	protected LinearLayout funcLay = null;
	protected PullToRefreshView refreshView = null;
	protected ScrollView scrollView = null;
	/**
	 * The entry now on screen. Fields are copied from pinList on start or navigation, then filled
	 * in by parsePinData.
	 */
	protected PinData pinData = new PinData();
	private PlayerLayout playerLayout = null;
	/**
	 * Flat list of every comment and reply in the order their views were added, so an onItemClick
	 * index maps straight to its data.
	 */
	private ArrayList<CommentData> commentItems = new ArrayList<CommentData>();
	public List<PinData> pinList = new ArrayList<PinData>();
	/**
	 * Position of the shown entry in pinList. Header and footer refreshes move it by one within
	 * 0..size-1.
	 */
	public int pinIndex = -1;
	public int albumPhotoFrom = 1;

	@Override
	protected void initPage(Bundle bundle) {
        // Reads the intent, copies the chosen entry, builds the views, then shows the media and
        // starts both requests. Views are built only when the index is valid.
        Intent intent = getIntent();
        if(null != intent){
          fromPinFragment = intent.getBooleanExtra("isPinFragment", false);
          raceVisibleFlag = intent.getBooleanExtra("intentraceisvisible", false);
          tempImagePath = getApplicationContext().getFilesDir()
              .getAbsolutePath() + "/image.jpg";
          pinIndex = intent.getIntExtra("index", -1);
          albumPhotoFrom = intent.getIntExtra("intentalbumphotofrom", 1);
          if(albumPhotoFrom == 1 || friendJoin){
            raceVisible = intent.getBooleanExtra("intentraceisvisible", false);
          }
          friendJoin = intent.getBooleanExtra("friendJoinMsg",false); 
          // "list" is a JSON array of PinData. Only the id, URL (also the media path), media type
          // and the two image dimensions of the chosen entry are copied now, for message 6 to show
          // the picture or the player. Everything else comes from requestPhotoInfo.
          Gson gson = new Gson();
          pinList = gson.fromJson(intent.getStringExtra("list"),
              new TypeToken<ArrayList<PinData>>() {
              }.getType());
          // An out-of-range index only logs. initView is never called, so the view fields stay
          // null.
          if (pinIndex >= 0 && pinIndex < pinList.size()) {
            pinData.id = pinData.photoId = pinList.get(pinIndex).id;
            pinData.mediaPath = pinData.photoUrl = pinList.get(pinIndex).photoUrl;
            pinData.mediaType = pinList.get(pinIndex).mediaType;
            pinData.imageWidth = pinList.get(pinIndex).imageWidth;
            pinData.imageHeight = pinList.get(pinIndex).imageHeight;
            initView();
            
            // update photo
            Message message = new Message();
            message.arg1 = 6;
            this.messageHandler.sendMessage(message);
            
            // 获取Pin
            if (null != pinData.photoId && pinData.photoId.length() > 0) {
              requestPhotoInfo(pinData.photoId);
              requestComments(pinData.photoId);
            }
          } else {
            Log.e(PhotoDetailPage.TAG,
                "index is out of size mPinIndex = " + pinIndex + ",size = "
                    + pinList.size());
          }
        }else{
          Log.e(PhotoDetailPage.TAG, "_init error, reason: mPindex outof bounds exception(pinIndex:" + pinIndex
              + ";dataList:" + pinList.size() + ")");
        }
        // Registered whether or not the intent was present. releaseResources unregisters it.
        IntentFilter checkFilter = new IntentFilter();
        checkFilter.addAction("com.edu.mimu.app.height");
        this.registerReceiver(heightReceiver, checkFilter);
	}

	@Override
	protected void handleActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		Log.d(TAG, "_onWindowResult() start." + resultCode);

		// Result code 5 carries an edited description under "modifyDesc". It is shown directly,
		// and no comment is created.
		if (resultCode == 5) {
			pinData.description = data.getExtras().getString("modifyDesc");
			introText.setText(pinData.description);
		} else {
			if (null != data) {
				// Removes the bottom padding that message 3 added for the keyboard, now that the
				// other page has returned.
				scrollView.setPadding(0, 0, 0, 0);
				// Posted so the scroll runs after the padding change has been laid out.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						// Request code 2 comes back from PreviewPage, opened by tapping the poster
						// image.
						if (requestCode == 2) {
							scrollView.fullScroll(ScrollView.FOCUS_UP);
							if (needRefresh) {
								needRefresh = false;
								refreshPin();
							}
						} else if (requestCode == 3) {
							boolean isDeleted = data.getBooleanExtra(
									"IsDelete", false);
							if (isDeleted) {
								// On deletion, the caller gets the photo id with "isdelete" so it
								// can drop the entry, and this page closes.
								Intent intent = new Intent();
								intent.setClassName(PhotoDetailPage.this,
										PhotoDetailPage.class.getSimpleName());
								intent.putExtra("isdelete", isDeleted);
								intent.putExtra("photoid", pinData.photoId);
								setResult(RESULT_OK, intent);
								closeWindow(true);
							} else {
								pinData.description = data
										.getStringExtra("PhotoInfo");
								pinData.name = data
										.getStringExtra("PhotoName");
								introText.setText(pinData.description);
								boardNameText.setText(pinData.boardName);
								// Keeps the list entry in step with the edit, so refresh hints and
								// later navigation show the new description.
								pinList.get(pinIndex).description = pinData.description;
							}

						} else if (requestCode == 4) {
							// PORTRAIT + 1 equals LANDSCAPE, so the orientation listener treats
							// the screen as already landscape. It will not call switchScreen again
							// until the device has first passed through portrait.
							orientation = PORTRAIT + 1;
						} else {
							// Any other code, including 1 from InputPage, scrolls to the bottom,
							// where a new comment appears.
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					}
				});
				// Only a reply (replyIndex of 0 or more) passes its row index here. A top-level
				// comment uses -2 and skips this.
				if (replyIndex >= 0) {
					CommentItemView.setChildrenVisibleFrom(replyIndex);
				}
				// Shows the spacer again, which message 3 hid while the keyboard was up.
				emptyLayout.setVisibility(View.VISIBLE);
				// "PraiseInfo" is the text typed in InputPage. A non-empty value becomes a new
				// comment. When replyIndex points at an item, it becomes a reply (type 1) to
				// that comment's id and user.
				String praiseInfo2 = data.getStringExtra("PraiseInfo");
				if (null != praiseInfo2 && praiseInfo2.length() > 0) {
					CommentData commentData2 = new CommentData();
					commentData2.text = praiseInfo2;
					commentData2.type = 0;
					if (replyIndex >= 0) {
						commentData2.type = 1;
						commentData2.toCommentId = commentItems
								.get(replyIndex).id;
						commentData2.replyToName = commentItems
								.get(replyIndex).replyToName;
						// If the replied comment has no replyToName, its id is used instead, so
						// the field is never left empty.
						if (null == commentData2.replyToName
								|| commentData2.replyToName.length() <= 0) {
							commentData2.replyToName = commentItems
									.get(replyIndex).id;
						}
						commentData2.replyToUser = commentItems
								.get(replyIndex).user;
					}

					createComment(commentData2);
				} else {
					Log.e(TAG,
							"_onWindowResult() praise info is null.");
				}
			}

			Log.d(TAG, "_onWindowResult() end.");
		}
	}

	// 解析出exif信息
	private String setExifInfo(PhotoExifInfo exifInfo) {
		String returnValue = new String("");
		TextView focalView = (TextView) findViewById(R.id.FocalLength);
		TextView apertureView = (TextView) findViewById(R.id.Aperture);
		TextView exposurView = (TextView) findViewById(R.id.ExposureTime);
		TextView isoView = (TextView) findViewById(R.id.ISO);
		if (TextUtils.isEmpty(exifInfo.focalLength)
				|| exifInfo.focalLength.equals("null")) {
		} else {
			String focal = exifInfo.focalLength;
			int index = focal.indexOf("/");
			// The cut happens only when "/" is not the first character. "/50" is kept whole.
			if (index > 0 && index < focal.length()) {
				focal = focal.substring(0, index);
			}
			returnValue += focal;
			focalView.setText(focal + "mm");
		}
		if (TextUtils.isEmpty(exifInfo.aperture)
				|| exifInfo.aperture.equals("null")) {
		} else {
			returnValue += exifInfo.aperture;
			apertureView.setText("f/" + exifInfo.aperture);
		}
		if (TextUtils.isEmpty(exifInfo.shutter)
				|| exifInfo.shutter.equals("null")) {
		} else {
			returnValue += exifInfo.shutter;
			exposurView.setText(ImageFileUtils
					.formatShutterSpeed(exifInfo.shutter));
			Log.d(TAG, "_getExifInfo exposuretime:" + exifInfo.shutter);
		}
		if (TextUtils.isEmpty(exifInfo.iso)
				|| exifInfo.iso.equals("null")) {
		} else {
			returnValue += exifInfo.iso;
			isoView.setText("ISO-" + exifInfo.iso);
		}

		return returnValue;

	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start.");

		boolean isKeyDown = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a video is shown, back just hides the player. A second back then leaves with
			// the current description as result code 5, the same as the top-bar back button.
			if (null != playerLayout && playerLayout.isVideoShown()) {
				playerLayout.hideLayout();
			} else {
				Intent intent = new Intent();
				intent.putExtra("modifyDesc", introText.getText()
						.toString());
				setResult(5, intent);
				closeWindow(true);
			}

			break;

		default:
			isKeyDown = false;
			break;
		}

		Log.d(TAG, "_onKeyDown() end");
		return isKeyDown;
	}

	/** 请求赞或收藏 */
	private void requestPinAction(final int action) {
		Log.d(TAG, "_getPinAction() start action =" + action);
		new PhotoActionRequest().start(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				Log.e(TAG, "ParserPinAction data = " + data);
				if (null == data) {
					Message message = new Message();
					message.arg1 = 1;
					messageHandler.sendMessage(message);
				} else {
					// A missing "result" defaults to -1, which message 2 treats as failure and
					// answers with the matching failure toast.
					int result = data.optInt("result", -1);
					Message message2 = new Message();
					message2.arg1 = 2;
					message2.arg2 = action;
					message2.obj = result;
					messageHandler.sendMessage(message2);
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				// On a network error, the pending flag for the button group is cleared so the user
				// can tap again. No toast is shown.
				switch (action) {
				case 0:
				case 2:
					greatPending = false;
					break;
				case 1:
				case 3:
					collectPending = false;
					break;
				default:
					break;
				}
			}
		}, pinData.photoId, action);
		Log.d(TAG, "_getPinAction() end.");
	}

	/** 提交评论 */
	private void createComment(final CommentData commentData) {

		Log.d(TAG, "_createComment() start comment = "
				+ commentData.text);

		new CommentCreateParser().createComment(new RequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				Log.e(TAG, "ParserCommentCreate data = "
						+ data);
				// A missing or non-positive "result" is treated as failure and shown as the
				// generic error toast through message 1.
				if (null == data || data.optInt("result") <= 0) {
					Message message = new Message();
					message.arg1 = 1;
					messageHandler.sendMessage(message);
				} else {
					parseCommentData(data, commentData);
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.arg1 = 1;
				messageHandler.sendMessage(message);
			}
		}, pinData.photoId, commentData.toCommentId, commentData.text,
				String.valueOf(pinData.pictureUrlId), "");
		Log.d(TAG, "_createComment() end.");
	}

	/** 添加一个评论/回复到页面 */
	private void addPraiseItem(CommentData commentData, int index) {
		Log.d(TAG, "_addPraiseData() start.");
		if (null != commentData) {

			CommentItemView view = new CommentItemView(this, praiseLayout,
					index);
			view.setData(commentData, new CommentItemView.CommentClickListener() {

				@Override
				public void onItemClick(int index) {
					if (isLoggedIn()) {
						// Remembers which row is being replied to. handleActivityResult reads it
						// when InputPage returns with code 1.
						replyIndex = index;
						Intent intent = new Intent(PhotoDetailPage.this,
								InputPage.class);
						// The hint prefers the nickname and falls back to the user name when the
						// nickname is empty.
						String hintString = commentItems
								.get(replyIndex).user.nickName;
						if (TextUtils.isEmpty(hintString)) {
							hintString = commentItems.get(replyIndex).user.userName;
						}
						intent.putExtra("Hint", "回复" + hintString + ":");
						intent.putExtra("Length", 140);
						startWindowForResult(intent, 1, false);
					}
				}

			}, avatarOptions);

			// For example, with rows [A, B, C] and a reply to B (index 1), message 5 passes 2, and
			// the reply lands between B and C.
			if (index < 0) {
				commentItems.add(commentData);
			} else {
				commentItems.add(index, commentData);
			}
		}

		Log.d(TAG, "_addPraiseData() end.");
	}

	/** 解析返回的Pin数据 */
	private void parsePinData(JSONObject data) {

		Log.d(TAG, "_parserPinData() start.");

		if (null == data) {
			Log.d(TAG, "_parserPinData() end.");
			return;
		}

		if (data.has("id")) {
			pinData.photoId = TimeTextUtils.nullToEmpty(data
					.optString("id"));
		}

		JSONObject userJObject = data.optJSONObject("createuser");
		if (null != userJObject) {
			if (userJObject.has("id")) {
				pinData.createUser.id = TimeTextUtils
						.nullToEmpty(userJObject.optString("id"));
			}
			if (userJObject.has("username")) {
				pinData.createUser.userName = TimeTextUtils.nullToEmpty(userJObject
						.optString("username"));
			}
			if (userJObject.has("description")) {
				pinData.createUser.description = TimeTextUtils
						.nullToEmpty(userJObject.optString("description"));
			}
			if (userJObject.has("username")) {
				pinData.createUser.userName = TimeTextUtils.nullToEmpty(userJObject
						.optString("username"));
			}
			if (userJObject.has("nickname")) {
				pinData.createUser.nickName = TimeTextUtils.nullToEmpty(userJObject
						.optString("nickname"));
			}
			if (userJObject.has("avatarurl")) {
				pinData.createUser.avatarUrl = TimeTextUtils.nullToEmpty(userJObject
						.optString("avatarurl"));
			}
			if (userJObject.has("avatarurl_id")) {
				pinData.createUser.avatarUrlId = TimeTextUtils
						.nullToEmpty(userJObject.optString("avatarurl_id"));
			}
		}

		if (data.has("focal_length")) {
			pinData.exifInfo.focalLength = TimeTextUtils.nullToEmpty(data
					.optString("focal_length"));
		}
		if (data.has("iso")) {
			pinData.exifInfo.iso = TimeTextUtils.nullToEmpty(data.optString("iso"));
		}
		if (data.has("camera")) {
			pinData.exifInfo.camera = TimeTextUtils.nullToEmpty(data
					.optString("camera"));
		}
		if (data.has("aperture")) {
			pinData.exifInfo.aperture = TimeTextUtils.nullToEmpty(data
					.optString("aperture"));
		}
		if (data.has("shutter")) {
			pinData.exifInfo.shutter = TimeTextUtils.nullToEmpty(data
					.optString("shutter"));
		}
		if (data.has("is_obselete")) {
			pinData.isObsolete = data.optInt("is_obselete");
		}
		if (data.has("description")) {
			pinData.description = TimeTextUtils.nullToEmpty(data
					.optString("description"));
			if (!TextUtils.isEmpty(pinData.description)) {
				// The server may send the text "null". It is turned into an empty description so
				// the intro view is hidden.
				if (pinData.description.equals("null")) {
					pinData.description = "";
				}
			}
		}
		if (data.has("photourl")) {
			pinData.photoUrl = TimeTextUtils.nullToEmpty(data
					.optString("photourl"));
			// Width and height are taken from the URL by BitmapUtils. Message 6 needs both to be
			// positive to size the poster.
			pinData.imageWidth = BitmapUtils.parseIdFromPath(pinData.photoUrl);
			pinData.imageHeight = BitmapUtils.parseSecondFieldFromPath(pinData.photoUrl);
		}
		if (data.has("is_original")) {
			pinData.isOriginal = data.optInt("is_original");
		}
		if (data.has("media_type")) {
			pinData.mediaType = data.optInt("media_type");
		}
		if (data.has("album_id")) {
			pinData.albumId = TimeTextUtils.nullToEmpty(data
					.optString("album_id"));
		}
		if (data.has("album_name")) {
			pinData.boardName = TimeTextUtils.nullToEmpty(data
					.optString("album_name"));
		}
		if (data.has("id")) {
			pinData.photoId = TimeTextUtils.nullToEmpty(data
					.optString("id"));
		}
		if (data.has("point")) {
			pinData.point = data.optInt("point");
		}
		if (data.has("name")) {
			pinData.name = TimeTextUtils.nullToEmpty(data
					.optString("name"));
		}
		if (data.has("create_time")) {
			pinData.createTime = TimeTextUtils.nullToEmpty(data
					.optString("create_time"));
		}
		if (data.has("pictureurl_id")) {
			pinData.pictureUrlId = data
					.optInt("pictureurl_id");
		}
		// "createuser_id" is read after the "createuser" object, so it takes precedence for the
		// creator id that updateTopView compares with the current user.
		if (data.has("createuser_id")) {
			pinData.createUser.id = TimeTextUtils.nullToEmpty(data
					.optString("createuser_id"));
		}
		if (data.has("islike")) {
			pinData.isLike = data.optInt("islike");
		}
		if (data.has("iscollect")) {
			pinData.isCollect = data.optInt("iscollect");
		}

		Log.d(TAG, "_parserPinData() end.");
	}

	/** 解析评论返回的数据 */
	private void parseCommentData(JSONObject jsonObject,
			CommentData commentData) {
		Log.d(TAG, "_parserCommentData() start.");

		if (null != jsonObject) {
			int result = jsonObject.optInt("result");
			String resultId = TimeTextUtils
					.nullToEmpty(jsonObject.optString("id", ""));
			String date = TimeTextUtils.nullToEmpty(jsonObject
					.optString("create_time", ""));
			commentData.id = resultId;
			commentData.createTime = date;
			commentData.photoId = pinData.photoId;
			BoardListData boardData = SaituApplication.getInstance()
					.getCurrentUser();
			if (null != boardData) {
				commentData.user.id = boardData.uid;
				commentData.user.userName = boardData.avatarUrl;
				commentData.user.nickName = boardData.phone;
				commentData.user.avatarUrl = boardData.signature;
			}
			Message message = new Message();
			message.arg1 = 5;
			message.arg2 = result;
			message.obj = commentData;
			messageHandler.sendMessage(message);
			Log.d(TAG, "_parserCommentData() end.");
		}
	}

	/** 初始化页面view */
	private void initView() {
		Log.d(TAG, "_initView() start.");
		setContentView(R.layout.pindetail_page);
		DisplayMetrics metrics = new DisplayMetrics();
		// Screen size in pixels. updateRefreshHint uses the width to size the video area.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		collectText = (TextView) findViewById(R.id.imageCollentImg);
		greatText = (TextView) findViewById(R.id.imageGreat);
		funcLineLeft = (LinearLayout) findViewById(R.id.func_line_left);
		funcLineRight = (LinearLayout) findViewById(R.id.func_line_right);

		initTopBar();
		layoutComment = (LinearLayout) findViewById(R.id.layoutComment);
		layoutComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isLoggedIn()) {
					// A tap on the comment bar always starts a new top-level comment, so any
					// earlier reply target is cleared.
					replyIndex = -2;
					Intent intent = new Intent(PhotoDetailPage.this,
							InputPage.class);
					intent.putExtra("Length", 140);
					startWindowForResult(intent, 1, false);
				}
			}
		});
		layoutCollect = (LinearLayout) findViewById(R.id.layoutCollect);
		layoutCollect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoggedIn()) {
					// Ignores taps while a collect request is in flight.
					if (!collectPending) {
						collectPending = true;
						// The current state picks the request: collected (1) sends 3 to remove the
						// collect, anything else sends 1 to collect.
						if (pinData.isCollect == 1) {
							requestPinAction(3);
						} else {
							requestPinAction(1);
						}
					}
				}
			}
		});
		layoutGreat = (LinearLayout) findViewById(R.id.layoutGreat);
		layoutGreat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoggedIn()) {
					if (!greatPending) {
						greatPending = true;
						// The same toggle for likes: liked (1) sends 2, anything else sends 0.
						if (pinData.isLike == 1) {
							requestPinAction(2);
						} else {
							requestPinAction(0);
						}
					}
				}
			}
		});
		
		greatNumText = (TextView) findViewById(R.id.textGreatNum);
		collectNumText = (TextView) findViewById(R.id.textCollentNum);
		commentNumText = (TextView) findViewById(R.id.textCommentNum);

		exifInfoLay = (LinearLayout) findViewById(R.id.exif_info_lay);
		// The EXIF and action areas stay hidden until message 4 runs updateView with loaded
		// details.
		exifInfoLay.setVisibility(View.GONE);
		funcLay = (LinearLayout) findViewById(R.id.func_lay);
		funcLay.setVisibility(View.GONE);
		introText = (TextView) findViewById(R.id.textPinIntroduce);
		userImage = (ImageView) findViewById(R.id.imageUserPic);
		userNameText = (TextView) findViewById(R.id.userName);
		timeText = (TextView) findViewById(R.id.TextTime);
		boardNameText = (TextView) findViewById(R.id.BoardName);
		boardNameText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent albumIntent = new Intent(PhotoDetailPage.this,
						AlbumPage.class);
				albumIntent.putExtra("in_from_where", 3);
				Gson gson = new Gson();
				BoardDetail boardData = new BoardDetail();
				// The album id travels in the title field of BoardDetail, with source 3, for
				// AlbumPage to load.
				boardData.title = pinData.albumId;
				albumIntent.putExtra("in_board_data",
						gson.toJson(boardData));
				startWindow(albumIntent, false);
			}
		});
		emptyLayout = (LinearLayout) findViewById(R.id.layoutEmpty);
		praiseLayout = (LinearLayout) findViewById(R.id.layoutPraise);
		// INVISIBLE rather than GONE, so the area keeps its space until renderComments finds
		// comments.
		praiseLayout.setVisibility(View.INVISIBLE);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		refreshView = (PullToRefreshView) findViewById(R.id.pullRefreshScroll);
		refreshView.setPullUp(true);
		refreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						Log.e(TAG,
								"onHeaderRefresh() no data load mPinIndex = "
										+ pinIndex);
						// Pulling down moves to the previous entry. At the first entry it only
						// stops the spinner. Otherwise message 4 or message 1 stops it when the
						// reload answers.
						int tmp = pinIndex - 1;
						if (tmp >= 0 && tmp < pinList.size()) {
							pinIndex = tmp;
							refreshPin();

						} else {
							refreshView.onHeaderRefreshComplete();
							Log.e(TAG,
									"onHeaderRefresh() no data load tmp = "
											+ tmp);
						}
						Log.e(TAG,
								"onFooterRefresh() height = "
										+ scrollView.getHeight());

					}
				});
		refreshView
				.setOnFooterRefreshListener(new PullToRefreshView.FooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view,
							TextView footerText) {
						// Pulling up moves to the next entry in the same way. At the last entry
						// nothing reloads.
						int tmp = pinIndex + 1;
						if (tmp >= 0 && tmp < pinList.size()) {
							pinIndex = tmp;
							refreshPin();
						} else {
							refreshView.onFooterRefreshComplete();
							Log.e(TAG, "onFooterRefresh() no data load");
						}
					}
				});
		posterImage = (ImageView) findViewById(R.id.imgePinPoster);
		posterImage.setImageBitmap(null);
		posterImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only photos (mediaType 0) open PreviewPage, with the whole list and current
				// index. Its return comes back as request code 2.
				if (pinData.mediaType == 0) {
					Gson gson = new Gson();
					Intent intent = new Intent(
							PhotoDetailPage.this,
							PreviewPage.class);
					intent.putExtra("list", gson.toJson(pinList));
					intent.putExtra("index", pinIndex);
					startWindowForResult(intent, 2,
							R.anim.zoom_enter, R.anim.disappear);
				}
			}
		});
		// Called here with the list data so both hints are right before any details arrive.
		// message 4 refreshes them again.
		updateRefreshHint();

		// Built here, so it is null until initView runs. addPraiseItem and updateView pass it to
		// every avatar image.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(0)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8)).build();
		// Only creates the listener. refreshOnResume enables it and onPause disables it.
		startOrientationListener();
		Log.d(TAG, "_initView() end.");
	}

	/** 获取Pin数据 */
	private void requestPhotoInfo(String pinId) {
		Log.d(TAG, "_getPhotoInfo() start.");
		pinData.comments.clear();
		pinData.webUrl = "http://webapp.example/webpin.php?pinid=" + pinId;
		new PinInfoRequest().start(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				if (null != data) {
					// likeCount is taken from "integral" before the result check, so it is set
					// even when the request reports failure.
					pinData.likeCount = data.optInt("integral");
					if (data.optInt("result") > 0) {
						parsePinData(data);
						Message message = new Message();
						message.arg1 = 4;
						messageHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.arg1 = 1;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.arg1 = 1;
					messageHandler.sendMessage(message);
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.arg1 = 1;
				messageHandler.sendMessage(message);
			}
		}, pinId);
		Log.d(TAG, "_getPhotoInfo() end.");
	}

	/**
	 * Turns the "list" array into CommentData items appended to pinData.comments. The entry's
	 * commentCount in pinList is then set to the total. A missing or null "list" leaves everything
	 * unchanged.
	 */
	private void parseCommentsData(JSONObject json) {
		Log.d(TAG, "_parserCommentsData() start.");

		if (null != json && json.has("list")) {
			JSONArray comments = json.optJSONArray("list");
			if (null != comments) {
				for (int i = 0; i < comments.length(); i++) {
					JSONObject jsonObject = comments.optJSONObject(i);
					CommentData commentData = new CommentData();
					commentData.id = TimeTextUtils
							.nullToEmpty(jsonObject.optString("id", ""));
					commentData.text = TimeTextUtils
							.nullToEmpty(jsonObject.optString("text", ""));
					commentData.createTime = TimeTextUtils
							.nullToEmpty(jsonObject.optString("create_time", ""));
					commentData.updateTime = TimeTextUtils
							.nullToEmpty(jsonObject.optString("update_time", ""));
					commentData.photoId = TimeTextUtils
							.nullToEmpty(jsonObject.optString("photo_id", ""));
					commentData.toCommentId = TimeTextUtils
							.nullToEmpty(jsonObject.optString("tocomment_id", ""));
					commentData.pictureUrlId = TimeTextUtils
							.nullToEmpty(jsonObject.optString("pictureurl_id", ""));
					commentData.pictureUrl = TimeTextUtils
							.nullToEmpty(jsonObject.optString("pictureurl", ""));

					commentData.user.id = TimeTextUtils
							.nullToEmpty(jsonObject.optString("createuse_id"));
					commentData.user.nickName = TimeTextUtils
							.nullToEmpty(jsonObject.optString("nickname"));
					commentData.user.avatarUrl = TimeTextUtils
							.nullToEmpty(jsonObject.optString("avatarurl"));
					commentData.user.avatarUrlId = TimeTextUtils
							.nullToEmpty(jsonObject.optString("avatarurl_id"));

					// Each item is added as a top-level comment. renderComments also walks each
					// item's replies, which this parser leaves as they were.
					pinData.comments.add(commentData);
				}
				// Writes the count back to the list entry, so the list the caller receives
				// reflects what this page loaded.
				pinList.get(pinIndex).commentCount = pinData.comments.size();
			}
		}
		Log.d(TAG, "_parserCommentsData() end.");
	}

	/**
	 * Wires the top bar. The edit text starts visible, but its container stays hidden until
	 * updateTopView decides whether the current user may edit.
	 */
	private void initTopBar() {
		topNav = (RelativeLayout) findViewById(R.id.top_nav);
		titleText = (TextView) findViewById(R.id.middle_text);
		LinearLayout leftBtn = (LinearLayout) findViewById(R.id.left_lay);
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaves the same way the back key does, with result code 5 and the current intro
				// text as "modifyDesc".
				Intent intent = new Intent();
				intent.putExtra("modifyDesc", introText.getText().toString());
				setResult(5, intent);
				closeWindow(true);
			}
		});
		// The title comes from the list entry, read before any details load. It is not changed
		// when navigating.
		titleText.setText(pinList.get(pinIndex).name);
		FrameLayout rightLay = (FrameLayout) findViewById(R.id.bar_right);
		rightLay.setVisibility(View.GONE);

		TextView rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText(getString(R.string.edit));
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Gson gson = new Gson();
				Intent intent = new Intent(PhotoDetailPage.this,
						PhotoEditPage.class);
				intent.putExtra("intentkeyphotodata", gson.toJson(pinData));
				// Opens the editor with all of pinData as JSON. The result returns as request code
				// 3.
				startWindowForResult(intent, 3, true);
			}

		});
	}

	/** 获取评论/回复 */
	private void requestComments(String pinid) {
		Log.d(TAG, "_getComments() start.");
		pinData.comments.clear();
		pinData.webUrl = "http://webapp.example/webpin.php?pinid=" + pinid;
		new CommentListRequest2().start(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject data) {
				Log.d(TAG, "_getComments data:" + data);
				if (null != data) {
					if (data.optInt("result") > 0) {
						parseCommentsData(data);
						Message message = new Message();
						message.arg1 = 7;
						messageHandler.sendMessage(message);
					} else {
						Message message = new Message();
						message.arg1 = 1;
						messageHandler.sendMessage(message);
					}
				} else {
					Message message = new Message();
					message.arg1 = 1;
					messageHandler.sendMessage(message);
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				Message message = new Message();
				message.arg1 = 1;
				messageHandler.sendMessage(message);
			}

		}, pinid, commentOffset, 20);
		Log.d(TAG, "_getComments() end.");
	}

	@Override
	protected void releaseResources() {
		Log.d(TAG, "_finish() start.");
		File file = new File(tempImagePath);
		if (file.exists()) {
			file.delete();
		}
		if (null != playerLayout) {
			playerLayout.close();
		}
		// Pairs with registerReceiver in initPage. Both run for every page instance.
		unregisterReceiver(heightReceiver);
		Log.d(TAG, "_finish() end.");
	}

	/** 更新top区域右边的按钮区 */
	private void updateTopView() {
		Log.d(TAG, "_updateTopView() start.");

		boolean isSelf = false;
		FrameLayout rightBtn = (FrameLayout) findViewById(R.id.bar_right);

		// The viewer counts as the owner only when logged in and the creator id equals their uid.
		// Otherwise the edit button is hidden in every branch.
		if (null != SaituApplication.getInstance()
				.getCurrentUser()) {
			if (pinData.createUser.id
					.equals(SaituApplication.getInstance()
							.getCurrentUser().uid)) {
				isSelf = true;
			}
		}
		// Album or friend-join mode: raceVisibleFlag hides the like button and the left divider,
		// and an owner keeps the edit button only when that flag is false.
		if (1 == albumPhotoFrom || friendJoin) {
			if (isSelf) {
				rightBtn.setVisibility(View.VISIBLE);
				if (raceVisibleFlag) {
					layoutGreat.setVisibility(View.GONE);
					rightBtn.setVisibility(View.GONE);
					layoutCollect.setVisibility(View.VISIBLE);
					funcLineRight.setVisibility(View.VISIBLE);
					funcLineLeft.setVisibility(View.GONE);
				} else {
					layoutGreat.setVisibility(View.VISIBLE);
					layoutCollect.setVisibility(View.VISIBLE);
					funcLineRight.setVisibility(View.VISIBLE);
					funcLineLeft.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.VISIBLE);
				}
			} else {
				rightBtn.setVisibility(View.GONE);
				if (raceVisibleFlag) {
					layoutGreat.setVisibility(View.GONE);
					layoutCollect.setVisibility(View.VISIBLE);
					funcLineRight.setVisibility(View.VISIBLE);
					funcLineLeft.setVisibility(View.GONE);
				} else {
					layoutGreat.setVisibility(View.VISIBLE);
					layoutCollect.setVisibility(View.VISIBLE);
					funcLineRight.setVisibility(View.VISIBLE);
					funcLineLeft.setVisibility(View.VISIBLE);
				}
			}
		} else {
			if (isSelf) {
				// In other modes, opening from the pin fragment hides the like button and its
				// divider, and for an owner also the edit button.
				if (fromPinFragment) {
					layoutGreat.setVisibility(View.GONE);
					rightBtn.setVisibility(View.GONE);

					funcLineLeft.setVisibility(View.GONE);
				} else {
					layoutGreat.setVisibility(View.VISIBLE);
					rightBtn.setVisibility(View.VISIBLE);

					funcLineLeft.setVisibility(View.VISIBLE);
				}

				layoutCollect.setVisibility(View.VISIBLE);
				funcLineRight.setVisibility(View.VISIBLE);
			} else {
				if (fromPinFragment) {
					layoutGreat.setVisibility(View.GONE);
					funcLineLeft.setVisibility(View.GONE);
				} else {
					layoutGreat.setVisibility(View.VISIBLE);
					funcLineLeft.setVisibility(View.VISIBLE);
				}

				layoutCollect.setVisibility(View.VISIBLE);
				funcLineRight.setVisibility(View.VISIBLE);
				rightBtn.setVisibility(View.GONE);
			}
			// Only this branch sets the comment button visible. In the album branch it keeps its
			// layout default.
			layoutComment.setVisibility(View.VISIBLE);
		}
	}

	/** 更新刷新页面的提示语 */
	private void updateRefreshHint() {
		Log.d(TAG, "_updateRefreshHint() start.");
		String upTip = "";
		String downTip = "";
		int viewHeight = 0;
		// Non-photo posts reserve a 16:9 video area. For example, if width 1080 and dip2px(23) is
		// 69, then 1011 * 9 / 16 = 568, plus dip2px(15).
		if (pinData.mediaType != 0) {
			int imageWidth = screenWidth - DensityUtil.dip2px(this, 23.0F);
			viewHeight = (imageWidth * 9 / 16)
					+ DensityUtil.dip2px(this, 15.0F);
		}
		refreshView.setScrollViewTop(viewHeight);

		String defaultUpStr = "当前已经是第一个贴子";
		int tmp = (pinIndex - 1);
		// A previous entry with an empty or null description still gets a hint, with a fixed "no
		// description" text.
		if (tmp >= 0 && tmp < pinList.size()) {
			PinData upPinData = pinList.get(tmp);
			String desc = upPinData.description;
			
			
			if(null != desc && desc.length() > 0){
				String upStr = "上一贴子";
				upTip = upStr + ":" + desc;
			}else{
				String upStr = "上一贴子";
				upTip = upStr + ":" + "无描述信息";
			}
		} else {
			upTip = defaultUpStr;
		}

		String defaultDownStr = "当前已经是最后一个贴子";
		
		// The same check for the next entry. At the last index the fixed end-of-list text is used.
		tmp = pinIndex + 1;
		if (tmp >= 0 && tmp < pinList.size()) {
			PinData downPinData = pinList.get(tmp);
			String desc = downPinData.description;
			if(null != desc && desc.length() > 0){
				String downStr = "下一贴子";
				downTip = downStr + ":" + desc;
			}else{
				String downStr = "下一贴子";
				downTip = downStr + ":" + "无描述信息";
			}
		} else {
			downTip = defaultDownStr;
		}

		refreshView.setRefreshHint(upTip, downTip);
		Log.d(TAG, "_updateRefreshHint() end.");
	}

	/** 刷新贴子 */
	private void refreshPin() {
		Log.d(TAG, "_refreshPin() start.");
		// The old player is closed and cleared first, so message 6 builds a fresh one and
		// releaseResources never closes a stale one.
		if (null != playerLayout) {
			playerLayout.close();
			playerLayout = null;
		}
		pinData.id = pinData.photoId = pinList.get(pinIndex).id;
		pinData.mediaPath = pinData.photoUrl = pinList.get(pinIndex).photoUrl;
		pinData.mediaType = pinList.get(pinIndex).mediaType;
		pinData.imageWidth = pinList.get(pinIndex).imageWidth;
		pinData.imageHeight = pinList.get(pinIndex).imageHeight;
		// Unlike initPage, the description is copied too, so the intro shows the list text until
		// details arrive.
		pinData.description = pinList.get(pinIndex).description;

		// update photo
		Message message = new Message();
		message.arg1 = 6;
		this.messageHandler.sendMessage(message);

		requestPhotoInfo(pinData.photoId);
		requestComments(pinData.photoId);
		Log.d(TAG, "_refreshPin() end.");
	}

	@Override
	protected void onMessage(Message message) {
		Log.d(TAG, "_onMessage() start.");
		if (null != message && !this.isFinishing()) {
			switch (message.arg1) {
			case 1:// 数据请求失败
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				// Failure senders here never set obj, so the generic error text is shown.
				String errorMsg = (String) message.obj;
				if (null == errorMsg) {
					errorMsg = "发生未知错误，请退出！";
				}
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
				break;
			case 2:// 提交赞或收藏请求
			{
				String toast = "";
				int action = message.arg2;
				// obj is the server result boxed as an Integer by requestPinAction.
				int result = (Integer) message.obj;
				// The pending flag is cleared before the result is checked, so a failed request
				// also re-enables the button.
				switch (action) {
				case 0:
				case 2:
					greatPending = false;
					break;
				case 1:
				case 3:
					collectPending = false;
					break;
				default:
					break;
				}
				if (result > 0) {
					switch (action) {
					case 0:
						if (1 == albumPhotoFrom || friendJoin) {
							toast = "已投票";
						} else {
							toast = "已点赞";
						}
						pinData.isLike = 1;
						// Counts change locally by one instead of being reloaded. The removal
						// cases below never let them go below zero.
						pinData.likeCount = pinData.likeCount + 1;
						Drawable drawableLeft = this.getResources()
								.getDrawable(R.drawable.great_l);
						// setCompoundDrawables draws with the drawable's bounds as set, so each
						// icon is given a 32 by 32 pixel size first.
						drawableLeft.setBounds(0, 0, 32, 32);
						greatText
								.setCompoundDrawables(drawableLeft, null, null, null);
						if (1 == albumPhotoFrom || friendJoin) {
							greatText.setText(getString(R.string.voted));
						} else {
							greatText.setText(getString(R.string.has_liked));
						}

						break;
					case 1:
						toast = "已收藏";
						pinData.isCollect = 1;
						pinData.collectCount = pinData.collectCount + 1;
						Drawable collectDrawableLeft = this.getResources()
								.getDrawable(R.drawable.collect_l);
						collectDrawableLeft.setBounds(0, 0, 32, 32);
						collectText
								.setCompoundDrawables(collectDrawableLeft, null, null,
										null);
						collectText.setText(getString(R.string.has_collected));
						break;
					case 2:
						if (1 == albumPhotoFrom || friendJoin) {
							toast = "已取消投票";
						} else {
							toast = "已取消点赞";
						}

						pinData.isLike = 0;
						pinData.likeCount = pinData.likeCount - 1;
						if (pinData.likeCount < 0) {
							pinData.likeCount = 0;
						}
						Drawable drawableLeft2 = this.getResources()
								.getDrawable(R.drawable.great_n);
						drawableLeft2.setBounds(0, 0, 32, 32);
						greatText
								.setCompoundDrawables(drawableLeft2, null, null, null);
						if (1 == albumPhotoFrom || friendJoin) {
							greatText.setText(getString(R.string.vote));
						} else {
							greatText.setText(getString(R.string.like));
						}
						break;
					case 3:
						toast = "已取消收藏 ";
						pinData.isCollect = 0;
						pinData.collectCount = pinData.collectCount - 1;
						if (pinData.collectCount < 0) {
							pinData.collectCount = 0;
						}
						Drawable collectDrawableLeft2 = this.getResources()
								.getDrawable(R.drawable.collect_n);
						collectDrawableLeft2.setBounds(0, 0, 32, 32);
						collectText
								.setCompoundDrawables(collectDrawableLeft2, null, null,
										null);
						collectText.setText(getString(R.string.collect));
						break;
					default:
						break;
					}
					greatNumText.setText(String.valueOf(pinData.likeCount));
					collectNumText.setText(String.valueOf(pinData.collectCount));
				} else {
					switch (action) {
					case 0:
						toast = "赞失败";
						break;
					case 1:
						toast = "收藏失败";
						break;
					case 2:
						toast = "取消赞失败";
						break;
					case 3:
						toast = "取消收藏失败";
						break;
					default:
						break;
					}
				}
				Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
				break;
			}
			case 3: // 软键盘显示

				int height = message.arg2;
				// The status bar height is measured once, from the top of the visible frame, and
				// kept for later messages.
				if (statusBarHeight < 0) {
					Rect frame = new Rect();
					this.getWindow().getDecorView()
							.getWindowVisibleDisplayFrame(frame);
					statusBarHeight = frame.top;
				}
				// Bottom padding equals the space below the reported height, plus 6. For example,
				// screen height 1920 and height 1100 give 826.
				scrollView.setPadding(0, 0, 0, screenHeight - height + 6);
				emptyLayout.setVisibility(View.GONE);
				// Posted so the scroll happens after the padding has been applied.
				messageHandler.post(new Runnable() {
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					}
				});
				break;
			// Detail loaded. This stops both refresh spinners, redraws the page, and, when the
			// preview's comment button opened it ("isComment"), opens InputPage once for a new
			// top-level comment (replyIndex reset to -2).
			case 4:
				updateRefreshHint();
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
				updateView();

				if (getIntent().getBooleanExtra("isComment", false)) {
					getIntent().removeExtra("isComment");
					replyIndex = -2;
					Intent intent = new Intent(this, InputPage.class);
					intent.putExtra("Length", 140);
					startWindowForResult(intent, 1, false);
				}

				break;
			case 5:
				// arg2 is the creation result. Only a positive one adds the item.
				if (message.arg2 > 0) {
					// replyIndex + 1 gives -1 for a top-level comment (-2 + 1), which appends it.
					// For a reply to row k it gives k + 1, just after that row.
					addPraiseItem((CommentData) message.obj, (replyIndex + 1));
					pinData.comments.add((CommentData) message.obj);
					// The count shows the number of top-level comments, because replies are not
					// added to pinData.comments.
					commentNumText.setText(String.valueOf(pinData.comments.size()));
					Toast.makeText(this, "评论成功！", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
				}
				break;

			case 6: {

				// Photos are sized from their own aspect ratio and loaded into the poster. Any
				// other media type gets a new player in the video area.
				if (pinData.mediaType == 0) {
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metric);
					int imageHeight = 0;
					if (pinData.mediaType == 0) {
						int photoWidth = pinData.imageWidth;
						int photoHeight = pinData.imageHeight;
						if (photoWidth > 0 && photoHeight > 0) {
							// Before the first layout the view width is 0, so the screen width
							// minus side padding is used. For example, 1011 and a 4000 by 3000
							// photo give 1011 * 3000 / 4000 = 758.
							int imageWidth = posterImage.getWidth();
							if (imageWidth == 0) {
								imageWidth = metric.widthPixels
										- DensityUtil.dip2px(this, 23.0F);
								Log.d(TAG,
										"read imageWidth by window width and pandding width = "
												+ imageWidth);
							}
							imageHeight = (imageWidth * photoHeight)
									/ photoWidth;
						}
					}
					ViewGroup.LayoutParams layoutParams = posterImage.getLayoutParams();
					// When either dimension is unknown the image part is 0, and only the extra 60
					// dp is left.
					layoutParams.height = imageHeight
							+ DensityUtil.dip2px(this, 60.0F);
					posterImage.setLayoutParams(layoutParams);
					if (pinData.mediaType == 0) {
						ImageLoader.getInstance().displayImage(pinData.photoUrl, posterImage,
								displayOptions);
					}
				} else {
					LinearLayout videoParentLayout = (LinearLayout) findViewById(R.id.videoParentLayout);
					playerLayout = new PlayerLayout(this, videoParentLayout,
							pinData);
				}
			}
				break;
			case 7:
				// Comments are parsed, so the rows can be rebuilt.
				renderComments();
				break;
			default:
				break;
			}
		}
		Log.d(TAG, "_onMessage() end.");
	}

	/** 更新贴子Pin内容 */
	private void updateView() {
		Log.d(TAG, "_updateView() start.");
		updateTopView();
		greatNumText.setText(String.valueOf(pinData.likeCount));
		collectNumText.setText(String.valueOf(pinData.isCollect));
		commentNumText.setText(String.valueOf(pinData.comments.size()));
		funcLay.setVisibility(View.VISIBLE);
		// The EXIF area is shown only if at least one of the four values was present.
		String exifString = setExifInfo(pinData.exifInfo);
		if (!TextUtils.isEmpty(exifString)) {
			exifInfoLay.setVisibility(View.VISIBLE);
		} else {
			exifInfoLay.setVisibility(View.GONE);
		}
		TextView cameraTextView = (TextView) findViewById(R.id.textCameraModel);
		if (!TextUtils.isEmpty(pinData.exifInfo.camera)) {
			String cameraInfo = "相机型号：" + pinData.exifInfo.camera;
			cameraTextView.setText(cameraInfo);
			cameraTextView.setVisibility(View.GONE);
		} else {
			cameraTextView.setText("");
			cameraTextView.setVisibility(View.GONE);
		}

		introText.setText(pinData.description);
		// An empty description hides the intro view, so it takes no space.
		if (TextUtils.isEmpty(pinData.description)) {
			introText.setVisibility(View.GONE);
		} else {
			introText.setVisibility(View.VISIBLE);
		}

		// The author line prefers the nickname and falls back to the user name.
		if (null != pinData.createUser.nickName && pinData.createUser.nickName.length() > 0) {
			userNameText.setText(pinData.createUser.nickName);
		} else {
			userNameText.setText(pinData.createUser.userName);
		}

		timeText.setText(TimeFormatUtils.formatRelativeTime(pinData.createTime));
		boardNameText.setText(pinData.boardName);

		if (!TextUtils.isEmpty(pinData.createUser.avatarUrl)) {
			ImageLoader.getInstance().displayImage(pinData.createUser.avatarUrl, userImage,
					avatarOptions);
		}
		// The like button's icon and text follow isLike. Album or friend-join mode uses the vote
		// wording instead of the like wording, as message 2 does.
		if (pinData.isLike == 1) {
			Drawable drawableLeft = this.getResources().getDrawable(
					R.drawable.great_l);
			drawableLeft.setBounds(0, 0, 32, 32);
			greatText.setCompoundDrawables(drawableLeft, null, null, null);
			if (1 == albumPhotoFrom || friendJoin) {
				greatText.setText(getString(R.string.voted));
			} else {
				greatText.setText(getString(R.string.has_liked));
			}
		} else {
			Drawable drawableLeft2 = this.getResources().getDrawable(
					R.drawable.great_n);
			drawableLeft2.setBounds(0, 0, 32, 32);
			greatText.setCompoundDrawables(drawableLeft2, null, null, null);
			if (1 == albumPhotoFrom || friendJoin) {
				greatText.setText(getString(R.string.vote));
			} else {
				greatText.setText(getString(R.string.like));
			}
		}

		if (pinData.isCollect == 1) {
			Drawable collectDrawableLeft = this.getResources().getDrawable(
					R.drawable.collect_l);
			collectDrawableLeft.setBounds(0, 0, 32, 32);
			collectText.setCompoundDrawables(collectDrawableLeft, null, null,
					null);
			collectText.setText(getString(R.string.has_collected));
		} else {
			Drawable collectDrawableLeft2 = this.getResources().getDrawable(
					R.drawable.collect_n);
			collectDrawableLeft2.setBounds(0, 0, 32, 32);
			collectText.setCompoundDrawables(collectDrawableLeft2, null, null,
					null);
			collectText.setText(getString(R.string.collect));
		}
		Log.d(TAG, "_updateView() end.");
	}

	/** 解析完评论数据后，更新评论/回复到页面上 */
	private void renderComments() {
		if (pinData.comments.size() > 0) {
			praiseLayout.setVisibility(View.VISIBLE);
			commentNumText.setText(String.valueOf(pinData.comments.size()));
		} else {
			praiseLayout.setVisibility(View.INVISIBLE);
		}
		// Views and commentItems are cleared together, so row indexes start at 0 again and still
		// match their data.
		praiseLayout.removeAllViews();
		commentItems.clear();
		for (int i = 0; i < pinData.comments.size(); i++) {
			CommentData data = pinData.comments.get(i);
			addPraiseItem(data, -1);
			// Each comment is followed by its replies in one flat sequence. For example, comment A
			// with replies A1 and A2, then B, gives rows A, A1, A2, B at indexes 0 to 3.
			for (int m = 0; m < data.replies.size(); m++) {
				addPraiseItem(data.replies.get(m), -1);
			}
		}
	}

	/**
	 * Returns true when a user is logged in. Otherwise it shows a dialog offering the login page
	 * and returns false, and the caller drops the action without retrying it later.
	 */
	private boolean isLoggedIn() {
		Log.d(TAG, "_isLogin() start.");
		boolean isLogined = false;
		// 用户已经登录
		if (SaituApplication.getInstance().isLogin()) {
			isLogined = true;
		} else {
			final TipDialog dialog = new TipDialog(this);
			dialog.setTitleText("提示");
			dialog.setTipText(getString(R.string.islogin));
			dialog.setSubscribeText(getString(R.string.login));
			dialog.setSubscribeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.dismiss();
					Intent intent = new Intent(PhotoDetailPage.this,
							RegisterAndLoginPage.class);
					intent.putExtra("islogin", true);
					startWindow(intent, false);
				}
			});
			dialog.setCancelListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
		Log.d(TAG, "_isLogin() end.");
		return isLogined;
	}

	/** 开启重力感应事件 */
	private void startOrientationListener() {
		Log.d(TAG, "_startListener() start.");
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int rotation) {
				// 240 to 300 degrees counts as landscape. Above 0 up to 30, or 330 and up, counts
				// as portrait. Other angles, including exactly 0, leave the state unchanged.
				if ((rotation >= 240) && (rotation <= 300)) {
					if (orientation != LANDSCAPE) {
						orientation = LANDSCAPE;
						// Only a shown video reacts. Turning back to portrait just updates the
						// state and does not switch the player back.
						if (pinData.mediaType == 1) {
							if (null != playerLayout
									&& playerLayout.isVideoShown()) {
								playerLayout.switchScreen();
							}
						}
					}
				} else if ((rotation > 0 && rotation <= 30) || rotation >= 330) {
					if (orientation != PORTRAIT) {
						orientation = PORTRAIT;
					}
				}
			}
		};

		Log.d(TAG, "_startListener() end.");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG, "onPause() start");
		if (null != orientationListener) {
			orientationListener.disable();
		}
		Log.d(TAG, "onPause() end");
	}

	@Override
	protected void refreshOnResume() {
		Log.d(TAG, "_resume() start.");
		if (null != orientationListener) {
			orientationListener.enable();
		}
		// Resets to portrait, so the next landscape reading triggers switchScreen again.
		orientation = PORTRAIT;
		Log.d(TAG, "_resume() end.");
	}

}
