/*
 * Posts the current user's id and password hash to the group endpoint, reading both from the
 * application's user data at the moment start() runs. The key is fixed in the constructor and
 * reused by every start() and cancel() on this instance, so one instance can cancel whatever it
 * started.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserGetMineGroup {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserGetMineGroup() {
		Log.d(TAG, "ParserGetMineGroup() start.");
		_initKey();
		Log.d(TAG, "ParserGetMineGroup() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// getUserDetailData() must return non-null here. The + "" turns a null id or hash into the
		// text "null" rather than passing a null value.
		nameValuePairs.add(new BasicNameValuePair("userid", SaituApplication.getInstance().getUserDetailData().mId + ""));
		nameValuePairs.add(new BasicNameValuePair("password", SaituApplication.getInstance().getUserDetailData().mPasswordMD5 + ""));
		String url = "http://gallery.photos.example/Inc/albumuser/myrcgroup?devicetype=1";
		BaseHttpPost.asyncPostJson(mCallback, url, nameValuePairs, mFutureKey);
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
		mFutureKey += String.valueOf((int)(Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
	
	private final String TAG = ParserGetMineGroup.class.getSimpleName();
}
