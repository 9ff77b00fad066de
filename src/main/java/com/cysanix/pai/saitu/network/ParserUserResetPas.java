/*
 * Sends a mobile number, new password and auth key to the password-update endpoint through
 * BaseHttpPost.asyncPostJson, and cancel() can stop it by the key fixed at construction.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 重置密码接口
 */
public class ParserUserResetPas {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserUserResetPas.class.getSimpleName();
	
	public ParserUserResetPas() {
		Log.d(TAG, "ParserUserRegister() start.");
		_initKey();
		Log.d(TAG, "ParserUserRegister() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback, String mobile, String pwd, String authkey) {
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		// Three fields in order: mobile, password, authkey; the password is posted as given, with
		// no hashing in this method.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mobile", mobile));
		nvps.add(new BasicNameValuePair("password", pwd));
		nvps.add(new BasicNameValuePair("authkey", authkey));

		BaseHttpPost.asyncPostJson(mCallback, "http://st.photo-api.example/Inc/user/updatePassword?devicetype=1", nvps, mFutureKey);
		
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
		// The appended random part is 0 to 99, one or two digits, so key length can differ by one
		// character between instances.
		mFutureKey += String.valueOf((int)(Math.random()*100));	
	
		Log.d(TAG, "_initKey() end.");
	}
}
