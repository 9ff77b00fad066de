/*
 * Sends a request for one page of an album's photos on behalf of the logged-in user. The
 * constructor builds a key once. start() takes the user's id and MD5 password from the application
 * singleton, adds the album, target user and paging values as form pairs, and passes them with
 * that key to BaseHttpPost.asyncPostJson. cancel() hands the same key to
 * BaseHttpPost.cancelFuture, so start and cancel on one instance always use the same key. Results
 * come back only through the callback.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserRacePhoto{
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserRacePhoto.class.getSimpleName();
	
	public ParserRacePhoto() {
		Log.d(TAG, "ParserMineRacePhoto() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserMineRacePhoto() end.");
	}

	
	/**
	 * The result always comes back through the callback, and the return value is false on every
	 * path. A pageNum of 2 and a pageSize of 20 are sent as the strings "2" and "20".
	 */
	public boolean start(HttpPostAsyncCallback callback, String boardId, String objuserid, int pageNum, int pageSize){
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// getUserDetailData() must return a non-null user here, or this line throws before
		// anything is posted.
		nameValuePairs.add(new BasicNameValuePair("userid", SaituApplication.getInstance().getUserDetailData().mId));
		nameValuePairs.add(new BasicNameValuePair("password", SaituApplication.getInstance().getUserDetailData().mPasswordMD5));
		nameValuePairs.add(new BasicNameValuePair("albumid", boardId));
		nameValuePairs.add(new BasicNameValuePair("objuserid", objuserid));
		nameValuePairs.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(pageNum)));
		
		BaseHttpPost.asyncPostJson(mCallback, "http://photos.example/Inc/album/userphotos?devicetype=1", 
				nameValuePairs, mFutureKey);
		
		Log.d(TAG, "start() end.");
		
		return false;
	}
	
	
	public void cancel(){
		Log.d(TAG, "cancel() start.");
		
		BaseHttpPost.cancelFuture(mFutureKey);
		
		Log.d(TAG, "cancel() end.");
	}
	
	
	/**
	 * 네트워크 key를 구성한다
	 */
	private void _initKey(){
		Log.d(TAG, "_initKey() start.");
		
		// The key is the millisecond clock followed by (int)(Math.random() * 100), a value from 0
		// to 99 with no padding: a clock of 5000 with a random 0.37 gives "500037", and with 0.05
		// gives "50005".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey = mFutureKey + String.valueOf((int)(Math.random() * 100));
		
		Log.d(TAG, "_initKey() end.");
	}

}
