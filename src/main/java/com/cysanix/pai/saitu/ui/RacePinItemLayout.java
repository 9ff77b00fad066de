/*
 * A list row that inflates race_pin_item into itself and fills it from one PhotoGroup: the
 * poster's name and avatar, the like and comment counts, an optional rank label and up to three
 * photo thumbnails. Callers pass data in through setBoardData, which stores the group, turns the
 * zero-based position into a one-based rank and calls bindData. bindData can be called again to
 * redraw from the stored state. Every view field is looked up in the constructor, so binding
 * relies on that inflation having succeeded.
 */
package com.cysanix.pai.saitu.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.data.PhotoGroup;

@SuppressLint("NewApi")
public class RacePinItemLayout extends LinearLayout{

	private static final String TAG = RacePinItemLayout.class.getSimpleName();

	private Context  context = null;
	private PhotoGroup pinData = null;

	private View rootView = null;

	private RelativeLayout imageLay = null;
	private LinearLayout userInfoLay = null;

	private ImageView leftImage = null;
	private ImageView midImage = null;
	private ImageView rightImage = null;

	private SquareImageView userPic = null;
	private TextView userName = null;
	private TextView userGenderMan = null;
	private TextView userClass = null;

	private TextView likeText = null;
	private TextView commentText = null;
	
	private TextView rankText=null;
	private boolean rankVisible=false;
	private RatingBar ratingBar=null;

	/**
	 * Shared by all three thumbnail slots: placeholders for loading, failure and an empty URI,
	 * memory and disk caching, stretched exact scaling, and RGB_565 bitmaps, which use two bytes
	 * per pixel instead of four.
	 */
	private DisplayImageOptions leftImageOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.no_pic)
	.showImageOnFail(R.drawable.no_media)
	.showImageOnLoading(R.drawable.no_media)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.build();

	/**
	 * Avatar options: default_user_pic covers every loading, failed or empty case, and the
	 * displayer rounds the corners with an 8-pixel radius.
	 */
	public DisplayImageOptions userPicOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.default_user_pic)
	.showImageOnFail(R.drawable.default_user_pic)
	.showImageOnLoading(R.drawable.default_user_pic)
	.showImageForEmptyUri(R.drawable.default_user_pic)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(8))
	.showImageForEmptyUri(R.drawable.default_user_pic)
	.showImageOnFail(R.drawable.default_user_pic).build();
	
	private final  int normalMode = 0;
	private final int pullMode = 1;
	private final int releaseMode = 2;

	private boolean showImages=true;
	
	private int rankValue = 0;

	private final int loadingMode = 3;

	/**
	 * Only the XML-inflation constructor exists, so this row is created from a layout. initViews
	 * runs here so that the view fields are set before any call to setBoardData.
	 */
	public RacePinItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();		 
	}

	/**
	 * Inflating with this view as root attaches the layout's children under this LinearLayout and
	 * returns this view, so rootView is the row itself. With a null context nothing is inflated
	 * and every view field stays null.
	 */
	private void initViews() {
		if (context == null) {
			Log.e(TAG, "mContext is null");
			return;
		}
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = layoutInflater.inflate(R.layout.race_pin_item, this);
		imageLay = (RelativeLayout) rootView.findViewById(R.id.imageLay);
		leftImage = (ImageView) rootView.findViewById(R.id.imageLeft);
		midImage = (ImageView) rootView.findViewById(R.id.imageMid);
		rightImage = (ImageView) rootView.findViewById(R.id.imageRight);
		userInfoLay = (LinearLayout) rootView.findViewById(R.id.user_info_lay);
		userPic = (SquareImageView) rootView.findViewById(R.id.UserPic);
		userName = (TextView) rootView.findViewById(R.id.UserName);
		userGenderMan = (TextView) rootView.findViewById(R.id.UserGenderMan);
		userClass = (TextView) rootView.findViewById(R.id.UserClass);
		// userClass and the rating bar start hidden, and nothing in this class shows them again.
		// Both counters read "0" until data is bound.
		userClass.setVisibility(View.GONE);
		likeText = (TextView) rootView.findViewById(R.id.textLike);
		likeText.setText("0");
		commentText = (TextView) rootView.findViewById(R.id.textComment);
		commentText.setText("0");
		
		rankText = (TextView) rootView.findViewById(R.id.rankText);
		
		ratingBar = (RatingBar)rootView.findViewById(R.id.ratingBar);
		ratingBar.setVisibility(View.GONE);
	}
	
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				bindData();
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Returns quietly when no group has been set. For the name, the nickname wins, an empty
	 * nickname falls back to userName, and a missing user shows an empty string.
	 */
	public void bindData() {
		if (null == pinData) 
			return;

		
		if (pinData.user == null)
			userName.setText("");
		else if (TextUtils.isEmpty(pinData.user.nickName))
			userName.setText(pinData.user.userName);
		else
			userName.setText(pinData.user.nickName);
		
		// The avatar is loaded only for a non-empty URL. Otherwise the default drawable is set
		// directly, so the view never keeps an avatar from an earlier binding.
		if(pinData.user != null && pinData.user.avatarUrl!= null && pinData.user.avatarUrl.length()>0)
			ImageLoader.getInstance().displayImage(pinData.user.avatarUrl, userPic,
					userPicOptions);
		else {
			userPic.setImageResource(R.drawable.default_user_pic);
		}
		commentText.setText(String.valueOf(pinData.commentCount));
		likeText.setText(String.valueOf(pinData.likeCount));
		//是否显示排名
		if(rankVisible){
			// rankValue comes from setBoardData, so a row at position 4 shows "5".
			rankText.setText(String.valueOf(rankValue));
			rankText.setVisibility(View.VISIBLE);
		}else{
			rankText.setVisibility(View.GONE);
		}
		if(!showImages){
			imageLay.setVisibility(View.GONE);
		}else{
			imageLay.setVisibility(View.VISIBLE);
			// The i <= 2 cap limits this to three photos: with five photos only indexes 0–2 load,
			// and with one photo only the left slot loads while the middle and right slots keep
			// whatever they already showed. The thumbnail URL is preferred, with photoUrl used
			// when it is empty. pinData.photos must not be null here.
			for (int i = 0; i < pinData.photos.size() && i <=2; i ++) {
				
				String src = pinData.photos.get(i).thumbnailUrl;
				if( TextUtils.isEmpty(src))
					src = pinData.photos.get(i).photoUrl;
				if(i==0)
					ImageLoader.getInstance().displayImage(src, leftImage,
							leftImageOptions);
				else if (i==0)
					ImageLoader.getInstance().displayImage(src, leftImage,
							leftImageOptions);
				// The index picks the slot: 0 is left, 1 is middle, 2 is right. All three use the
				// thumbnail options.
				if(i==1)
					ImageLoader.getInstance().displayImage(src, midImage,
							leftImageOptions);
				if(i==2)
					ImageLoader.getInstance().displayImage(src, rightImage,
							leftImageOptions);
			}
		}
	}

	/**
	 * position is zero-based and the rank shown is position + 1. The row is rebound immediately
	 * with the new values.
	 */
	public void setBoardData(PhotoGroup data, int position, boolean rankVisible) {
		this.pinData = data;
		this.rankValue = position + 1;
		this.rankVisible = rankVisible;
		bindData();
	}

	/**
	 * bindData never clears slots beyond the photo count, so calling this before binding keeps a
	 * group with fewer photos from showing older images.
	 */
	public void resetImageView() {
		leftImage.setImageDrawable(null);
		midImage.setImageDrawable(null);
		rightImage.setImageDrawable(null);
	}

	public RelativeLayout getImageLay() {
		return imageLay;
	}

	/**
	 * Overrides View.getRootView to return the inflated row rather than the top of the window's
	 * view hierarchy.
	 */
	@Override
	public View getRootView() {
		return rootView;
	}

	public LinearLayout getUserInfoLay() {
		return userInfoLay;
	}
}
