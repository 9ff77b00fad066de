/*
 * Posts an empty parameter list to the message get endpoint via BaseHttpPost.asyncPost. The
 * constructor's future key lets cancel() reach the same request.
 */
package com.cysanix.pai.saitu.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class ParserMsgGet {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	
	public ParserMsgGet() {
		_initKey();
	}
	
	public boolean start(HttpPostAsyncCallback callback) {
		mCallback = callback;
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String url = "http://media.pictures.example/mm/interface/msg/get.php?devicetype=1";
		BaseHttpPost.asyncPost(mCallback, url, nameValuePairs, mFutureKey);
		// Returns false on every call, so callers cannot use the result to tell whether the post
		// was queued.
		return false;
	}
	
	public void cancel() {
		BaseHttpPost.cancelFuture(mFutureKey);
	}
	
	private void _initKey() {
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey += String.valueOf((int)(Math.random() * 100));
	}
	
	private final String TAG = ParserMsgGet.class.getSimpleName();
}
