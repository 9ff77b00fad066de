/*
 * Fetches the signed-in user's messages from the server, stores them through MsgDatabase and turns
 * them into system notifications. There are two paths. getMsg posts MSG_GET to mHandler;
 * ParserResult then fills mMsgList, and updateMsg stores it, broadcasts ACTION_MESSAGE_NUM and
 * calls showMsgNotification. getMsgUpdate posts MSG_UPDATE; ParserUpdate parses board and virtual
 * pin updates, stores them with insertUpdate and calls showMsgNotificationUpdate. Three
 * Notification objects keep their own number counters, which build up across batches until the
 * set*Number methods reset them. Initlliaze must run before a MSG_GET result is handled, because
 * that path uses mMsgList and mContext.
 */
package com.cysanix.pai.saitu.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.SaituActivity;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.VirtualPinPage;
import com.cysanix.pai.saitu.app.mine.MessageCommentPage;
import com.cysanix.pai.saitu.app.mine.MessageFollowPage;
import com.cysanix.pai.saitu.app.mine.MessageJointApplyPage;
import com.cysanix.pai.saitu.app.mine.MessageLikePage;
import com.cysanix.pai.saitu.app.mine.MessageVirtualPinPage;
import com.cysanix.pai.saitu.data.AlbumData;
import com.cysanix.pai.saitu.data.CommentData;
import com.cysanix.pai.saitu.data.FeedBackData;
import com.cysanix.pai.saitu.data.MsgData;
import com.cysanix.pai.saitu.data.PhotoData;
import com.cysanix.pai.saitu.data.UserData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.database.MsgDatabase;
import com.cysanix.pai.saitu.network.HttpPostAsyncCallback;
import com.cysanix.pai.saitu.network.ParserMsgGet;
import com.cysanix.pai.saitu.network.ParserMsgUpdate;
import com.cysanix.pai.saitu.utils.BitmapUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageSingleton {

	private final String TAG = MessageSingleton.class.getSimpleName();
	/**
	 * Gates every logD call, including the full Gson dumps of each parsed message.
	 */
	private boolean mDebug = true;
	
	/**
	 * Extra put as true on every tap intent, so the opened activity can tell that it was started
	 * from one of these notifications.
	 */
	public final static String INTENT_NOTIFICATION = "notification";
	/**
	 * Extra set when the grouped general-message notification opens SaituActivity instead of a
	 * specific page.
	 */
	public final static String INTENT_MSG_GET = "msgGet";
	/**
	 * Extra set when repeated board-update notifications are grouped and open SaituActivity.
	 */
	public final static String INTENT_MSG_UPDATE = "msgUpdate";
	/**
	 * Extra set when virtual pin updates cover more than one distinct pin and
	 * MessageVirtualPinPage is opened.
	 */
	public final static String INTENT_MSG_VIR_PIN_UPDATE = "msgVirPinUpdate";
	/**
	 * What codes for mHandler. MSG_ERROR is posted on network failure but falls into the handler's
	 * default case, so it is dropped.
	 */
	private final int MSG_GET = 1;
	private final int MSG_UPDATE = 2;
	private final int MSG_ERROR = 99;
	
	/**
	 * Polling intervals, all in one unit. setMsgWaitTime compares its argument against these exact
	 * values, and the night value (60 * 60 = 3600) is sixty times the day value.
	 */
	public final long MsgChatWaitTime = 2;
	public final long MsgRunningWaitTime = 20;
	public final long MsgDayWaitTime = 60;
	public final long MsgNightWaitTime = 60 * 60;
	
	private Context mContext = null;
	
	private Notification mNotification = null;
	private Notification mNotificationUpdate = null;
	private Notification mNotificationVirPinUpdate = null;
	/**
	 * Keys are the object ids of virtual pin updates shown since the last reset. Values are always
	 * 0; only the number of distinct keys is read. It is cleared by setNotificaVirPinUpdateNum(0).
	 */
	private Map<String, Integer> mVirPinMap = new HashMap<String, Integer>();
	
	/**
	 * Each kind of notification is posted under a fixed id, so a new post replaces the previous
	 * one of the same kind. The user sees at most one entry per kind.
	 */
	private final int notification_id = 1;
	private final int notificationupdate_id = 2;
	private final int notification_virpin_update_id = 3;
	
	public static MessageSingleton messageInstance = null;
	private boolean mExitMsgThread = false;
	private long mMsgWaitTime = MsgDayWaitTime;
	private Thread mMsgThread = null;
	private List<MsgData> mMsgList = null;
	/**
	 * A virtual pin whose update notifications are skipped, though its broadcast is still sent. It
	 * holds "-1" until setVirtulPinId is called.
	 */
	private String mVirtulPinId = "-1";
	
	private void logD(String info) {
        if (mDebug) {
            Log.d(TAG, TAG + " " + info);
        }
    }
	
	/**
	 * The first call creates the instance, and with it mHandler. mHandler is built with Handler(),
	 * so it binds to the Looper of the thread that makes that first call.
	 */
	public static MessageSingleton getInstance() {
        if (messageInstance == null) {
        	messageInstance = new MessageSingleton();
        }
        return messageInstance;
    }
	

    /**
     * Must be called before any MSG_GET result arrives. Calling it again replaces the pending
     * message list with an empty one.
     */
    public void Initlliaze(Context context) {
    	mContext = context;
    	mMsgList = new ArrayList<MsgData>();
    }
	
	public boolean startGetMsg() {
		    
		return true;
	}
	
	public boolean stopGetMsg() {
		
		return true;
	}
	
	/**
	 * Does nothing unless the user is logged in. Whatever thread the callback runs on, the JSON is
	 * handed to mHandler as MSG_UPDATE, so parsing and notifying happen on the handler's thread.
	 * Failures post MSG_ERROR, which is ignored.
	 */
	private void getMsgUpdate() {
    	if (SaituApplication.getInstance().isLogin()) {
	    	ParserMsgUpdate getMsg = new ParserMsgUpdate();
	    	getMsg.start(new HttpPostAsyncCallback() {
				
	    		@Override
	    		public void onData(JSONObject data) {
	    			logD(TAG + data);
	    			Message msg = new Message();
	    			msg.what = MSG_UPDATE;
	    			msg.obj = data;
	    			mHandler.sendMessage(msg);
	    		}
				
	    		@Override
	    		public void onError(Exception error) {
	    			Message msg = new Message();
	    			msg.what = MSG_ERROR;
	    			mHandler.sendMessage(msg);
	    		}
	    	});
    	}
	}
	
	/**
	 * The same shape as getMsgUpdate, but for general messages. Results are posted as MSG_GET.
	 */
	private void getMsg() {
    	if (SaituApplication.getInstance().isLogin()) {
	    	ParserMsgGet getMsg = new ParserMsgGet();
	    	getMsg.start(new HttpPostAsyncCallback() {
				
	    		@Override
	    		public void onData(JSONObject data) {
	    			logD(TAG + data);
	    			Message msg = new Message();
	    			msg.what = MSG_GET;
	    			msg.obj = data;
	    			mHandler.sendMessage(msg);
	    		}
				
	    		@Override
	    		public void onError(Exception error) {
	    			Message msg = new Message();
	    			msg.what = MSG_ERROR;
	    			mHandler.sendMessage(msg);
	    		}
	    	});
    	}
	}
	
	@SuppressLint("HandlerLeak")
	protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_GET:
            	// The order matters: ParserResult refills mMsgList and updateMsg then reads it. If
            	// updateMsg ran first, it would act on the previous batch.
            	ParserResult((JSONObject)msg.obj);
            	updateMsg();
            	break;
            case MSG_UPDATE:
            	ParserUpdate((JSONObject)msg.obj);
            	break;
            default:
            	break;
            }
        }
    };
	
	/**
	 * Copies each key that is present into a new AlbumData; missing keys keep the object's
	 * defaults. A null board gives an empty AlbumData. A JSONException stops parsing and returns
	 * what was filled so far. Pins and joint users are added to the lists already held by the new
	 * AlbumData.
	 */
	private AlbumData ParserBoard(JSONObject board) {
		AlbumData boardData = new AlbumData();
		if (board != null) {
			try {
				if (board.has("BoardId"))
					boardData.mBoardId = board.getString("BoardId");
				if (board.has("BoardAccess"))
					boardData.mBoardAccess = board.getInt("BoardAccess");
				if (board.has("BoardPic"))
					boardData.mBoardPic = board.getString("BoardPic");
				if (board.has("BoardType"))
					boardData.mBoardType = board.getInt("BoardType");
				if (board.has("AuthCode"))
					boardData.mAuthCode = board.getString("AuthCode");
				if (board.has("BoardName"))
					boardData.mBoardName = board.getString("BoardName");
				if (board.has("BoardInfo"))
					boardData.mBoardInfo = board.getString("BoardInfo");
				if (board.has("CreateTime"))
					boardData.mCreateTime = board.getString("CreateTime");
				if (board.has("UpdateTime"))
					boardData.mUpdateTime = board.getString("UpdateTime");
				if (board.has("Relation")) 
					boardData.mRelation = board.getInt("Relation");
				if (board.has("MaxJointerCount"))
					boardData.mMaxJointerCount = board.getInt("MaxJointerCount");
				
				if (board.has("Owner")) {
					JSONObject owner = board.getJSONObject("Owner");
					boardData.mOwnerData = ParserUserData(owner);
				}
				// PinListCount is read before PinList because the count decides how Pin is read.
				if (board.has("PinListCount")) 
					boardData.mPinListCount = board.getInt("PinListCount");
				if (board.has("PinList")) {
					// A count of exactly 1 reads Pin as a single object, and a count above 1 reads
					// it as an array; any other count adds no pins. For example, PinListCount 3
					// with a three-element array adds three PhotoData.
					if (board.getJSONObject("PinList").has("Pin") && boardData.mPinListCount > 1) {
						JSONArray pinArr = board.getJSONObject("PinList").getJSONArray("Pin");
						for (int j = 0 ; j < pinArr.length(); j++) {
							boardData.mPinList.add(ParserPin(pinArr.getJSONObject(j)));
						}
					}else if (board.getJSONObject("PinList").has("Pin") && boardData.mPinListCount == 1) {
						boardData.mPinList.add(ParserPin(board.getJSONObject("PinList").getJSONObject("Pin")));
					}
				}
				
				// Joint users follow the same object-or-array rule, but their count,
				// JointListCount, lives inside JointList itself.
				if (board.has("JointList")) {
					JSONObject jointList = board.getJSONObject("JointList");
					if (jointList.has("JointListCount")) {
						int nJointListCount = jointList.getInt("JointListCount");
						if (jointList.has("User")) {
							if (nJointListCount == 1) {
								boardData.mJointUserList.add(ParserUserData(jointList.getJSONObject("User")));
							} else if (nJointListCount > 1) {
								JSONArray userArr = jointList.getJSONArray("User");
								for (int n = 0; n < userArr.length(); n++) {
									boardData.mJointUserList.add(ParserUserData(userArr.getJSONObject(n)));
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return boardData;
	}
	
	/**
	 * Builds a PhotoData from a pin object; a null pin gives an empty one. Numeric fields arrive
	 * as strings: an empty string becomes 0. A non-numeric PinType is caught locally and parsing
	 * continues. A non-numeric LikedState, LikedCount or CollectedState reaches the outer catch,
	 * which skips every later field, including the comment entry.
	 */
	public PhotoData ParserPin(JSONObject pin) {
		PhotoData pinData = new PhotoData();
		if (pin != null) {
			try {
				if (pin.has("PinId"))
					pinData.mId = pin.getString("PinId");
				if (pin.has("BoardId"))
					pinData.mAlbumId = pin.getString("BoardId");
				if (pin.has("BoardName"))
					pinData.mAlbumName = pin.getString("BoardName");
				if (pin.has("PinType")) {
					try {
						String type = pin.getString("PinType");
						if (TextUtils.isEmpty(type)) {
							pinData.mPinType = 0;
						} else {
							pinData.mPinType = Integer.valueOf(type);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Width and height are taken from the media URL through BitmapUtil rather than
				// from the JSON.
				if (pin.has("PinMedia")) {
					pinData.mPhotoUrl = pin.getString("PinMedia");
					pinData.mWidth = BitmapUtil.getImageWidthFromUrl(pinData.mPhotoUrl);
					pinData.mHeight = BitmapUtil.getImageHeightFromUrl(pinData.mPhotoUrl);
				}
				
				// A missing PinInfo becomes "" rather than staying unset.
				if (pin.has("PinInfo"))
					pinData.mDesc = pin.getString("PinInfo");
				else 
					pinData.mDesc = "";
				if (pin.has("CreateTime"))
					pinData.mCreateTime = pin.getString("CreateTime");
				if (pin.has("UpdateTime"))
					pinData.mUpdateTime = pin.getString("UpdateTime");
				if (pin.has("LikedState")) {
					String linkedstate = pin.getString("LikedState");
					if (TextUtils.isEmpty(linkedstate)) {
						pinData.mLinkState = 0;
					} else {
						pinData.mLinkState = Integer.valueOf(linkedstate);
					}
				}
				if (pin.has("LikedState")) {
					String linkedstate = pin.getString("LikedState");
					if (TextUtils.isEmpty(linkedstate)) {
						pinData.mLinkState = 0;
					} else {
						pinData.mLinkState = Integer.valueOf(linkedstate);
					}
				}
				if (pin.has("LikedCount")) {
					String linkedCount = pin.getString("LikedCount");
					if (TextUtils.isEmpty(linkedCount)) {
						pinData.mLinkedCount = 0;
					} else {
						pinData.mLinkedCount = Integer.valueOf(linkedCount);
					}
				}
				if (pin.has("CollectedState")) {
					String collectedState = pin.getString("CollectedState");
					if (TextUtils.isEmpty(collectedState)) {
						pinData.mCollectState = 0;
					} else {
						pinData.mCollectState = Integer.valueOf(collectedState);
					}
				}
				if (pin.has("Owner")) {
					pinData.mOwner = ParserUserData(pin.getJSONObject("Owner"));
				}
				// A CommentData is created whether or not Comment exists.
				CommentData commentData = new CommentData();
				if (pin.has("Comment")) {
					JSONObject comment = pin.getJSONObject("Comment");
					if (comment.has("CommentId")) {
						commentData.mCommentId = comment.getString("CommentId");
					}
					if (comment.has("CommentInfo")) {
						commentData.mCommentInfo = comment.getString("CommentInfo");
					}
					if (comment.has("CreateTime")) {
						commentData.mCreateTime = comment.getString("CreateTime");
					}
					if (comment.has("UpdateTime")) {
						commentData.mUpdateTime = comment.getString("UpdateTime");
					}
				}
				// Unless an exception came first, each call appends exactly one comment entry to
				// the list, even an empty one when Comment is absent.
				pinData.mCommentList.add(commentData);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pinData;
	}
	
	/**
	 * Plain keys are read first and the Owner-prefixed keys after them, so the Owner variant wins
	 * when both are present. For example, {"UserId":"a","OwnerId":"b"} gives mUserId "b". The same
	 * method therefore reads both user and owner objects. A null user gives an empty UserData.
	 */
	private UserData ParserUserData(JSONObject user) {
		UserData userData = new UserData();
		if (user != null) {
			try {
				if (user.has("UserId")) 
					userData.mUserId = user.getString("UserId");
				if (user.has("UserPic")) 
					userData.mUserPic = user.getString("UserPic");
				if (user.has("UserName"))
					userData.mUserName = user.getString("UserName");
				if (user.has("Nickname"))
					userData.mNickName = user.getString("Nickname");
				if (user.has("OwnerId"))
					userData.mUserId = user.getString("OwnerId");
				if (user.has("OwnerPic"))
					userData.mUserPic = user.getString("OwnerPic");
				if (user.has("OwnerName"))
					userData.mUserName = user.getString("OwnerName");
				if (user.has("OwnerNickname"))
					userData.mNickName = user.getString("OwnerNickname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userData;
	}
	
	/**
	 * msg must not be null. Feedback, Board and Pin are set to null when their keys are absent, so
	 * callers can test whether they are present. A JSONException leaves a partly filled MsgData,
	 * which is still logged and returned.
	 */
	private MsgData ParserMsg(JSONObject msg) {
		MsgData msgData = new MsgData();
		try {
			if (msg.has("MsgId"))
				msgData.mMsgId = msg.getString("MsgId");
			if (msg.has("CreateTime"))
				msgData.mMsgTime = msg.getString("CreateTime");
			if (msg.has("MsgType"))
				msgData.mMsgType = msg.getInt("MsgType");
			if (msg.has("MsgAction"))
				msgData.mMsgAction = msg.getInt("MsgAction");
			if (msg.has("MsgObjectType"))
				msgData.mMsgObjectType = msg.getString("MsgObjectType");
			if (msg.has("MsgObjectId"))
				msgData.mMsgObjectId = msg.getString("MsgObjectId");
			if (msg.has("MsgInfo"))
				msgData.mMsgInfo = msg.getString("MsgInfo");
			
			if (msg.has("Feedback")) {
				FeedBackData feedBackData = new FeedBackData();
				JSONObject feedback = msg.getJSONObject("Feedback");
				if (feedback.has("YES")) 
					feedBackData.YES = feedback.getString("YES");
				if (feedback.has("NO"))
					feedBackData.NO = feedback.getString("NO");
				msgData.mFeedBack = feedBackData;
			} else {
				msgData.mFeedBack = null;
			}
			if (msg.has("ToUser"))
				msgData.mToUser = ParserUserData(msg.getJSONObject("ToUser"));
			if (msg.has("FromUser"))
				msgData.mFromUser = ParserUserData(msg.getJSONObject("FromUser"));
			if (msg.has("Board")) {
				msgData.mBoardData = ParserBoard(msg.getJSONObject("Board"));
			} else {
				msgData.mBoardData = null;
			}
			// The pin goes through the public ParserPin. When the pin has no media URL, the
			// message is rewritten to action 99, which showMsgNotification routes to
			// VirtualPinPage.
			if (msg.has("Pin")) {
				msgData.mPinData = ParserPin(msg.getJSONObject("Pin"));
				// a pin without a picture is handled as action 99
				if (msgData.mPinData != null && TextUtils.isEmpty(msgData.mPinData.mPhotoUrl)) {
					msgData.mMsgAction = 99;
				}
			} else
				msgData.mPinData = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Serializes the whole message on every call, even when logging is off, because the string
		// is built before logD checks mDebug.
		logD(TAG + new Gson().toJson(msgData));
		return msgData;
	}
	
	/**
	 * Replaces the contents of mMsgList with the messages in this response. On null input, a
	 * missing Result or a parse error, the list ends up empty or partly filled. A missing
	 * ResultCode counts as 0, which means success.
	 */
	private void ParserResult(JSONObject msg) {
		logD(" begin pareseResult");
		mMsgList.clear();
		if (msg != null) {
			try {
				JSONObject result = msg.getJSONObject("Result");
				int resultCode = 0;
				if (result.has("ResultCode")) {
					resultCode = result.getInt("ResultCode");
				}
				if (resultCode == 0 && result.has("ListCount")) {
					int listCount = result.getInt("ListCount");
				
					if (result.has("Msg")) {
						// ListCount 1 means Msg is a single object. Any other count, including 0,
						// reads Msg as an array; if Msg is an object there, the JSONException
						// empties the rest of the batch.
						if (listCount == 1) {
							mMsgList.add(ParserMsg(result.getJSONObject("Msg")));
						} else {
							JSONArray listArry = result.getJSONArray("Msg");
							for (int n = 0; n < listArry.length(); n++) {
								mMsgList.add(ParserMsg(listArry.getJSONObject(n)));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		logD(" end result");
	}
	
	/**
	 * Does nothing for an empty batch. Otherwise it inserts the batch and notifies only about the
	 * list that MsgDatabase.insert returns. The ACTION_MESSAGE_NUM broadcast is sent before any
	 * notification is posted.
	 */
	private void updateMsg() {
		logD("begin updateMsg");
		if (mMsgList != null && mMsgList.size() > 0) {
			List<MsgData> msgList = MsgDatabase.getInstance().insert(mMsgList);
			Intent intent=new Intent();  
	        intent.setAction("ACTION_MESSAGE_NUM");  
	        mContext.sendBroadcast(intent); 
	        showMsgNotification(msgList);
		}
		logD("end updateMsg");
	}
	
    /**
     * Every message re-posts the one shared mNotification under notification_id, so only the last
     * message's text stays visible. number counts posts since the last setNotificationNumber call.
     * For example, starting from 0 with three messages: the first opens its own page, the second
     * shows the "more" prompt with 2, and the third shows it with 3.
     */
    private void showMsgNotification(List<MsgData> msgList) {
        logD("showMsgNotification");
        for (int n = 0; n < msgList.size(); n++) {
	        String service = Context.NOTIFICATION_SERVICE;     
	        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(service); 
	        if (mNotification == null) {
	        	mNotification = new Notification();  
	        }
	        int icon = R.drawable.memo;  
	        String tickerText = mContext.getString(R.string.app_name);  
	        long when = System.currentTimeMillis();  
	        mNotification.icon = icon;  
	        mNotification.tickerText = tickerText;  
	        mNotification.when = when;
	        // The flags and defaults are OR'd into the reused object, so auto-cancel and sound
	        // remain set on every later post.
	        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	        mNotification.defaults |= Notification.DEFAULT_SOUND;
	        MsgData msgData = msgList.get(n);
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        String strMessage = msgData.getMsgInfo(1);
	        // With no posts since the last reset, the tap opens the page that matches the message
	        // action. Once earlier posts are pending, it shows a combined prompt and opens
	        // SaituActivity instead.
	        if (mNotification.number <= 0) {
	        	// first notification: open the page for this message type
		        if (msgData.mMsgAction == 10 || msgData.mMsgAction == 12
		        		|| msgData.mMsgAction == 11 || msgData.mMsgAction == 13
		        		|| msgData.mMsgAction == 0 || msgData.mMsgAction == 1
		        		|| msgData.mMsgAction == 2 || msgData.mMsgAction == 3) {
		        	intent.setClass(mContext, MessageJointApplyPage.class);
		        } else if (msgData.mMsgAction == 4)  {
		        	intent.setClass(mContext, MessageFollowPage.class);
		        } else if (msgData.mMsgAction == 6) {
		        	intent.setClass(mContext, MessageLikePage.class);
		        } else if (msgData.mMsgAction == 9 || msgData.mMsgAction == 8) {
		    		intent.setClass(mContext, MessageCommentPage.class);
		        } else if (msgData.mMsgAction == 99) { 
		        	intent.setClass(mContext, VirtualPinPage.class);
		        	intent.putExtra(VirtualPinPage.class.getSimpleName(), new Gson().toJson(msgData.mPinData));
		        }
		        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);  
	        } else {
	        	// number has not been incremented yet, so number + 1 is the total including this
	        	// message.
	        	strMessage = String.format(mContext.getString(R.string.get_message_more_prompt), mNotification.number + 1);
	        	intent.setClass(mContext, SaituActivity.class);
	        	intent.putExtra(INTENT_MSG_GET, true);
	        }
	        
	        // Broadcast when the user dismisses the notification rather than tapping it.
	        Intent notificationIntent = new Intent("ACTION_NOTICATION_GET_CANCEL");
	        PendingIntent deleteIntent = PendingIntent.getBroadcast(mContext, 0,
	        		notificationIntent, 0);
	        mNotification.deleteIntent = deleteIntent;
	        
	        intent.putExtra(INTENT_NOTIFICATION, true);
	        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent, including
	        // ones built in showMsgNotificationUpdate, and replaces its extras. A tap therefore
	        // always carries the latest extras.
	        PendingIntent pendingintent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
	        mNotification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), strMessage, pendingintent);  
	        mNotification.number++;
	        logD("showMsgNotification, the notification number:" + mNotification.number);
	        notificationManager.notify(notification_id,mNotification);  
        }
    }
    
    /**
     * Handles only action 0 (board update) and action 1 (virtual pin update); any other action
     * leads to no broadcast and no notification. Each kind has its own Notification, counter and
     * id. Each kind's broadcast goes out at most once per batch, before its notifications.
     */
    private void showMsgNotificationUpdate(List<MsgData> msgList) {
        logD("showMsgNotificationUpdate");
        boolean sendBroadcastBoardUpdate = false;
        boolean sendBroadcastVirtualPinUpdate = false;
        for (int n = 0; n < msgList.size(); n++) {
        	MsgData msgData = msgList.get(n);
        	if (msgData.mMsgAction == 0) {
        		if (!sendBroadcastBoardUpdate) {
        			sendBroadcastBoardUpdate = true;
        			Intent intent=new Intent();  
        	        intent.setAction("ACTION_MESSAGE_BOARD_UPDATE_NUM");
        	        if (mContext != null) {
        	        	mContext.sendBroadcast(intent);
        	        }
        	        logD("send broadcast:ACTION_MESSAGE_BOARD_UPDATE_NUM");
        		}
        	} else if (msgData.mMsgAction == 1) {
        		if (!sendBroadcastVirtualPinUpdate) {
        			sendBroadcastVirtualPinUpdate = true;
        			Intent intent=new Intent();  
        	        intent.setAction("ACTION_MESSAGE_VIRTUAL_PIN_UPDATE");
        	        if (mContext != null) {
        	        	// The virtual pin broadcast is sent twice: through LocalBroadcastManager
        	        	// for in-process receivers and through the Context for global ones.
        	        	LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	        	        mContext.sendBroadcast(intent);
        	        }
        	        logD("send broadcast:ACTION_MESSAGE_VIRTUAL_PIN_UPDATE");
        		}
        	}
        	// For action 1, mMsgObjectId must not be null. An update for the pin set by
        	// setVirtulPinId still triggers the broadcast above but posts no notification.
        	if (msgData.mMsgAction == 1 && msgData.mMsgObjectId.equals(mVirtulPinId)) {
        		continue;
        	}
	        String service = Context.NOTIFICATION_SERVICE;
	        Notification notification = null;
	        int notificationId = 0;
	        String notificationClickAction = "";
	        // The Notification, id and dismiss action are chosen by action. notification stays
	        // null for other actions, which skips the whole block below.
	        if (msgData.mMsgAction == 0) {
	        	if (mNotificationUpdate == null) {
	        		mNotificationUpdate = new Notification();
	        	}
	        	notification = mNotificationUpdate;
	        	notificationId = notificationupdate_id;
	        	notificationClickAction = "ACTION_NOTICATION_GET_CANCEL";
	        } else if (msgData.mMsgAction == 1) {
	        	if (mNotificationVirPinUpdate == null) {
	        		mNotificationVirPinUpdate = new Notification();
	        	}
	        	notification = mNotificationVirPinUpdate;
	        	notificationId = notification_virpin_update_id;
	        	notificationClickAction = "ACTION_NOTICATION_GET_CANCEL";
	        }
	        
	        if (notification != null) {
		        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(service); 
		        int icon = R.drawable.memo;  
		        String tickerText = mContext.getString(R.string.app_name);  
		        long when = System.currentTimeMillis();  
		        notification.icon = icon;  
		        notification.tickerText = tickerText;  
		        notification.when = when;
		        notification.flags |= Notification.FLAG_AUTO_CANCEL;
		        notification.defaults |= Notification.DEFAULT_SOUND;
		        
		        Intent intent = new Intent(Intent.ACTION_MAIN);
		        intent.addCategory(Intent.CATEGORY_LAUNCHER);
		        String strMessage = msgData.getMsgInfo(2);
		        // The first post of a kind opens the object directly. A board opens AlbumPage with
		        // an AlbumData that carries only its id. A pin opens VirtualPinPage; the same pin
		        // JSON is also saved in BasePreferences under that page's name, and the id is
		        // recorded in mVirPinMap.
		        if (notification.number <= 0) {
			        if (msgData.mMsgAction == 0) {
			        	intent.setClass(mContext, AlbumPage.class);
			            AlbumData boardData = new AlbumData();
			            boardData.mBoardId = msgData.mMsgObjectId;
			            intent.putExtra("in_board_data", new Gson().toJson(boardData));
			        } else if (msgData.mMsgAction == 1) {
			        	intent.setClass(mContext,VirtualPinPage.class);
			            PhotoData pinData = new PhotoData();
			            pinData.mId = msgData.mMsgObjectId;
			            intent.putExtra(VirtualPinPage.class.getSimpleName(), new Gson().toJson(pinData));
			            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			            logD("msgObject" + msgData.mMsgObjectId);
			            
			            BasePreferences preferences = BasePreferences.getInstance();
	        			preferences.setStringData(VirtualPinPage.class.getSimpleName(), new Gson().toJson(pinData));
	        			if (mVirPinMap != null) {
	        				mVirPinMap.put(msgData.mMsgObjectId, 0);
	        			}
			        }  
		        } else {
		        	// Later board updates are grouped into one prompt that opens SaituActivity.
		        	if (msgData.mMsgAction == 0) {
		        		strMessage = String.format(mContext.getString(R.string.update_message_more_prompt), notification.number + 1);
		        		intent.setClass(mContext, SaituActivity.class);
		        		intent.putExtra(INTENT_MSG_UPDATE, true);
		        	} else if (msgData.mMsgAction == 1) {
		        		if (mVirPinMap == null) {
		        			mVirPinMap = new HashMap<String, Integer>();
		        		}
		        		mVirPinMap.put(msgData.mMsgObjectId, 0);
		        		logD("msgObject" + msgData.mMsgObjectId);
		        		if (mVirPinMap.size()<= 1) {
			        		strMessage = String.format(mContext.getString(R.string.virpin_update_message_prompt), 
			        				notification.number + 1);
			        		intent.setClass(mContext,VirtualPinPage.class);
			        		
			        		PhotoData pinData = new PhotoData();
				            pinData.mId = msgData.mMsgObjectId;
				            intent.putExtra(VirtualPinPage.class.getSimpleName(), new Gson().toJson(pinData));
				            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK); 
				            
				            BasePreferences preferences = BasePreferences.getInstance();
		        			preferences.setStringData(VirtualPinPage.class.getSimpleName(), new Gson().toJson(pinData));
		        			
			        		
		        		} else {
			        		strMessage = String.format(mContext.getString(R.string.virpin_update_message_more_prompt), 
			        				mVirPinMap.size(), notification.number + 1);
			        		intent.setClass(mContext, MessageVirtualPinPage.class);
			        		intent.putExtra(INTENT_MSG_VIR_PIN_UPDATE, true);
			        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK); 
		        		}
		        	}
		        }
		        
		        // Both kinds use the same dismiss action string as the general notification.
		        Intent notificationIntent = new Intent(notificationClickAction);
		        PendingIntent deleteIntent = PendingIntent.getBroadcast(mContext, 0,
		        		notificationIntent, 0);
		        notification.deleteIntent = deleteIntent;
		        
		        intent.putExtra(INTENT_NOTIFICATION, true);
		        PendingIntent pendingintent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);  
		        notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), strMessage, pendingintent);  
		        notification.number++;
		        logD("showMsgNotification, the notification number:" + notification.number);
		        notificationManager.notify(notificationId,notification);  
	        }
	        
        }
    }
	
	/**
	 * Unlike ParserResult, it parses into a local list and leaves mMsgList alone. It stores the
	 * list with insertUpdate before notifying, and it passes the whole parsed batch, not a list
	 * returned by the database. The ResultCode and ListCount rules are the same as in
	 * ParserResult.
	 */
	private void ParserUpdate(JSONObject msg) {
		logD(" begin pareseResult");
		if (msg != null) {
			try {
				JSONObject result = msg.getJSONObject("Result");
				int resultCode = 0;
				if (result.has("ResultCode")) {
					resultCode = result.getInt("ResultCode");
				}
				if (resultCode == 0 && result.has("ListCount")) {
					int listCount = result.getInt("ListCount");
				
					if (result.has("Msg")) {
						List<MsgData> msgList = new ArrayList<MsgData>();
						if (listCount == 1) {
							msgList.add(ParserMsgUpdate(result.getJSONObject("Msg")));
						} else {
							JSONArray listArry = result.getJSONArray("Msg");
							for (int n = 0; n < listArry.length(); n++) {
								msgList.add(ParserMsgUpdate(listArry.getJSONObject(n)));
							}
						}
						if (msgList.size() > 0) {
							MsgDatabase.getInstance().insertUpdate(msgList);
							showMsgNotificationUpdate(msgList);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		logD(" end result");
	}
	
	/**
	 * Reads the same header, user and board fields as ParserMsg but skips Feedback and Pin.
	 * mFeedBack and mPinData keep their MsgData defaults, and no action-99 rewrite happens here.
	 */
	private MsgData ParserMsgUpdate(JSONObject msg) {
		MsgData msgData = new MsgData();
		try {
			if (msg.has("MsgId"))
				msgData.mMsgId = msg.getString("MsgId");
			if (msg.has("CreateTime"))
				msgData.mMsgTime = msg.getString("CreateTime");
			if (msg.has("MsgType"))
				msgData.mMsgType = msg.getInt("MsgType");
			if (msg.has("MsgAction"))
				msgData.mMsgAction = msg.getInt("MsgAction");
			if (msg.has("MsgObjectType"))
				msgData.mMsgObjectType = msg.getString("MsgObjectType");
			if (msg.has("MsgObjectId"))
				msgData.mMsgObjectId = msg.getString("MsgObjectId");
			if (msg.has("MsgInfo"))
				msgData.mMsgInfo = msg.getString("MsgInfo");
			
			if (msg.has("ToUser"))
				msgData.mToUser = ParserUserData(msg.getJSONObject("ToUser"));
			if (msg.has("FromUser"))
				msgData.mFromUser = ParserUserData(msg.getJSONObject("FromUser"));
			if (msg.has("Board")) 
				msgData.mBoardData = ParserBoard(msg.getJSONObject("Board"));
			else
				msgData.mBoardData = null;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		logD(new Gson().toJson(msgData));
		return msgData;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	/**
	 * Replaces the Context used for later broadcasts, notifications and resource strings.
	 */
	public void setContext(Context context) {
		mContext = context;
	}
	
	public long getMsgWaitTime() {		
		return mMsgWaitTime;
	}
	/**
	 * Adjusts only the recognized constants; any other value is stored as given. A day request
	 * between 22:00 and 06:59 local time becomes the night value, so at 23:00 it stores 3600. A
	 * night request keeps the current value. startGetMsg is called on moving from night to day,
	 * into chat, or from day or night to running. The decision uses mMsgWaitTime before it is
	 * overwritten.
	 */
	public void setMsgWaitTime(long msgWaitTime) {
		// judge the current time 
		if (msgWaitTime == MsgDayWaitTime) {
			Date date = new Date();
			int hours = date.getHours();
			logD("hours:" + hours);
			if (hours <= 6 || hours >= 22) {
				msgWaitTime = MsgNightWaitTime;
			}
			if (mMsgWaitTime == MsgNightWaitTime) {
				startGetMsg();
			}
		} else if (msgWaitTime == MsgNightWaitTime) {
			if (msgWaitTime != MsgDayWaitTime)
				msgWaitTime = mMsgWaitTime;
		} else if (msgWaitTime == MsgChatWaitTime) {
			if (mMsgWaitTime != MsgChatWaitTime)
				startGetMsg();
		} else if (msgWaitTime == MsgRunningWaitTime) {
			if (mMsgWaitTime == MsgDayWaitTime || mMsgWaitTime == MsgNightWaitTime)
				startGetMsg();
		}
		mMsgWaitTime = msgWaitTime;
	}
	
	/**
	 * Setting 0 makes the next general message post as a first notification that opens its own
	 * page. It has no effect before the first notification exists.
	 */
	public void setNotificationNumber(int number) {
		if (mNotification != null) {
			mNotification.number = number;
		}
	}
	
	public void setNotificationUpdateNumber(int number) {
		if (mNotificationUpdate != null) {
			mNotificationUpdate.number = number;
		}
	}
	
	/**
	 * Besides the counter, passing 0 clears the distinct-pin map, so the next pin update again
	 * opens that pin directly.
	 */
	public void setNotificaVirPinUpdateNum(int number) {
		if (mNotificationVirPinUpdate != null) {
			mNotificationVirPinUpdate.number = number;
		}
		if (number == 0 && mVirPinMap != null ) {
			mVirPinMap.clear();
		}
	}
	
	public String getVirtulPinId() {
		return mVirtulPinId;
	}
	
	/**
	 * Sets the pin whose update notifications are skipped in showMsgNotificationUpdate.
	 */
	public void setVirtulPinId(String virtulPinId) {
		mVirtulPinId = virtulPinId;
	}
}
