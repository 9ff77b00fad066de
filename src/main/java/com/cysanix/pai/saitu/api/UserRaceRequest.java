/*
 * Posts a userrace request about a target user, given by uid, on behalf of the logged-in user. The
 * constructor fixes a request key. start sends the stored user's id and password field plus the
 * target id through HttpHelper.asyncPostJson with the callback.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRaceRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = UserRaceRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public UserRaceRequest() {
		Log.d(tag, "ParserUserScoreBoard() start.");
		
		_initKey();
		
		Log.d(tag, "ParserUserScoreBoard() end.");
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		// Example key: time 777 and random 0.5 give "777" + "50" = "77750".
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 * @param uid 目标用户id
	 * 
	 * @return 总是false
	 */
	public boolean start(RequestCallback callback, String uid) {
		Log.d(tag, "start() start.");
		
		listener = callback;
		
    	BoardListData user = SaituApplication.getInstance().getUserData();
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("userid", user.uid));
    	nameValuePairs.add(new BasicNameValuePair("password", user.lang));
    	// uid becomes objuserid, so unlike UserPhotosRequest the target can be any user, including
    	// the caller.
    	nameValuePairs.add(new BasicNameValuePair("objuserid", uid));

    	HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/album/userrace?devicetype=1", nameValuePairs, requestKey);

    	Log.d(tag, "start() end.");
    	
		return false;
	}
}
