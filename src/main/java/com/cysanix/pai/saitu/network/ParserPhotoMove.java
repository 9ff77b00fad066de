/*
 * Moves a pin to another board on a different host, using BaseHttpPost.asyncPost rather than the
 * JSON variant. It sends only the pin and board ids, with no user credentials. The constructor's
 * key is shared by the post and cancel.
 */
package com.cysanix.pai.saitu.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserPhotoMove {

	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	private final String TAG = ParserPhotoMove.class.getSimpleName();
	
	public ParserPhotoMove() {
		Log.d(TAG, "ParserPinMove() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserPinMove() end.");
	}
	
	/**
	 * pinid and boardid go out under their own names, pinid and boardid, unlike the photo classes,
	 * which send photoid.
	 */
	public boolean start(HttpPostAsyncCallback cb, String pinid, String boardid) {
		Log.d(TAG, "start() start.");
		
	    mCallback = cb;
	    
	    List<NameValuePair> params = new ArrayList<NameValuePair>();
	    params.add(new BasicNameValuePair("pinid", pinid));
	    params.add(new BasicNameValuePair("boardid", boardid));
		
		BaseHttpPost.asyncPost(mCallback, "http://api.pinboard.example/mm/interface/pin/move.php?devicetype=1", params,mFutureKey);
		
		Log.d(TAG, "start() end.");
		return false;
	}
	
	public void cancel() {
		Log.d(TAG, "cancel() start.");

		// The same key as the post, so cancel targets this instance's request.
		BaseHttpPost.cancelFuture(mFutureKey);
		
		Log.d(TAG, "cancel() end.");
	}
	
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The clock value followed by an unpadded number from 0 to 99.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random()*100));
		
		Log.d(TAG, "_initKey() end.");
	}
}
