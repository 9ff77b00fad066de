/*
 * Sends the effect-ad request with an empty parameter list and allows it to be cancelled. The
 * constructor makes one future key per instance, and both start() and cancel() pass that key to
 * BaseHttpPost, which ties a cancel to this instance's request.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ParserGetEffectAd {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserGetEffectAd() {
		Log.d(TAG, "ParserUserInfo() start.");
		_initKey();
		Log.d(TAG, "ParserUserInfo() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String url = "http://gallery.photos.example/Inc/startupad/geteffectad?devicetype=1";
		BaseHttpPost.asyncPostJson(mCallback, url, nameValuePairs, mFutureKey);
		Log.d(TAG, "start() end.");
		// Returns false on every call, so callers cannot learn anything about the request from
		// this value.
		return false;
	}
	
	public void cancel() {
		Log.d(TAG, "cancel() start.");
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}
	
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		// The millisecond clock is turned into text and a random 0 to 99 suffix is appended, so
		// 1234 ms and 0.537 give "1234" + "53" = "123453".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
	
	private final String TAG = ParserGetEffectAd.class.getSimpleName();
}
