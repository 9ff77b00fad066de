/*
 * Posts one request that creates several photos in an album at once, with the photos described by
 * a single pictureInfos string. The constructor fixes a request key. start sends the stored user's
 * credentials, the album id and that string through HttpHelper.asyncPostJson together with the
 * callback.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MultiPinCreateRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = MultiPinCreateRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public MultiPinCreateRequest() {
		Log.d(tag, "ParserPinCreate() start.");
		
		_initKey();
		
		Log.d(tag, "ParserPinCreate() end.");
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		// Key example: time 98765 and random 0.5 give "98765" + "50" = "9876550".
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 * @param albumId pin所属板
	 * @param isLast 未使用
	 * @param pictureInfos 图片信息
	 * 
	 * @return 总是false
	 */
	public boolean start(RequestCallback callback, String albumId, boolean isLast, String pictureInfos) {
		Log.d(tag, "start() start.");
		
		listener = callback;
		
    	// The current user is read on each call, so a change of logged-in user between calls is
    	// picked up.
    	BoardListData user = SaituApplication.getInstance().getUserData();
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("userid", user.uid));
    	nameValuePairs.add(new BasicNameValuePair("password", user.lang));
    	nameValuePairs.add(new BasicNameValuePair("albumid", albumId));
    	// pictureInfos is passed through as one form value, so any structure inside it is built by
    	// the caller.
    	nameValuePairs.add(new BasicNameValuePair("pictureinfos", pictureInfos));
    	
    	HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/photo/multigenerate?devicetype=1", nameValuePairs, requestKey);

    	Log.d(tag, "start() end.");
    	
		return false;
	}
}
