/*
 * Handles comment updates with the same construction, start and cancel shape as the other request
 * classes. Here start only stores the callback before returning false.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

public class ParserCommentUpdate {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserCommentUpdate.class.getSimpleName();

	public ParserCommentUpdate() {
		Log.d(TAG, "ParserCommentUpdate() start.");
		_initKey();
		Log.d(TAG, "ParserCommentUpdate() end.");
	}

	public boolean start(final HttpPostAsyncCallback callback, String usersession, String commentid, String callbackStr) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		
		// No request is sent for comment updates.
		return false;
	}

	public void cancel() {
		Log.d(TAG, "cancel() start.");
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		// The key is built as in the sibling classes: the millisecond count, then a suffix from 0
		// to 99.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
		Log.d(TAG, "_initKey() end.");
	}
}
