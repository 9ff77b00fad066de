/*
 * Posts a search request built from a keyword and a set of filter, sort and paging strings. The
 * constructor creates a key once. start() collects the values into form pairs and passes them with
 * that key to BaseHttpPost.asyncPost, and cancel() passes the same key to
 * BaseHttpPost.cancelFuture. No user credentials are sent, and the response reaches the caller
 * only through the callback.
 */
package com.cysanix.pai.saitu.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserSearch {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserSearch.class.getSimpleName();
	
	public ParserSearch() {
		_initKey();
	}
	
	/**
	 * Every argument except keyword is added as given, even when it is null or empty; the method
	 * returns false on every path.
	 */
	public boolean start(HttpPostAsyncCallback callback, String keyword,
			String circle, String objType, String boardtype, String boardRelation
			, String pinRelation, String exact, String pinCount, String sort,
			String pageSize, String page){
		
		mCallback = callback;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A null or empty keyword leaves the keyword pair out entirely instead of sending an empty
		// value.
		if(keyword != null && keyword.length() > 0)
			nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
		
		nameValuePairs.add(new BasicNameValuePair("circle", circle));
		nameValuePairs.add(new BasicNameValuePair("objtype", objType));
		nameValuePairs.add(new BasicNameValuePair("boardtype", boardtype));
		nameValuePairs.add(new BasicNameValuePair("boardrelation", boardRelation));	
		nameValuePairs.add(new BasicNameValuePair("pinrelation", pinRelation));
		nameValuePairs.add(new BasicNameValuePair("exact", exact));
		nameValuePairs.add(new BasicNameValuePair("pincount", pinCount));
		nameValuePairs.add(new BasicNameValuePair("sort", sort));
		nameValuePairs.add(new BasicNameValuePair("pagesize", pageSize));
		nameValuePairs.add(new BasicNameValuePair("page", page));

		BaseHttpPost.asyncPost(mCallback, "http://photos.example/Inc/search/user?devicetype=1", 
				nameValuePairs, mFutureKey);
		return false;
	}
	public void cancel(){
		BaseHttpPost.cancelFuture(mFutureKey);
	}
	private void _initKey(){
		// The key is clock milliseconds plus a random suffix from 0 to 99, fixed for the life of
		// this instance.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey = mFutureKey + String.valueOf((int)(Math.random() * 100));
	}


}
