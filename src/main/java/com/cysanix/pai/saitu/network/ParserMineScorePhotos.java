/*
 * Requests one page of photos from an album, sending the current user's id both as the caller and
 * as the photo owner. Credentials come from the application's user data at call time. The future
 * key made in the constructor is shared by start() and cancel().
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserMineScorePhotos {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserMineScorePhotos() {
		Log.d(TAG, "ParserUserScoreBoard() start.");
		_initKey();
		Log.d(TAG, "ParserUserScoreBoard() end.");
	}
	
	public boolean start(HttpPostAsyncCallback callback, String albumid, int page, int pageSize) {
		Log.d(TAG, "start() start.");
		mCallback = callback;
		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", userData.mId));
		nameValuePairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		nameValuePairs.add(new BasicNameValuePair("albumid", albumid));
		// The page numbers are turned into text with + "", so page 1 and pageSize 30 send "1" and
		// "30".
		nameValuePairs.add(new BasicNameValuePair("page", page + ""));
		nameValuePairs.add(new BasicNameValuePair("pagesize", pageSize + ""));
		// This is the same id as userid, so the owner asked for here is always the current user.
		nameValuePairs.add(new BasicNameValuePair("objuserid", userData.mId));
		String url = "http://gallery.photos.example/Inc/album/userphotos?devicetype=1";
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
	
	private final String TAG = ParserMineScorePhotos.class.getSimpleName();
}
