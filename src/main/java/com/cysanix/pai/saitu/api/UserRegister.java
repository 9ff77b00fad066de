/*
 * Registers a new account: start sends the phone under "mobile", then the username and password,
 * and posts the three pairs with the id created when the object was built, without reading any
 * current user.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserRegister {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = UserRegister.class.getSimpleName();
	public UserRegister() {
		Log.d(tag, "parserUserRegister() start.");
		initKey();
		Log.d(tag, "parserUserRegister() end.");
	}

	private void initKey() {
		Log.d(tag, "_initKey() start.");
		requestId = String.valueOf(System.currentTimeMillis());
		// The suffix is 0 to 99.
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}

	public boolean start(RequestCallback listener, String phone,String userName,String password) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("mobile", phone));
		p.add(new BasicNameValuePair("username", userName));
		// No values are checked, so nulls or empty strings go into the pairs as they are.
		p.add(new BasicNameValuePair("password",password));

		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/user/register?devicetype=1", p, requestId);
		Log.d(tag, "start() end.");
		// Always returns false.
		return false;
	}
}
