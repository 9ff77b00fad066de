/*
 * Posts a request for one of three contact lists of a given user, choosing the endpoint from
 * initPage. Unlike most requests here, it takes the user id and password as arguments instead of
 * reading the application's stored user. The key made in the constructor is reused for every post
 * from the instance.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ContactListRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = ContactListRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public ContactListRequest() {
		Log.d(tag, "ParserUserUpdate() start.");
		
		_initKey();
		
		Log.d(tag, "ParserUserUpdate() end.");
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		// The suffix comes from truncating Math.random()*100, so 0.999 gives 99 and the value
		// never reaches 100.
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 * @param from userid
	 * @param pass 密码
	 * @param initPage 列表类型，5：好友，6：关注，其他：粉丝
	 * 
	 * @return 总是false
	 */
	public boolean start(RequestCallback callback, String from, String pass, int initPage) {
		Log.d(tag, "start() start.");
		
		listener = callback;
		
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("fromuserid", from));
    	nameValuePairs.add(new BasicNameValuePair("password", pass));

    	// 5 selects friends and 6 selects idols. Every other value, including 0 or negatives,
    	// falls to the fans endpoint, so exactly one post is made per call.
    	if (initPage == 5) {
    		HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/contact/friends?devicetype=1", nameValuePairs, requestKey);
    	} else if (initPage == 6) {
    		HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/contact/idols?devicetype=1", nameValuePairs, requestKey);
    	} else {
    		HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/contact/fans?devicetype=1", nameValuePairs, requestKey);
    	}

    	Log.d(tag, "start() end.");
    	
		return false;
	}
}
