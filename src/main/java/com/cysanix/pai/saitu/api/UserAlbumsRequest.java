/*
 * Lists another user's albums page by page. start sends the signed-in user's uid and lang, then
 * the target user id, page and page size, and posts them with HttpHelper.asyncPostJson; the reply
 * reaches the supplied RequestCallback. The request key is set in the constructor and shared by
 * all start calls on the instance.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserAlbumsRequest {

	private String requestKey = null;
	private RequestCallback listener = null;

	private final String tag = UserAlbumsRequest.class.getSimpleName();

	public UserAlbumsRequest() {

		_initKey();
	}

	private void _initKey() {

		Log.d(tag, "_initKey() start.");

		// Current milliseconds with a 0–99 integer appended unpadded; for example, a draw of 0.07
		// adds "7".
		requestKey = String.valueOf(System.currentTimeMillis());
		requestKey += String.valueOf((int) (Math.random() * 100));

		Log.d(tag, "_initKey() end.");
	}

	/**
	 * objuserid names the account whose albums are listed, while the caller's own identity comes
	 * from getCurrentUser().
	 */
	public boolean start(RequestCallback listener, String objuserid, int page, int pagesize) {
		this.listener = listener;

		BoardListData user = SaituApplication.getInstance().getCurrentUser();

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userid", user.uid));
		params.add(new BasicNameValuePair("password", user.lang));
		// 用户的id
		params.add(new BasicNameValuePair("objuserid", objuserid));
		// 页号
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		// 每页显示条数
		params.add(new BasicNameValuePair("pagesize", String.valueOf(pagesize)));

		String url = "http://www.photoservice.example/Inc/albumuser/useralbums?devicetype=1";
		HttpHelper.asyncPostJson(this.listener, url, params, requestKey);

		// Returns false; the outcome is delivered through the listener.
		return false;
	}
}
