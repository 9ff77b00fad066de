/*
 * Searches users by keyword with paging, and can cancel its request. request posts the current
 * user's credentials and the search pairs under the id made in the constructor, and cancel hands
 * that same id to HttpHelper.cancel.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchUser {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = SearchUser.class.getSimpleName();
	public SearchUser() {
		Log.d(tag, "ParserSearchUser() start.");
		initKey();
		Log.d(tag, "ParserSearchUser() end.");
	}

	private void initKey() {
		Log.d(tag, "_initKey() start.");
		requestId = String.valueOf(System.currentTimeMillis());
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}
	/**
	 * Passes the same requestId that request sends, because the id is fixed when the object is
	 * built; nothing stops it being called before request.
	 */
	public void cancel() {
		Log.d(tag, "cancel() start.");
		HttpHelper.cancel(requestId);
		Log.d(tag, "cancel() end.");
	}

	public boolean request(RequestCallback listener, String keyword, String albumId, String city, String pagesize, String paramPage) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		// need session data
		BoardListData user = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("userid", user.uid));
		p.add(new BasicNameValuePair("password",user.lang));
		// A null keyword leaves the key out, but an empty string is still added; pagesize and
		// paramPage go in as the strings given.
		if (keyword != null) {
			p.add(new BasicNameValuePair("keyword", keyword));
		}
		p.add(new BasicNameValuePair("pagesize", pagesize));
		p.add(new BasicNameValuePair("page", paramPage));
		
		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/search/user?devicetype=1", p, requestId);
		Log.d(tag, "start() end.");
		return false;
	}

}
