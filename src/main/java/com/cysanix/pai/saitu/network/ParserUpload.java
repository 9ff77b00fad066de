/*
 * Uploads a file path for the logged-in user, choosing between two form field names. start() reads
 * the current user once and adds the user id and a rotation flag. It then adds the path as either
 * "largefile" or "file", depending on isOriginal, and posts through BaseHttpPost.asyncPostJson
 * under the key the constructor built. cancel() passes that key to BaseHttpPost.cancelFuture.
 * Unlike ParserSetCover, no password pair is sent.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserUpload {
	
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserUpload.class.getSimpleName();
	
	public ParserUpload() {
		Log.d(TAG, "ParserUpload() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserUpload() end.");
	}

	
	/**
	 * isRotate is an int sent as its decimal string, so 1 becomes "1"; the method returns false on
	 * every path.
	 */
	public boolean start(HttpPostAsyncCallback callback, String filePath, int isRotate, boolean isOriginal){
		Log.d(TAG, "start() start.");
		
		mCallback = callback;
		
		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("userid", userData.mId));
		nameValuePairs.add(new BasicNameValuePair("isrotate", String.valueOf(isRotate)));
		Log.d(TAG, "upload picture original :" + isOriginal);
		// Both branches post to the same URL; only the field name for the path changes,
		// "largefile" when isOriginal is true and "file" otherwise.
		if(isOriginal){
			nameValuePairs.add(new BasicNameValuePair("largefile", filePath));
			BaseHttpPost.asyncPostJson(mCallback, "http://photos.example/Inc/file/upload?devicetype=1", 
					nameValuePairs, mFutureKey);	
		}else{
			nameValuePairs.add(new BasicNameValuePair("file", filePath));
			BaseHttpPost.asyncPostJson(mCallback, "http://photos.example/Inc/file/upload?devicetype=1", 
					nameValuePairs, mFutureKey);
		}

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
		
		// The key is built once per instance: 5000 ms with a Math.random() of 0.07 gives "50007".
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey = mFutureKey + String.valueOf((int)(Math.random() * 100));
		
		Log.d(TAG, "_initKey() end.");
	}

}
