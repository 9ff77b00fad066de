/*
 * Keeps the signed-in user's chat data in step with the server and connects to the RongIM service.
 * init must run first: it registers a location provider with RongIM and opens the user and group
 * DAOs, while getInstance alone yields an instance whose DAOs are null. initData drives a login:
 * it requests group members and three contact lists, stores each reply row by row through
 * saveUserInfo, stores the user's groups through saveGroup, then connects with the stored token or
 * fetches one first. Stored users and groups carry the current user's uid in ownerId, and the
 * type, count and group lookups filter by it.
 */
package com.cysanix.pai.saitu.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cysanix.pai.saitu.api.ContactListRequest;
import com.cysanix.pai.saitu.api.MineGroupRequest;
import com.cysanix.pai.saitu.api.NewRctokenRequest;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.UserSearchParser;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.database.DatabaseHelper;
import com.cysanix.pai.saitu.database.IMGroup;
import com.cysanix.pai.saitu.database.IMGroupDao;
import com.cysanix.pai.saitu.database.UserInfo2;
import com.cysanix.pai.saitu.database.UserInfosDao;
import com.cysanix.pai.saitu.util.AppConfig;
import com.cysanix.pai.saitu.util.TimeTextUtils;
import com.cysanix.pai.saitu.utils.DefUtil;

import io.rong.app.ui.activity.SOSOLocationActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatDataManager {
	/**
	 * Single shared instance, replaced on every init call and created without a context by
	 * getInstance when still null.
	 */
	private static ChatDataManager mSelf = null;
	private final String TAG = ChatDataManager.class.getSimpleName();
	private final int TOKEN_MAX_COUNT = 10;
	/**
	 * Counts token refetches after failed connects, shared by both failure callbacks; nothing
	 * resets it, so once it reaches TOKEN_MAX_COUNT (10) this instance makes no further refetch.
	 */
	private int tokenCount = 0;	
	public Context context;
	private SharedPreferences mPrefs;
	private UserInfosDao mUserInfoDao;
	private IMGroupDao mImGroupDao; 
	
	/**
	 * Handed to RongIM in the context constructor; when the chat UI asks for a location it parks
	 * the callback on the singleton and opens the location picker activity.
	 */
	class LocationProviderImpl implements RongIM.LocationProvider{
		@Override
		public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback callback) {
			ChatDataManager.getInstance().setLocationCallback(callback);
	        Intent intent = new Intent(context, SOSOLocationActivity.class);
	        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the supplied context is not an
	        // Activity, which Android otherwise rejects.
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        context.startActivity(intent);
		}
	}
	/**
	 * Callback from the most recent location request; it stays set until the next request replaces
	 * it.
	 */
	private RongIM.LocationProvider.LocationCallback locationCallback;
	
	/**
	 * Leaves context, preferences and both DAOs null; only getInstance uses it, when init has not
	 * run.
	 */
	private ChatDataManager() {
		
	}
	private ChatDataManager(Context context) {
		this.context  = context;
		mSelf = this;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Each init call registers a new provider instance with RongIM.
		RongIM.setLocationProvider(new LocationProviderImpl());
		mUserInfoDao = DatabaseHelper.getInstance(context).getDaoSession().getUserInfosDao();
		mImGroupDao = DatabaseHelper.getInstance(context).getDaoSession().getIMGroupDao();
	}
	
	/**
	 * Not synchronized, so callers should run init before any data method so the DAOs exist.
	 */
	public static ChatDataManager getInstance() {
		if (mSelf == null) {
			mSelf = new ChatDataManager();
		}
		
		return mSelf;
	}
	public static void init(Context context) {
		mSelf = new ChatDataManager(context);
	}
	
	public void setLocationCallback(RongIM.LocationProvider.LocationCallback callback) {
		this.locationCallback = callback;
	}
	
	/**
	 * Stores every group in the "list" array. A group is keyed by its numeric id, so a repeat id
	 * replaces the stored row, and each row is tagged with the current user in ownerId.
	 */
	private void syncMineGroups(){
	//	请求我的群组列表接口 
		
		Log.d(TAG , "getMineGroup start...");
		new MineGroupRequest().start( new RequestCallback() {
			
			@Override
			public void onSuccess(JSONObject data) {
				Log.d(TAG , "getMineGroup ParserGetMineGroup data:" + data);
				// optInt gives 0 when result is missing, so only a positive result stores
				// anything; a failed reply or onError leaves the stored groups untouched.
				if (data != null && data.optInt("result") > 0) {
					if (data != null) {
						JSONArray array = data.optJSONArray("list");
						if (array != null) {
							Log.e(TAG, " start parse groupdata");
							for (int index = 0; index < array.length(); index++) {
								JSONObject groupdata = array.optJSONObject(index);
								if (groupdata != null) {
									IMGroup sg = new IMGroup();
									sg.setCoverUrlThumbnail(TimeTextUtils
											.nullToEmpty(groupdata
													.optString("coverurl_thumbnail")));
									sg.setCreateTime(TimeTextUtils
											.nullToEmpty(groupdata
													.optString("create_time")));

									// The same id feeds both the text group id that getGroup
									// matches and the numeric key; an entry without id gets key 0.
									sg.setGroupId(TimeTextUtils
											.nullToEmpty(groupdata
													.optString("id")));
									sg.setId(groupdata.optLong("id"));
									sg.setName(TimeTextUtils
											.nullToEmpty(groupdata
													.optString("name")));
									sg.setPeopleLimit(TimeTextUtils
											.nullToEmpty(groupdata
													.optString("people_limit")));
									sg.setMemberCount(TimeTextUtils
											.nullToEmpty(groupdata
													.optString("membercount")));

									sg.setOwnerId(SaituApplication.getInstance().getUserData().uid);

									sg.setIsRace(TimeTextUtils
											.nullToEmpty(groupdata
													.optString("is_race")));
								
									ChatDataManager
									.getInstance()
									.saveGroup(
											sg);
								
									}
								}
							}
					}
				}
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		});
		
		
		Log.d(TAG , "getMineGroup end...");	
	}
	
	
	private void connectRongIM() {
		// Connects with the token kept in the user's device field; each failure fetches a new
		// token whose success path calls connectRongIM again, so the two methods loop until a
		// connect succeeds or tokenCount reaches 10.
		RongIM.connect(
				SaituApplication.getInstance().getUserData().device,
				new RongIMClient.ConnectCallback() {

					@Override
					public void onTokenIncorrect() {
						// request a fresh token and reconnect, up to TOKEN_MAX_COUNT times
						if (tokenCount < TOKEN_MAX_COUNT) {
							fetchRongCloudToken();
							tokenCount++;
						} else {
							Log.e(TAG, "RongIM.connect onTokenIncorrect : tokencount("+tokenCount+") >= TOKEN_MAX_COUNT("+TOKEN_MAX_COUNT+")");
						}
					}

					@Override
					public void onSuccess(String userId) {
						RongCloudEvent.getInstance().setOtherListener();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						Log.e(TAG, "RongIM.connect :" + errorCode.toString());
						// Any connect error is treated like a bad token and spends one of the same
						// ten retries.
						if (tokenCount < TOKEN_MAX_COUNT) {
							fetchRongCloudToken();
							tokenCount++;
						} else {
							Log.e(TAG, "RongIM.connect onTokenIncorrect : tokencount("+tokenCount+") >= TOKEN_MAX_COUNT("+TOKEN_MAX_COUNT+")");
						}
					}
				});
		
	}
	
	/**
	 * On a positive result it overwrites the device field with rctoken and reconnects; a
	 * non-positive result or a request error ends the retry chain without touching tokenCount.
	 */
	private void fetchRongCloudToken() {
//		请求获取云通信平台令牌接口 
		
		new NewRctokenRequest().start(new RequestCallback() {
			
			@Override
			public void onSuccess(JSONObject data) {
				if (data != null) {

					Log.d(TAG,
							"_getRongCloudToken data:" + data.toString());
					if (data.optInt("result") > 0) {
						SaituApplication.getInstance().getUserData().device = TimeTextUtils.nullToEmpty(data
								.optString("rctoken"));
						connectRongIM();
					}
				} else {
					Log.e(TAG ,"ParserGetRongCloudToken error : data is null");
				}
				
			}
			
			@Override
			public void onError(Exception e) {
				Log.e(TAG ,"ParserGetRongCloudToken error :" + e.getMessage());
				
			}
		});
		
	}
	
	
	/**
	 * Looks up by user id alone, not by owner, and prefers the thumbnail URL, falling back to the
	 * full avatar only when the thumbnail is null; an unknown id gives null.
	 */
	public UserInfo getUserInfo(String userId){
		UserInfo ui = null;
		UserInfo2 userInfo = mUserInfoDao.queryBuilder().where(UserInfosDao.Properties.UserId.eq(userId)).unique();
		if (userInfo == null)
		{
			return null;
		}
		else if (userInfo.getAvatarUrlThumbnail() == null) {
			ui = new UserInfo(userInfo.getUserId(), userInfo.getNickname(), Uri.parse(userInfo.getAvatarUrl()));	
		} else {
			ui = new UserInfo(userInfo.getUserId(), userInfo.getNickname(), Uri.parse(userInfo.getAvatarUrlThumbnail()));
		} 
		
		return ui;
	}
	
	/**
	 * Returns the current user's rows of the given type; with no DAO open it returns an empty
	 * list.
	 */
	public ArrayList<UserInfo2> getUserInfosByType(int type){
		ArrayList<UserInfo2> userInfos = new ArrayList<UserInfo2>();
		if (mUserInfoDao != null) {
			userInfos = (ArrayList<UserInfo2>) mUserInfoDao.queryBuilder().where(UserInfosDao.Properties.Type.eq(type), UserInfosDao.Properties.OwnerId.eq(SaituApplication.getInstance().getUserData().uid)).list();
			if (userInfos == null)
				userInfos = null;
		}		
		return userInfos;
	}
	
	/**
	 * Re-types the current user's existing row for user.uid; otherwise builds a new row from the
	 * board entry and stores it through saveUserInfo.
	 */
	public void updateUserInfo(BoardListData user, int type) {
		if (user != null) {
			UserInfo2 userInfo = mUserInfoDao.queryBuilder().where(UserInfosDao.Properties.UserId.eq(user.uid), UserInfosDao.Properties.OwnerId.eq(SaituApplication.getInstance().getUserData().uid)).unique();
			
			if (userInfo != null) {
				userInfo.setType(type);
				mUserInfoDao.update(userInfo);
				
			} else {				
				UserInfo2 ui = new UserInfo2();
				
				// The key comes from the uid: "1024" gives 1024, while a non-numeric uid such as
				// "u1" falls back to 0, so such users share key 0 and insertOrReplace keeps only
				// the last one saved.
				long t = 0;
	        	try {
	        		t = Long.parseLong(user.uid);
	        	} catch (NumberFormatException e) {
	        		t = 0;
	        	}
	        	
	        	ui.setId(t);
	        	
	            ui.setUserId(user.uid);
	            ui.setAvatarUrl(user.signature);
	            ui.setGender(user.isOwner);
	            ui.setAttr12(user.name);
	            ui.setNickname(user.phone);
	            ui.setStarClass(user.sourceName);
	        	ui.setType(type);
	        	ui.setOwnerId(SaituApplication.getInstance().getUserData().uid);

	            saveUserInfo(ui);
			}						
		} else {
			Log.e(TAG, "updateUserInfo failed (input param 'user' is null))");
		}		
	}
	
	/**
	 * Fetches one contact list for the current uid and language and stores each entry tagged with
	 * the requested type and the current owner.
	 */
	public void syncContacts(final int type) {
		
		new ContactListRequest().start(new RequestCallback() {
			
			@Override
			public void onSuccess(JSONObject data) {
				if (data != null && data.optInt("result") > 0) {
					JSONArray list = data.optJSONArray("contacts");
					if (list != null) {
						for (int index = 0; index < list.length(); index++) {
							JSONObject userdata = list.optJSONObject(index);
							if (userdata != null) {
								UserInfo2 su = new UserInfo2();
								// Rows are keyed by the numeric id, so a contact already saved by
								// the member sync or another list is replaced and takes this
								// list's type.
								su.setId(userdata.optLong("id"));
								su.setUserId(TimeTextUtils.nullToEmpty(userdata
										.optString("id")));
								su.setNickname(TimeTextUtils.nullToEmpty(userdata
										.optString("nickname")));
								su.setAvatarUrl(TimeTextUtils.nullToEmpty(userdata
										.optString("avatarurl")));
								su.setAvatarUrlThumbnail(TimeTextUtils.nullToEmpty(userdata
										.optString("avatarurl_thumbnail")));
								su.setGender(userdata.optInt("gender"));
								su.setStarClass(TimeTextUtils.nullToEmpty(userdata
										.optString("class")));
								su.setType(type);
								su.setOwnerId(SaituApplication.getInstance().getUserData().uid);
								ChatDataManager
										.getInstance()
										.saveUserInfo(su);
							}
						}
						
						// The reload flag for this type is cleared only after a positive result
						// carrying a contacts array; on an error it stays as it was.
						if(DefUtil.FRIENDS_TYPE_NORMAL == type) {
							AppConfig.friendsNeedReload = false;
							Log.d(TAG, "set bReloadData " + AppConfig.friendsNeedReload);
						}
						else if(DefUtil.FRIENDS_TYPE_ATTEND == type) AppConfig.followsNeedReload = false;
						else if(DefUtil.FRIENDS_TYPE_FANS == type) AppConfig.fansNeedReload = false;
					}
				}
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		}, SaituApplication.getInstance().getUserData().uid, SaituApplication.getInstance().getUserData().lang ,type );
	}

	
	/**
	 * Runs a user search with empty filters and stores every hit under the given type, replacing
	 * rows that share an id; with type 0 a stored contact keeps its type.
	 */
	public void syncGroupMembers(final int type) {
		
		new UserSearchParser().searchUsers(new RequestCallback() {
			
			@Override
			public void onSuccess(JSONObject data) {
				if (data != null && data.optInt("result") > 0) {
					JSONArray list = data.optJSONArray("list");
					if (list != null) {
						for (int index = 0; index < list.length(); index++) {
							JSONObject userdata = list.optJSONObject(index);
							if (userdata != null) {
								UserInfo2 su = new UserInfo2();
								su.setId(userdata.optLong("id"));
								su.setUserId(TimeTextUtils.nullToEmpty(userdata
										.optString("id")));
								su.setNickname(TimeTextUtils.nullToEmpty(userdata
										.optString("nickname")));
								su.setAvatarUrl(TimeTextUtils.nullToEmpty(userdata
										.optString("avatarurl")));
								su.setAvatarUrlThumbnail(TimeTextUtils.nullToEmpty(userdata
										.optString("avatarurl_thumbnail")));
								su.setGender(userdata.optInt("gender"));
								su.setStarClass(TimeTextUtils.nullToEmpty(userdata
										.optString("class")));
								su.setType(type);
								su.setOwnerId(SaituApplication.getInstance().getUserData().uid);
								ChatDataManager
										.getInstance()
										.saveUserInfo(su);
							}
						}
					}
				}
				
			}
			
			@Override
			public void onError(Exception e) {
				
			}
		}, "", "", "", "", 0);

	}
	/**
	 * Run per login. The three type resets act at once on stored rows, so users no longer on any
	 * list are left at type 0; the member sync and the reloaded lists then write through
	 * saveUserInfo.
	 */
	public void initData()
	{
		//同步群成员
		syncGroupMembers(0); 
		// reset the stored users of types 5, 6 and 7 before reloading them
		ArrayList<UserInfo2> friends = getUserInfosByType(DefUtil.FRIENDS_TYPE_NORMAL);
		getInstance().updateUserTypes(friends,0);
		ArrayList<UserInfo2> follows = getUserInfosByType(DefUtil.FRIENDS_TYPE_ATTEND);
		getInstance().updateUserTypes(follows,0);
		ArrayList<UserInfo2> fans = getUserInfosByType(DefUtil.FRIENDS_TYPE_FANS);
		getInstance().updateUserTypes(fans,0);
		
		syncContacts(DefUtil.FRIENDS_TYPE_NORMAL);
		syncContacts(DefUtil.FRIENDS_TYPE_ATTEND);
		syncContacts(DefUtil.FRIENDS_TYPE_FANS);
		
		syncMineGroups();		//获取群组列表  (同步群)
		
		// An empty stored token sends a fetch first, and that fetch connects on success.
		if (TextUtils.isEmpty(SaituApplication.getInstance().getUserData().device)) {
			fetchRongCloudToken();
		} else {
			connectRongIM();
		}
	}
	
	/**
	 * Synchronized so loading the stored type and replacing the row happen together when several
	 * syncs save the same id. Example: a member with id 42 and type 0 arrives after contact 42 was
	 * stored as a friend for the same owner, so it is written back as a friend; if the owners
	 * differ, the row is replaced with type 0.
	 */
	public synchronized void saveUserInfo(UserInfo2 userInfo) {
		if (userInfo != null) {
			// a group member (saved with no type, or type 0) keeps the contact type stored for the
			// same signed-in user, whichever of the login's syncs ends last
			UserInfo2 stored = userInfo.getType() == null || userInfo.getType() == 0 ? mUserInfoDao.load(userInfo.getId()) : null;
			if (stored != null && TextUtils.equals(stored.getOwnerId(), userInfo.getOwnerId())) userInfo.setType(stored.getType());
			mUserInfoDao.insertOrReplace(userInfo);
		}
	}
	
	/**
	 * The row must already be stored, as update changes an existing row by its key.
	 */
	public void updateUserType(UserInfo2 userInfo , int type) {
		userInfo.setType(type);
		mUserInfoDao.update(userInfo);
	}
	
	/**
	 * Updates each row on its own; an empty list changes nothing.
	 */
	public void updateUserTypes(List<UserInfo2> userInfos , int type) {
		for (UserInfo2 u : userInfos) {
			u.setType(type);
 			mUserInfoDao.update(u);
		}
	}
	
	/**
	 * Counts only the current user's rows of that type, and returns 0 when no DAO is open.
	 */
	public long countUsersByType(int type) {
		if (mUserInfoDao != null) {
			return mUserInfoDao.queryBuilder().where(UserInfosDao.Properties.Type.eq(type) , UserInfosDao.Properties.OwnerId.eq(SaituApplication.getInstance().getUserData().uid)).count();
		}
		
		return 0;
	}
	
	/**
	 * Replaces any group with the same key; a null group or a missing DAO is ignored.
	 */
	public void saveGroup(IMGroup group) {
		if (group != null && mImGroupDao != null) {
			mImGroupDao.insertOrReplace(group);
		}
	}
	
	
	/**
	 * Deletes every stored group for all owners, and needs init to have opened the DAO.
	 */
	public void clearGroups() {
		mImGroupDao.deleteAll();
	}
	
	
	/**
	 * Matches GroupId, which holds the group id, against the given number.
	 */
	public void deleteGroupsByType(int type) {
		// Deletes the rows in the database while leaving any already loaded IMGroup objects in the
		// session cache as they are.
		mImGroupDao.queryBuilder().where(IMGroupDao.Properties.GroupId.eq(type)).buildDelete().executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * Matches both the text group id and the current owner; gives null when no row matches or no
	 * DAO is open.
	 */
	public IMGroup getGroup(String gid) {
		if (mImGroupDao != null) {
			return mImGroupDao.queryBuilder().where(IMGroupDao.Properties.GroupId.eq(gid) , IMGroupDao.Properties.OwnerId.eq(SaituApplication.getInstance().getUserData().uid)).unique();
		} else {
			return null;
		}
		
	}
	public RongIM.LocationProvider.LocationCallback getLocationCallback() {
		return locationCallback;
	}
}
