/*
 * Looks up users by a single keyword, which the caller supplies as a mobile string. start posts it
 * as the only field of a JSON request under the instance's key, and cancel passes that same key to
 * cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserExactSearch {
	private final String TAG = ParserExactSearch.class.getSimpleName();

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;

	public ParserExactSearch() {
		Log.d(TAG, "ParserUserUpdate() start.");
		_initKey();
		Log.d(TAG, "ParserUserUpdate() end.");
	}

	public boolean start(final HttpPostAsyncCallback callback, String mobile) {
		Log.d(TAG, "start() start.");
		// Logs the raw keyword at info level under the literal tag "start", not under TAG.
		Log.i("start", mobile);
		mCallback = callback;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// The field name is "keyword", so whatever string is passed is sent under it.
		pairs.add(new BasicNameValuePair("keyword", mobile));

		String url = "http://app.photohub.example/Inc/search/userbymobileorstnum?devicetype=1";
		BaseHttpPost.asyncPostJson(mCallback, url, pairs, mFutureKey);

		Log.d(TAG, "start() end.");
		// false on every path.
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
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
		Log.d(TAG, "_initKey() end.");
	}
}
