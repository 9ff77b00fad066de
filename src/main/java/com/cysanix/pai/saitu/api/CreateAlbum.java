/*
 * Creates an album for the logged-in user. start reads the current user from SaituApplication and
 * copies that user's credentials and three fields of a BoardDetail into form pairs. It then posts
 * them with the request id made at construction, so calling start again on the same object reuses
 * that id.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CreateAlbum {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = CreateAlbum.class.getSimpleName();
	public CreateAlbum() {
		Log.d(tag, "ParserPinInfo() start.");
		initKey();
		Log.d(tag, "ParserPinInfo() end.");
	}

	private void initKey() {
		Log.d(tag, "_initKey() start.");
		requestId = String.valueOf(System.currentTimeMillis());
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}

	public boolean start(RequestCallback listener, BoardDetail tagLine) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		// need session data
		BoardListData user = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("userid", user.uid));
		p.add(new BasicNameValuePair("password",user.lang));
		p.add(new BasicNameValuePair("name",tagLine.content));
		p.add(new BasicNameValuePair("description",tagLine.picUrl));
		// String.valueOf turns maxMembers into text, so a value of 12 goes out as "12".
		p.add(new BasicNameValuePair("coverid",String.valueOf(tagLine.maxMembers)));
		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/album/generate_weisai?devicetype=1", p, requestId);
		Log.d(tag, "start() end.");
		return false;
	}


}
