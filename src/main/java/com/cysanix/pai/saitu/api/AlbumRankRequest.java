/*
 * Asynchronously requests the expert ranking of one contest album on behalf of the signed-in user.
 * The constructor builds a key once per instance. request sends the user's uid and lang as userid
 * and password, plus the album id, through HttpHelper.asyncPostJson, which registers the pool task
 * under that key so it can be cancelled.
 */
package com.cysanix.pai.saitu.api;

import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardListData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用于请求赛事排名。
 * 参数类型：BasicNameValuePair(key="userid", value="xxx"), BasicNameValuePair（key="password", value = "xxxxxxxx")
 *           BasicNameValuePair(key="albumid", value="xxx")
 */
public class AlbumRankRequest 
{
	private String key = null; // 一次请求用的key
	private RequestCallback callback = null; // 调用者的回调。
	// 调试使用的Log 标识
	@SuppressWarnings("rawtypes")
	private final String tag = AlbumRankRequest.class.getSimpleName();

	// 构造函数。
	public AlbumRankRequest() {
		Log.d(tag, "ParserUserUpdate() start.");
		// 初始化Key
		this.initKey();
		Log.d(tag, "ParserUserUpdate() end.");
	}
	// 初始化Key
	private void initKey() {
		Log.d(tag, "_initKey() start.");
		// 用当前时间和随机数做为一次请求的Key
		this.key = String.valueOf(System.currentTimeMillis());
		// Milliseconds plus an unpadded 0–99 random number: 2000 and 0.05 give 5, so the key is
		// "20005". The key lasts as long as the instance, so reusing the instance reuses the key.
		this.key += String.valueOf((int) (Math.random() * 100));
		Log.d(tag, "_initKey() end.");
	}
	
	/**
	 * 请求赛事排名处理函数.
	 * @param callback 调用者的回调。
	 * @param albumId 赛事Id
	 * @return 始终返回false。
	 */
	public boolean request(RequestCallback callback,String albumId)
	{
		Log.d(tag, "start() start.");
		this.callback = callback;
		
		// Requires a non-null current user; a null one fails here before anything is sent.
		BoardListData me = SaituApplication.getInstance().getCurrentUser();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("userid", me.uid));
		params.add(new BasicNameValuePair("password", me.lang));
		params.add(new BasicNameValuePair("albumid", albumId));
		
		// The reply is parsed as JSON and delivered to the callback on a pool thread; nothing is
		// returned to the caller but false.
		HttpHelper.asyncPostJson(this.callback, "http://www.photocontest.example/Inc/album/rankbyexperts?devicetype=1", params, key);
		
		Log.d(tag, "start() end.");
		
		return false;
	}
}
