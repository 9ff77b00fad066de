/*
 * Requests the signed-in user's own and joined albums, and can cancel that request. The
 * constructor fixes one key per instance. start posts the user's id and password field through
 * HttpHelper.asyncPostJson under that key, and cancel hands the same key to HttpHelper.cancel.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinedAlbumsRequest2 {

	private String key = null;
	private RequestCallback callback = null;
	
	private final String tag = JoinedAlbumsRequest2.class.getSimpleName();
	
	public JoinedAlbumsRequest2() {
		// The key is fixed here, so every start on this instance and cancel share it.
		_initKey();
	}

	/** 产生并初始化key */
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		key = String.valueOf(System.currentTimeMillis());
		key = key + String.valueOf((int)(Math.random() * 100));
		
		Log.d(tag, "_initKey() end.");
	}
	
	/** 取消请求 */
	public void cancel() {
		Log.d(tag, "cancel() start.");
		
		// Passes the key used in start, so it aims at this instance's posts; called before start,
		// no post from this instance carries the key yet.
		HttpHelper.cancel(key);
		
		Log.d(tag, "cancel() end.");
	}
	
	public boolean start(RequestCallback listener) {
		
		callback = listener;
		// A null current user throws NullPointerException at the next uid read.
		BoardListData userData = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userid", userData.uid));
		parameters.add(new BasicNameValuePair("password", userData.lang));

		HttpHelper.asyncPostJson(
				  callback, 
				  "http://www.photo-share.example/Inc/albumuser/myalbumswithjoined?devicetype=1",
				  parameters, 
				  key);
		
		
		// Returns false on every path.
		return false;
	}
}
