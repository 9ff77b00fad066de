/*
 * Searches users by keyword on behalf of the logged-in user, one page at a time. start() reads the
 * current UserDetailData once and sends its id and MD5 password with the keyword and paging
 * strings through BaseHttpPost.asyncPostJson. The request is tagged with the key the constructor
 * built. cancel() passes that key to BaseHttpPost.cancelFuture, and the answer arrives through the
 * callback, not the boolean result.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserSearchUser {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserSearchUser.class.getSimpleName();



	public ParserSearchUser() {
		Log.d(TAG, "ParserSearchUser() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserSearchUser() end.");
	}
	
	
	
	public boolean start(HttpPostAsyncCallback callback, String keyword, String exact, String sort, String pagesize, String page){
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		// The user is read once into a local so both credential pairs come from the same record; a
		// null record throws on the next line.
		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("userid", userData.mId));
		nameValuePairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		// Only a null keyword is skipped here; an empty string is still sent, whereas ParserSearch
		// also drops empty keywords.
		if(keyword != null)
			nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
		nameValuePairs.add(new BasicNameValuePair("pagesize", pagesize));
		nameValuePairs.add(new BasicNameValuePair("page", page));

		BaseHttpPost.asyncPostJson(mCallback, "http://photos.example/Inc/search/user?devicetype=1", nameValuePairs, mFutureKey);
		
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
		
		// Key example: a clock of 7000 and a Math.random() of 0.91 give "700091".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey = mFutureKey + String.valueOf((int)(Math.random() * 100));
		
		Log.d(TAG, "_initKey() end.");
	}

}
