/*
 * Requests the details of a single message by id, posting it as the lone "msgid" field through the
 * JSON call. start and cancel share the key built in the constructor, so cancel addresses what
 * this instance started.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserFriendJoinMsg {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserFriendJoinMsg.class.getSimpleName();

	public ParserFriendJoinMsg() {
		Log.d(TAG, "ParserBoardJoint() start.");
		_initKey();
		Log.d(TAG, "ParserBoardJoint() end.");
	}

	public boolean start(final HttpPostAsyncCallback callback, String msgId) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A null msgId is still wrapped into the pair; nothing here rejects it.
		pairs.add(new BasicNameValuePair("msgid", msgId));

		String url = "http://app.photohub.example/Inc/message/info?devicetype=1";
		BaseHttpPost.asyncPostJson(mCallback, url, pairs, mFutureKey);

		Log.d(TAG, "start() end.");
		// Always false.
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
		// The key is the millisecond count followed by a whole number from 0 to 99.
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
		Log.d(TAG, "_initKey() end.");
	}
}
