/*
 * Posts an agreement to another user's contact request. The constructor builds a key once for the
 * instance. start reads the current user from the application singleton, builds three form pairs
 * and passes them, with the listener and key, to HttpHelper.asyncPostJson. The caller learns the
 * result only through the listener.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AgreeContactRequest {
	
	private String key = null;
	private RequestCallback callback = null;
	
	private final String tag = AgreeContactRequest.class.getSimpleName();
	
	public AgreeContactRequest() {
		Log.d(tag, "ParserVerifyInfo() start.");
		_initKey();
		Log.d(tag, "ParserVerifyInfo() end.");
	}

	/** 产生并初始化key */
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		// The key is the current time in milliseconds followed by a random 0 to 99 suffix: 123456
		// ms and a random 0.427 give "123456" + "42" = "12345642".
		key = String.valueOf(System.currentTimeMillis());
		key = key + String.valueOf((int)(Math.random() * 100));
		
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean start(RequestCallback listener, String toUserId) {
		Log.d(tag, "start() start.");
		callback = listener;

		// A current user must be set; a null user throws NullPointerException at the uid read
		// below, before anything is posted.
		BoardListData userData = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("fromuserid", userData.uid));
		parameters.add(new BasicNameValuePair("password", userData.lang));
		parameters.add(new BasicNameValuePair("touserid", toUserId));

		HttpHelper.asyncPostJson(
				  callback, 
				  "http://www.photo-share.example/Inc/contact/agreetocontact?devicetype=1",
				  parameters, 
				  key);
		
		Log.d(tag, "start() end.");
		// Returns false on every path, so the result never tells whether the post was queued; rely
		// on the callback.
		return false;
	}
}
