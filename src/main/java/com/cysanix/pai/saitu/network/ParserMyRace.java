/*
 * Posts an authenticated request to the myracealbums endpoint for the user held in the
 * application's UserDetailData, and lets the caller cancel it. The constructor builds a key once.
 * start sends the callback, URL, form parameters and that key to BaseHttpPost.asyncPostJson, and
 * cancel gives the same key to BaseHttpPost.cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserMyRace {

	/**
	 * Set once in the constructor and shared by every start and cancel on this instance, which is
	 * how cancel finds the request this object posted.
	 */
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserMyRace.class.getSimpleName();
	
	public ParserMyRace() {
		Log.d(TAG, "ParserUserUpdate() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserUserUpdate() end.");
	}
	
	public boolean start(HttpPostAsyncCallback cb) {
		Log.d(TAG, "start() start.");
		
	    mCallback = cb;
	    

		// Read again on each call, so the id and hash sent are whatever the shared object holds at
		// that moment; a null here throws before anything is posted.
		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
				
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("userid", userData.mId));
	    params.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		
		BaseHttpPost.asyncPostJson(mCallback, "http://api.photohub.example/Inc/albumuser/myracealbums?devicetype=1",
				params, mFutureKey);
		
		Log.d(TAG, "start() end.");
		// Returns false on every path; any outcome is reported through the callback passed to
		// BaseHttpPost.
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
