/*
 * Requests one page of an album's contents. The constructor fixes the key. request sends the
 * current user's id, the album id and the paging values through HttpHelper.asyncPostJson, and the
 * listener receives the reply.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumInfoRequest {
	private String key = null;
	private RequestCallback callback = null;
	
	private final String tag = AlbumInfoRequest.class.getSimpleName();
	
	public AlbumInfoRequest() {
		Log.d(tag, "ParserBoardInfo() start.");
		_initKey();
		Log.d(tag, "ParserBoardInfo() end.");
	}

	/** 产生并初始化key */
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		key = String.valueOf(System.currentTimeMillis());
		// Key is millisecond time plus a 0 to 99 random suffix.
		key = key + String.valueOf((int)(Math.random() * 100));
		
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean request(RequestCallback listener, String albumid, int page, int pageSize) {
		Log.d(tag, "start() start.");
		callback = listener;

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// Only the user id is sent, with no password field. getCurrentUser is called inline, so a
		// null user throws here.
		parameters.add(new BasicNameValuePair("userid", SaituApplication.getInstance().getCurrentUser().uid));
		parameters.add(new BasicNameValuePair("albumid", albumid));
		// Paging values go out as decimal text: page 2 with pageSize 20 sends page=2 and
		// pagesize=20. No range check is made, so zero or negative values reach the server
		// unchanged.
		parameters.add(new BasicNameValuePair("pagesize", String.valueOf(pageSize)));
		parameters.add(new BasicNameValuePair("page", String.valueOf(page)));
		
		HttpHelper.asyncPostJson(
				  callback, 
				  "http://www.photo-share.example/Inc/album/info?devicetype=1",
				  parameters, 
				  key);
		
		Log.d(tag, "start() end.");
		// Returns false on every path.
		return false;
	}
}
