/*
 * Posts one of four photo actions for the current user, choosing the endpoint from an integer
 * code, and supports cancelling the request. The user id and password hash are read from the
 * application-wide UserDetailData at call time. The key made in the constructor goes with the post
 * and with cancel, which links the two calls.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserPhotoAction {

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserPhotoAction.class.getSimpleName();
	
	public ParserPhotoAction() {
		Log.d(TAG, "ParserPinAction() start.");
			
		_initKey();
	
		Log.d(TAG, "ParserPinAction() end.");
	}

	/**
	 * The code in action picks the endpoint: 0 is like, 1 is collect, 2 is unlike and 3 is
	 * uncollect. pinid is sent under the name photoid.
	 */
	public boolean start(HttpPostAsyncCallback cb, String pinid, int action) {
		Log.d(TAG, "start() start.");
		
		mCallback = cb;
		
		UserDetailData myData = SaituApplication.getInstance().getUserDetailData();
			
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", 	myData.mId));
		params.add(new BasicNameValuePair("password",	myData.mPasswordMD5));
		params.add(new BasicNameValuePair("photoid", 	pinid));
			
		// An action outside 0 to 3 matches no branch, so nothing is posted and the method still
		// returns false.
		if(0 == action) {		// like
			BaseHttpPost.asyncPostJson(mCallback, "http://api.photohub.example/Inc/photo/like?devicetype=1", params, mFutureKey);
		}
		else if(1 == action) {	// collect
			BaseHttpPost.asyncPostJson(mCallback, "http://api.photohub.example/Inc/photo/collect?devicetype=1", params, mFutureKey);
		}
		else if(2 == action) {		// unlike
			BaseHttpPost.asyncPostJson(mCallback, "http://api.photohub.example/Inc/photo/unlike?devicetype=1", params, mFutureKey);
		}
		else if(3 == action) {	// uncollect
			BaseHttpPost.asyncPostJson(mCallback, "http://api.photohub.example/Inc/photo/uncollect?devicetype=1", params, mFutureKey);
		}
		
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
		// Math.random() lies in [0, 1), so the suffix is 0 to 99 and is not padded. A time of
		// 1234567890123 and a draw of 0.057 give 5.7, truncated to 5, so the key is
		// "12345678901235".
		mFutureKey += String.valueOf((int)(Math.random()*100));
		
		Log.d(TAG, "_initKey() end.");
	}
}
