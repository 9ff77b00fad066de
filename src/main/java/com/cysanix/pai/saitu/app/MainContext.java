/*
 * Holds process-wide app state as a singleton: the default SharedPreferences, greenDAO access to
 * cached contacts (UserInfos) and IM groups, and the RongIM location hook. Contacts come from the
 * server through getUsersFromServer and are written with insertOrReplace. They are read back per
 * relation type, scoped to the logged-in user's id from SaituApplication. connectRongCloud drives
 * the RongIM login: it refreshes the three contact lists, then connects with the stored token or
 * fetches a new one first, retrying a bounded number of times. init(Context) must run before
 * getInstance is used for database work.
 */
package com.cysanix.pai.saitu.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.cysanix.pai.saitu.data.IMGroupData;
import com.cysanix.pai.saitu.data.UserDetailData;
import com.cysanix.pai.saitu.database.DBManager;
import com.cysanix.pai.saitu.database.IMGroup;
import com.cysanix.pai.saitu.database.IMGroupDao;
import com.cysanix.pai.saitu.database.UserInfos;
import com.cysanix.pai.saitu.database.UserInfosDao;
import com.cysanix.pai.saitu.network.HttpPostAsyncCallback;
import com.cysanix.pai.saitu.network.ParserGetRongCloudToken;
import com.cysanix.pai.saitu.network.ParserMyFriends;
import com.cysanix.pai.saitu.utils.DefUtil;
import com.cysanix.pai.saitu.utils.Utils;

import de.greenrobot.dao.query.DeleteQuery;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainContext {
	/**
	 * The shared instance. Every init call replaces it, and getInstance creates it without a
	 * context if init has not run, leaving preferences and both DAOs null.
	 */
	private static MainContext mDemoContext = null;
	private final String TAG = MainContext.class.getSimpleName();
	private SharedPreferences mPreferences;
	public Context mContext;
	private UserInfosDao mUserInfosDao;
	private ArrayList<UserInfo> mUserInfos;
	private ArrayList<UserInfo> mFriendInfos;
	private IMGroupDao mIMGroupDao;
	private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
	private HashMap<String, IMGroupData> groupMap;

	/**
	 * Counts token refetches triggered by failed connects. onError and onTokenIncorrect share it
	 * and nothing here resets it, so at most TOKEN_MAX_COUNT refetches happen per instance.
	 */
	private int mTokenCount = 0;
	private final int TOKEN_MAX_COUNT = 10;

	private MainContext() {
	}

	private MainContext(Context mContext) {
		this.mContext = mContext;
		// Publishes the instance through the static field as well; init then assigns the same
		// object again.
		this.mDemoContext = this;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Registers the inner provider so RongIM's location requests open the location picker
		// activity.
		RongIM.setLocationProvider(new LocationProvider());
		
		mUserInfosDao = DBManager.getInstance(mContext).getDaoSession().getUserInfosDao();
		mIMGroupDao = DBManager.getInstance(mContext).getDaoSession().getIMGroupDao();
	}

	/**
	 * Lazily creates a bare instance when init was never called. Its DAO fields are null, so
	 * methods that check for that return empty or null results, while the others throw on the null
	 * DAO.
	 */
	static public MainContext getInstance() {
		if (null == mDemoContext) {
			mDemoContext = new MainContext();
		}
		return mDemoContext;
	}

	static public void init(Context context) {
		mDemoContext = new MainContext(context);
	}

	public SharedPreferences getSharedPreferences() {
		return mPreferences;
	}

	public void setSharedPreferences(SharedPreferences mPreferences) {
		this.mPreferences = mPreferences;
	}

	public void setGroupMap(HashMap<String, IMGroupData> map) {
		this.groupMap = map;
	}

	public HashMap<String, IMGroupData> getGroupMap() {
		return groupMap;
	}
	
	public ArrayList<UserInfo> getUserInfos() {
		return mUserInfos;
	}

	public void setUserInfos(ArrayList<UserInfo> mUserInfos) {
		this.mUserInfos = mUserInfos;
	}

	public void deleteUserInfos() {
		mUserInfosDao.deleteAll();
	}

	public void deleteIMGroup() {
		mIMGroupDao.deleteAll();
	}

	/**
	 * Persists the new relation type on an already loaded entity; the entity needs its primary key
	 * set for update to find its row.
	 */
	public void updataUserInfosState(UserInfos userinfo, int relationtype) {
		userinfo.setRelationtype(relationtype);
		mUserInfosDao.update(userinfo);
	}

	/**
	 * Looks up the contact by user id and the current owner. An existing row only has its relation
	 * type changed; otherwise a full row is built from the profile.
	 */
	public void updateUserInfos(UserDetailData user, int relationtype) {
		if(user == null) {
			Log.e(TAG, "updateUserInfo failed (input param 'user' is null))");
			return;
		}
		UserInfos userInfo = mUserInfosDao.queryBuilder()
				.where(UserInfosDao.Properties.Userid.eq(user.mId),
						UserInfosDao.Properties.Owneruserid
								.eq(SaituApplication.getInstance().getUserDetailData().mId))
				.unique();
		if(userInfo != null) {
			userInfo.setRelationtype(relationtype);
			mUserInfosDao.update(userInfo);
		}else {
			userInfo = new UserInfos();
			// The primary key is the numeric form of the user id; a non-numeric id leaves it at 0.
			long mid = 0;
			try{
				mid = Long.parseLong(user.mId);
			}catch (NumberFormatException e){
			}
			userInfo.setId(mid);
			userInfo.setUserid(user.mId);
			userInfo.setUsername(user.mUserName);
			userInfo.setAvatarurl(user.mAvatarUrl);
			userInfo.setGender(user.mGender);
			userInfo.setScorepoint(user.mScorePoint);
			userInfo.setMobile(user.mMobile);
			userInfo.setDesc(user.mDesc);
			userInfo.setNickname(user.mNickName);
			userInfo.setStarclass(user.mStarClass);
			userInfo.setStnum(user.mStnum);
			userInfo.setAgefield(user.mAgeFieldString);
			userInfo.setRelationtype(relationtype);
			userInfo.setOwneruserid(SaituApplication.getInstance().getUserDetailData().mId);
			insertOrReplaceUserInfo(userInfo);
			
		}
		
	}

	public void insertOrReplaceUserInfo(UserInfos info) {
		if (info == null) {
			return;
		}
		mUserInfosDao.insertOrReplace(info);
	}

	public void insertOrReplaceUserInfoList(ArrayList<UserInfos> info) {
		if (info != null && mUserInfosDao != null) {

			for (UserInfos friend : info) {
				mUserInfosDao.insertOrReplace(friend);
			}
		}
	}

	/**
	 * Matches on user id only, not owner, and maps the row to RongIM's UserInfo (id, name, avatar
	 * Uri). Returns null when no row exists.
	 */
	public io.rong.imlib.model.UserInfo getUserInfoById(String userid) {
		UserInfos userinfo = mUserInfosDao.queryBuilder()
		                             .where(UserInfosDao.Properties.Userid.eq(userid))
				                     .unique();
		
		return (userinfo == null) ? null
				: new io.rong.imlib.model.UserInfo(userinfo.getUserid(), userinfo.getUsername(),
						Uri.parse(userinfo.getAvatarurl()));
	}

	/**
	 * Returns null rather than an empty list when the DAO is missing, unlike getFriendList and
	 * getIMGroupList.
	 */
	public ArrayList<UserInfos> getUserList() {
		ArrayList<UserInfos> allUserInfos = new ArrayList<UserInfos>();
		if (mUserInfosDao == null) {
			return null;
		} else {
			allUserInfos = (ArrayList<UserInfos>) mUserInfosDao.loadAll();
			return allUserInfos;
		}

	}

	/**
	 * Returns every cached contact of the given relation type owned by the logged-in user; for
	 * example, relation 6 yields the followed list.
	 */
	public ArrayList<UserInfos> getFriendList(int relation) {
		ArrayList<UserInfos> friendInfos = new ArrayList<UserInfos>();
		if (mUserInfosDao == null) {
			return friendInfos;
		} else {
			friendInfos = (ArrayList<UserInfos>) mUserInfosDao
					.queryBuilder()
					.where(UserInfosDao.Properties.Relationtype.eq(relation),
							UserInfosDao.Properties.Owneruserid
									.eq(SaituApplication.getInstance().getUserDetailData().mId)).list();
			return friendInfos == null ? null : friendInfos;
		}

	}

	/**
	 * Counts matching rows with a count query instead of loading them; the result is 0 when the
	 * DAO is missing.
	 */
	public long getFriendCountByRelation(int relation) {
		
		long id = 0;
		if (mUserInfosDao != null) {
			id = mUserInfosDao
					.queryBuilder()
					.where(UserInfosDao.Properties.Relationtype.eq(relation),
							UserInfosDao.Properties.Owneruserid
									.eq(SaituApplication.getInstance().getUserDetailData().mId)).count();
		}
		return id;
	}

	/**
	 * Updates each row one by one; the friend-list reload uses this to demote existing friends to
	 * relation 0.
	 */
	public void resetRelationType(List<UserInfos> result, int relation) {
		for (UserInfos u : result) {
			updataUserInfosState(u, relation);
		}
	}

	// friendtype: 5 = friend, 6 = followed, 7 = fans
	public void getUsersFromServer(final int friendtype) {
		// The request is async: onData runs later with the server reply, and errors are ignored.
		ParserMyFriends parserMyFriends = new ParserMyFriends();
		parserMyFriends.start(new HttpPostAsyncCallback() {

			@Override
			public void onError(Exception e) {

			}

			@Override
			public void onData(JSONObject data) {
				if (data != null) {
					int result = data.optInt("result");
					// Only a positive result with a contacts array changes the database or the
					// reload flags; otherwise nothing is stored and the flags stay set.
					if (result > 0) {
						JSONArray jay = data.optJSONArray("contacts");
						if (jay != null) {
							// Clears relation 5 to 0 before inserting when the friend list is
							// being loaded, so stale friends drop out of the friend list.
							if (5 == friendtype) {
								List<UserInfos> result2 = getFriendList(5);
								MainContext.getInstance().resetRelationType(result2, 0);
							}
							for (int i = 0; i < jay.length(); i++) {
								JSONObject job = jay.optJSONObject(i);
								if (null != job) {
									UserInfos mFriendInfo = new UserInfos();
									// The row key is the server's numeric id, so insertOrReplace
									// overwrites any stored row for that user, including its
									// relation type.
									mFriendInfo.setId(job.optLong("id"));
									mFriendInfo.setUserid(Utils.doReplaceNullStr(job.optString("id")));
									mFriendInfo.setUsername(Utils.doReplaceNullStr(job
											.optString("nickname")));
									mFriendInfo.setAvatarurl(Utils.doReplaceNullStr(job
											.optString("avatarurl")));
									mFriendInfo.setGender(job.optInt("gender"));
									mFriendInfo.setStarclass(Utils.doReplaceNullStr(job
											.optString("class")));
									mFriendInfo.setRelationtype(friendtype);
									mFriendInfo.setOwneruserid(SaituApplication.getInstance().getUserDetailData().mId);
									MainContext.getInstance().insertOrReplaceUserInfo(
											mFriendInfo);
								}

							}
							// Clears the reload flag for the list just loaded; for example,
							// friendtype 6 clears RELOAD_DATA_FRIEND_FOLLOWED.
							if (5 == friendtype) {
								DefUtil.RELOAD_DATA_FRIEND_NORMAL = false;
								Log.d(TAG, "set bReloadData " + DefUtil.RELOAD_DATA_FRIEND_NORMAL);
							} else if (6 == friendtype) {
								DefUtil.RELOAD_DATA_FRIEND_FOLLOWED = false;
							} else if (7 == friendtype) {
								DefUtil.RELOAD_DATA_FRIEND_FANS = false;
							}

						}
					}
				}

			}
		}, SaituApplication.getInstance().getUserDetailData().mId,
				SaituApplication.getInstance().getUserDetailData().mPasswordMD5, friendtype);
	}

	public void insertOrReplaceGroup(IMGroup entity) {
		if (entity != null && mIMGroupDao != null) 
		{
			mIMGroupDao.insertOrReplace(entity);
		}
	}
	
	public void insertOrReplaceGroupList(ArrayList<IMGroup> list) {
		if (list != null && mIMGroupDao != null) {

			for (IMGroup friend : list) {
				mIMGroupDao.insertOrReplace(friend);
			}
		}
	}

	/**
	 * Filters by the logged-in owner; returns an empty list when the DAO is missing.
	 */
	public ArrayList<IMGroup> getIMGroupList() {
		ArrayList<IMGroup> groups = new ArrayList<IMGroup>();
		if (mIMGroupDao == null) {
			return groups;
		} else {
			groups = (ArrayList<IMGroup>) mIMGroupDao
					.queryBuilder()
					.where(IMGroupDao.Properties.Owneruserid.eq(SaituApplication.getInstance().getUserDetailData().mId)).list();
			return groups;
		}
	}

	/**
	 * Deletes by group id with no owner filter, and only in the database: entities already loaded
	 * stay attached to the DAO session.
	 */
	public void deleteCityInfo(int id) {
		DeleteQuery<IMGroup> bd = mIMGroupDao.queryBuilder()
				.where(IMGroupDao.Properties.Groupid.eq(id)).buildDelete();
		bd.executeDeleteWithoutDetachingEntities();
	}
	
	/**
	 * Returns the whole group entity for this group id and owner, or null.
	 */
	public IMGroup getGroupNameById(String groupid){
		if (mIMGroupDao == null) {
			return null;
		} else {		
			IMGroup group = mIMGroupDao
					.queryBuilder()
					.where(IMGroupDao.Properties.Groupid.eq(groupid),IMGroupDao.Properties.Owneruserid.eq(SaituApplication.getInstance().getUserDetailData().mId))
					.unique();
			return group;
		}
	}

	public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
		return mLastLocationCallback;
	}

	public void setLastLocationCallback(
			RongIM.LocationProvider.LocationCallback mLastLocationCallback) {
		this.mLastLocationCallback = mLastLocationCallback;
	}

	/**
	 * Keeps the callback RongIM passes so it can be fetched later through getLastLocationCallback,
	 * then opens the location screen.
	 */
	class LocationProvider implements RongIM.LocationProvider {
		@Override
		public void onStartLocation(Context context, LocationCallback callback) {
			MainContext.getInstance().setLastLocationCallback(callback);
			Intent intent = new Intent(context, SOSOLocationActivity.class);
			// Required because the context passed in need not be an Activity, and starting an
			// activity from a non-Activity context needs a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}


	/**
	 * Connects with the token held in the user detail data; on success it installs the other
	 * RongIM listeners.
	 */
	private void _connectRongCloud(){
		RongIM.connect(SaituApplication.getInstance().getUserDetailData().mToken, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String s) {
				RongCloudEvent.getInstance().setOtherListener();
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Log.e(TAG, "RongIM.connect :"+errorCode.toString());
				// Each failure fetches a fresh token, and a successful fetch reconnects. For
				// example, at count 9 one more fetch runs and the count becomes 10; after that,
				// failures only log.
				if( mTokenCount < TOKEN_MAX_COUNT ) {
					_getRongCloudToken();
					mTokenCount++;
				}else{
					Log.e(TAG, "RongIM.connect onTokenIncorrect : tokencount("+mTokenCount+") >= TOKEN_MAX_COUNT("+TOKEN_MAX_COUNT+")");
				}
			}

			@Override
			public void onTokenIncorrect() {
				if( mTokenCount < TOKEN_MAX_COUNT ) {
					_getRongCloudToken();
					mTokenCount++;
				}else{
					Log.e(TAG, "RongIM.connect onTokenIncorrect : tokencount("+mTokenCount+") >= TOKEN_MAX_COUNT("+TOKEN_MAX_COUNT+")");
				}
			}
		});
	}
	/**
	 * The three list loads and the connect run concurrently, so their completion order is not
	 * fixed.
	 */
	public void connectRongCloud(){
		getUsersFromServer(5);
		getUsersFromServer(6);
		getUsersFromServer(7);

		// An empty token means none has been fetched yet, so one is requested first and the
		// connect follows from its callback.
		if( TextUtils.isEmpty(SaituApplication.getInstance().getUserDetailData().mToken) ) {
			_getRongCloudToken();
		}else{
			_connectRongCloud();
		}
	}

	/**
	 * Stores the returned rctoken in the user detail data before connecting, so later reconnects
	 * reuse it. A null reply or an error only logs, with no retry.
	 */
	private void _getRongCloudToken(){
		ParserGetRongCloudToken getToken = new ParserGetRongCloudToken();
		getToken.start(new HttpPostAsyncCallback() {
			@Override
			public void onData(JSONObject data) {
				if( data != null ){
					Log.d(TAG, "_getRongCloudToken data:"+data.toString());
					int result = data.optInt("result");
					if( result > 0 ) {
						SaituApplication.getInstance().getUserDetailData().mToken = Utils.doReplaceNullStr(data.optString("rctoken"));
						_connectRongCloud();
					}
				}else{
					Log.e(TAG, "ParserGetRongCloudToken error : data is null");
				}
			}

			@Override
			public void onError(Exception e) {
				Log.e(TAG, "ParserGetRongCloudToken error :"+e.getMessage());
			}
		});
	}
}
