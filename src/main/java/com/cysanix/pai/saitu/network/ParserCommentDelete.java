/*
 * Asks the server to delete one comment. The comment is identified by a session string and a
 * comment id that the caller supplies, not by stored user credentials. The request goes through
 * BaseHttpPost.asyncPost rather than the JSON variant, and cancel reuses the key fixed when the
 * instance was built.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserCommentDelete {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserCommentDelete.class.getSimpleName();

	public ParserCommentDelete() {
		Log.d(TAG, "ParserCommentDelete() start.");
		_initKey();
		Log.d(TAG, "ParserCommentDelete() end.");
	}

	public boolean start(final HttpPostAsyncCallback callback,
			String usersession, String commentid) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Both values are passed through unchanged; nothing here checks for null or empty input.
		pairs.add(new BasicNameValuePair("usersession", usersession));
		pairs.add(new BasicNameValuePair("commentid", commentid));

		String url = "http://app.photohub.example/Inc/photocomment/delete?devicetype=1";
		BaseHttpPost.asyncPost(mCallback, url, pairs, mFutureKey);

		Log.d(TAG, "start() end.");
		// Returns false in every case.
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
		// Two instances built in the same millisecond get the same key whenever their random parts
		// match.
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
		Log.d(TAG, "_initKey() end.");
	}
}
