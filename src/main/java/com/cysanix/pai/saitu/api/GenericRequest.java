/*
 * Posts to an arbitrary path on the feed gateway host with no form body, appending the device type
 * flag to whatever query the caller supplies. Replies go to the RequestCallback via
 * HttpHelper.asyncPost.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

public class GenericRequest {

	private String requestKey = null;
	private RequestCallback listener = null;

	private final String tag = GenericRequest.class.getSimpleName();

	public GenericRequest() {
		
		_initKey();
	}

	private void _initKey() {

		requestKey = String.valueOf(System.currentTimeMillis());
		requestKey += String.valueOf((int) (Math.random() * 100));
	}

	public boolean startByPath(RequestCallback listener, String path) {

		this.listener = listener;

		// The suffix begins with '&', so path must already carry a '?' query; for example
		// "/x?id=5" becomes ".../x?id=5&devicetype=1".
		String url = "http://gateway.feedservice.example" + path + "&devicetype=1";

		Log.d(tag, tag + url);

		HttpHelper.asyncPost(this.listener, url, null, requestKey);

		return false;

	}

	public boolean startByPathAndQuery(RequestCallback listener, String path, String query) {

		this.listener = listener;

		// Path and query are joined with no separator, so path "/list" and query "?p=2" give
		// ".../list?p=2&devicetype=1".
		String url = "http://gateway.feedservice.example" + path + query + "&devicetype=1";

		Log.d(tag, tag + url);

		HttpHelper.asyncPost(this.listener, url, null, requestKey);

		return false;

	}
}
