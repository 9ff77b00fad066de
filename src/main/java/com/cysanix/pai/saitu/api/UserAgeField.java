/*
 * Fetches the age field list: start saves the callback and posts an empty parameter list with the
 * request id built once in the constructor, so calling start twice reuses the same id.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class UserAgeField {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = UserAgeField.class.getSimpleName();
	public UserAgeField() {
		Log.d(tag, "ParserUserAgeField() start.");
		initKey();
		Log.d(tag, "ParserUserAgeField() end.");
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
		
		// No user or session pairs are added, so this call does not depend on a current user being
		// set.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		
		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/user/agefield?devicetype=1", p, requestId);
		Log.d(tag, "start() end.");
		return false;
	}
}
