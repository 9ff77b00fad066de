/*
 * Fetches the list of races. requestRaceList sends only the signed-in user's id and stored value,
 * read from the application singleton, to the race endpoint through HttpHelper.asyncPostJson. The
 * list reaches the caller through its callback.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取赛事列表接口
 */
public class RaceListParser {
	private String key = null;
	private RequestCallback listener = null;
	private final String TAG = RaceListParser.class.getSimpleName();
	
	public RaceListParser() {
		Log.d(TAG, "ParserRaceList() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserRaceList() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The key is built once per instance from the millisecond clock and a random 0–99, so
		// "1234567890" and "5" give "12345678905".
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}
	
	public boolean requestRaceList(RequestCallback callback) {
		Log.d(TAG, "start() start.");
		
		listener = callback;
		BoardListData user = SaituApplication.getInstance().getUserData();

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userid", user.uid));
		param.add(new BasicNameValuePair("password", user.lang));
		HttpHelper.asyncPostJson(listener, "http://www.photoboard.example/Inc/app/pre_races?devicetype=1", param, key);
		
		Log.d(TAG, "start() end.");
		
		// Returns false regardless of the outcome.
		return false;
	}
}
