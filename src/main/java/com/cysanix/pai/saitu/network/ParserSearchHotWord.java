/*
 * Posts a request for search hot words, optionally limited by a count. The constructor fixes a
 * key; start() posts through BaseHttpPost.asyncPost with that key, and cancel() passes the same
 * key to BaseHttpPost.cancelFuture.
 */
package com.cysanix.pai.saitu.network;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ParserSearchHotWord {
	private String mFutureKey = null;
	private HttpPostAsyncCallback mCallback = null;
	private final String TAG = ParserSearchHotWord.class.getSimpleName();
	
	public ParserSearchHotWord() {
		_initKey();
	}
	
	public boolean start(HttpPostAsyncCallback callback, String keywordCount){
		
		mCallback = callback;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// With a null or empty count the pair list stays empty, so the post carries no form
		// fields.
		if(keywordCount != null && keywordCount.length() > 0)
			nameValuePairs.add(new BasicNameValuePair("count", keywordCount));
		
		BaseHttpPost.asyncPost(mCallback, "http://notes.example/mm/interface/search/hotword.php?devicetype=1", 
				nameValuePairs, mFutureKey);
		
		return false;
	}
	
	public void cancel(){
		BaseHttpPost.cancelFuture(mFutureKey);
	}


	/**
	 * 네트워크 key를 구성한다
	 */
	private void _initKey(){
		// The key is built once in the constructor, so repeated start() calls on one instance
		// reuse it.
		mFutureKey = String.valueOf(System.currentTimeMillis());
		mFutureKey = mFutureKey + String.valueOf((int)(Math.random() * 100));
	}


}
