/*
 * Shows a profile card for a user passed in as JSON and sends that user a contact application with
 * a typed message. initPage decodes the "user" extra with Gson, falls back to an empty
 * BoardListData, then sets the layout and calls initViews and initTitleBar, which need both the
 * layout and userInfo. initViews fills the avatar, name, gender label and rank from userInfo;
 * tapping the right title bar sends the request through ContactApplyParser. A positive result
 * posts a toast and a SearchPage launch to messageHandler.
 */
package com.cysanix.pai.saitu.app.friends;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.ContactApplyParser;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.app.BasePage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.ui.CircleImageView;

import org.json.JSONObject;

public class ApplyToAddBuddyPage extends BasePage implements View.OnClickListener{
	
	protected LinearLayout backLayout;
	protected TextView titleText;
	protected FrameLayout rightBar;
	
	private TextView rightText;
	private TextView backText;
	
	private EditText messageEdit;
	
	private CircleImageView userIcon;
	private TextView genderNullText, genderManText, genderWomanText;
	private TextView userNameText, userClassText;
	private RatingBar ratingBar;
	private ImageView vipIcon;
	
	/**
	 * Set by initPage to either the decoded extra or a blank BoardListData, so it is not null once
	 * initViews runs.
	 */
	private BoardListData userInfo;
	
	@Override
	protected void releaseResources() {
	}
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent intent) {
	}
	@Override
	protected void initPage(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if(intent != null){
			String data = intent.getStringExtra("user");
			// TextUtils.isEmpty treats both a missing extra and an empty string as absent, so Gson
			// only receives non-empty input.
			if(!TextUtils.isEmpty(data)) {
				userInfo = new Gson().fromJson(data, BoardListData.class);
			}
		}
		if(userInfo == null) {
			userInfo = new BoardListData();
		}
		setContentView(R.layout.apply_to_add_buddy);
		initViews();
		initTitleBar();
	}
	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	@Override
	protected void onMessage(Message message) {
		
	}
	@Override
	protected void refreshOnResume() {

	}
	
	private void initViews(){
		backLayout = (LinearLayout)findViewById(R.id.left_lay);
		backText = (TextView)findViewById(R.id.left_back);
		
		titleText = (TextView)findViewById(R.id.middle_text);
		
		rightBar = (FrameLayout)findViewById(R.id.bar_right);
		rightText = (TextView)findViewById(R.id.right_text);
		
		messageEdit = (EditText)findViewById(R.id.mEt_msg);
		
		userIcon = (CircleImageView)findViewById(R.id.user_icon_img);
		genderNullText = (TextView)findViewById(R.id.user_gender_null);
		genderManText = (TextView)findViewById(R.id.user_gender_man);
		genderWomanText = (TextView)findViewById(R.id.user_gender_woman);
		userNameText = (TextView)findViewById(R.id.user_name);
		userClassText = (TextView)findViewById(R.id.user_class);
		ratingBar = (RatingBar)findViewById(R.id.user_rating_bar);
		vipIcon = (ImageView)findViewById(R.id.iv_vip);
		
		// The image URL is read from userInfo.signature and the name text from userInfo.avatarUrl;
		// displayOptions supplies the placeholder and rounded corners.
		ImageLoader.getInstance().displayImage(userInfo.signature, userIcon, displayOptions);
		userNameText.setText(userInfo.avatarUrl);
		
		rightBar.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightBar.setOnClickListener(this);
		
		// userInfo.isOwner picks the gender label: 0 shows the secrecy text, 1 only the man label,
		// 2 only the woman label; any other value leaves the layout's defaults.
		switch (userInfo.isOwner) {
			case 0:
				genderNullText.setText(R.string.secrecy);
				genderManText.setVisibility(View.GONE);
				genderWomanText.setVisibility(View.GONE);
				break;
			case 1:
				genderNullText.setVisibility(View.GONE);
				genderManText.setVisibility(View.VISIBLE);
				genderWomanText.setVisibility(View.GONE);
				break;
			case 2:
				genderNullText.setVisibility(View.GONE);
				genderManText.setVisibility(View.GONE);
				genderWomanText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		// With a maximum of 100, each star level adds 20 progress, so "star3" sets 60. "expert"
		// and unmatched ranks leave the bar as laid out, while each vip rank hides the bar and
		// shows the VIP icon with the matching class text.
		ratingBar.setMax(100);
		switch (userInfo.sourceName) {
		case "expert":
			break;
		case "star1":
			ratingBar.setProgress(20);
			break;
		case "star2":
			ratingBar.setProgress(40);
			break;
		case "star3":
			ratingBar.setProgress(60);
			break;
		case "star4":
			ratingBar.setProgress(80);
			break;
		case "star5":
			ratingBar.setProgress(100);
			break;
		case "vip1":
			ratingBar.setVisibility(View.GONE);
			vipIcon.setVisibility(View.VISIBLE);
			userClassText.setVisibility(View.VISIBLE);
			userClassText.setText(R.string.user_class_vip1);
			break;
		case "vip2":
			ratingBar.setVisibility(View.GONE);
			vipIcon.setVisibility(View.VISIBLE);
			userClassText.setVisibility(View.VISIBLE);
			userClassText.setText(R.string.user_class_vip2);
			break;
		case "vip3":
			ratingBar.setVisibility(View.GONE);
			vipIcon.setVisibility(View.VISIBLE);
			userClassText.setVisibility(View.VISIBLE);
			userClassText.setText(R.string.user_class_vip3);
			break;
		case "vip4":
			ratingBar.setVisibility(View.GONE);
			vipIcon.setVisibility(View.VISIBLE);
			userClassText.setVisibility(View.VISIBLE);
			userClassText.setText(R.string.user_class_vip4);
			break;
		case "vip5":
			ratingBar.setVisibility(View.GONE);
			vipIcon.setVisibility(View.VISIBLE);
			userClassText.setVisibility(View.VISIBLE);
			userClassText.setText(R.string.user_class_vip5);
			break;

		default:
			break;
		}
	}
	/**
	 * The back area closes the page through closeWindow(true); the right bar becomes a "send"
	 * button whose clicks reach onClick.
	 */
	private void initTitleBar(){
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeWindow(true);
			}
		});
		((FrameLayout)findViewById(R.id.bar_right)).setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText(R.string.send);
		titleText.setText(R.string.identity_validation);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right:
			// Each tap builds a new parser and sends a new request.
			final ContactApplyParser contactApplyParser = new ContactApplyParser();
			// The request carries the current user's uid and lang, the target uid as a string, and
			// the typed message with surrounding whitespace trimmed.
			contactApplyParser.applyForContact(new RequestCallback() {
				// Errors are dropped here, so the page stays open with no message shown.
				@Override
				public void onError(Exception e) {
					
				}
				@Override
				public void onSuccess(JSONObject data) {
					Log.i("BaseWindow", ""+data);
					// optInt gives 0 when "result" is missing or not numeric, and that, like any
					// value below 1, skips the toast.
					int result = data.optInt("result");
					if(result > 0) {
						// The toast and startActivity are posted to messageHandler rather than run
						// inside the callback, whose thread this code does not fix.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ApplyToAddBuddyPage.this, R.string.send_request, Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(ApplyToAddBuddyPage.this, SearchPage.class);
								startActivity(intent);
							}
						});
					}
				}
			}, SaituApplication.getInstance().getCurrentUser().uid, SaituApplication.getInstance().getCurrentUser().lang, String.valueOf(userInfo.uid), messageEdit.getText().toString().trim());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uses default_user_pic for an empty URI, a failed load and while loading, caches in memory
	 * and on disk, honours EXIF orientation, scales exactly to the view and draws with corners
	 * rounded by 10.
	 */
	DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_user_pic)
			.showImageOnFail(R.drawable.default_user_pic).showImageOnLoading(R.drawable.default_user_pic).cacheInMemory(true).cacheOnDisc(true)
			    .considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.ARGB_8888)
			    .displayer(new RoundedBitmapDisplayer(10)).build();
	
}
