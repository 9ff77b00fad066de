/*
 * Requests a ranked photo list for one album, page by page: start builds userid and password from
 * the current user, then albumid, page and pagesize, and posts them with the id made once per
 * instance.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PhotoRankList {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = PhotoRankList.class.getSimpleName();
	
	public PhotoRankList() {
		Log.d(tag, "ParserUserScoreBoard() start.");
		initKey();
		Log.d(tag, "ParserUserScoreBoard() end.");
	}

	private void initKey() {
		Log.d(tag, "_initKey() start.");
		// Each instance gets one id, the timestamp millis plus a 0 to 99 draw, and every start
		// call on that instance sends the same id.
		requestId = String.valueOf(System.currentTimeMillis());
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}

	public boolean start(RequestCallback listener, String albumId, int page, int pagesize) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		BoardListData user = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("userid", user.uid));
		p.add(new BasicNameValuePair("password", user.lang));
		// albumId is passed as given and is not checked for null or empty.
		p.add(new BasicNameValuePair("albumid", albumId));
		p.add(new BasicNameValuePair("page", String.valueOf(page)));
		p.add(new BasicNameValuePair("pagesize", String.valueOf(pagesize)));
		
		HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/album/photoranklist?devicetype=1", p, requestId);
		Log.d(tag, "start() end.");
		return false;
	}

}
