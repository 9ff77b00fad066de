/*
 * Creates a comment on a photo. createComment gathers the signed-in user's id and stored value
 * from the application singleton and adds the photo id, comment id, plain and HTML text and
 * picture id. It posts them through HttpHelper.asyncPostJson with the caller's callback and the
 * key made once in the constructor.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommentCreateParser {
	private String key = null;
	private RequestCallback listener = null;
	private final String TAG = CommentCreateParser.class.getSimpleName();
	
	public CommentCreateParser() {
		Log.d(TAG, "ParserCommentCreate() start.");
		
		_initKey();
		
		Log.d(TAG, "ParserCommentCreate() end.");
	}
	
	/*
	 * 异步请求每次关联唯一key
	 */
	private void _initKey() {
		Log.d(TAG, "_initKey() start.");
		
		// The key is the milliseconds plus a random 0–99, so 123456789 with 42 becomes
		// "12345678942". Every call on this instance reuses it.
		key = String.valueOf(System.currentTimeMillis());
		int i = (int) (Math.random()*100);
		key = key + String.valueOf(i);
		
		Log.d(TAG, "_initKey() end.");
	}

	public boolean createComment(RequestCallback callback, String photoId, String commentId, String text, String pictureUrlId, String htmlText) {
		Log.d(TAG, "start() start.");
		
		listener = callback;
		BoardListData user = SaituApplication.getInstance().getUserData();

		// No argument is checked here, so whatever the caller passes, including empty text, goes
		// to the server as given.
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userid", user.uid));
		param.add(new BasicNameValuePair("password", user.lang));
		param.add(new BasicNameValuePair("photoid", photoId));
		param.add(new BasicNameValuePair("htmltext", htmlText));
		param.add(new BasicNameValuePair("pictureurlid", pictureUrlId));
		param.add(new BasicNameValuePair("commentid", commentId));
		param.add(new BasicNameValuePair("text", text));
		HttpHelper.asyncPostJson(listener, "http://www.photoboard.example/Inc/photocomment/generate?devicetype=1", param, key);
		Log.d(TAG, "start() end.");
		return false;
	}
}
