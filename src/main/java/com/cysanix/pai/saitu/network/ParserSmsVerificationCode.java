/*
 * Asks the server to send a verification code to a mobile number. The constructor builds a key
 * once. start() posts the number as the only form field through BaseHttpPost.asyncPostJson under
 * that key, and cancel() passes the same key to BaseHttpPost.cancelFuture. Because no user id or
 * password is read, it can run before any user is stored in the application.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserSmsVerificationCode {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserSmsVerificationCode.class.getSimpleName();
	
	
	public ParserSmsVerificationCode() {
		Log.d(TAG, "ParserSmsVerificationCode() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserSmsVerificationCode() end.");
	}

	
	/**
	 * mobile is sent exactly as given, with no format check; the method returns false on every
	 * path.
	 */
	public boolean start(HttpPostAsyncCallback callback, String mobile){
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		
		BaseHttpPost.asyncPostJson(mCallback, "http://photos.example/Inc/Sms/getverificationcode?devicetype=1", 
				nameValuePairs, mFutureKey);
		
		Log.d(TAG, "start() end.");
		
		return false;
	}
	
	
	public void cancel(){
		Log.d(TAG, "cancel() start.");
		
		BaseHttpPost.cancelFuture(mFutureKey);
		
		Log.d(TAG, "cancel() end.");
	}
	
	
	/**
	 * 네트워크 key를 구성한다
	 */
	private void _initKey(){
		Log.d(TAG, "_initKey() start.");
		
		// The key is clock milliseconds followed by a suffix from 0 to 99: 9000 and 0.5 give
		// "900050".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey = mFutureKey + String.valueOf((int)(Math.random() * 100));
		
		Log.d(TAG, "_initKey() end.");
	}

}
