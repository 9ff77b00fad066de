/*
 * Asks the album user-ranking endpoint for its list, identifying the caller by the id and
 * mPasswordMD5 fields of the user held by the SaituApplication singleton. The post goes through
 * BaseHttpPost.asyncPostJson under a request key fixed in the constructor, which cancel() reuses.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserUserScoreBoard {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserUserScoreBoard.class.getSimpleName();
	
	public ParserUserScoreBoard() {
		Log.d(TAG, "ParserUserScoreBoard() start.");
		_initKey();
		Log.d(TAG, "ParserUserScoreBoard() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback, String albumid, int page, int pageSize) {
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		// The current user is read at call time, so start() must run after that user data is set;
		// if getUserDetailData() returns null, the field reads below throw NullPointerException.
		UserDetailData userDetailData = SaituApplication.getInstance().getUserDetailData();
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// Id and password come from the application's stored user, not from the arguments; only
		// albumid is taken from the caller.
		nvps.add(new BasicNameValuePair("userid", userDetailData.mId));
		nvps.add(new BasicNameValuePair("password", userDetailData.mPasswordMD5));
		nvps.add(new BasicNameValuePair("albumid", albumid));

		BaseHttpPost.asyncPostJson(mCallback, "http://st.photo-api.example/Inc/album/userranklist?devicetype=1", nvps, mFutureKey);
		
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
