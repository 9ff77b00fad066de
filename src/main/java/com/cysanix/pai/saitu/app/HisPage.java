/*
 * Shows another user's profile page. It reads the target user's id, nickname and relation type
 * from the launching Intent, inflates the layout, then starts two independent requests: one for
 * race albums and one for profile data. Each request's callback posts its view updates to
 * messageHandler. The parsed profile lands in the user field, which the click handler later
 * serializes with Gson or reads for the avatar and intro screens, so those actions depend on the
 * profile response having arrived. friendsType is the shared relation state: it picks which
 * follow, friend and message buttons show, is replaced by the profile response, and changes after
 * a successful follow request, which is followed by refreshing the chat cache and the buttons.
 */
package com.cysanix.pai.saitu.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.ContactFollowParser;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserInfoLookup;
import com.cysanix.pai.saitu.api.UserRaceRequest;
import com.cysanix.pai.saitu.app.friends.ApplyToAddBuddyPage;
import com.cysanix.pai.saitu.app.mine.MyRacePage;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.dialog.TipDialog;
import com.cysanix.pai.saitu.ui.SquareImageView;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.utils.DefUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each click target registered in initViews is routed through onClick below; the top-bar back area
 * uses its own anonymous listener.
 */
public class HisPage extends BasePage implements OnClickListener {

	protected LinearLayout leftLayout;
	protected TextView middleText;
	protected FrameLayout rightBar;
	protected TextView albumText = null;
	private final int initialPage = 1;

	protected Button attentionButton;
	protected Button sendMessageButton;
	protected Button reportButton;
	protected Button addFriendButton;
	/**
	 * Relation code that drives button labels and actions; the switches in this class act on 0, 5,
	 * 6, 7, 8 and 9, and any other value leaves only the attention and message buttons shown, with
	 * their layout text.
	 */
	private int friendsType = DefUtil.FRIENDS_TYPE_NORMAL;
	private String userName = "";
	private String userId = "";
	private Button briefButton = null;
	/**
	 * Holds the inputAlbumMemberPage extra; it is forwarded to the album page only when it equals
	 * that same literal.
	 */
	private String fromPage = "";
	private LinearLayout bottomLayout = null;
	/**
	 * Stays null until the profile runnable in loadUserInfo runs. BoardListData fields are reused
	 * for profile values: phone holds the nickname, signature and secret the full and thumbnail
	 * avatar URLs, coverUrl the resume, pageNo the role type, extra2 the stnum value, and offset,
	 * limit and hasMore the friend, idol and fan flags.
	 */
	private BoardListData user;// 云端返回的User对象
	private BoardListData raceAlbums;// 云端返回的竞赛相册对象
	/**
	 * Scratch object shared by both album-parsing loops; each iteration replaces it before adding
	 * it to a list.
	 */
	private BoardDetail tempAlbum;// 解析相册时的临时对象
	/**
	 * Avatars use the default user picture for empty, failed and in-flight loads, are cached in
	 * memory and on disk, scaled exactly to the view and drawn with corner radius 10.
	 */
	DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic)
			.showImageOnLoading(R.drawable.default_user_pic)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.considerExifParams(true)
			.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();
	private SquareImageView userPicImage;
	private SquareImageView photoAlbumFirst;
	private SquareImageView photoAlbumSecond;
	private SquareImageView photoAlbumThird;
	private TextView idiographText;// 个性签名
	private TextView interestText;//兴趣爱好
	private TextView devicesText;//用过的器材
	private TextView hometownText;// 故乡
	private TextView commonGroundText;//常出现地
	private TextView genderNullText;//保密
	private TextView genderMenText;//男
	private TextView genderWomenText;//女
	private RatingBar ratingBar;//星星
	private TextView vipText;//达人级别说明
	private ImageView vipImage;//达人级别Logo
	private TextView numText;//赛图号
	private RelativeLayout photoAlbumLayout;//显示照片布局
	private TextView photoAlbumText;//显示提示信息
	private RelativeLayout photoRaceAlbumLayout;//竞赛照片布局
	private SquareImageView photoRaceAlbumFirst;//竞赛第一张
	private SquareImageView photoRaceAlbumSecond;//竞赛第二张
	private SquareImageView photoRaceAlbumThird;//竞赛第三张
	private TextView photoRaceAlbumText;//竞赛照片提示信息
	private TextView registrationDateText;//注册日期
	
	/**
	 * Album tiles share the avatar settings except the placeholder and RGB_565, which stores 2
	 * bytes per pixel instead of the 4 used by ARGB_8888, halving bitmap memory for these tiles.
	 */
	DisplayImageOptions albumOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.new_null_album)
	.showImageOnFail(R.drawable.new_null_album)
	.showImageOnLoading(R.drawable.new_null_album)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10)).build();


	@Override
	protected void initPage(Bundle paramsBundle) {
		Intent intent = getIntent();
		if (intent != null) {
			// Extras absent from the Intent come back null here and replace the empty-string
			// defaults; friendstype falls back to 0.
			fromPage = intent.getStringExtra("inputAlbumMemberPage");
			//传递过来的昵称、用户ID、好友类型
			userName = intent.getStringExtra("userName");
			userId = intent.getStringExtra("userId");
			friendsType = intent.getIntExtra("friendstype", 0);
		}

		Log.d("HisPage", "_initView() start.");
		// The layout must be set before initViews, since every findViewById there depends on it.
		setContentView(R.layout.his_page);

		// Views are bound and hidden before either request starts, so the posted callbacks find
		// initialized fields.
		initViews();
		setupTopBar();
		//竞赛相册
		loadRaceAlbums(userId);
		//个人相册，资料
		loadUserInfo(userId);
	}

	/**
	 * Binds every view, hides the action buttons and album sections until data arrives, and
	 * registers this activity as click listener; it ends by applying the Intent's friendsType to
	 * the buttons.
	 */
	private void initViews() {
		leftLayout = (LinearLayout) findViewById(R.id.left_lay);
		middleText = (TextView) findViewById(R.id.middle_text);
		rightBar = (FrameLayout) findViewById(R.id.bar_right);
		albumText = (TextView) findViewById(R.id.his_album_text);

		albumText.setVisibility(View.GONE);
		albumText.setOnClickListener(this);

		briefButton = (Button) findViewById(R.id.btn_brief);
		briefButton.setVisibility(View.GONE);
		briefButton.setOnClickListener(this);

		attentionButton = (Button) findViewById(R.id.Btn_hispage_attention);
		attentionButton.setOnClickListener(this);
		attentionButton.setVisibility(View.GONE);
		//添加好友和取消好友用这个	
		addFriendButton = (Button) findViewById(R.id.Btn_add_friend);
		addFriendButton.setVisibility(View.GONE);
		addFriendButton.setOnClickListener(this);
		sendMessageButton = (Button) findViewById(R.id.Btn_hispage_sendmessage);
		sendMessageButton.setOnClickListener(this);
		sendMessageButton.setVisibility(View.GONE);
		reportButton = (Button) findViewById(R.id.Btn_hispage_report);
		reportButton.setOnClickListener(this);
		reportButton.setVisibility(View.GONE);
		idiographText = (TextView) findViewById(R.id.Tv_hispage_idiograph);
		userPicImage = (SquareImageView) findViewById(R.id.Civ_hispage_userPicImage);
		userPicImage.setOnClickListener(this);
		interestText = (TextView) findViewById(R.id.Tv_hispage_interest);
		devicesText = (TextView) findViewById(R.id.Tv_hispage_devices);
		hometownText = (TextView) findViewById(R.id.Tv_hispage_hometown);
		commonGroundText = (TextView) findViewById(R.id.Tv_hispage_commonground);
		registrationDateText = (TextView) findViewById(R.id.Tv_hispage_registrationdate);
		genderNullText=(TextView) findViewById(R.id.userGenderNull);
		genderMenText=(TextView) findViewById(R.id.userGenderMen);
		genderWomenText=(TextView) findViewById(R.id.userGenderWomen);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		vipText=(TextView) findViewById(R.id.tv_vip);
		vipImage =(ImageView) findViewById(R.id.iv_vip);
		numText=(TextView) findViewById(R.id.tv_num);
		
		// bottomLayout is made visible by the profile callback.
		bottomLayout = (LinearLayout) findViewById(R.id.Llyt_hispage_bottom);
		photoAlbumLayout=(RelativeLayout)findViewById(R.id.rl_photo_album);
		photoAlbumLayout.setOnClickListener(this);
		photoAlbumLayout.setVisibility(View.GONE);
		photoAlbumText=(TextView)findViewById(R.id.tv_hispage_photo_album);
		photoAlbumText.setVisibility(View.GONE);
		photoAlbumFirst=(SquareImageView)findViewById(R.id.siv_photo_album_first);
		photoAlbumSecond=(SquareImageView)findViewById(R.id.siv_photo_album_second);
		photoAlbumThird=(SquareImageView)findViewById(R.id.siv_photo_album_third);
		photoRaceAlbumLayout=(RelativeLayout)findViewById(R.id.rl_photo_race_album);
		photoRaceAlbumLayout.setOnClickListener(this);
		photoRaceAlbumLayout.setVisibility(View.GONE);
		photoRaceAlbumText=(TextView)findViewById(R.id.tv_hispage_photo_race_album);
		photoRaceAlbumFirst=(SquareImageView)findViewById(R.id.siv_photo_race_album_first);
		photoRaceAlbumSecond=(SquareImageView)findViewById(R.id.siv_photo_race_album_second);
		photoRaceAlbumThird=(SquareImageView)findViewById(R.id.siv_photo_race_album_third);
		// friendsType still holds the Intent value here; loadUserInfo later replaces it and calls
		// updateFriendButtons again.
		updateFriendButtons();
	}

	/**
	 * The attention and message buttons are made visible first for every type; each case then only
	 * adjusts labels and the add-friend button, so a label set by an earlier call stays when a
	 * later case leaves it untouched. Example: type 5 hides the attention button and shows
	 * addFriendButton with the remove-friends label.
	 */
	private void updateFriendButtons() {
		attentionButton.setVisibility(View.VISIBLE);
		sendMessageButton.setVisibility(View.VISIBLE);
		switch (friendsType) {
		case 0: //陌生人
			attentionButton.setText(R.string.follow);
			attentionButton.setVisibility(View.VISIBLE);
			break;
		case 5: //是好友
			addFriendButton.setText(R.string.remove_friends);
			attentionButton.setVisibility(View.GONE);
			addFriendButton.setVisibility(View.VISIBLE);
			break;
		// Type 6 sets the add-friend label but leaves that button's visibility as it was.
		case 6://我关注的人
			attentionButton.setText(R.string.cancel_follow);
			attentionButton.setVisibility(View.VISIBLE);
			addFriendButton.setText(R.string.add_friend);
			break;
		case 7://关注我的人
			attentionButton.setText(R.string.follow);
			addFriendButton.setText(R.string.add_friend);
			addFriendButton.setVisibility(View.GONE);
			break;
		// Types 8 and 9 reuse the attention button as an add-friend action, which onClick routes
		// to the apply page.
		case 8:
			attentionButton.setText(R.string.add_friend);
			break;
		case 9:
			attentionButton.setText(R.string.add_friend);
			break;
		}
	}

	/**
	 * Opens the web-view page with a fixed title and the given text as its content; onClick passes
	 * the resume field.
	 */
	private void openIntro(String info) {
		Intent intent = new Intent(HisPage.this, RaceRuleWebViewPage.class);
		intent.putExtra("title", "简介");
		intent.putExtra("content", info);
		startActivity(intent);
	}

	/**
	 * The left area finishes with result code 1, the same as the back key in handleKeyDown; the
	 * title shows the nickname from the Intent, not the loaded one.
	 */
	private void setupTopBar() {
		leftLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				HisPage.this.setResult(1);
				HisPage.this.closeWindow(true);
			}
		});
		rightBar.setVisibility(View.VISIBLE);
		middleText.setText(userName);
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Profile-dependent actions read the user field, so they reflect the latest profile response;
	 * the avatar case stops early while it is still null.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.his_album_text:
		case R.id.btn_brief:
			// coverUrl holds the resume text parsed from the profile response.
			if (user.coverUrl != null) {
				openIntro(user.coverUrl);
			} else {
				Toast.makeText(HisPage.this, R.string.resume, 0).show();
			}
			break;
		case R.id.Civ_hispage_userPicImage:
			if (user == null) {
				break;
			}
			Intent headIntent = new Intent(HisPage.this,
					PersonHeadPortraitPage.class);
			// The thumbnail URL (secret) and the full avatar URL (signature) are passed under
			// separate keys.
			headIntent.putExtra("personHeadPortraitmAvatarUrlThumbnail",
					user.secret);
			headIntent.putExtra("personHeadPortraitmAvatarUrl",
					user.signature);
			startActivity(headIntent);
			break;
		// The whole profile, including its album list in boards, goes to the album page as Gson
		// JSON, with 8 as the entry-source code.
		case R.id.rl_photo_album: {
			Intent albumIntent = new Intent(HisPage.this,
					AlbumFragmentPage.class);
			Gson gson = new Gson();

			if ("inputAlbumMemberPage".equals(fromPage)) {
				albumIntent.putExtra("inputAlbumMemberPage", fromPage);
			}

			albumIntent.putExtra("in_from_where", 8);
			albumIntent.putExtra("intenthisraceuserdata", gson.toJson(user));

			startActivity(albumIntent);
		}
			break;
		case R.id.rl_photo_race_album:
			Intent raceIntent = new Intent(HisPage.this,
					MyRacePage.class);
			// The hisPage extra tells the race page it is showing another user; the nickname falls
			// back to the Intent name when the profile has not loaded.
			raceIntent.putExtra("hisPage", "hisPage");
			raceIntent.putExtra("hisId", String.valueOf(userId));
			raceIntent.putExtra("hisNickName", user != null ? user.phone : userName);
			startActivity(raceIntent);
			break;
		case R.id.Btn_hispage_sendmessage:
			// Chat is refused when no target id was given or the target is the signed-in user;
			// this case returns instead of breaking, with the same effect since nothing follows
			// the switch.
			BoardListData mUser = SaituApplication.getInstance().getCurrentUser();
			if (TextUtils.isEmpty(userId) || mUser.uid.equals(userId)) {
				Log.e("BaseWindow", "can't talk to you self!");
				return;
			}

			// The chat uses the Intent userName as the conversation title.
			RongIM.getInstance().startPrivateChat(HisPage.this, userId, userName);
			break;
		case R.id.Btn_hispage_attention:
			// Types 0, 6 and 7 send the follow request directly; 8 and 9 open the
			// friend-application page with the profile as JSON.
			switch (friendsType) {
			case 0:
			case 6:
			case 7:
				toggleFriendship();
				break;
			case 8:
				Intent applyIntent = new Intent(HisPage.this,
						ApplyToAddBuddyPage.class);
				Gson gson = new Gson();
				Bundle bundle = new Bundle();
				// The value stored is the JSON String, both here and in the add-friend branch that
				// uses putString, so key user holds a String in each case.
				bundle.putSerializable("user", gson.toJson(user));
				applyIntent.putExtras(bundle);
				startActivity(applyIntent);
				break;
			case 9:
				Intent applyIntent2 = new Intent(HisPage.this,
						ApplyToAddBuddyPage.class);
				Gson gson2 = new Gson();
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("user", gson2.toJson(user));
				applyIntent2.putExtras(bundle2);
				startActivity(applyIntent2);
				break;
			}
			break;
		case R.id.Btn_add_friend:
			// Types 0, 6 and 7 go to the application page; type 5 asks for confirmation before
			// removing the friend.
			switch (friendsType) {
			case 0:
			case 6:
			case 7:
				Intent applyIntent = new Intent(HisPage.this,
						ApplyToAddBuddyPage.class);
				Gson gson = new Gson();
				Bundle bundle = new Bundle();
				bundle.putString("user", gson.toJson(user));
				applyIntent.putExtras(bundle);
				startActivity(applyIntent);
				break;
			case 5:
				final TipDialog tipDialog = new TipDialog(this);
				tipDialog.setTitleText("提示");
				tipDialog.setTipText("确认删除好友？");
				tipDialog.setSubscribeText("确认");
				tipDialog.setCancelText("取消");
				tipDialog.setSubscribeListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The button is hidden as soon as the request is sent, without waiting for
						// its response.
						toggleFriendship();
						addFriendButton.setVisibility(View.GONE);
						tipDialog.dismiss();
					}
				});
				tipDialog.setCancelListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});
				tipDialog.show();
				break;
			}
			break;
		}
	}

	private Dialog dialog = null;
	private WebView webView = null;
	private final String mimeType = "text/html";
	private final String encoding = "utf-8";

	@Override
	protected void onMessage(Message msg) {
	}

	/**
	 * Sends one follow-type request from the signed-in user to userId, passing the current
	 * friendsType along with the user's uid and lang; the response's result field decides which
	 * runnable is posted.
	 */
	private void toggleFriendship() {
		ContactFollowParser parser = new ContactFollowParser();
		parser.followUser(new RequestCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				Log.i("BaseWindow", response.toString() + "");
				// A result of 0 or less shows a failure message matching the type and keeps
				// friendsType, so the buttons stay as they were.
				if (response == null || response.optInt("result") <= 0) {
					messageHandler.post(new Runnable() {
						
						@Override
						public void run() {
							switch (friendsType) {
							case 0: //陌生人
								break;
							case 5: //是好友
								Toast.makeText(HisPage.this, R.string.remove_friends_fail, 0).show();
								break;
							case 6://我关注的人
								Toast.makeText(HisPage.this, R.string.cancel_attention_fail, 0).show();
								break;
							case 7://关注我的人
								Toast.makeText(HisPage.this, R.string.attention_fail, 0).show();
								break;
							case 8:
								Toast.makeText(HisPage.this, R.string.wait_affirm, 0).show();
								break;
							case 9:
								Toast.makeText(HisPage.this, R.string.wait_affirm, 0).show();
								break;
							}
					}
					});
					return;
				}
				// Both branches post to messageHandler, so the toasts and the friendsType change
				// happen in the posted runnable.
				messageHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// The switch reads friendsType before changing it, so each case maps the
						// old relation to a new one: 0 becomes FRIENDS_TYPE_ATTEND, 5 and 6 become
						// 0, 7 becomes FRIENDS_TYPE_NORMAL, and 8 and 9 stay. Example: type 6
						// becomes 0 after success, and the attention button then reads follow.
						switch (friendsType) {
						case 0: //陌生人
							Toast.makeText(HisPage.this, R.string.attention_successful, 0).show();
							friendsType = DefUtil.FRIENDS_TYPE_ATTEND;
							break;
						case 5: //是好友
							Toast.makeText(HisPage.this, R.string.remove_friends_successful, 0).show();
							friendsType = 0;
							break;
						case 6://我关注的人
							friendsType = 0;
							Toast.makeText(HisPage.this, R.string.cancel_attention_successful, 0).show();
							break;
						case 7://关注我的人
							Toast.makeText(HisPage.this, R.string.attention_successful, 0).show();
							friendsType = DefUtil.FRIENDS_TYPE_NORMAL;
							break;
						case 8:
							Toast.makeText(HisPage.this, R.string.wait_affirm, 0).show();
							break;
						case 9:
							Toast.makeText(HisPage.this, R.string.wait_affirm, 0).show();
							break;
						}
						// The cache is written before the buttons are redrawn, and both use the
						// new friendsType.
						saveUserCache();
						updateFriendButtons();
					}
				});
			}
			
			// Request errors are ignored; buttons and friendsType stay unchanged.
			@Override
			public void onError(Exception e) {
				
			}
		}, SaituApplication.getInstance().getCurrentUser().uid, SaituApplication.getInstance().getCurrentUser().lang, userId, friendsType);
	}

	/**
	 * Pushes the profile from the last response and the current relation code into
	 * ChatDataManager.
	 */
	private void saveUserCache() {
		ChatDataManager.getInstance().updateUserInfo(user, friendsType);
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with result 1, like the top-bar button; any other key returns false so it
		// is handled elsewhere.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			closeWindow(true);
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void refreshOnResume() {
	}

	@Override
	protected void releaseResources() {
		
	}

	/**
	 * Fetches the user's race albums and shows up to three tiles. A response with result 0 or
	 * below, a missing list key, or an error leaves the section hidden as initViews set it.
	 */
	public void loadRaceAlbums(String uid) {
		UserRaceRequest parser = new UserRaceRequest();
		parser.start(new RequestCallback() {
			@Override
			public void onSuccess(final JSONObject response) {
				if (response.optInt("result") <= 0) {
					return;
				}
					messageHandler.post(new Runnable() {
						
						@Override
						public void run() {
						// raceAlbums is rebuilt on every response, so a repeated load does not
						// append to an earlier list.
						raceAlbums = new BoardListData(new ArrayList<BoardDetail>());
						JSONArray boardArray;
						if (response.has("list")) {
							boardArray = response.optJSONArray("list");// 竞赛相册数组
							if (boardArray != null && boardArray.length() > 0) {
								for (int j = 0; j < boardArray.length(); j++) {
									tempAlbum = new BoardDetail();
									JSONObject jsonObject1 = boardArray.optJSONObject(j);
									// location keeps the full cover URL and coverUrl the
									// thumbnail; display uses the thumbnail and falls back to
									// location when it is empty.
									tempAlbum.location = TimeTextUtils
											.nullToEmpty(jsonObject1.optString("coverurl"));
									//缩略图
									tempAlbum.coverUrl = TimeTextUtils.nullToEmpty(jsonObject1.optString("coverurl_thumbnail"));
									raceAlbums.boards.add(tempAlbum);
								}
								// Branches by count: one or two entries fill that many tiles, and
								// any larger count takes the else branch, which shows only the
								// first three. Example: a list of 5 shows boards 0, 1 and 2.
								if(raceAlbums.boards.size()==1){
									photoRaceAlbumLayout.setVisibility(View.VISIBLE);
									photoRaceAlbumText.setVisibility(View.GONE);
									photoRaceAlbumFirst.setVisibility(View.VISIBLE);
									if(TextUtils.isEmpty(raceAlbums.boards.get(0).coverUrl)){
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(0).location,photoRaceAlbumFirst, albumOptions);
									}else{
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(0).coverUrl,photoRaceAlbumFirst, albumOptions);
									}
								}else if(raceAlbums.boards.size()==2){
									photoRaceAlbumLayout.setVisibility(View.VISIBLE);
									photoRaceAlbumText.setVisibility(View.GONE);
									photoRaceAlbumFirst.setVisibility(View.VISIBLE);
									photoRaceAlbumSecond.setVisibility(View.VISIBLE);
									if(TextUtils.isEmpty(raceAlbums.boards.get(0).coverUrl)){
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(0).location,photoRaceAlbumFirst, albumOptions);
									}else{
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(0).coverUrl,photoRaceAlbumFirst, albumOptions);
									}
									if(TextUtils.isEmpty(raceAlbums.boards.get(1).coverUrl)){
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(1).location,photoRaceAlbumSecond, albumOptions);
									}else{
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(1).coverUrl,photoRaceAlbumSecond, albumOptions);
									}
									
								}else{
									photoRaceAlbumLayout.setVisibility(View.VISIBLE);
									photoRaceAlbumText.setVisibility(View.GONE);
									photoRaceAlbumFirst.setVisibility(View.VISIBLE);
									photoRaceAlbumSecond.setVisibility(View.VISIBLE);
									photoRaceAlbumThird.setVisibility(View.VISIBLE);
									if(TextUtils.isEmpty(raceAlbums.boards.get(0).coverUrl)){
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(0).location,photoRaceAlbumFirst, albumOptions);
									}else{
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(0).coverUrl,photoRaceAlbumFirst, albumOptions);
									}
									
									if(TextUtils.isEmpty(raceAlbums.boards.get(1).coverUrl)){
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(1).location,photoRaceAlbumSecond, albumOptions);
									}else{
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(1).coverUrl,photoRaceAlbumSecond, albumOptions);
									}
									
									if(TextUtils.isEmpty(raceAlbums.boards.get(2).coverUrl)){
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(2).location,photoRaceAlbumThird, albumOptions);
									}else{
										ImageLoader.getInstance().displayImage(
												raceAlbums.boards.get(2).coverUrl,photoRaceAlbumThird, albumOptions);
									}
								}
							} else {
								// An empty list, or a list value that is not an array, hides the
								// tiles and shows the empty-race message instead.
								photoRaceAlbumLayout.setVisibility(View.GONE);
								photoRaceAlbumText.setVisibility(View.VISIBLE);
								photoRaceAlbumText.setText(R.string.album_race_empty);
							}
						}
					}
					});
					}

			@Override
			public void onError(Exception e) {

			}
		}, uid);
	}

	/**
	 * Fetches the profile, rebuilds user from it, fills albums, text fields, gender, role display
	 * and avatar, and recomputes friendsType; the response is read without checking a result
	 * field.
	 */
	public void loadUserInfo(String uid) {
		new UserInfoLookup().start(new RequestCallback() {
			
			@Override
			public void onSuccess(final JSONObject response) {
				Log.i("BaseWindow",response+"" );
				messageHandler.post(new Runnable() {
					
					@Override
					public void run() {
						bottomLayout.setVisibility(View.VISIBLE);
				userPicImage.setVisibility(View.VISIBLE);
				// A fresh user object replaces any earlier one; the reused fields are described at
				// the field declaration.
				user = new BoardListData(new ArrayList<BoardDetail>());
				user.uid = TimeTextUtils.nullToEmpty(response.optString("id"));
				user.isOwner = response.optInt("gender");
				user.signature = TimeTextUtils.nullToEmpty(response.optString("avatarurl"));
				user.secret = TimeTextUtils.nullToEmpty(response.optString("avatarurl_thumbnail"));
				user.phone = TimeTextUtils.nullToEmpty(response.optString("nickname"));
				user.avatarUrl = TimeTextUtils.nullToEmpty(response.optString("username"));
				user.sourceName = TimeTextUtils.nullToEmpty(response.optString("class"));
				user.offset = response.optInt("ismyfriend");
				user.limit = response.optInt("ismyidol");
				user.hasMore = response.optInt("ismyfan");
				user.pageNo = response.optInt("role_type");
				user.coverUrl = TimeTextUtils.nullToEmpty(response.optString("resume"));
				user.extra2 = TimeTextUtils.nullToEmpty(response.optString("stnum"));
				JSONArray boardArray;
				// Personal albums follow the same one, two, or three-or-more tile rules as the
				// race albums, taking thumbnails first.
				if (response.has("albumlist")) {
					boardArray = response.optJSONArray("albumlist");// 整个个人相册数组
					if (boardArray != null && boardArray.length() > 0) {
						for (int j = 0; j < boardArray.length(); j++) {
							tempAlbum = new BoardDetail();
							JSONObject jsonObject1 = boardArray.optJSONObject(j);
							tempAlbum.location = TimeTextUtils
									.nullToEmpty(jsonObject1.optString("coverurl"));
							tempAlbum.coverUrl = TimeTextUtils.nullToEmpty(jsonObject1.optString("coverurl_thumbnail"));
							user.boards.add(tempAlbum);
						}
						if(user.boards.size()==1){
							photoAlbumLayout.setVisibility(View.VISIBLE);
							photoAlbumText.setVisibility(View.GONE);
							photoAlbumFirst.setVisibility(View.VISIBLE);
							if(TextUtils.isEmpty(user.boards.get(0).coverUrl)){
								ImageLoader.getInstance().displayImage(
										user.boards.get(0).location,photoAlbumFirst, albumOptions);
							}else{
								ImageLoader.getInstance().displayImage(
										user.boards.get(0).coverUrl,photoAlbumFirst, albumOptions);
							}
						}else if(user.boards.size()==2){
							photoAlbumLayout.setVisibility(View.VISIBLE);
							photoAlbumText.setVisibility(View.GONE);
							photoAlbumFirst.setVisibility(View.VISIBLE);
							photoAlbumSecond.setVisibility(View.VISIBLE);
							if(TextUtils.isEmpty(user.boards.get(0).coverUrl)){
								ImageLoader.getInstance().displayImage(
										user.boards.get(0).location,photoAlbumFirst, albumOptions);
							}else{
								ImageLoader.getInstance().displayImage(
										user.boards.get(0).coverUrl,photoAlbumFirst, albumOptions);
							}
							if(TextUtils.isEmpty(user.boards.get(1).coverUrl)){
								ImageLoader.getInstance().displayImage(
										user.boards.get(1).location,photoAlbumSecond, albumOptions);
							}else{
								ImageLoader.getInstance().displayImage(
										user.boards.get(1).coverUrl,photoAlbumSecond, albumOptions);
							}
							
						}else{
							photoAlbumLayout.setVisibility(View.VISIBLE);
							photoAlbumText.setVisibility(View.GONE);
							photoAlbumFirst.setVisibility(View.VISIBLE);
							photoAlbumSecond.setVisibility(View.VISIBLE);
							photoAlbumThird.setVisibility(View.VISIBLE);
							if(TextUtils.isEmpty(user.boards.get(0).coverUrl)){
								ImageLoader.getInstance().displayImage(
										user.boards.get(0).location,photoAlbumFirst, albumOptions);
							}else{
								ImageLoader.getInstance().displayImage(
										user.boards.get(0).coverUrl,photoAlbumFirst, albumOptions);
							}
							
							if(TextUtils.isEmpty(user.boards.get(1).coverUrl)){
								ImageLoader.getInstance().displayImage(
										user.boards.get(1).location,photoAlbumSecond, albumOptions);
							}else{
								ImageLoader.getInstance().displayImage(
										user.boards.get(1).coverUrl,photoAlbumSecond, albumOptions);
							}
							
							if(TextUtils.isEmpty(user.boards.get(2).coverUrl)){
								ImageLoader.getInstance().displayImage(
										user.boards.get(2).location,photoAlbumThird, albumOptions);
							}else{
								ImageLoader.getInstance().displayImage(
										user.boards.get(2).coverUrl,photoAlbumThird, albumOptions);
							}
						}
					} else {
						// An empty album list hides the tiles and shows the empty-album message;
						// when albumlist is absent the section stays as initViews left it.
						photoAlbumLayout.setVisibility(View.GONE);
						photoAlbumText.setVisibility(View.VISIBLE);
						photoAlbumText.setText(R.string.album_empty);
					}
				}
				// The server flags replace the Intent's friendsType, checked in priority order:
				// friend, then idol, then fan, else 0. Example: ismyfriend 0, ismyidol 1, ismyfan
				// 1 gives FRIENDS_TYPE_ATTEND.
				friendsType = 0;
				if (user.offset == 1) {
					friendsType = DefUtil.FRIENDS_TYPE_NORMAL;
				} else if (user.limit == 1) {
					friendsType = DefUtil.FRIENDS_TYPE_ATTEND;
				} else if (user.hasMore == 1) {
					friendsType = DefUtil.FRIENDS_TYPE_FANS;
				}
				// The buttons are redrawn now that friendsType reflects the server's flags.
				updateFriendButtons();
				albumText.setVisibility(View.GONE);
				idiographText.setText(TimeTextUtils.nullToEmpty(response.optString("description")));
				interestText.setText(TimeTextUtils.nullToEmpty(response.optString("hobbies")));
				devicesText.setText(TimeTextUtils.nullToEmpty(response.optString("frequent_camera")));
				hometownText.setText(TimeTextUtils.nullToEmpty(response.optString("hometown")));
				commonGroundText.setText(TimeTextUtils.nullToEmpty(response.optString("frequent_location")));
				registrationDateText.setText(TimeTextUtils.nullToEmpty(response.optString("create_date")));
				numText.setText("赛图号: "+user.extra2);
				
				// gender is compared as a string; values other than 0, 1 and 2 fall to default and
				// leave the three gender views as they are.
				String gender=	TimeTextUtils.nullToEmpty(response.optString("gender"));
				String userClass = TimeTextUtils.nullToEmpty(response.optString("class"));
				switch (gender) {
				// Case 0 only sets the secrecy text; it leaves the visibility of genderNullText as
				// the layout has it.
				case "0":
					genderNullText.setText(R.string.secrecy);
					genderMenText.setVisibility(View.GONE);
					genderWomenText.setVisibility(View.GONE);
					break;
				case "1":
					genderNullText.setVisibility(View.GONE);
					genderMenText.setVisibility(View.VISIBLE);
					genderWomenText.setVisibility(View.GONE);
					break;
				case "2":
					genderNullText.setVisibility(View.GONE);
					genderMenText.setVisibility(View.GONE);
					genderWomenText.setVisibility(View.VISIBLE);
					break;
				default:
					
					break;
				}
				// The brief button shows only for a nonzero role_type.
				if(user.pageNo==0){
					briefButton.setVisibility(View.GONE);
				}else{
					briefButton.setVisibility(View.VISIBLE);
				}

				// The role type and class string decide the expert label, logo and star rating
				// through UserClassRole.
				UserClassRole.doUserClass(user.pageNo, userClass,vipText, vipImage, ratingBar);
				
				// 没有缩略图
				if (TextUtils.isEmpty(user.secret)) {
					// An empty thumbnail falls back to the full avatar URL; both URLs are read
					// from the response again, so they match signature and secret.
					ImageLoader.getInstance().displayImage(
							TimeTextUtils.nullToEmpty(response.optString("avatarurl")),
							userPicImage, avatarOptions);
				} else {
					ImageLoader.getInstance().displayImage(
							TimeTextUtils.nullToEmpty(response.optString("avatarurl_thumbnail")),
							userPicImage, avatarOptions);
				}
					}
				});
			}
			
			// Profile request errors are ignored, so user keeps its previous value, which is null
			// on the first load.
			@Override
			public void onError(Exception e) {
				
			}
		}, uid);
	}
}
