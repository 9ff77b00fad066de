/*
 * Posts an optional user id to the search count endpoint through BaseHttpPost.asyncPost, not the
 * asyncPostJson used for the gallery requests. The per-instance key lets cancel() find the
 * request.
 */
package com.cysanix.pai.saitu.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserHomeCount {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserHomeCount() {
		_initKey();
	}
	
	public boolean start(HttpPostAsyncCallback callback, String userId) {
		mCallback = callback;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// A null or empty userId leaves the list empty, so the request goes out with only the
		// query string.
		if(userId != null && userId.length() > 0) {
			nameValuePairs.add(new BasicNameValuePair("userid", userId));
		}
		String url = "http://media.pictures.example/mm/interface/search/count.php?devicetype=1";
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
	
	private final String TAG = ParserHomeCount.class.getSimpleName();
}
