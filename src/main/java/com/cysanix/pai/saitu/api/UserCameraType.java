/*
 * Fetches the camera type list: start keeps the callback and posts an empty list of pairs with the
 * request id set once when the object is made, so repeat calls reuse that id.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class UserCameraType {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = UserCameraType.class.getSimpleName();
	public UserCameraType() {
		Log.d(tag, "ParserUserCameraType() start.");
		initKey();
		Log.d(tag, "ParserUserCameraType() end.");
	}

	private void initKey() {
		Log.d(tag, "_initKey() start.");
		requestId = String.valueOf(System.currentTimeMillis());
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}


	public boolean start(RequestCallback listener) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		
		// The list stays empty and the current user is not read, unlike the calls that send
		// userid.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		
		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/user/cameratype?devicetype=1", p, requestId);
		Log.d(tag, "start() end.");
		return false;
	}
}
