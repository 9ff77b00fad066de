/*
 * Saves a user's profile: start copies fields of the BoardListData argument into sixteen form
 * pairs and posts them with the request id made once per instance. It uses the user passed in, not
 * the one held by SaituApplication, so the caller must supply a filled object.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserUpdate {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = UserUpdate.class.getSimpleName();
	
	public UserUpdate() {
		Log.d(tag, "ParserUserUpdate() start.");
		initKey();
		Log.d(tag, "ParserUserUpdate() end.");
	}
	
	private void initKey() {
		Log.d(tag, "_initKey() start.");
		requestId = String.valueOf(System.currentTimeMillis());
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean start(RequestCallback listener, BoardListData user) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		
		// Each pair takes its value from a fixed field of user, and the field name often differs
		// from the key: nickname comes from phone and mobile from channel, so change this mapping
		// only with the server keys in view.
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("userid", user.uid));
		p.add(new BasicNameValuePair("password", user.lang));
		p.add(new BasicNameValuePair("nickname", user.phone));
		p.add(new BasicNameValuePair("realname", user.address));
		p.add(new BasicNameValuePair("mobile", user.channel));
		// Non-text fields become text through String.valueOf, so a boardId of 15 goes out as "15".
		p.add(new BasicNameValuePair("avatarurlid", String.valueOf(user.boardId)));
		p.add(new BasicNameValuePair("description", user.name));
		p.add(new BasicNameValuePair("gender", String.valueOf(user.isOwner)));
		p.add(new BasicNameValuePair("agefield_id", String.valueOf(user.region)));
		p.add(new BasicNameValuePair("agefield_string", user.tagLine));
		p.add(new BasicNameValuePair("age", String.valueOf(user.totalCount)));
		p.add(new BasicNameValuePair("hometown", user.createdAt));
		p.add(new BasicNameValuePair("frequent_location", user.sourceUrl));
		p.add(new BasicNameValuePair("frequent_camera", user.title));
		p.add(new BasicNameValuePair("hobbies", user.extra));
		p.add(new BasicNameValuePair("is_irregularity", String.valueOf(user.flags)));
		
		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/user/update?devicetype=1", p,requestId);
		Log.d(tag, "start() end.");
		return false;
	}

}
