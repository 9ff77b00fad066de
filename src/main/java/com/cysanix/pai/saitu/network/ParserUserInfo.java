/*
 * Sends one user id to the user-info endpoint by handing it to BaseHttpPost.asyncPost, and lets
 * the caller cancel that send. The constructor fixes a single request key, so start() and cancel()
 * on the same instance always use the same key.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserUserInfo {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserUserInfo.class.getSimpleName();
	
	public ParserUserInfo() {
		Log.d(TAG, "ParserUserInfo() start.");
		_initKey();
		Log.d(TAG, "ParserUserInfo() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback, String userid) {
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("userid", userid));

		// The stored key goes with the post so that cancel() can later pass that same key to
		// BaseHttpPost.cancelFuture.
		BaseHttpPost.asyncPost(mCallback, "http://st.photo-api.example/Inc/user/info?devicetype=1", nvps, mFutureKey);
		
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
		// A random draw of 0.427 becomes 42, so a clock reading of 12345 ms gives the key
		// "1234542".
		mFutureKey += String.valueOf((int)(Math.random()*100));	
	
		Log.d(TAG, "_initKey() end.");
	}
}
