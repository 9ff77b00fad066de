/*
 * Shows a swipeable, zoomable full-screen pager over a list of photos that arrives as JSON in the
 * intent, with like, collect, comment, share and edit controls for the photo on screen. initPage
 * reads the extras, may start detail and comment requests for the starting photo, then builds the
 * views; later page changes load each photo's details the first time it is shown. Request
 * callbacks do not update views themselves: they post Messages whose arg1 code onMessage switches
 * on (3 details loaded, 4 like or collect result, 6 comments loaded, 7 auto-hide). currentPhoto
 * and photoIndex track the shown page and are shared by the click handlers, the adapter and the
 * result handler, while a one-shot Timer hides the bars five seconds after they are shown.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.CommentListRequest2;
import com.cysanix.pai.saitu.api.PhotoActionRequest;
import com.cysanix.pai.saitu.api.PinInfoRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.PhotoExifInfo;
import com.cysanix.pai.saitu.data.PinData;
import com.cysanix.pai.saitu.photopreview.PhotoPreview;
import com.cysanix.pai.saitu.photopreview.listener.OnPhotoTapListener;
import com.cysanix.pai.saitu.photopreview.listener.OnViewTapListener;
import com.cysanix.pai.saitu.ui.ZoomPhotoViewPager;
import com.cysanix.pai.saitu.util.BitmapUtils;
import com.cysanix.pai.saitu.util.ImageFileUtils;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.utils.DefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreviewPage extends BasePage {
    /**
     * Action codes sent to PhotoActionRequest and echoed back in msg.arg2, so the code-4 handler
     * knows which flag, counter and button to change. Like and unlike share greatPending; collect
     * and uncollect share collectPending.
     */
    private static final int ACTION_PIN_LIKE = 0;
    private static final int ACTION_PIN_COLLECT = 1;
    private static final int ACTION_PIN_UNLIKE = 2;
    private static final int ACTION_PIN_UNCOLLECT = 3;
    /**
     * Built once in initView and reused for every page's thumbnail and full image.
     */
    private DisplayImageOptions displayOptions = null;
    protected final String tag = PreviewPage.class.getSimpleName();
    /**
     * Set in initView. onMessage and handleActivityResult find a page's view with
     * viewPager.findViewById(position), because each page view gets its position as its id.
     */
    private ZoomPhotoViewPager viewPager = null;
    protected LinearLayout funcLay = null;
    public List<PinData> photoList = new ArrayList<PinData>();
    /**
     * The PinData of the page on screen. It is the same object as the photoList entry, so changes
     * made through it show up in the list. It is null until initPage picks the starting entry.
     */
    private PinData currentPhoto = null;
    /**
     * Index of the shown photo in photoList. It stays -1 when the "index" extra is missing, and
     * initPage then closes the page. Page changes and code-2 messages keep it current.
     */
    public int photoIndex = -1;
    private ImagePagerAdapter pagerAdapter = null;
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Read from the intent only when fromAlbum is 1 or friendJoin is set. In updateTopView's album
     * branch, true hides the like button.
     */
    private boolean raceVisible=false;
    private boolean createRaceFlag;
    private String shareText="图片分享";
    private boolean friendJoin=false;
    /**
     * Compared with fixedMode (1). If it equals 1 or friendJoin is set, the page uses vote wording
     * and the album visibility rules; otherwise it uses like wording.
     */
    public int fromAlbum=1;
    /**
     * Never changed in this class, so requestComments asks for the first 20 comments.
     */
    private int commentOffset = 0;
    /**
     * Status bar height in pixels. It is captured once, by the first global layout of any page.
     */
    private int statusBarHeight;
    private RelativeLayout topNav=null;
    private final int fixedMode=1;
    /**
     * The pending auto-hide timer and its task. restartHideTimer replaces both; toggleTopBar and
     * releaseResources cancel them and set them to null.
     */
    private Timer hideTimer = null;
    private TimerTask hideTask  = null;
    /**
     * From the "isPinFragment" extra. In non-album mode it hides the like button, and it is passed
     * on to PhotoDetailPage.
     */
    private boolean fromPin=false;
    /**
     * Passed through unchanged to PhotoEditPage.
     */
    private int boardRelation;
    private View currentView;
    /**
     * Set when the edit page returns a changed name or description. Only then do back and the left
     * bar button return result 5 with the photo as JSON.
     */
    private boolean photoModified=false;
    /**
     * Board data from the "in_board_data" extra, passed on to PhotoEditPage.
     */
    private BoardDetail board;
    /**
     * Edited copy delivered with result DefUtil.UPDATA_PHOTO_SUCCEED. While it is non-null,
     * setExifShow and the edit button replace currentPhoto with it.
     */
    private PinData updatedPhoto = null;
    /**
     * photoNameText and introText hold the views of the last page handed to setExifShow.
     * handleActivityResult writes to them directly, so they must have been assigned before a
     * result arrives.
     */
    private TextView photoNameText;
    protected TextView collectText = null;
    protected TextView greatText = null;      
    protected TextView greatNumText = null;
    protected TextView collectNumText = null;
    protected TextView commentNumText = null;
    private TextView introText;
    private LinearLayout layoutComment = null;
    private LinearLayout layoutGreat = null;
    private LinearLayout layoutShare=null;
    private LinearLayout layoutCollect = null;
    private LinearLayout funcLineLeft = null;
    private LinearLayout funcLineMiddle = null;
    /**
     * Guards that drop repeated taps while a like or collect request is in flight. The click
     * handler sets them; onError or the code-4 message clears them.
     */
    private boolean greatPending = false;
    /**
     * Set in updateTopView for the user's own photo in album mode with no race shown, then passed
     * to the edit page. No method here resets it to false.
     */
    private boolean deleteFlag=false;
    private boolean collectPending = false;
    /**
     * Sends the action for currentPhoto's id. A non-null reply posts code 4 with the action in
     * arg2 and the server's result in obj; a null reply posts code 5. onError posts nothing and
     * only clears the matching pending flag, so the button can be tapped again.
     */
    private void requestPinAction(final int action) {
        Log.d(tag, "_getPinAction() start action =" + action);
        PhotoActionRequest request=new PhotoActionRequest();
        request.start(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.e(tag, "ParserPinAction data = " + data);
                if (data == null) {
                    Message msg = new Message();
                    msg.arg1 = 5;
                    messageHandler.sendMessage(msg);
                }
                else {
                    // A missing "result" becomes -1. The code-4 handler counts only values above 0
                    // as success.
                    int result = data.optInt("result", -1);
                    Message msg = new Message();
                    msg.arg1 = 4;
                    msg.arg2 = action;
                    msg.obj = result;
                    messageHandler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                // Clears only the flag that belongs to this action's pair, so a like request that
                // fails does not unblock a collect in flight.
                switch (action) {
                    case ACTION_PIN_LIKE:
                    case ACTION_PIN_UNLIKE:
                        greatPending = false;
                        break;
                    case ACTION_PIN_COLLECT:
                    case ACTION_PIN_UNCOLLECT:
                        collectPending = false;
                        break;
                }
            }
        },  currentPhoto.id, action);
        Log.d(tag, "_getPinAction() end.");
    }    
    /**
     * Fetches full details for the pin at photoIndx. pinData is captured before the call, so the
     * reply fills that entry even if the user has swiped away. Success with result > 0 parses the
     * reply, marks the entry loaded and posts code 3; any other outcome posts code 5.
     */
    private void requestPhotoInfo(final String pinId, final int photoIndx) {
        Log.d(tag, "_getPhotoInfo() start.");
        final PinData pinData = photoList.get(photoIndx);
        // webUrl is set before the request, whatever the reply turns out to be.
        pinData.webUrl ="http://webapp.pinshare.example/webpin.php?pinid=" + pinId;
        PinInfoRequest request = new PinInfoRequest();
        request.start(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                if (data != null) {
                	// likeCount is taken from "integral" before the result check, so it is stored
                	// whatever "result" says; a missing key gives 0 through optInt.
                	pinData.likeCount = data.optInt("integral");
                    if (data.optInt("result") > 0) {
                        parsePinData(data, pinData);
                        pinData.isDetailLoaded = true;
                        Message msg = new Message();
                        msg.arg1 = 3;
                        messageHandler.sendMessage(msg);
                    }
                    else {
                        Message msg = new Message();
                        msg.arg1 = 5;
                        messageHandler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = new Message();
                    msg.arg1 = 5;
                    messageHandler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                messageHandler.sendMessage(msg);
            }
        }, pinId);
        Log.d(tag, "_getPhotoInfo() end.");
    }
    /**
     * Copies into pinData only the keys present in data, so absent keys leave the earlier values
     * in place. String fields go through nullToEmpty, so the click handlers and updateTopView can
     * call methods on them. A null data leaves pinData unchanged.
     */
    private void parsePinData(JSONObject data, PinData pinData) {
        Log.d(tag, "_parserPinData() start.");
        if (data != null) {
            Log.d(tag, "_parserPinData() data:" + data.toString());                
            if (data.has("id"))
                pinData.id = TimeTextUtils.nullToEmpty(data.optString("id"));
            // The nested creator object fills createUser. A later top-level "createuser_id"
            // overrides the id taken from here.
            JSONObject tmpObj = data.optJSONObject("createuser");
            if (tmpObj != null) {
                if (tmpObj.has("id"))
                    pinData.createUser.id = TimeTextUtils.nullToEmpty(tmpObj.optString("id"));
                if (tmpObj.has("username"))
                    pinData.createUser.userName = TimeTextUtils.nullToEmpty(tmpObj.optString("username"));
                if (tmpObj.has("description"))
                    pinData.createUser.description = TimeTextUtils.nullToEmpty(tmpObj.optString("description"));
                if (tmpObj.has("username"))
                    pinData.createUser.userName = TimeTextUtils.nullToEmpty(tmpObj.optString("username"));
                if (tmpObj.has("nickname"))
                    pinData.createUser.nickName = TimeTextUtils.nullToEmpty(tmpObj.optString("nickname"));
                if (tmpObj.has("avatarurl"))
                    pinData.createUser.avatarUrl = TimeTextUtils.nullToEmpty(tmpObj.optString("avatarurl"));
                if (tmpObj.has("avatarurl_id"))
                    pinData.createUser.avatarUrlId = TimeTextUtils.nullToEmpty(tmpObj.optString("avatarurl_id"));
            }
            if (data.has("focal_length"))
                pinData.exifInfo.focalLength = TimeTextUtils.nullToEmpty(data.optString("focal_length"));
            if (data.has("iso"))
                pinData.exifInfo.iso = TimeTextUtils.nullToEmpty(data.optString("iso"));
            if (data.has("camera"))
                pinData.exifInfo.camera = TimeTextUtils.nullToEmpty(data.optString("camera"));
            if (data.has("aperture"))
                pinData.exifInfo.aperture = TimeTextUtils.nullToEmpty(data.optString("aperture"));
            if (data.has("shutter"))
                pinData.exifInfo.shutter = TimeTextUtils.nullToEmpty(data.optString("shutter"));
            if (data.has("is_obselete"))
                pinData.isObsolete = data.optInt("is_obselete");
            if (data.has("description")) {
                pinData.description = TimeTextUtils.nullToEmpty(data.optString("description"));
                // A description that is the literal text "null" is stored as empty, so setExifShow
                // hides the intro text.
                if (!TextUtils.isEmpty(pinData.description) && pinData.description.equals("null")) {
                	pinData.description = "";
                }
            }
            if (data.has("photourl")) {
                pinData.photoUrl = TimeTextUtils.nullToEmpty(data.optString("photourl"));
                // The id and second path field are taken from the photo URL by BitmapUtils
                // whenever the URL changes.
                pinData.photoUrlId=BitmapUtils.parseIdFromPath(pinData.photoUrl);
                pinData.photoUrlField=BitmapUtils.parseSecondFieldFromPath(pinData.photoUrl);
            }
            if (data.has("is_original"))
            	pinData.isOriginal = data.optInt("is_original");
            if (data.has("album_id"))
                pinData.albumId = TimeTextUtils.nullToEmpty(data.optString("album_id"));
            if (data.has("id"))
                pinData.id = TimeTextUtils.nullToEmpty(data.optString("id"));
            if (data.has("point"))
            	pinData.point = data.optInt("point");
            if (data.has("name"))
            	pinData.name = TimeTextUtils.nullToEmpty(data.optString("name"));
            if (data.has("create_time"))
            	pinData.createTime = TimeTextUtils.nullToEmpty(data.optString("create_time"));
            if (data.has("pictureurl_id"))
            	pinData.pictureUrlId = data.optInt("pictureurl_id");
            // This runs after the nested "createuser" block, so when both are present this value
            // wins.
            if (data.has("createuser_id"))
                pinData.createUser.id = TimeTextUtils.nullToEmpty(data.optString("createuser_id"));
            if (data.has("islike"))
                pinData.isLike = data.optInt("islike");
            if (data.has("iscollect"))
                pinData.isCollect = data.optInt("iscollect");
        }
        Log.d(tag, "_parserPinData() end.");
    }
    /**
     * Needs photoList and photoIndex set first. It inflates the layout, goes full screen, reads
     * the screen size, builds the image options, wires the four action buttons and the pager, and
     * ends with toggleTopBar and a fresh hide timer.
     */
    private void initView() {
        Log.d(tag, "_initView() start.");        
        setContentView(R.layout.preview_page);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics outSize = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outSize);
        screenHeight = outSize.heightPixels;
        screenWidth = outSize.widthPixels;
        // Images are cached in memory and on disk, rotated by their EXIF data, decoded at the
        // exact view size and kept as ARGB_8888.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        collectText = (TextView)findViewById(R.id.imageCollentImg);
        greatText = (TextView)findViewById(R.id.imageGreat);
		funcLineLeft = (LinearLayout)findViewById(R.id.func_line_left);
		funcLineMiddle = (LinearLayout)findViewById(R.id.func_line_middle);
		layoutComment = (LinearLayout)findViewById(R.id.layoutComment);
		// Opens PhotoDetailPage for comments, passing the whole list as JSON plus the index and
		// mode flags, with request code 1. Nothing happens when the user is not logged in.
		layoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
    		        Intent intent=new Intent(PreviewPage.this,PhotoDetailPage.class);
    		        Gson gson = new Gson();
    		        intent.putExtra("index", photoIndex);
    		        intent.putExtra("list", gson.toJson(photoList));
    		        intent.putExtra("intentalbumphotofrom", fromAlbum);
                    intent.putExtra("isPinFragment", fromPin);
		            intent.putExtra("intentraceisvisible", raceVisible);
		            intent.putExtra("isComment", true);
                    if (friendJoin) {
                        intent.putExtra("friendJoinMsg", friendJoin);
                    }
    		        startActivityForResult(intent, 1);
                }
			}
		});
		layoutCollect = (LinearLayout)findViewById(R.id.layoutCollect);
		layoutCollect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // Ignored when logged out or while a collect request is pending. isCollect == 1
                // selects uncollect; any other value selects collect.
                if (isLoggedIn() && !collectPending) {
                    collectPending = true;
                    if (currentPhoto.isCollect == 1) {
                        requestPinAction(ACTION_PIN_UNCOLLECT);
                    }
                    else {
                        requestPinAction(ACTION_PIN_COLLECT);
                    }
                }
			}
		});
		layoutGreat = (LinearLayout)findViewById(R.id.layoutGreat);
		layoutGreat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same pattern as collect: isLike == 1 sends unlike, any other value sends like,
				// and greatPending blocks taps until the reply.
				if (isLoggedIn() && !greatPending) {
					greatPending = true;
					if (currentPhoto.isLike == 1) {
					    requestPinAction(ACTION_PIN_UNLIKE);
					}
                    else {
                        requestPinAction(ACTION_PIN_LIKE);
                    }
				}
			}
		});
		layoutShare=(LinearLayout)findViewById(R.id.layoutShare);
		layoutShare.setVisibility(View.VISIBLE);
		// Builds a one-key share for currentPhoto, with its name in the title, a share link built
		// from its id, and its photo URL as the image. ShareSDK is initialised again on each tap.
		layoutShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 ShareSDK.initSDK(PreviewPage.this);
				 OnekeyShare oks = new OnekeyShare();
				 oks.setTitle("图片"+getString(R.string.Share)+"——"+currentPhoto.name);
				 oks.setTitleUrl("http://www.photoshare.example/inc/share/photo?photoid="+currentPhoto.id+"&devicetype=1");
				 // description must not be null here. parsePinData stores empty text rather than
				 // null, and an empty description switches to a fixed prompt text.
				 if(currentPhoto.description.equals(""))
					 shareText="为他点赞吧！";
				 else
					 shareText=currentPhoto.description;
	              oks.setText(shareText);
	              oks.setUrl("http://www.photoshare.example/inc/share/photo?photoid="+currentPhoto.id+"&devicetype=1");

	              oks.setComment("我是测试评论文本");
	              oks.setSite(getString(R.string.app_name));
	              oks.setSiteUrl("http://www.photoshare.example/inc/share/photo?photoid="+currentPhoto.id+"&devicetype=1");
	             oks.setImageUrl(currentPhoto.photoUrl);
	              oks.show(PreviewPage.this);	              
			}
		});
        greatNumText = (TextView)findViewById(R.id.textGreatNum);
        collectNumText = (TextView)findViewById(R.id.textCollentNum);
        commentNumText = (TextView)findViewById(R.id.textCommentNum);
		funcLay = (LinearLayout)findViewById(R.id.func_lay);
        viewPager = (ZoomPhotoViewPager) findViewById(R.id.pager);
        pagerAdapter = new ImagePagerAdapter();
        // Taps on the photo and on the area around it both reach this listener through the
        // adapter, and each tap flips the bars.
        pagerAdapter.setTapListener(new OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(View view, float x, float y) {
				toggleTopBar();
			}
		});
        viewPager.setAdapter(pagerAdapter);
        // Opens on the photo chosen by the caller.
        viewPager.setCurrentItem(photoIndex);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int pos) {			
				if (pos>=0 && pos<photoList.size()) {
					currentPhoto = photoList.get(pos);
					photoIndex = pos;
				}
                Log.d(tag, "arg0 :"+pos);
                topNav=(RelativeLayout)findViewById(R.id.top_nav);
				if (!currentPhoto.isDetailLoaded) {
					requestPhotoInfo(currentPhoto.id, photoIndex);
					requestComments(currentPhoto.id, photoIndex);
				}
				else {
					updateView();
				}
		        if (!funcLay.isShown()) {
		        	toggleTopBar();
		        }
			}
        });
		toggleTopBar();
		restartHideTimer();
        Log.d(tag, "_initView() end.");
    }
    private boolean isLoggedIn() {
    	return SaituApplication.getInstance().isLogin();
    }
    /**
     * Clears the entry's comment list first, so the count reads 0 until the reply arrives. It then
     * asks for 20 comments from commentOffset. Success with result > 0 fills the list and posts
     * code 6; every other outcome posts code 5.
     */
    private void requestComments(final String pinId, final int photoIndex) {
        Log.d(tag, "_getComments() start.");
        final PinData pinData = photoList.get(photoIndex);
        pinData.commentList.clear();
        pinData.webUrl ="http://webapp.pinshare.example/webpin.php?pinid=" + pinId;
        CommentListRequest2 request=new CommentListRequest2();
        request.start(new RequestCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                Log.d(tag, "_getComments data:" + data);
                if (data != null) {
                    if (data.optInt("result") > 0) {
                        parseCommentsData(data, pinData);
                        Message msg = new Message();
                        msg.arg1 = 6;
                        messageHandler.sendMessage(msg);
                    }
                    else {
                        Message msg = new Message();
                        msg.arg1 = 5;
                        messageHandler.sendMessage(msg);
                    }
                }
                else {
                    Message msg = new Message();
                    msg.arg1 = 5;
                    messageHandler.sendMessage(msg);
                }
            }
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.arg1 = 5;
                messageHandler.sendMessage(msg);
            }
        }, pinId, commentOffset, 20);
        Log.d(tag, "_getComments() end.");
    }
    /**
     * Turns each object in the "list" array into a CommentData and appends it. Missing keys become
     * empty text. If "list" or the array is missing, the cleared list stays empty and commentCount
     * is not touched.
     */
    private void parseCommentsData(JSONObject data, PinData pinData) {
        Log.d(tag, "_parserCommentsData() start.");
        if (data != null && data.has("list")) {
            JSONArray arry = data.optJSONArray("list");
            JSONObject tmpObj = null;
            if (arry != null) {
                for (int i=0; i<arry.length(); i++) {
                    tmpObj = arry.optJSONObject(i);
                    CommentData comment = new CommentData();
                    comment.id = TimeTextUtils.nullToEmpty(tmpObj.optString("id", ""));
                    comment.text = TimeTextUtils.nullToEmpty(tmpObj.optString("text", ""));
                    comment.createTime = TimeTextUtils.nullToEmpty(tmpObj.optString("create_time", ""));
                    comment.updateTime = TimeTextUtils.nullToEmpty(tmpObj.optString("update_time", ""));
                    comment.photoId = TimeTextUtils.nullToEmpty(tmpObj.optString("photo_id", ""));
                    comment.toCommentId = TimeTextUtils.nullToEmpty(tmpObj.optString("tocomment_id", ""));
                    comment.pictureUrlId = TimeTextUtils.nullToEmpty(tmpObj.optString("pictureurl_id", ""));
                    comment.pictureUrl = TimeTextUtils.nullToEmpty(tmpObj.optString("pictureurl" , ""));
                    comment.user.id = TimeTextUtils.nullToEmpty(tmpObj.optString("createuse_id"));
                    comment.user.nickName = TimeTextUtils.nullToEmpty(tmpObj.optString("nickname"));
                    comment.user.avatarUrl = TimeTextUtils.nullToEmpty(tmpObj.optString("avatarurl"));
                    comment.user.avatarUrlId = TimeTextUtils.nullToEmpty(tmpObj.optString("avatarurl_id"));
                    pinData.commentList.add(comment);
                }
                photoList.get(photoIndex).commentCount = pinData.commentList.size();
            }
        }
        Log.d(tag, "_parserCommentsData() end.");
    }
    /**
     * Shows or hides the name, intro and EXIF rows on the adapter's primary page. It only logs
     * when the pager or adapter is missing or the current item is past the end of the list.
     */
    private void setExifVisible(boolean show) {
		if (null != viewPager && pagerAdapter != null) {
			if (viewPager.getCurrentItem() >= photoList.size()) {
				Log.e(tag, "_showPhotoInfoView failed(viewpager curitem >= mDataList.size)");
			} else {
				pagerAdapter.setExifShow(pagerAdapter.getPrimaryView(), viewPager.getCurrentItem(), show);
			}
		}
		else {
			Log.e(tag, "_hiddenExifLay failed(because mViewPager is null or mViewPagerAdapter is null)");
		}
    }
    /**
     * Cancels any pending timer and task, then schedules a single run after 5000 ms. Calling it
     * again while a run is pending leaves only the new one. The task runs on the Timer's thread,
     * so it posts code 7 instead of touching views.
     */
    private void restartHideTimer() {
		if (hideTimer != null) {
			hideTimer.cancel();
			hideTimer = null;
		}
		if (hideTask != null) {
			hideTask.cancel();
			hideTask = null;
		}
		hideTimer = new Timer();
		hideTask = new TimerTask() {
			@Override
			public void run() {
			    Message msg = new Message();
			    msg.arg1 = 7;
			    msg.arg2 = photoIndex;
			    messageHandler.sendMessage(msg);
			}
		};
		hideTimer.schedule(hideTask, 5000);
    }
    /**
     * Flips both bars based on whether funcLay is shown. Hiding also hides the page's name, intro
     * and EXIF rows and cancels the timer. Showing restarts the timer, so the bars hide again 5 s
     * later.
     */
    private void toggleTopBar() {
        topNav=(RelativeLayout)findViewById(R.id.top_nav);
	    if (funcLay.isShown()) {
		    // hide top bar
		    Animation animation =  AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
		    funcLay.startAnimation(animation);
		    funcLay.setVisibility(View.GONE);
		    topNav.startAnimation(animation);
		    topNav.setVisibility(View.GONE);
		    setExifVisible(false);
			if (hideTimer != null) {
				hideTimer.cancel();
				hideTimer = null;
			}
			if (hideTask != null) {
				hideTask.cancel();
				hideTask = null;
			}
		}
		else {
		    // show top bar
		    Animation animation =  AnimationUtils.loadAnimation(this, R.anim.abc_fade_in);
		    funcLay.startAnimation(animation);
		    funcLay.setVisibility(View.VISIBLE);
		    topNav.startAnimation(animation);
		    topNav.setVisibility(View.VISIBLE);
		    setExifVisible(true);
	        restartHideTimer();
		}    
    }
    /**
     * Refreshes the counters and button states from currentPhoto after updateTopView sets
     * visibility. A likeCount above 999 shows "999+": 1000 gives "999+" and 999 gives "999". Each
     * drawable gets 32×32 bounds because setCompoundDrawables draws only with bounds set.
     */
    private void updateView() {
        updateTopView();
        if (currentPhoto.likeCount>999)
        	greatNumText.setText(String.valueOf("999+"));
        else
            greatNumText.setText(String.valueOf(currentPhoto.likeCount));
        collectNumText.setText(String.valueOf(currentPhoto.isCollect));
        commentNumText.setText(String.valueOf(currentPhoto.commentList.size()));
        if (currentPhoto.isLike == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.great_l);
            drawable.setBounds(0, 0, 32, 32);
            greatText.setCompoundDrawables(drawable , null , null , null);
            // Like wording applies only when fromAlbum is not 1 and friendJoin is false; otherwise
            // the vote wording is used.
            if(fixedMode != fromAlbum && !friendJoin){
	    	    greatText.setText(getString(R.string.has_liked));
            }
            else {
	    	    greatText.setText(getString(R.string.voted));
            }
        }
        else {
            Drawable drawable = getResources().getDrawable(R.drawable.great_n);
            drawable.setBounds(0, 0, 32, 32);
            greatText.setCompoundDrawables(drawable , null , null , null);
            if(fixedMode != fromAlbum && !friendJoin){
		        greatText.setText(getString(R.string.like));
            }
            else {
		        greatText.setText(getString(R.string.vote));
            }
        }
        if (currentPhoto.isCollect == 1) {
            Drawable drawable = getResources().getDrawable(R.drawable.collect_l);
            drawable.setBounds(0, 0, 32, 32);
            collectText.setCompoundDrawables(drawable , null , null , null);
            collectText.setText(getString(R.string.has_collected));
        }
        else {
            Drawable drawable = getResources().getDrawable(R.drawable.collect_n);
            drawable.setBounds(0, 0, 32, 32);
            collectText.setCompoundDrawables(drawable , null , null , null);
            collectText.setText(getString(R.string.collect));
        }
        Log.d(tag, "_updateView() end.");
    }
	/**
	 * Chooses which action buttons, dividers and bar_right show. myPin is true when the logged-in
	 * user's uid equals the creator id. In the non-album branch, fromPin hides the like button. In
	 * the album branch, raceVisible hides it, and the user's own photo can set deleteFlag.
	 */
	private void updateTopView(){   
	    	  Log.d(tag, "_updateTopView() start.");
	    	  FrameLayout isReportFragment = (FrameLayout) findViewById(R.id.bar_right);
	            boolean myPin=false;
	            // Logged out (null user info) leaves myPin false. createUser.id must be non-null
	            // here; parsePinData stores empty text instead of null.
	            if (SaituApplication.getInstance().getUserInfo() != null && currentPhoto.createUser.id.equals(SaituApplication.getInstance().getUserInfo().uid)) {
	                myPin=true;
	            }
	        	if(fixedMode != fromAlbum && !friendJoin){
                    if (myPin == true) {
                        if (fromPin) {
        	                layoutGreat.setVisibility(View.GONE);
	                        isReportFragment.setVisibility(View.GONE);
		                    funcLineLeft.setVisibility(View.GONE);
                        }
                        else {
        	                layoutGreat.setVisibility(View.VISIBLE);
	                        isReportFragment.setVisibility(View.VISIBLE);
		                    funcLineLeft.setVisibility(View.VISIBLE);
                        }
	                    layoutCollect.setVisibility(View.VISIBLE);
		                funcLineMiddle.setVisibility(View.VISIBLE);
    	            }
                    else {
                        if (fromPin) {
        	                layoutGreat.setVisibility(View.GONE);
		                    funcLineLeft.setVisibility(View.GONE);
                        }
                        else {
        	                layoutGreat.setVisibility(View.VISIBLE);
		                    funcLineLeft.setVisibility(View.VISIBLE);
                        }
	                    layoutCollect.setVisibility(View.VISIBLE);
		                funcLineMiddle.setVisibility(View.VISIBLE);
	                    isReportFragment.setVisibility(View.GONE);
                    }
	            	layoutComment.setVisibility(View.VISIBLE);
                }
                else {
                    if (myPin == true) {
	                    // This is overwritten below when raceVisible is true, so bar_right ends up
	                    // shown only for the user's own photo with no race shown.
	                    isReportFragment.setVisibility(View.VISIBLE);
                        if (raceVisible) {
	                	    layoutGreat.setVisibility(View.GONE);
	                        isReportFragment.setVisibility(View.GONE);
		                    layoutCollect.setVisibility(View.VISIBLE);
		                    funcLineMiddle.setVisibility(View.VISIBLE);
		                    funcLineLeft.setVisibility(View.GONE);
                        }
                        else {
	                        layoutGreat.setVisibility(View.VISIBLE);
	                	    layoutCollect.setVisibility(View.VISIBLE);
		                    funcLineMiddle.setVisibility(View.VISIBLE);
                            funcLineLeft.setVisibility(View.VISIBLE);
	                        isReportFragment.setVisibility(View.VISIBLE);
                            if (!createRaceFlag) {
		                    	deleteFlag=true;
	                        }
                        }
                    }
                    else {
	                        isReportFragment.setVisibility(View.GONE);
                        if (raceVisible) {
	                	    layoutGreat.setVisibility(View.GONE);
		                    layoutCollect.setVisibility(View.VISIBLE);
		                    funcLineMiddle.setVisibility(View.VISIBLE);
		                    funcLineLeft.setVisibility(View.GONE);
                        }
                        else {
	                        layoutGreat.setVisibility(View.VISIBLE);
	                        layoutCollect.setVisibility(View.VISIBLE);
		                    funcLineMiddle.setVisibility(View.VISIBLE);
	                        funcLineLeft.setVisibility(View.VISIBLE);
                        }
                    }
                }
	      }
    /**
     * Creates one page per photoList entry from the preview_item layout. Each page view's id is
     * set to its position, which is how onMessage and handleActivityResult look a page up.
     * setPrimaryItem records the page on screen for setExifVisible.
     */
    class ImagePagerAdapter extends PagerAdapter {
    	private OnPhotoTapListener tapListener = null;
        private LayoutInflater inflater = getLayoutInflater();
        private View primaryView = null;
        /**
         * Fills the four EXIF views in the given page and returns the present values joined
         * together; callers only test that result for emptiness. Values that are empty or the
         * literal text "null" are skipped and leave their view untouched. A focal length of "50/1"
         * is cut at the slash to "50" and shown as "50mm"; a slash at index 0 leaves the text as
         * is.
         */
        private String buildExifText(PhotoExifInfo exifInfo, View exifTextLay) {
        	String result = "";
        	TextView tv_focallength = (TextView)exifTextLay.findViewById(R.id.FocalLength);
        	TextView tv_apertue = (TextView)exifTextLay.findViewById(R.id.Aperture);
        	TextView tv_exposuretime = (TextView)exifTextLay.findViewById(R.id.ExposureTime);
        	TextView tv_iso = (TextView)exifTextLay.findViewById(R.id.ISO);
        	if (!TextUtils.isEmpty(exifInfo.focalLength) && !exifInfo.focalLength.equals("null")) {
	        	int index = exifInfo.focalLength.indexOf("/"); 
	        	String s_focallength = exifInfo.focalLength;
	        	if (index > 0 && index < s_focallength.length()) {
	        		s_focallength = s_focallength.substring(0, index);
	        	}
	        	result += s_focallength;
	        	tv_focallength.setText(s_focallength + "mm");
        	}
        	if (!TextUtils.isEmpty(exifInfo.aperture) && !exifInfo.aperture.equals("null")) {
	        	result += exifInfo.aperture;
	        	tv_apertue.setText("f/" + exifInfo.aperture);
        	}
        	if (!TextUtils.isEmpty(exifInfo.shutter) && !exifInfo.shutter.equals("null")) {
	        	result += exifInfo.shutter;
	        	// The raw shutter value is formatted for display by
	        	// ImageFileUtils.formatShutterSpeed.
	        	tv_exposuretime.setText(ImageFileUtils.formatShutterSpeed(exifInfo.shutter));
	        	Log.d(tag, "_getExifInfo exposuretime:"+exifInfo.shutter);
        	}
        	if (!TextUtils.isEmpty(exifInfo.iso) && !exifInfo.iso.equals("null")) {
	        	result += exifInfo.iso;
	        	tv_iso.setText("ISO-" + exifInfo.iso);
        	}
        	return result;
        }
        public View getPrimaryView() {
			return primaryView;
		}
        /**
         * position must be inside photoList, since get would throw otherwise; setExifVisible
         * checks this first. The EXIF row is hidden when no value is present or when visible is
         * false. The name and intro are each hidden when empty or when visible is false.
         */
        public void setExifShow(View parentView, int position, boolean visible) {
        	if (parentView == null) {
		    	Log.e(tag, " setExifShow falied (beause parentView is null)");
        		return;
        	}
        	if (photoList.get(position) == null) {
		    	Log.e(tag, " setExifShow falied (beause mDataList.get(position) is null, position:"+position + ")");
        		return;
        	}
        	String exifString = buildExifText(photoList.get(position).exifInfo, parentView);
		    LinearLayout exifLay = (LinearLayout)parentView.findViewById(R.id.exif_info_lay);
		    if (TextUtils.isEmpty(exifString) || !visible) {
				exifLay.setVisibility(View.GONE);
		    }
		    else {
		    	exifLay.setVisibility(View.VISIBLE);
		    } 
		    // The page's name and intro views are stored in the activity fields, so later results
		    // write to the page handled last.
		    photoNameText = (TextView) parentView.findViewById(R.id.photoName);
		    if (photoList.get(position)!=null)
		    photoNameText.setText(photoList.get(position).name);
		    if (TextUtils.isEmpty(photoList.get(position).name)|| !visible) {
		    	photoNameText.setVisibility(View.GONE);
		    }
		    else {
		    	photoNameText.setVisibility(View.VISIBLE);
		    }
		    introText= (TextView) parentView.findViewById(R.id.textIntroduce);
		    introText.setText(photoList.get(position).description);
		    if (TextUtils.isEmpty(photoList.get(position).description)|| !visible) {
		    	introText.setVisibility(View.GONE);
		    }
		    else {
		    	introText.setVisibility(View.VISIBLE);
		    }
		    
		    if (updatedPhoto != null) {
		    	currentPhoto = updatedPhoto;
			    photoNameText.setText(currentPhoto.name);
			    introText.setText(currentPhoto.description);
			    if (TextUtils.isEmpty(currentPhoto.name) || !visible) {
			    	photoNameText.setVisibility(View.GONE);
			    } else {
			    	photoNameText.setVisibility(View.VISIBLE);
			    }
			    if (TextUtils.isEmpty(currentPhoto.description) || !visible) {
			    	introText.setVisibility(View.GONE);
			    } else {
			    	introText.setVisibility(View.VISIBLE);
			    }
		    }
        }
    	public void setTapListener(OnPhotoTapListener tapListener) {
    		this.tapListener = tapListener;
    	}
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
        @Override
        public void finishUpdate(View container) {
        }
        @Override
        public int getCount() {
            return photoList.size();
        }
        /**
         * Inflates a page, starts loading its images, routes taps to tapListener, shows its text
         * rows, and inserts it at child index 0. The comment count view is filled but hidden, and
         * the info row starts invisible.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View imageLayout = inflater.inflate(R.layout.preview_item, container, false);
            // Page id = position, which onMessage and handleActivityResult rely on when they call
            // findViewById.
            imageLayout.setId(position);
            final ProgressBar progressBar = (ProgressBar) imageLayout.findViewById(R.id.loading);
            final PhotoPreview imageView = (PhotoPreview) imageLayout.findViewById(R.id.imagePreview);
            final TextView spinner=(TextView)imageLayout.findViewById(R.id.progressText);
            final ImageView thumnailView = (ImageView) imageLayout.findViewById(R.id.imageThumnail);
            // While loading, the thumbnail and the progress views show and the zoom view is
            // hidden; completion swaps them. An out-of-memory failure clears the memory cache.
            // After any failure or cancel the progress views go away, but the thumbnail stays in
            // place.
            com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener = new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					progressBar.setVisibility(View.GONE);
					spinner.setVisibility(View.GONE);
					thumnailView.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
                @Override
                public void onLoadingStarted(String arg0, View arg1) {
                	progressBar.setVisibility(View.VISIBLE);
                	spinner.setVisibility(View.VISIBLE);
                	thumnailView.setVisibility(View.VISIBLE);
                	imageView.setVisibility(View.GONE);
                }
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						com.nostra13.universalimageloader.core.assist.FailReason arg2) {
					switch (arg2.getType()) {
					case OUT_OF_MEMORY:
						ImageLoader.getInstance().clearMemoryCache();
						break;
					}
					progressBar.setVisibility(View.GONE);
                	spinner.setVisibility(View.GONE);
				}
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					progressBar.setVisibility(View.GONE);
                	spinner.setVisibility(View.GONE);
				}
            };
            
            com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener progressListener = new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String s, View view, int loaded, int total) {
                	// Integer percentage: 512 of 2048 bytes gives 512*100/2048 = 25, shown as
                	// "25%". It updates only while the progress bar is visible.
                	if (progressBar.isShown()) {
                		spinner.setVisibility(View.VISIBLE);
                		spinner.setText(String.format("%d%%", loaded * 100 / total));
                	}
                }
            };
            imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
	                if (tapListener != null) {
						tapListener.onPhotoTap(view, x, y);
	                }
				}
			});
            imageView.setOnViewTapListener(new OnViewTapListener() {
				@Override
				public void onViewTap(View view, float x, float y) {
	                if (tapListener != null) {
						tapListener.onPhotoTap(view, x, y);
	                }
				}
			});
            // Source type 0 loads the thumbnail URL first, then the full photo. Any other type
            // loads only the full image, from the path BitmapUtils.getPathAfterHash takes out of
            // photoUrl.
            if(photoList.get(position).sourceType == 0){
            	ImageLoader.getInstance().displayImage(photoList.get(position).thumbnailUrl,
                        thumnailView, displayOptions);
            	ImageLoader.getInstance().displayImage(photoList.get(position).photoUrl,
                        imageView, displayOptions, listener,progressListener);
            }
            else{
            	ImageLoader.getInstance().displayImage(BitmapUtils.getPathAfterHash(photoList.get(position).photoUrl),
                        imageView, displayOptions, listener,progressListener);
            }
            
            // Stays registered for every layout pass, but only the first pass that sees
            // statusBarHeight at 0 measures it, from the top of the visible display frame.
            imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (statusBarHeight==0) {
		            	Rect frame = new Rect();
		            	getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		            	statusBarHeight = frame.top;
					}
		        }
            });
            // New pages always start with their text rows shown, whatever the bars are doing.
            setExifShow(imageLayout, position, true);
            final TextView textComment = (TextView)imageLayout.findViewById(R.id.textComment);
            if(fromAlbum == 1 || friendJoin)
                textComment.setVisibility(View.GONE);
            else
                textComment.setVisibility(View.VISIBLE);
            textComment.setVisibility(View.GONE);
            if(photoList.get(position).commentCount >= 0)
            	textComment.setText(String.valueOf(photoList.get(position).commentCount));
            textComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PreviewPage.this, CommentPage.class);
					intent.putExtra("pinId", photoList.get(position).id);
					startWindowForResult(intent, 1, false);
				}
			});
            LinearLayout infoLay = (LinearLayout)imageLayout.findViewById(R.id.layoutInfo);
            // Kept INVISIBLE rather than GONE so the layout keeps its space; the code-2 message
            // fades it in.
            infoLay.setVisibility(View.INVISIBLE);
            ((ViewPager) container).addView(imageLayout, 0);
            return imageLayout;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself.
            return view.equals(object);
        }
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
        @Override
        public Parcelable saveState() {
            // Nothing is saved, and restoreState ignores what it gets.
            return null;
        }
        @Override
        public void setPrimaryItem(ViewGroup container, int position,
                                   Object object) {
            // Called by the pager for the page on screen. setExifVisible acts on this view.
            primaryView = (View) object;
        }
        @Override
        public void startUpdate(View container) {
        }
    }    
	/**
	 * Cancels the hide timer and task so no code-7 message is queued once the page is released.
	 */
	@Override
	protected void releaseResources() {
	      Log.d(tag, "_finish() start.");
	      if (hideTimer != null) {
	    	  hideTimer.cancel();
	    	  hideTimer = null;
	      }
	      if (hideTask != null) {
	    	  hideTask.cancel();
	    	  hideTask = null;
	      }
	      Log.d(tag, "_finish() end.");		
	}
	/**
	 * Does nothing when data is null. The checks below run one after another, so one result can
	 * match more than one.
	 */
	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
	      Log.d(tag, "_onWindowResult() start.");
	      if (data != null) {
				// Result 20 carries an edited photo as JSON; its name and description show at once.
				if (resultCode == DefUtil.UPDATA_PHOTO_SUCCEED) {
					String json = data.getStringExtra("updataPhoto");
					// Parsed with Gson from the "updataPhoto" extra. photoNameText and introText
					// are written directly, so setExifShow must already have run for some page.
					updatedPhoto = new Gson().fromJson(json, new TypeToken<PinData>() {}.getType());
					
		    		photoNameText.setText(updatedPhoto.name);
					if (TextUtils.isEmpty(updatedPhoto.name)) {
						photoNameText.setVisibility(View.GONE);
					} else {
						photoNameText.setVisibility(View.VISIBLE);
					}

					introText.setText(updatedPhoto.description);
					if (TextUtils.isEmpty(updatedPhoto.description)) {
						introText.setVisibility(View.GONE);
					} else {
						introText.setVisibility(View.VISIBLE);
					}
				}
	    	  // Hands the current photo's full and thumbnail URLs back with the same code, then
	    	  // closes.
	    	  if (resultCode == DefUtil.ALBUM_PAGE_SET_COVER) {
		    	  Intent intent = new Intent();
		    	  intent.setClassName(this, PreviewPage.class.getSimpleName());
		    	  intent.putExtra("mPhotoUrl", currentPhoto.photoUrl);
		    	  intent.putExtra("mPhotoUrlThumnail", currentPhoto.thumbnailUrl);
		    	  setResult(DefUtil.ALBUM_PAGE_SET_COVER, intent);
		    	  closeWindow(true);	    		  
	    	  }
	    	  // Request code 3 is the edit page started from the top bar. A delete passes the
	    	  // photo id back as DEL_SUCCEED and closes. Otherwise the new name and description go
	    	  // into currentPhoto, photoModified is set, and the adapter is notified.
	    	  if (requestCode == 3) {
		    	  boolean isDelete = data.getBooleanExtra("IsDelete", false);
		    	  if (isDelete) {
			    	  Intent intent = new Intent();
			    	  intent.setClassName(this, PreviewPage.class.getSimpleName());
			    	  intent.putExtra("isdelete", isDelete);
			    	  intent.putExtra("photoid", currentPhoto.id);
			    	  setResult(DefUtil.DEL_SUCCEED, intent);
			    	  closeWindow(true);
		    	  }
		    	  else {
					currentPhoto.description = data.getStringExtra("PhotoInfo");
					currentPhoto.name = data.getStringExtra("PhotoName");
					// The edit now lives in currentPhoto; a kept copy would replace the photo that
					// is shown after a swipe.
					updatedPhoto = null;
					photoModified = true;
					if (pagerAdapter != null) {
						pagerAdapter.notifyDataSetChanged();
					}
				}
	    	  }
	    	  // -1 means no count was returned. Any other value is written to the current page's
	    	  // comment view, found through its position id, and to that photo's commentCount.
	    	  int commentCount = data.getIntExtra("CommentCount", -1);
	    	  if (commentCount != -1) {
					TextView tv_commentcount = (TextView)(viewPager.findViewById(viewPager.getCurrentItem()).findViewById(R.id.textComment));
					tv_commentcount.setText(String.valueOf(commentCount));
					photoList.get(viewPager.getCurrentItem()).commentCount = commentCount;
	    	  }
	      }
	      Log.d(tag, "_onWindowResult() end.");
	}
	/**
	 * Reads the mode flags and the photo list from the intent. An index of -1 closes the page.
	 * Otherwise it may start detail and comment requests, then calls initView, initTopBar and
	 * updateView in that order, because updateView uses views that initView and updateTopView look
	 * up.
	 */
	@Override
	protected void initPage(Bundle b) {
      Intent intent = getIntent();
      if (intent != null) {
    	  board = new Gson().fromJson(intent.getStringExtra("in_board_data"), BoardDetail.class);
    	  createRaceFlag = intent.getBooleanExtra("create_tiny_race_flag", false);
    	  boardRelation = intent.getIntExtra("boardrelation", 0);
		  fromPin=intent.getBooleanExtra("isPinFragment", false);
	      photoIndex = intent.getIntExtra("index", -1);
	      fromAlbum=intent.getIntExtra("intentalbumphotofrom",0);
          friendJoin=intent.getBooleanExtra("friendJoinMsg", false);
          if (fromAlbum==1||friendJoin) {
        	  raceVisible=intent.getBooleanExtra("intentraceisvisible",false);
          }
	      // The list is rebuilt from the "list" extra with Gson, replacing the empty list made
	      // when the field was declared.
	      photoList = new Gson().fromJson(intent.getStringExtra("list"), new TypeToken<ArrayList<PinData>>() {}.getType());
	      if (photoIndex == -1) {
		      Log.e(tag, "mPhotoIndex is -1(invalid)");
		      closeWindow(true);
	      }
	      else {
			PinData data;
			if (photoIndex>= 0 && photoIndex < photoList.size()) {
				data = photoList.get(photoIndex);
				currentPhoto = data;
			}
	    	// && binds tighter than ||, so this reads (id not empty AND not loaded) OR friendJoin.
	    	// With friendJoin true, both requests are sent even for a photo that is already
	    	// loaded.
	    	if (!TextUtils.isEmpty(currentPhoto.id) && !currentPhoto.isDetailLoaded||friendJoin) {
	    		requestPhotoInfo(currentPhoto.id, photoIndex);
	    		requestComments(currentPhoto.id, photoIndex);
			}
	    	initView();
	    	initTopBar();
	    	updateView();
	      }
	    }
	}
	/**
	 * Wires the left button to close the page and the right text as an edit button. bar_right is
	 * hidden here; updateTopView may show it again.
	 */
	private void initTopBar() {
		topNav=(RelativeLayout)findViewById(R.id.top_nav);
		TextView middleText = (TextView)findViewById(R.id.middle_text);
		LinearLayout leftLay = (LinearLayout)findViewById(R.id.left_lay);
		leftLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// currentPhoto goes back as JSON, but setResult(5) is called only after an edit
				// changed something. Otherwise the page closes without setting a result here.
				Intent intent = new Intent();
				intent.putExtra("modifyPhoto", new Gson().toJson(currentPhoto));
				if (photoModified) {
					setResult(5, intent);
				}
				closeWindow(true);
			}
		});
		FrameLayout bar_right = (FrameLayout) findViewById(R.id.bar_right);
		bar_right.setVisibility(View.GONE);
		TextView right_text = (TextView)findViewById(R.id.right_text);
		right_text.setText(getString(R.string.edit));
		right_text.setVisibility(View.VISIBLE);
		right_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts PhotoEditPage with request code 3 and passes the board, mode flags,
				// deleteFlag and the photo. A pending updatedPhoto first replaces currentPhoto, so
				// the edit starts from the latest edited values.
				Gson gson = new Gson();
				Intent intent = new Intent(PreviewPage.this, PhotoEditPage.class);
				intent.putExtra("in_board_data", new Gson().toJson(board));
				intent.putExtra("intentalbumphotofrom", fromAlbum);
				intent.putExtra("create_tiny_race_flag", createRaceFlag);
				intent.putExtra("deleteFlag", deleteFlag);
				if (updatedPhoto != null) {
					currentPhoto = updatedPhoto;
				}
				intent.putExtra("intentkeyphotodata", gson.toJson(currentPhoto));
				intent.putExtra("boardrelation", boardRelation);
				startWindowForResult(intent, 3, true);
			}
		});
	}
	/**
	 * Back: if the pager moved off the starting index, photoIndex is synced and
	 * PhotoDetailPage.needRefresh is set. The page then returns the photo like the left button
	 * does and closes. Other keys return false so they get their default handling.
	 */
	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		Log.d(tag, "_onKeyDown() start.");
		boolean result = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK: {
				// curIndex in viewpager
				int curIndex = viewPager.getCurrentItem();
				if (curIndex != photoIndex) {
					photoIndex = curIndex;
					PhotoDetailPage.needRefresh = true;
				}
				Intent intent = new Intent();
				intent.putExtra("modifyPhoto", new Gson().toJson(currentPhoto));
				if (photoModified) {
					setResult(5, intent);
				}
				closeWindow(true);
				break;
			}
			default: {
				result = false;
				break;
			}
		}
		Log.d(tag,  "_onKeyDown() end");
		return result;
	}
	/**
	 * Nothing runs for a null message or while the activity is finishing, so replies that arrive
	 * after closing change nothing.
	 */
	@Override
	protected void onMessage(Message msg) {
      Log.d(tag, "_onMessage() start.");
      if (msg == null || isFinishing()) {
    	  Log.d(tag, "_onMessage() end.");
    	  return;
      }
      final int what = msg.arg1;
      switch (what) {
      	// Acts only if arg2 is still the current page and that page's view exists. The info row
      	// fades in over 500 ms and becomes VISIBLE when the fade ends. A loaded photo shows the
      	// action bar and refreshes; an unloaded one hides the bar and requests details and
      	// comments when it has an id.
      	case 2: {
	        final int pos = msg.arg2;
	        if (viewPager.getCurrentItem() == pos) {
	        	photoIndex = pos;
				View imageLayout = viewPager.findViewById(pos);
			    if (imageLayout != null) {
			    	final LinearLayout infoLay = (LinearLayout)imageLayout.findViewById(R.id.layoutInfo);
		        	Animation alpha = new AlphaAnimation(0.0f, 1.0f);
		        	alpha.setDuration(500);
					if (!infoLay.isShown())
						infoLay.startAnimation(alpha);
								 
					alpha.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									infoLay.setVisibility(View.VISIBLE);
									 
								}
							});
				    currentPhoto = photoList.get(pos);
				    if (currentPhoto.isDetailLoaded) {
				    	if (!funcLay.isShown()) {
						    Animation animation =  AnimationUtils.loadAnimation(PreviewPage.this, R.anim.abc_fade_in);
						    funcLay.startAnimation(animation);
						    funcLay.setVisibility(View.VISIBLE);
				    	}
					    updateView();
				    }
				    else {
				    	if (funcLay.isShown()) {
					        Animation animation =  AnimationUtils.loadAnimation(PreviewPage.this, R.anim.abc_fade_out);
					        funcLay.startAnimation(animation);
				    	}
					    funcLay.setVisibility(View.INVISIBLE);
						if (currentPhoto.id!=null && currentPhoto.id.length()>0) {
							requestPhotoInfo(currentPhoto.id, pos);
							requestComments(currentPhoto.id, pos);
						}
				    }
			    }
			    else {
			    	return;
			    }
	    	}    
	        break;
		}
        // Details arrived: refresh the buttons and counters, and show the text rows of the page on
        // screen.
        case 3: {
    		updateView();
    		setExifVisible(true); 	
    		break;
	    }
        // The pending flag for the action's pair is cleared first on both success and failure, so
        // the next tap is accepted. On success the state changes locally without a new fetch.
        // Unlike and uncollect floor at zero: a likeCount of 0 goes to -1 and is reset to 0.
        case 4: {
	        final int action = msg.arg2;
	        final int res = (Integer)msg.obj;
            switch (action) {
                case ACTION_PIN_LIKE:
                case ACTION_PIN_UNLIKE:
                    greatPending = false;
                    break;
                case ACTION_PIN_COLLECT:
                case ACTION_PIN_UNCOLLECT:
                    collectPending = false;
                    break;
            }
	        String text = "";
	        if (res > 0) {
	            switch (action) {
	                case ACTION_PIN_LIKE: {
			    		if (fixedMode == fromAlbum || friendJoin) {			    		                			
			    			text = "已投票";
			    		} else {
	                        text = "已点赞";
			    		}
	                    currentPhoto.isLike = 1;
	                    currentPhoto.likeCount++;
				    	Drawable drawable = getResources().getDrawable(R.drawable.great_l);
				        drawable.setBounds(0, 0, 32, 32);
				    	greatText.setCompoundDrawables(drawable, null, null, null);
					    if(fixedMode != fromAlbum && !friendJoin){
					    	greatText.setText(getString(R.string.has_liked));
					    }
					    else {
					    	greatText.setText(getString(R.string.voted));
					    }
                        break;
				    }
	                case ACTION_PIN_UNLIKE: {
			    		if (fixedMode == fromAlbum || friendJoin) {				    		                			
			    			text = "已取消投票";
	                       	
			    		} else {
	                        text = "已取消赞";
			    		}
	                    currentPhoto.isLike = 0;
	                    currentPhoto.likeCount--;
	                    if (currentPhoto.likeCount < 0) {
	                        currentPhoto.likeCount = 0;
	                    }
					    Drawable drawable = getResources().getDrawable(R.drawable.great_n);
					    drawable.setBounds(0, 0, 32, 32);
					    greatText.setCompoundDrawables(drawable , null , null , null);
					    if(fixedMode != fromAlbum && !friendJoin){
						    greatText.setText(getString(R.string.like));			
					    }
					    else {
						    greatText.setText(getString(R.string.vote));		
					    }
                        break;
				    }
				    case ACTION_PIN_COLLECT: {
					    Drawable drawable = getResources().getDrawable(R.drawable.collect_l);
					    drawable.setBounds(0, 0, 32, 32);
					    text = "已收藏";
					    currentPhoto.isCollect = 1;
					    currentPhoto.collectCount++;
					    collectText.setCompoundDrawables(drawable , null , null , null);
					    collectText.setText(getString(R.string.has_collected));                    
                        break;
                    }
                    case ACTION_PIN_UNCOLLECT: {
					    Drawable drawable = getResources().getDrawable(R.drawable.collect_n);
					    drawable.setBounds(0, 0, 32, 32);
					    text = "已取消收藏";
					    currentPhoto.isCollect = 0;
					    currentPhoto.collectCount--;
	                    if (currentPhoto.collectCount < 0) {
	                        currentPhoto.collectCount = 0;
	                    }
					    collectText.setCompoundDrawables(drawable , null , null , null);
					    collectText.setText(getString(R.string.collect));
                        break;
                    }
		        }
		        // Both counters are rewritten from the local values after any successful action.
		        greatNumText.setText(String.valueOf(currentPhoto.likeCount));
		        collectNumText.setText(String.valueOf(currentPhoto.collectCount));
	        } else {
	        	text = "";
	            switch (action) {
	                case ACTION_PIN_LIKE: {		        		             	
	                	text = "赞失败";
                    	break;
		            }
			        case ACTION_PIN_UNLIKE: {		        		            	
	                	text = "取消赞失败";
                    	break;
                    }
			        case ACTION_PIN_COLLECT: {
	                	text = "收藏失败";
                    	break;
                    }
			        case ACTION_PIN_UNCOLLECT: { 
	                	text = "取消收藏失败";
                    	break;
                    }
	            }
	        }
	        // A toast shows for both success and failure. An action code outside the four leaves
	        // empty text.
	        Toast.makeText(PreviewPage.this, text, Toast.LENGTH_SHORT).show();
	        break;
	    }
	    // Comments loaded: the count shown is the size of currentPhoto's comment list, which
	    // requestComments had cleared.
	    case 6: {
	    	if (commentNumText != null) {
	            commentNumText.setText(String.valueOf(currentPhoto.commentList.size()));
	    	}
	        break;
	    }
	    // The auto-hide timer fired. The bars are hidden only if they are still shown; the timer's
	    // single run is already used up, so there is nothing to cancel. arg2 is not read.
	    case 7: {
	      if (funcLay.isShown()) {
	        if (viewPager != null) {
		    	// hide top bar
			    Animation animation =  AnimationUtils.loadAnimation(this, R.anim.abc_fade_out);
			    funcLay.startAnimation(animation);
			    funcLay.setVisibility(View.GONE);
			    topNav=(RelativeLayout)findViewById(R.id.top_nav);
			    topNav.startAnimation(animation);
			    topNav.setVisibility(View.GONE);
			    setExifVisible(false);			    
			    }
	        }
		break;
	    }
      }
      Log.d(tag, "_onMessage() end.");
	}
	/**
	 * Resume does no refresh here; it only logs.
	 */
	@Override
	protected void refreshOnResume() {
	    Log.d(tag, "_resume() start."); 
	    Log.d(tag, "_resume() end.");
	}
}
