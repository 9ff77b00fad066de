/*
 * Builds and posts an album-creation request from a BoardDetail. start reads the current user from
 * the application singleton and copies detail fields one by one into form pairs. It then collects
 * the member uids into a JSON array sent as one value, and hands the list, listener and key to
 * HttpHelper.asyncPostJson. Any outcome reaches the caller only through the listener.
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
import org.json.JSONArray;

public class AlbumCreateRequest {
	
	private String key = null;
	private RequestCallback callback = null;
	
	private final String tag = AlbumCreateRequest.class.getSimpleName();
	
	public AlbumCreateRequest() {
		Log.d(tag, "ParserBoardCreate() start.");
		_initKey();
		Log.d(tag, "ParserBoardCreate() end.");
	}

	/** 产生并初始化key */
	private void _initKey() {
		Log.d(tag, "_initKey() start.");
		
		key = String.valueOf(System.currentTimeMillis());
		// Random suffix is 0 to 99, appended as decimal text to the millisecond time.
		key = key + String.valueOf((int)(Math.random() * 100));
		
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean start(RequestCallback listener, BoardDetail detail) {
		Log.d(tag, "start() start.");
		callback = listener;

		// A null current user throws NullPointerException at the uid read, before the post is
		// made.
		BoardListData userData = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("userid", userData.uid));
		parameters.add(new BasicNameValuePair("password", userData.lang));
		parameters.add(new BasicNameValuePair("name", detail.content));
		parameters.add(new BasicNameValuePair("description", detail.picUrl));
		// Non-string fields of detail go out as their String.valueOf text, so a value of 20 is
		// sent as "20".
		parameters.add(new BasicNameValuePair("coverid", String.valueOf(detail.maxMembers)));
		parameters.add(new BasicNameValuePair("coverurl", detail.location));
		parameters.add(new BasicNameValuePair("coverurl_thumbnail", detail.coverUrl));
		parameters.add(new BasicNameValuePair("is_private", String.valueOf(detail.boardType)));
		parameters.add(new BasicNameValuePair("is_race", String.valueOf(detail.privacy)));
		parameters.add(new BasicNameValuePair("people_limit", String.valueOf(detail.pageSize)));
		parameters.add(new BasicNameValuePair("submit_deadline", detail.category));
		parameters.add(new BasicNameValuePair("race_starttime", detail.subcategory));
		parameters.add(new BasicNameValuePair("race_deadline", detail.remark));
		
		// The member uids become one JSON array, in memberList order, sent as the array's text. An
		// empty list sends "[]". A null memberList throws NullPointerException here, so nothing is
		// posted.
		JSONArray friendsid = new JSONArray();
		for (int i = 0; i < detail.memberList.size(); i++) {
			friendsid.put(detail.memberList.get(i).uid);
		}
		parameters.add(new BasicNameValuePair("friendsid", friendsid.toString()));
		Log.d(tag, "joint friends =" + friendsid.toString());

		HttpHelper.asyncPostJson(
				  callback, 
				  "http://www.photo-share.example/Inc/album/generate?devicetype=1",
				  parameters, 
				  key);
		
		Log.d(tag, "start() end.");
		// Always returns false; success or failure is reported only through the callback.
		return false;
	}
}
