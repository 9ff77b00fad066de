/*
 * Sends a friend request. applyForContact takes the sender's id and password, the target user's id
 * and a message from the caller, not from the application's stored user. It posts them as form
 * pairs through HttpHelper.asyncPostJson with the caller's callback and the instance key.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 好友申请接口
 */
public class ContactApplyParser {
	private String key = null;
	private RequestCallback listener = null;
	private final String TAG = ContactApplyParser.class.getSimpleName();
	
	public ContactApplyParser() {
		Log.d(TAG, "ParserUserUpdate() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserUserUpdate() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The key is the millisecond time plus a random integer below 100, chosen once per object.
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}

	public boolean applyForContact(RequestCallback callback, String fromuserid, String password, String touserid, String msg) {
		Log.d(TAG, "start() start.");
		
		listener = callback;
		
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("fromuserid", fromuserid));
		param.add(new BasicNameValuePair("password", password));
		param.add(new BasicNameValuePair("touserid", touserid));
		param.add(new BasicNameValuePair("msg", msg));
		HttpHelper.asyncPostJson(listener, "http://www.photoboard.example/Inc/contact/applyforcontact?devicetype=1", param, key);
		Log.d(TAG, "start() end.");
		// The result comes back through the callback, and the return value is always false.
		return false;
	}
}
