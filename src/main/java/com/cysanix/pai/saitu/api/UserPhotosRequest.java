/*
 * Posts a paged request for the photos in one album on behalf of the logged-in user. Unlike its
 * siblings, the entry method is named send. The constructor fixes the key, and send packs the
 * credentials, album id, paging and target user into form pairs for HttpHelper.asyncPostJson.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserPhotosRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = UserPhotosRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public UserPhotosRequest() {
		Log.d(tag, "ParserUserScoreBoard() start.");
		
		_initKey();
		
		Log.d(tag, "ParserUserScoreBoard() end.");
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		// The suffix range is 0 to 99: random 0.999 truncates to 99.
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 * @param albumId 相册id
	 * @param page 当前页
	 * @param pageSize 每页长度
	 * 
	 * @return 总是false
	 */
	public boolean send(RequestCallback callback, String albumId, int page, int pageSize) {
		Log.d(tag, "start() start.");
		
		listener = callback;
		
    	BoardListData user = SaituApplication.getInstance().getUserData();
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("userid", user.uid));
    	nameValuePairs.add(new BasicNameValuePair("password", user.lang));
    	nameValuePairs.add(new BasicNameValuePair("albumid", albumId));
    	// page and pageSize go out as decimal strings without range checks; page 2 with size 20
    	// sends "2" and "20".
    	nameValuePairs.add(new BasicNameValuePair("page", String.valueOf(page)));
    	nameValuePairs.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
    	// objuserid repeats the current user's uid, so the target user and the requesting user are
    	// the same on every call.
    	nameValuePairs.add(new BasicNameValuePair("objuserid", user.uid));

    	HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/album/userphotos?devicetype=1", nameValuePairs, requestKey);

    	Log.d(tag, "start() end.");
    	
		return false;
	}
}
