/*
 * Sends the full profile held in a UserDetailData object to the user-update endpoint through
 * BaseHttpPost.asyncPostJson, mapping each of its fields to a named form parameter. The request
 * key is fixed in the constructor, so cancel() on the same instance targets it.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 更新用户信息接口
 */
public class ParserUserUpdate {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserUserUpdate.class.getSimpleName();
	
	public ParserUserUpdate() {
		Log.d(TAG, "ParserUserUpdate() start.");
		_initKey();
		Log.d(TAG, "ParserUserUpdate() end.");
	}
	
	/**
	 * userDetailData must not be null, since its fields are read directly; every field is sent on
	 * every call, not only those that changed.
	 */
	public boolean start(HttpPostAsyncCallback callback, UserDetailData userDetailData) {
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The id and stored password are taken from the same object as the profile fields, not
		// from the application singleton.
		nvps.add(new BasicNameValuePair("userid", userDetailData.mId));
		nvps.add(new BasicNameValuePair("password", userDetailData.mPasswordMD5));
		nvps.add(new BasicNameValuePair("nickname", userDetailData.mNickName));
		nvps.add(new BasicNameValuePair("realname", userDetailData.mRealName));
		nvps.add(new BasicNameValuePair("mobile", userDetailData.mMobile));
		// Numeric fields go through String.valueOf, so an id of 7 becomes "7"; String fields are
		// passed as they are.
		nvps.add(new BasicNameValuePair("avatarurlid", String.valueOf(userDetailData.mAvatarUrlId)));
		nvps.add(new BasicNameValuePair("description", userDetailData.mDesc));
		nvps.add(new BasicNameValuePair("gender", String.valueOf(userDetailData.mGender)));
		nvps.add(new BasicNameValuePair("agefield_id", String.valueOf(userDetailData.mAgeFieldId)));
		// agefield_id and agefield_string are read separately from the object, and nothing here
		// keeps the two consistent.
		nvps.add(new BasicNameValuePair("agefield_string", userDetailData.mAgeFieldString));
		nvps.add(new BasicNameValuePair("age", String.valueOf(userDetailData.mAge)));
		nvps.add(new BasicNameValuePair("hometown", userDetailData.mHomeTown));
		nvps.add(new BasicNameValuePair("frequent_location", userDetailData.mFrequentLocation));
		nvps.add(new BasicNameValuePair("frequent_camera", userDetailData.mFrequentCamera));
		nvps.add(new BasicNameValuePair("hobbies", userDetailData.mHobbies));
		nvps.add(new BasicNameValuePair("is_irregularity", String.valueOf(userDetailData.mIsIrregularity)));

		BaseHttpPost.asyncPostJson(mCallback, "http://st.photo-api.example/Inc/user/update?devicetype=1", nvps, mFutureKey);
		
		Log.d(TAG, "start() end.");
		return false;
	}
	
	public void cancel() {
		Log.d(TAG, "cancel() start.");
		
		BaseHttpPost.cancelFuture(mFutureKey);
		
		Log.d(TAG, "cancel() end.");
	}


	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));	
	
		Log.d(TAG, "_initKey() end.");
	}
}
