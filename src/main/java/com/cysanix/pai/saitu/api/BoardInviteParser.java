/*
 * Posts a request that invites users into a board. inviteToBoard reads the signed-in user from the
 * application singleton and packs it with the board id and user ids into form pairs. It hands
 * them, the caller's callback and this instance's key to HttpHelper.asyncPostJson, so the result
 * arrives only through that callback.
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
 * 好友发送邀请入板接口
 */
public class BoardInviteParser {
	private String key = null;
	private RequestCallback listener = null;
	private final String TAG = BoardInviteParser.class.getSimpleName();
	
	public BoardInviteParser() {
		Log.d(TAG, "ParserBoardInvite() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserBoardInvite() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The key is the millisecond clock followed by a random 0–99, so 123456789 and 7 give
		// "1234567897". It is set once in the constructor, so repeated calls share one key.
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}

	public boolean inviteToBoard(RequestCallback callback, String boardId, String uids) {
		Log.d(TAG, "start() start.");
		
		listener = callback;
		BoardListData user = SaituApplication.getInstance().getUserData();

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userid", user.uid));
		param.add(new BasicNameValuePair("password", user.lang));
		param.add(new BasicNameValuePair("albumid", boardId));
		param.add(new BasicNameValuePair("objuserids", uids));
		HttpHelper.asyncPostJson(listener, "http://www.photoboard.example/Inc/albumuser/multipull?devicetype=1", param, key);
		Log.d(TAG, "start() end.");
		// Always false; the outcome is reported asynchronously.
		return false;
	}
}
