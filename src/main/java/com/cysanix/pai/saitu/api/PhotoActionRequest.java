/*
 * Posts one of four actions on a photo for the logged-in user: like, collect, unlike or uncollect,
 * picked by actionId. The constructor fixes the request key. start builds the shared form pairs of
 * user id, password field and photo id, and then the action code selects which endpoint receives
 * them.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoActionRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = PhotoActionRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public PhotoActionRequest() {
		Log.d(tag, "ParserPinAction() start.");
		
		_initKey();
		
		Log.d(tag, "ParserPinAction() end.");
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		// Key example: time 5000 with random 0.99 gives "5000" + "99" = "500099".
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 * @param photoId pin id
	 * @param actionId 行为类型，0：喜欢，1：收藏，2：取消喜欢，3：取消收藏
	 * 
	 * @return 总是false
	 */
	public boolean start(RequestCallback callback, String photoId, int actionId) {
		Log.d(tag, "start() start.");
		
		listener = callback;
		
    	BoardListData user = SaituApplication.getInstance().getUserData();
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("userid", user.uid));
    	nameValuePairs.add(new BasicNameValuePair("password", user.lang));
    	// The same pairs go to whichever endpoint is chosen, so the action is carried by the
    	// endpoint and not by a form field.
    	nameValuePairs.add(new BasicNameValuePair("photoid", photoId));

    	// Only 0 to 3 map to an endpoint. Any other actionId sends nothing, yet start still logs
    	// and returns false, and the stored callback is never passed on.
    	if (0 == actionId) {
        	HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/photo/like?devicetype=1", nameValuePairs, requestKey);
    	} else if (1 == actionId) {
    		HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/photo/collect?devicetype=1", nameValuePairs, requestKey);
    	} else if (2 == actionId) {
    		HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/photo/unlike?devicetype=1", nameValuePairs, requestKey);
    	} else if (3 == actionId) {
    		HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/photo/uncollect?devicetype=1", nameValuePairs, requestKey);
    	}

    	Log.d(tag, "start() end.");
    	
		return false;
	}
}
