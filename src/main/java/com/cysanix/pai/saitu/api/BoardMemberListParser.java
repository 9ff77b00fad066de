/*
 * Requests one page of a board's member list. requestBoardMembers passes the board id, filter,
 * sort order, page size and page number unchanged as form pairs to HttpHelper.asyncPostJson, with
 * the caller's callback and the key fixed at construction. Unlike the sibling requests, it adds no
 * signed-in user data.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BoardMemberListParser {
	private String key = null;
	private RequestCallback listener = null;
	private final String TAG = BoardMemberListParser.class.getSimpleName();
	
	public BoardMemberListParser() {
		Log.d(TAG, "ParserBoardJointList() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserBoardJointList() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The key is the millisecond time followed by a random 0–99, so "1234567890" plus "42"
		// gives "123456789042".
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}

	public boolean requestBoardMembers(RequestCallback callback, String boardId, String grade, String sort, String pageSize, String current) {
		Log.d(TAG, "start() start.");
		
		listener = callback;
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("boardid", boardId));
		param.add(new BasicNameValuePair("isbeyond", grade));
		param.add(new BasicNameValuePair("sort", sort));
		param.add(new BasicNameValuePair("pagesize", pageSize));
		param.add(new BasicNameValuePair("page", current));
		HttpHelper.asyncPostJson(listener, "http://www.photoboard.example/Inc/albumuser/userlist?devicetype=1", param, key);
		Log.d(TAG, "start() end.");
		// Always false; the member list is delivered to the callback.
		return false;
	}
}
