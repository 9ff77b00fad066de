/*
 * Sends an album's edited settings to the server as an asynchronous JSON POST for the signed-in
 * user. The constructor fixes one request key per instance. start sends the stored credentials
 * plus the album fields under that key, and cancel passes the same key to
 * BaseHttpPost.cancelFuture, so cancel refers to what this instance's start posted. cancel has
 * nothing of this instance's to target until start has run.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.AlbumData;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserBoardUpdate {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserBoardUpdate.class.getSimpleName();

	public ParserBoardUpdate() {
		Log.d(TAG, "ParserBoardUpdate() start.");
		_initKey();
		Log.d(TAG, "ParserBoardUpdate() end.");
	}

	public boolean start(final HttpPostAsyncCallback callback,
			AlbumData albumData) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		// The signed-in user's data comes from the application singleton and must be non-null,
		// because its id and hashed password are read directly below.
		UserDetailData userData = SaituApplication.getInstance()
				.getUserDetailData();

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("userid", userData.mId));
		pairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		pairs.add(new BasicNameValuePair("albumid", albumData.mBoardId));
		pairs.add(new BasicNameValuePair("name", albumData.mBoardName));
		pairs.add(new BasicNameValuePair("description", albumData.mBoardInfo));
		// String.valueOf turns each of these album fields into its text form for the form pairs.
		pairs.add(new BasicNameValuePair("coverid", String
				.valueOf(albumData.mBoardPicId)));
		pairs.add(new BasicNameValuePair("is_private", String
				.valueOf(albumData.mBoardAccess)));
		pairs.add(new BasicNameValuePair("is_race", String
				.valueOf(albumData.mIsRace)));
		pairs.add(new BasicNameValuePair("people_limit", String
				.valueOf(albumData.mMaxJointerCount)));

		String url = "http://app.photohub.example/Inc/album/update?devicetype=1";

		BaseHttpPost.asyncPostJson(mCallback, url, pairs, mFutureKey);

		Log.d(TAG, "start() end.");
		// Returns false on every path, so the result says nothing about whether the post was
		// queued.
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
		// The key is the current millisecond count followed by a whole number from 0 to 99. For
		// example, a count of 5000 and a random draw of 0.427 give (int) 42.7 = 42, so the key is
		// "500042".
		mFutureKey += String.valueOf((int) (Math.random() * 100D));
		Log.d(TAG, "_initKey() end.");
	}
}
