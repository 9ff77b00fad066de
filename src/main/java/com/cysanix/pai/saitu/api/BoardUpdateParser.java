/*
 * Submits edits to a board. request takes a BoardDetail and turns its fields into the form pairs
 * that the update endpoint expects. It prefixes them with the signed-in user's id and stored value
 * from the application data, then posts them asynchronously through HttpHelper with the caller's
 * callback and a per-instance key.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BoardUpdateParser {
	private String key = null;
	private RequestCallback listener = null;
	private final String TAG = BoardUpdateParser.class.getSimpleName();
	
	public BoardUpdateParser() {
		Log.d(TAG, "ParserBoardUpdate() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserBoardUpdate() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The per-instance key is the milliseconds followed by a random number below 100, and it
		// is fixed for the life of this object.
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}

	public boolean request(RequestCallback callback, BoardDetail board) {
		Log.d(TAG, "start() start.");
		
		listener = callback;
		BoardListData user = SaituApplication.getInstance().getUserData();

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userid", user.uid));
		param.add(new BasicNameValuePair("password", user.lang));
		param.add(new BasicNameValuePair("albumid", board.title));
		param.add(new BasicNameValuePair("name", board.content));
		param.add(new BasicNameValuePair("description", board.picUrl));
		// Non-string fields go through String.valueOf, so an int 20 is sent as "20".
		param.add(new BasicNameValuePair("coverid", String.valueOf(board.maxMembers)));
		param.add(new BasicNameValuePair("is_private", String.valueOf(board.boardType)));
		param.add(new BasicNameValuePair("is_race", String.valueOf(board.privacy)));
		param.add(new BasicNameValuePair("people_limit", String.valueOf(board.pageSize)));
		HttpHelper.asyncPostJson(listener, "http://www.photoboard.example/Inc/album/update?devicetype=1", param, key);
		Log.d(TAG, "start() end.");
		// The returned false carries no outcome; the callback does.
		return false;
	}
}
