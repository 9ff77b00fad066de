/*
 * Asks the server for album labels: the constructor builds a request id once, and start saves the
 * callback and passes an empty parameter list, the endpoint and that id to
 * HttpHelper.asyncPostJson.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AlbumLabels {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = AlbumLabels.class.getSimpleName();
	
	
	public AlbumLabels() {
		Log.d(tag, "ParserUserUpdate() start.");
		initKey();
		Log.d(tag, "ParserUserUpdate() end.");
	}
	
	private void initKey() {
		Log.d(tag, "_initKey() start.");
		requestId = String.valueOf(System.currentTimeMillis());
		// Adds a number from 0 to 99, so a millis value ending in 500 plus a draw of 42 gives an
		// id ending in 50042.
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean start(RequestCallback listener) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		
		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/Albumseries/labels?devicetype=1", p,requestId);
		Log.d(tag, "start() end.");
		return false;
	}
	
}
