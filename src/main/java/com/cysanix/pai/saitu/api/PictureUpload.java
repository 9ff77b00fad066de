/*
 * Uploads a picture file: start sends the current user's uid and a rotation value, then puts the
 * file path under one of two keys chosen by the original flag, and posts to the upload endpoint
 * with the instance's request id.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PictureUpload {
	private String requestId = null;
	private RequestCallback listener = null;
	private final String tag = PictureUpload.class.getSimpleName();
	
	public PictureUpload() {
		Log.d(tag, "ParserUpload() start.");
		initKey();
		Log.d(tag, "ParserUpload() end.");
	}
	
	private void initKey() {
		Log.d(tag, "_initKey() start.");
		requestId = String.valueOf(System.currentTimeMillis());
		requestId = requestId + String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}
	
	public boolean start(RequestCallback listener,String filePath,int orientation,boolean original) {
		Log.d(tag, "start() start.");
		this.listener = listener;
		// need session data
		BoardListData user = SaituApplication.getInstance().getCurrentUser();
		
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("userid", user.uid));
		// orientation is sent as decimal text with no range check, so 90 becomes "90".
		p.add(new BasicNameValuePair("isrotate", String.valueOf(orientation)));
		
		Log.d(tag,"upload picture original :"+original);
		// If original is true the path goes under "largefile", and if false under "file"; both
		// branches post to the same URL, so the key is the only difference.
		if(original){
			p.add(new BasicNameValuePair("largefile", filePath));
			HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/file/upload?devicetype=1", p, requestId);
		}else{
			p.add(new BasicNameValuePair("file", filePath));
			HttpHelper.asyncPostJson(this.listener, "http://www.photoshare.example/Inc/file/upload?devicetype=1", p, requestId);
		}
		Log.d(tag, "start() end.");
		return false;
	}
}
