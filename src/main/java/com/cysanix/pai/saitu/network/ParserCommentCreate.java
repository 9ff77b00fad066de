/*
 * Posts a new comment on a photo for the signed-in user. The constructor fixes one request key.
 * start builds the form from the stored user credentials and the caller's comment fields and posts
 * it as JSON through BaseHttpPost under that key. cancel hands the same key to cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserCommentCreate {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserCommentCreate.class.getSimpleName();

	public ParserCommentCreate() {
		Log.d(TAG, "ParserCommentCreate() start.");
		_initKey();
		Log.d(TAG, "ParserCommentCreate() end.");
	}

	public boolean start(final HttpPostAsyncCallback callback, String photoId,
			String commenttoid, String commentinfo, String pictureurlid,
			String htmltext) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		// userData is read without a null check, so a user must be signed in before start is
		// called.
		UserDetailData userData = SaituApplication.getInstance()
				.getUserDetailData();
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userid", userData.mId));
		pairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		pairs.add(new BasicNameValuePair("photoid", photoId));
		pairs.add(new BasicNameValuePair("htmltext", htmltext));
		pairs.add(new BasicNameValuePair("pictureurlid", pictureurlid));
		// The caller's commenttoid goes out under the form name "commentid".
		pairs.add(new BasicNameValuePair("commentid", commenttoid));
		pairs.add(new BasicNameValuePair("text", commentinfo));

		String url = "http://app.photohub.example/Inc/photocomment/generate?devicetype=1";
		BaseHttpPost.asyncPostJson(mCallback, url, pairs, mFutureKey);

		Log.d(TAG, "start() end.");
		// Always false, whatever happens to the request.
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
		// The cast truncates the random draw to a value from 0 to 99, so the suffix has one or two
		// digits.
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
		Log.d(TAG, "_initKey() end.");
	}
}
