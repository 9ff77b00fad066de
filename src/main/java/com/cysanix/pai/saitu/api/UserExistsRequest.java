/*
 * Asks the server about a mobile number. The constructor fixes the key. start sends only that
 * number through HttpHelper.asyncPostJson, and the listener receives the reply.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 查询手机号对应的用户是否存在
 */
public class UserExistsRequest {
	
	private String key = null;
	private RequestCallback callback = null;
	
	private final String tag = UserExistsRequest.class.getSimpleName();
	
	public UserExistsRequest() {
		Log.d(tag, "ParserVerifyInfo() start.");
		_initKey();
		Log.d(tag, "ParserVerifyInfo() end.");
	}

	/** 产生并初始化key */
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		key = String.valueOf(System.currentTimeMillis());
		// Key is millisecond time with a 0 to 99 random suffix.
		key = key + String.valueOf((int)(Math.random() * 100));
		
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean start(RequestCallback listener, String mobile) {
		Log.d(tag, "start() start.");
		callback = listener;

		// The current user is never read, so this can run before any user is set.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("mobile", mobile));

		HttpHelper.asyncPostJson(
				  callback, 
				  "http://www.photo-share.example/Inc/user/exists?devicetype=1",
				  parameters, 
				  key);
		
		Log.d(tag, "start() end.");
		// Returns false on every path.
		return false;
	}
}
