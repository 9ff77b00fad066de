/*
 * Fetches search hot words from a separate search host: start sends an optional parameter and
 * posts it with HttpHelper.asyncPost rather than the JSON variant, using the id made at
 * construction.
 */
package com.cysanix.pai.saitu.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchHotword{
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = SearchHotword.class.getSimpleName();

	public SearchHotword() {
		initKey();
	}

	private void initKey() {
		requestId = String.valueOf(System.currentTimeMillis());
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
	}

	public boolean start(RequestCallback listener, String keyword) {
		this.listener = listener;
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// A null or empty keyword sends no pairs; otherwise its text goes under the key "count".
		if (keyword != null && keyword.length() > 0) {
			p.add(new BasicNameValuePair("count", keyword));
		}
		HttpHelper.asyncPost(this.listener, "http://search.example/mm/interface/search/hotword.php?devicetype=1",p,requestId);
		
		return false;
	}


}
