/*
 * Requests one page of an album series. The constructor only builds the key, with no start or end
 * logging. start sends the series id and paging values through HttpHelper.asyncPostJson, and the
 * listener receives the reply.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AlbumSeriesInfoRequest {

	private String key = null;
	private RequestCallback callback = null;
	
	private final String tag = AlbumSeriesInfoRequest.class.getSimpleName();
	
	public AlbumSeriesInfoRequest() {
		_initKey();
	}
	
	/** 产生并初始化key */
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		key = String.valueOf(System.currentTimeMillis());
		// Key is milliseconds plus a 0 to 99 random suffix.
		key = key + String.valueOf((int)(Math.random() * 100));
		
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean start(RequestCallback listener,String seriesId, int pageIndex, int pageSize) {
		callback = listener;
		BoardListData userData = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		// No user id or password goes out, only the series id and paging values.
		parameters.add(new BasicNameValuePair("seriesid", seriesId));
		// Integer.toString gives decimal text: pageIndex 3 with pageSize 10 sends page=3 and
		// pagesize=10. Negative values are sent unchanged.
		parameters.add(new BasicNameValuePair("page", Integer.toString(pageIndex)));
		parameters.add(new BasicNameValuePair("pagesize", Integer.toString(pageSize)));
		HttpHelper.asyncPostJson(
				  callback, 
				  "http://www.photo-share.example/Inc/Albumseries/info?devicetype=1",
				  parameters, 
				  key);
		
		// Returns false on every path.
		return false;
	}
}
