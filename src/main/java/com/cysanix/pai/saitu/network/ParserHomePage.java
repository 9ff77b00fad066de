/*
 * Builds the home page search request from ten caller-supplied strings and posts it with
 * BaseHttpPost.asyncPost under this instance's future key. Only the user id is optional. Each
 * other value is added as given, in the order below.
 */
package com.cysanix.pai.saitu.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserHomePage {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserHomePage() {
		_initKey();
	}
	
	/**
	 * All paging and filter values arrive as strings the caller has already formatted. Nothing
	 * here checks or converts them, so a page of "2" is sent as "2".
	 */
	public boolean start(HttpPostAsyncCallback callback, String userId, String objType, String boardType, 
			String boardAccess, String boardRelation, String pinRelation, 
			String pinCount, String sort, String pageSize, String page) {
		mCallback = callback;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Skipped when null or empty, as in the count request, so a call without a user id sends
		// no userid field at all.
		if(userId != null && userId.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("userid", userId));
		}
		nameValuePairs.add(new BasicNameValuePair("objtype", objType));
		nameValuePairs.add(new BasicNameValuePair("boardrelation", boardRelation));
		nameValuePairs.add(new BasicNameValuePair("boardtype", boardType));
		nameValuePairs.add(new BasicNameValuePair("boardaccess", boardAccess));
		nameValuePairs.add(new BasicNameValuePair("pinrelation", pinRelation));
		nameValuePairs.add(new BasicNameValuePair("pincount", pinCount));
		nameValuePairs.add(new BasicNameValuePair("sort", sort));
		nameValuePairs.add(new BasicNameValuePair("pagesize", pageSize));
		nameValuePairs.add(new BasicNameValuePair("page", page));
		String url = "http://media.pictures.example/mm/interface/search/homepage.php?devicetype=1";
		BaseHttpPost.asyncPost(mCallback, url, nameValuePairs, mFutureKey);
		return false;
	}
	
	public void cancel() {
		BaseHttpPost.cancelFuture(mFutureKey);
	}
	
	private void _initKey() {
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random() * 100));
	}
	
	private final String TAG = ParserHomePage.class.getSimpleName();
}
