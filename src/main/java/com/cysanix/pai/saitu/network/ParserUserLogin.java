/*
 * Sends a user name and password to the login endpoint with BaseHttpPost.asyncPostJson, and can
 * cancel that send by the request key fixed in the constructor.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserUserLogin {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserUserLogin.class.getSimpleName();
	
	
	/**
	 * An inner class holding int codes; because they are compile-time constants they can be read
	 * as ParserUserLogin.ResultType.OK without any instance.
	 */
	public class ResultType {
		public final static int	OK						= 0x00;
		public final static int	ERROR					= 0x01;
	}
	
	public ParserUserLogin() {
		Log.d(TAG, "ParserUserLogin() start.");
		_initKey();
		Log.d(TAG, "ParserUserLogin() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback, int userType, String userName, String userPwd) {
		Log.d(TAG, "start() start.");
		
		// The callback is kept in a field and passed to the post; calling start() again replaces
		// it.
		mCallback = callback;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("username", userName));
		nvps.add(new BasicNameValuePair("password", userPwd));
		
		BaseHttpPost.asyncPostJson(mCallback, "http://st.photo-api.example/Inc/user/login?devicetype=1", nvps, mFutureKey);
		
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
		
		// Built once from the millisecond clock plus a random 0 to 99 suffix; because it never
		// changes, repeated start() calls on one instance all share one key.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));	
	
		Log.d(TAG, "_initKey() end.");
	}
}
