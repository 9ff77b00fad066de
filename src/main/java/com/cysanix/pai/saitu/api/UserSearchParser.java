/*
 * Searches users by gender, camera, location and age range. searchUsers posts these filters to the
 * search endpoint through HttpHelper.asyncPostJson, with the page number converted from int to
 * text. The matching page reaches the caller's callback.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 按条件搜索用户接口
 */
public class UserSearchParser {
	private String key = null;
	private RequestCallback listener = null;
	private final String TAG = UserSearchParser.class.getSimpleName();
	
	public UserSearchParser() {
		Log.d(TAG, "ParserUserUpdate() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserUserUpdate() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The key is the current milliseconds followed by a random number from 0 to 99, fixed in
		// the constructor.
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}

	public boolean searchUsers(RequestCallback callback, String gender, String camera,
			String location, String age_range_options, int current) {
		Log.d(TAG, "start() start.");
		
		listener = callback;
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("gender", gender));
		param.add(new BasicNameValuePair("frequent_camera", camera));
		param.add(new BasicNameValuePair("frequent_location", location));
		param.add(new BasicNameValuePair("agefield_string", age_range_options));
		// current is the page number, so 3 is sent as "3".
		param.add(new BasicNameValuePair("page", String.valueOf(current)));
		HttpHelper.asyncPostJson(listener, "http://www.photoboard.example/Inc/search/userbycondition?devicetype=1", param, key);
		Log.d(TAG, "start() end.");
		// Always false; the results arrive through the callback.
		return false;
	}
}
