/*
 * Requests a new token for the current user by posting the stored id and password hash. cancel()
 * reaches that request through the future key set in the constructor.
 */
package com.cysanix.pai.saitu.network;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.UserDetailData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserGetRongCloudToken {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserGetRongCloudToken() {
		_initKey();
	}
	
	public boolean start(HttpPostAsyncCallback callback) {
		mCallback = callback;
		// User data is read once per start() call and copied into strings, so a later change of
		// user does not alter a request already built. A null result throws at the next line.
		UserDetailData userData = SaituApplication.getInstance().getUserDetailData();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userid", userData.mId + ""));
		// Unlike the id, the hash is passed as is, so a null hash stays null in the pair.
		nameValuePairs.add(new BasicNameValuePair("password", userData.mPasswordMD5));
		final String url = "http://gallery.photos.example/Inc/user/newrctoken?devicetype=1";
		BaseHttpPost.asyncPostJson(mCallback, url, nameValuePairs, mFutureKey);
		return false;
	}
	
	public void cancel() {
		BaseHttpPost.cancelFuture(mFutureKey);
	}
	
	private void _initKey() {
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random() * 100));
	}
	
    private final String TAG = ParserGetRongCloudToken.class.getSimpleName();
}
