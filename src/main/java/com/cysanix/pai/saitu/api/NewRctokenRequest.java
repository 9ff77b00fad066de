/*
 * Posts the signed-in user's uid and lang to the newrctoken endpoint with
 * HttpHelper.asyncPostJson, passing the reply to the given RequestCallback under a request key
 * made once in the constructor.
 */
package com.cysanix.pai.saitu.api;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NewRctokenRequest {

	private String requestKey = null;
	private RequestCallback listener = null;

	private final String tag = NewRctokenRequest.class.getSimpleName();

	public NewRctokenRequest() {

		_initKey();
	}

	private void _initKey() {

		// The key is the current milliseconds plus a 0–99 integer from Math.random()*100, appended
		// without padding.
		requestKey = String.valueOf(System.currentTimeMillis());
		requestKey += String.valueOf((int) (Math.random() * 100));
	}

	public boolean start(RequestCallback listener) {
		this.listener = listener;

		BoardListData user = SaituApplication.getInstance().getCurrentUser();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// String.valueOf writes "null" when uid is null instead of passing null on.
		params.add(new BasicNameValuePair("userid", String.valueOf(user.uid)));
		params.add(new BasicNameValuePair("password", user.lang));

		String url = "http://www.photoservice.example/Inc/user/newrctoken?devicetype=1";
		HttpHelper.asyncPostJson(this.listener, url, params, requestKey);

		// Always false; the listener carries the result.
		return false;
	}
}
