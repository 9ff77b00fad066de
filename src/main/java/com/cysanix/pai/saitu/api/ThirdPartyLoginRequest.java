/*
 * Posts a login request for an account from an outside platform, sending the platform name, user
 * name, nickname and gender. It reads no stored user, so it can run before one is set in the
 * application singleton. As in every request here, the constructor fixes a key that each post from
 * the instance reuses.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThirdPartyLoginRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = ThirdPartyLoginRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public ThirdPartyLoginRequest() {
		Log.d(tag, "ParserUserUpdate() start.");
		
		_initKey();
		
		Log.d(tag, "ParserUserUpdate() end.");
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		// The key is the millisecond clock followed by a 0 to 99 value, for example "123" + "7" =
		// "1237".
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 * @param from 来自谁的登录
	 * @param username 用户名
	 * @param nickname 昵称
	 * @param gender 性别
	 * 
	 * @return 总是false
	 */
	public boolean start(RequestCallback callback, String from, String username, String nickname, String gender) {
		Log.d(tag, "start() start.");
		
		listener = callback;
		
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	// No password is sent, and the four strings are passed exactly as given.
    	nameValuePairs.add(new BasicNameValuePair("platformfrom", from));
    	nameValuePairs.add(new BasicNameValuePair("username", username));
    	nameValuePairs.add(new BasicNameValuePair("nickname", nickname));
    	nameValuePairs.add(new BasicNameValuePair("gender", gender));

    	HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/user/loginfromthirdpart?devicetype=1", nameValuePairs, requestKey);

    	Log.d(tag, "start() end.");
    	
		return false;
	}
}
