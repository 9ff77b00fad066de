/*
 * Posts an empty form through BaseHttpPost.asyncPostJson to fetch camera type data, tagged with a
 * key the constructor builds once. cancel() passes the same key to BaseHttpPost.cancelFuture, and
 * the response arrives only through the callback.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ParserUserCameraType {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserUserCameraType.class.getSimpleName();
	
	public ParserUserCameraType() {
		Log.d(TAG, "ParserUserCameraType() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserUserCameraType() end.");
	}
	
	
	public boolean start(HttpPostAsyncCallback callback){
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		// No form fields are added, so the request reads nothing from the application's stored
		// user and can run without one.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		BaseHttpPost.asyncPostJson(mCallback, "http://photos.example/Inc/user/cameratype?devicetype=1", 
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
		
		// The key example: 6000 ms and a Math.random() of 0.12 give "600012", and it is kept for
		// the life of this instance.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey = mFutureKey + String.valueOf((int)(Math.random() * 100));
		
		Log.d(TAG, "_initKey() end.");
	}

}
