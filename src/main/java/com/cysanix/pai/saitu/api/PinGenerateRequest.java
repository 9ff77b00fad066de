/*
 * Posts a request that creates a single photo in an album from a picture url id, with a name,
 * description, original flag and camera parameters. The constructor fixes the request key. start
 * reads the logged-in user, flattens the arguments and the PhotoExifInfo fields into form pairs,
 * and passes them with the callback to HttpHelper.asyncPostJson.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.PhotoExifInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PinGenerateRequest {
	private String   requestKey    = null;
	private RequestCallback listener      = null;
	private final String tag             = PinGenerateRequest.class.getSimpleName();
	
	/**
	 * 构造函数
	 */
	public PinGenerateRequest() {
		Log.d(tag, "ParserPinCreate() start.");
		
		_initKey();
		
		Log.d(tag, "ParserPinCreate() end.");
	}
	
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		requestKey = String.valueOf(System.currentTimeMillis());
		// Key example: time 42000 and random 0.125 give "42000" + "12" = "4200012".
		requestKey = requestKey + String.valueOf((int)(Math.random()*100));

		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求接口
	 * 
	 * @param callback 回调对象
	 * @param albumId pin所属板
	 * @param purl 图片url id
	 * @param name 名称
	 * @param desc 描述
	 * @param isLast 作为isorigianl提交（1/0）
	 * @param info 拍摄参数
	 * 
	 * @return 总是false
	 */
	public boolean start(RequestCallback callback, String albumId, String purl, String name, String desc, boolean isLast, PhotoExifInfo info) {
		Log.d(tag, "start() start.");
		
		listener = callback;
		
    	BoardListData user = SaituApplication.getInstance().getUserData();
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("userid", user.uid));
    	nameValuePairs.add(new BasicNameValuePair("password", user.lang));
    	nameValuePairs.add(new BasicNameValuePair("albumid", albumId));
    	nameValuePairs.add(new BasicNameValuePair("pictureurlid", purl));
    	nameValuePairs.add(new BasicNameValuePair("name", name));
    	nameValuePairs.add(new BasicNameValuePair("description", desc));
    	// isLast is sent under the key isorigianl exactly as written, with true becoming "1" and
    	// false becoming "0".
    	nameValuePairs.add(new BasicNameValuePair("isorigianl", isLast ? "1" : "0"));
    	// info must not be null, since each of its five fields is read directly, and the values
    	// are sent as they are stored.
    	nameValuePairs.add(new BasicNameValuePair("focallength", info.focalLength));
    	nameValuePairs.add(new BasicNameValuePair("camera", info.camera));
    	nameValuePairs.add(new BasicNameValuePair("aperture", info.aperture));
    	nameValuePairs.add(new BasicNameValuePair("iso", info.iso));
    	nameValuePairs.add(new BasicNameValuePair("shutter", info.shutter));

    	HttpHelper.asyncPostJson(listener, "http://www.photoshare.example/Inc/photo/generate?devicetype=1", nameValuePairs, requestKey);

    	Log.d(tag, "start() end.");
    	
		return false;
	}
}
