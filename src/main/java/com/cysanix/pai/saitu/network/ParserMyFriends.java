/*
 * Posts a user id and password to one of three contact lists, chosen by an int type: friends,
 * idols or fans. Both values come from the caller rather than the stored user data. The
 * per-instance future key links start() to cancel().
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserMyFriends {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserMyFriends() {
		Log.d(TAG, "ParserUserUpdate() start.");
		_initKey();
		Log.d(TAG, "ParserUserUpdate() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback, String fromuserid, String password, int type) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fromuserid", fromuserid));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		
		// Only 5 and 6 are matched, and every other value, such as 0 or 7, falls through to the
		// fans list. The same parameter list and key are used on every branch.
		if(type == 5){
			String url = "http://gallery.photos.example/Inc/contact/friends?devicetype=1";
			BaseHttpPost.asyncPostJson(mCallback, url, nameValuePairs, mFutureKey);
		} else if(type == 6) {
			String url = "http://gallery.photos.example/Inc/contact/idols?devicetype=1";
			BaseHttpPost.asyncPostJson(mCallback, url, nameValuePairs, mFutureKey);
		} else {
			String url = "http://gallery.photos.example/Inc/contact/fans?devicetype=1";
			BaseHttpPost.asyncPostJson(mCallback, url, nameValuePairs, mFutureKey);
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
		// The random part is the int of a value below 100, so it runs from 0 to 99.
		mFutureKey += String.valueOf((int)(Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
	
	private final String TAG = ParserMyFriends.class.getSimpleName();
}
