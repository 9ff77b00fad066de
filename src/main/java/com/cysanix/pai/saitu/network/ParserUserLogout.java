/*
 * Sends a logout post with no form parameters through BaseHttpPost.asyncPost, and can cancel it by
 * a key fixed when the object is built.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ParserUserLogout {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserUserLogout.class.getSimpleName();
	
	public ParserUserLogout() {
		Log.d(TAG, "ParserUserLogout() start.");
		_initKey();
		Log.d(TAG, "ParserUserLogout() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback) {
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		// The list stays empty, so the request carries only what the endpoint's query string
		// holds.
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();

		BaseHttpPost.asyncPost(mCallback, "http://mm.api.member-api.example/mm/interface/user/logout.php?devicetype=1", nvps, mFutureKey);
		
		Log.d(TAG, "start() end.");
		// False on every path, whatever happens to the post.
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
