/*
 * Posts a request for the logged-in user's albums, including the ones the user has joined. The
 * constructor builds the request key. start takes only the callback and sends just the stored
 * user's id and password field, so the result depends wholly on the current user in the
 * application singleton.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class JoinedAlbumsRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = JoinedAlbumsRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public JoinedAlbumsRequest() {
		
		_initKey();
		
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 *
	 * @return 总是false
	 */
	public boolean start(RequestCallback callback) {
		
		listener = callback;
		
    	// A null user from getUserData would throw NullPointerException when uid is read.
    	BoardListData user = SaituApplication.getInstance().getUserData();
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("userid", user.uid));
    	nameValuePairs.add(new BasicNameValuePair("password", user.lang));

    	HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/albumuser/myalbumswithjoined?devicetype=1", nameValuePairs, requestKey);
    	
		return false;
	}
}
