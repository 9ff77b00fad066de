/*
 * Posts the current user's stored id and password hash to the joined-albums endpoint. The
 * constructor's future key links start() and cancel() on the same instance.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserJoinedAlbumList {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserJoinedAlbumList() {
		_initKey();
	}
	
	public boolean start(HttpPostAsyncCallback callback) {
		mCallback = callback;
		// User data is read when start() runs, not when the object is built, so a reused instance
		// sends whichever user is current. It must not be null.
		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", userData.mId));
		nameValuePairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		final String url = "http://gallery.photos.example/Inc/albumuser/myalbumswithjoined?devicetype=1";
		BaseHttpPost.asyncPostJson(mCallback, url, nameValuePairs, mFutureKey);
		return false;
	}
	
	public void cancel() {
		Log.d(TAG, "cancel() start.");
		BaseHttpPost.cancelFuture(mFutureKey);
		Log.d(TAG, "cancel() end.");
	}

	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		// The parts are joined as text, not added, so 1234 ms with suffix 7 gives "12347".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random() * 100));
		Log.d(TAG, "_initKey() end.");
	}
	
    private final String TAG = ParserJoinedAlbumList.class.getSimpleName();
}
